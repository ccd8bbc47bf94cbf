package com.jalmeto.cadrage.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.Steps;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.jalmeto.cadrage.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What a user does on the way to the gallery and inside it, for the gallery's tests, beyond the Steps of every screen:
 * starts the app, takes photos on the main screen, opens the screens the app starts, taps, answers dialogs and context
 * menus, drags.
 */
final class GalleryUser {

	private static ActivityController<? extends Activity> main;
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	private GalleryUser() {
	}

	/** Starts the app, leaves its welcome dialog and takes the given number of photos on the main screen. */
	static Activity startAndShoot(int photos) throws Exception {
		screens.clear();
		main = start(Host.install());
		idle();
		for (int i = 0; i < photos; i++)
			shoot();
		return main.get();
	}

	/** Takes a photo on the main screen (Steps.shoot), in a second of its own, and checks that the gallery holds it. */
	static void shoot() throws Exception {
		long before = pictureCount(main.get());
		// the file name holds the second of the shot, so each photo gets a second of its own
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(10);
		Steps.shoot(main.get());
		assertEquals(before + 1, pictureCount(main.get()));
	}

	/** Switches the main screen to video, records for about the given time and waits until the video is saved. */
	static void record(long millis) throws Exception {
		Activity a = main.get();
		long before = pictureCount(a);
		tap(a, R.id.main_infoBtn);
		tap(a, R.id.capture_mode_button);
		tap(a, R.id.main_captureVideoBtn);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		tap(a, R.id.main_captureVideoBtn);
		Steps.idle(400);
		final Dialog saving = ShadowDialog.getLatestDialog();
		waitFor(() -> !saving.isShowing());
		assertEquals(before + 1, pictureCount(a));
	}

	/** Presses the main screen's gallery button: the main screen goes to the background, the gallery opens. */
	static <T extends Activity> T openGallery(Class<T> expected) {
		tap(main.get(), R.id.main_galleryBtn);
		main.pause().stop();
		return opened(main.get(), expected);
	}

	/** The activity that `from` started last, created and resumed as Android would. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		ActivityController<T> c = next(from, cls);
		idle();
		if (from != main.get() && from.isFinishing())
			close(from);
		screens.put(c.get(), c);
		return c.get();
	}

	/** Opens the gallery (full screen after a shot) and goes on to its overview. */
	static GalleryNewOverviewActivity overview() {
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		tap(fs, R.id.gallery_fs_overview);
		return opened(fs, GalleryNewOverviewActivity.class);
	}

	/** Presses the back key on a gallery screen that returns to the main screen, which comes back to the front. */
	static Activity backToMain(Activity screen) {
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		close(screen);
		main.restart().resume();
		idle();
		return main.get();
	}

	/** The screen goes to the background (another app is in front) and comes back. */
	static void leaveAndReturn(Activity screen) {
		leave(screen);
		comeBack(screen);
	}

	/** Another app comes to the front: the screen goes to the background. */
	static void leave(Activity screen) {
		screens.get(screen).pause().stop();
		idle();
	}

	/** The screen comes back to the front. */
	static void comeBack(Activity screen) {
		screens.get(screen).restart().resume();
		idle();
	}

	/** A screen that finished itself is taken down as Android does. */
	static void close(Activity screen) {
		ActivityController<? extends Activity> c = screens.remove(screen);
		if (c != null)
			c.pause().stop().destroy();
		idle();
	}

	/** Two shots, a project made current and both pictures moved into it, shown in the overview. */
	static GalleryNewOverviewActivity projectWithTwoPictures(String name) throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		newProject(ov, name);
		select(ov, 0, 1);
		tap(ov, R.id.gallery_new_move);
		answer(null);
		answer(null);
		openProject(ov, name);
		assertEquals(2, grid(ov).getCount());
		return ov;
	}

	/** In the overview's project panel: a new project with the given name. */
	static void newProject(GalleryNewOverviewActivity ov, String name) {
		tap(ov, R.id.gallery_new_menu);
		tap(ov, R.id.gallery_new_newproject);
		answer(name);
		tap(ov, R.id.gallery_new_menu);
	}

	/** In the overview's project panel: taps the project with the given name. */
	static void openProject(GalleryNewOverviewActivity ov, String name) {
		tap(ov, R.id.gallery_new_menu);
		ListView table = (ListView) ov.findViewById(R.id.gallery_new_projecttable);
		int row = projectRow(ov, name);
		assertTrue(table.performItemClick(table.getChildAt(row), row, row));
		idle();
	}

	/** In the overview's project panel: long-presses the project and chooses the entry of its menu. */
	static void projectMenu(GalleryNewOverviewActivity ov, String name, int itemId) {
		tap(ov, R.id.gallery_new_menu);
		ListView table = (ListView) ov.findViewById(R.id.gallery_new_projecttable);
		assertTrue(table.getChildAt(projectRow(ov, name)).performLongClick());
		idle();
		choose(itemId);
	}

	/** In the overview's project panel: taps the project's checkmark (makes it the current one, or leaves it). */
	static void makeCurrent(GalleryNewOverviewActivity ov, String name) {
		tap(ov, R.id.gallery_new_menu);
		ListView table = (ListView) ov.findViewById(R.id.gallery_new_projecttable);
		assertTrue(table.getChildAt(projectRow(ov, name)).findViewById(R.id.gallery_overview_table_Btn).performClick());
		idle();
		tap(ov, R.id.gallery_new_menu);
	}

	/** The row of a project in the project panel. */
	static int projectRow(GalleryNewOverviewActivity ov, String name) {
		ListView table = (ListView) ov.findViewById(R.id.gallery_new_projecttable);
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView t = (TextView) table.getChildAt(i).findViewById(R.id.gallery_overview_table_projectName);
			if (t.getText().toString().equals(name))
				return i;
		}
		throw new AssertionError("no project " + name);
	}

	/** The overview's grid of pictures. */
	static GridView grid(GalleryNewOverviewActivity ov) {
		return (GridView) ov.findViewById(R.id.gallery_new_overview_grid);
	}

	/** Taps the picture at the given place of the overview (grid or list view). */
	static void tapItem(GalleryNewOverviewActivity ov, int position) {
		View item = grid(ov).getChildAt(position);
		View cell = item.findViewById(R.id.grid_cell_image);
		assertTrue((cell != null ? cell : item).performClick());
		idle();
	}

	/** Long-presses the picture at the given place of the overview (grid or list view). */
	static void longPressItem(GalleryNewOverviewActivity ov, int position) {
		View item = grid(ov).getChildAt(position);
		View cell = item.findViewById(R.id.grid_cell_image);
		assertTrue((cell != null ? cell : item).performLongClick());
		idle();
	}

	/** Selection mode, then taps the pictures at the given places. */
	static void select(GalleryNewOverviewActivity ov, int... positions) {
		tap(ov, R.id.gallery_new_select);
		for (int p : positions)
			tapItem(ov, p);
	}

	/** Clicks a view and idles. */
	static void tap(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	/** Clicks the view that opens a context menu, then the menu entry with the given id. */
	static void menu(Activity a, int buttonId, int itemId) {
		tap(a, buttonId);
		choose(itemId);
	}

	/** Chooses the entry with the given id in the context menu on screen. */
	static void choose(int itemId) {
		menuItem(dialog(), itemId);
		idle();
	}

	/** The latest dialog, which must be showing. */
	static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog on screen", d != null && d.isShowing());
		return (AlertDialog) d;
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	static void answer(String text) {
		AlertDialog d = dialog();
		if (text != null)
			find(d.getWindow().getDecorView(), EditText.class).setText(text);
		button(d, DialogInterface.BUTTON_POSITIVE);
		idle();
	}

	/** Sends a drag event through the window's views as the system does, at a point of the window. */
	static void drag(Activity a, int action, float x, float y) {
		ClipData data = ClipData.newPlainText("drag", "drag");
		DragEvent e = DragEvent.obtain(action, x, y, 0, 0, 0, null, data.getDescription(),
				action == DragEvent.ACTION_DROP ? data : null, null, null, false);
		a.getWindow().getDecorView().dispatchDragEvent(e);
		idle();
	}

	/** The centre of a view in window coordinates. */
	static float[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return new float[] {xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f};
	}

	/** A finger swipes from right to left across the view (to the next page of a pager). */
	static void swipeLeft(View v) {
		float y = v.getHeight() / 2f, w = v.getWidth();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		Steps.idle(1000);
	}

	/** The gallery database's picture ids of a project (by name, "default" = all) in their shown order. */
	static List<Long> pictureIds(String project) {
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(RuntimeEnvironment.getApplication());
		List<PictureFilename> files = project.equals("default") ? db.getFileNameList()
				: db.getFileNameListForProject(db.getProject(project).getId());
		db.close();
		List<Long> ids = new ArrayList<>();
		for (PictureFilename f : files)
			ids.add(f.getId());
		return ids;
	}

	/** A picture's data as the gallery database keeps it. */
	static PictureInfos infos(long id) {
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(RuntimeEnvironment.getApplication());
		PictureInfos i = db.getPicInfos(id);
		db.close();
		return i;
	}

	/** A picture's file. */
	static String fileName(long id) {
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(RuntimeEnvironment.getApplication());
		String f = db.getFileNameForPic(id);
		db.close();
		return f;
	}

	/** The number of pictures and videos in the gallery. */
	static long pictureCount(Activity a) {
		dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(a);
		long n = db.getPicCountForAllPics();
		db.close();
		return n;
	}

	/** Runs the main looper (and lets background tasks finish) until the condition holds; 30 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		Steps.waitFor("the gallery", 30000, 50, condition);
		idle();
	}

	/** Runs what is due on the main looper, and the next frames (layout, drawing). */
	static void idle() {
		Steps.idle(50);
	}
}
