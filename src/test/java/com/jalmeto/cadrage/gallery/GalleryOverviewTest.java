/*
 * Robolectric tests of the gallery overview, reached through overview(), which opens the full
 * screen and taps its overview button. They cover the grid and list views, the project panel
 * (create, rename, delete, make current, open), moving and deleting selected pictures,
 * drag-and-drop reordering and opening a picture full screen. Results are read back from the
 * gallery database with pictureIds and infos, and from the app's settings through Steps.app(). In
 * pictureIds the name "default" stands for all pictures, and getCurrentProject returns "default"
 * once no project is current.
 */
package com.jalmeto.cadrage.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalmeto.cadrage.Steps.app;
import static com.jalmeto.cadrage.Steps.text;
import static com.jalmeto.cadrage.gallery.GalleryUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The gallery's overview, reached from the main screen after shots taken there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryOverviewTest {

	@Test
	public void showsThePicturesTakenAsGridOrList() throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		// With no project opened, the top bar shows the main gallery.
		assertEquals("Main Gallery", text(ov, R.id.gallery_new_topbar_title));
		GridView grid = grid(ov);
		assertEquals(2, grid.getCount());
		ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.grid_cell_image);
		// A positive bitmap width shows the thumbnail really decoded.
		assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() > 0);

		// The view-mode toggle turns cells into rows inside the same GridView, so grid's child 0
		// now holds the row's format and caption views.
		tap(ov, R.id.gallery_new_viewmode);
		// The first id in shown order is the picture in row 0.
		PictureInfos newest = infos(pictureIds("default").get(0));
		TextView format = (TextView) grid.getChildAt(0).findViewById(R.id.grid_row_imageFormat);
		TextView caption = (TextView) grid.getChildAt(0).findViewById(R.id.grid_row_imageCaption);
		assertEquals(newest.getFormatName(), format.getText().toString());
		assertEquals(newest.getCpation(), caption.getText().toString());
	}

	@Test
	public void createsRenamesAndDeletesProjects() throws Exception {
		// With no photos, only the project panel is exercised.
		startAndShoot(0);
		GalleryNewOverviewActivity ov = overview();
		// newProject opens the panel, taps new project, types the name, confirms and closes the
		// panel. The assertion shows that a new project becomes the current one.
		newProject(ov, "Alps");
		assertEquals("Alps", app().getCurrentProject());
		// projectMenu long-presses the project's row and picks the entry from its menu.
		projectMenu(ov, "Alps", R.id.project_rename);
		answer("Andes");
		assertEquals("Andes", app().getCurrentProject());
		projectMenu(ov, "Andes", R.id.project_delete);
		answer(null);
		// After the delete, no project rows remain and the current project falls back to
		// "default".
		assertEquals(0, ((ListView) ov.findViewById(R.id.gallery_new_projecttable)).getCount());
		assertEquals("default", app().getCurrentProject());
	}

	@Test
	public void showsTheCurrentProjectOrAllPictures() throws Exception {
		startAndShoot(1);
		GalleryNewOverviewActivity ov = overview();
		newProject(ov, "Alps");
		newProject(ov, "Bern");
		// Bern, created last, was current; the checkmark makes Alps current instead.
		makeCurrent(ov, "Alps");
		assertEquals("Alps", app().getCurrentProject());
		backToMain(ov);
		// This shot lands in the current project, so Alps holds exactly one picture.
		shoot();
		GalleryNewFullScreenActivity fs = openGallery(GalleryNewFullScreenActivity.class);
		assertEquals("Alps", text(fs, R.id.gallery_fs_projectname));
		// The full screen pages only through the current project's pictures.
		assertEquals(1, ((ViewPager) fs.findViewById(R.id.gallery_new_viewpager)).getAdapter().getCount());
		tap(fs, R.id.gallery_fs_overview);
		ov = opened(fs, GalleryNewOverviewActivity.class);
		assertEquals(1, grid(ov).getCount());
		tap(ov, R.id.gallery_new_menu);
		tap(ov, R.id.gallery_new_maingallery);
		assertEquals("Main Gallery", text(ov, R.id.gallery_new_topbar_title));
		// The main gallery lists both pictures: the one shot before Alps existed and the one shot
		// into it.
		assertEquals(2, grid(ov).getCount());
		openProject(ov, "Alps");
		assertEquals("Alps", text(ov, R.id.gallery_new_topbar_title));
		assertEquals(1, grid(ov).getCount());
		assertEquals(0, pictureIds("Bern").size());
	}

	@Test
	public void movesSelectedPicturesIntoTheCurrentProject() throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		List<Long> all = pictureIds("default");
		newProject(ov, "Alps");
		select(ov, 0);
		tap(ov, R.id.gallery_new_move);
		// Moving needs two confirmations, each pressed without typing.
		answer(null);
		answer(null);
		assertEquals(all.subList(0, 1), pictureIds("Alps"));
		// Moving into a project still leaves the picture in the list of all pictures.
		assertEquals(all, pictureIds("default"));

		newProject(ov, "Bern");
		// Bern is now current, so the move takes the picture from Alps, the project on screen,
		// into Bern.
		openProject(ov, "Alps");
		select(ov, 0);
		tap(ov, R.id.gallery_new_move);
		answer(null);
		answer(null);
		assertEquals(Collections.emptyList(), pictureIds("Alps"));
		assertEquals(all.subList(0, 1), pictureIds("Bern"));
	}

	@Test
	public void reordersAProjectByDragAndDrop() throws Exception {
		GalleryNewOverviewActivity ov = projectWithTwoPictures("Alps");
		List<Long> before = pictureIds("Alps");
		// The second cell's centre is taken in window coordinates before the drag, since drag
		// events carry window coordinates.
		float[] second = centre(grid(ov).getChildAt(1));
		// The long press starts the drag; the events below are sent by hand in the order the
		// system sends them.
		longPressItem(ov, 0);
		drag(ov, DragEvent.ACTION_DRAG_STARTED, second[0], second[1]);
		drag(ov, DragEvent.ACTION_DRAG_LOCATION, second[0], second[1]);
		drag(ov, DragEvent.ACTION_DROP, second[0], second[1]);
		drag(ov, DragEvent.ACTION_DRAG_ENDED, second[0], second[1]);
		// For [a, b], dropping a on b's place gives [b, a].
		assertEquals(Arrays.asList(before.get(1), before.get(0)), pictureIds("Alps"));
		assertEquals(2, grid(ov).getCount());
	}

	/** A picture dragged out of the grid and dropped on the top bar goes back to its place. */
	@Test
	public void aDropOutsideTheGridPutsThePictureBack() throws Exception {
		GalleryNewOverviewActivity ov = projectWithTwoPictures("Alps");
		List<Long> before = pictureIds("Alps");
		longPressItem(ov, 0);
		// The top bar's title lies outside the grid, so a drop there falls on no cell.
		float[] bar = centre(ov.findViewById(R.id.gallery_new_topbar_title));
		drag(ov, DragEvent.ACTION_DRAG_STARTED, bar[0], bar[1]);
		drag(ov, DragEvent.ACTION_DROP, bar[0], bar[1]);
		drag(ov, DragEvent.ACTION_DRAG_ENDED, bar[0], bar[1]);
		assertEquals(2, grid(ov).getCount());
		assertEquals(before, pictureIds("Alps"));

		// released where nothing takes the drop: only the end of the drag arrives
		longPressItem(ov, 0);
		drag(ov, DragEvent.ACTION_DRAG_STARTED, bar[0], bar[1]);
		drag(ov, DragEvent.ACTION_DRAG_ENDED, bar[0], bar[1]);
		assertEquals(2, grid(ov).getCount());
		assertEquals(before, pictureIds("Alps"));
	}

	@Test
	public void deletesSelectedPictures() throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		List<Long> all = pictureIds("default");
		File file = new File(fileName(all.get(0)));
		assertTrue(file.exists());
		select(ov, 0);
		menu(ov, R.id.gallery_new_trash, R.id.delete_main_all);
		answer(null);
		assertEquals(all.subList(1, 2), pictureIds("default"));
		assertFalse(file.exists());
		assertEquals(1, grid(ov).getCount());
	}

	@Test
	public void opensATappedPictureFullScreen() throws Exception {
		startAndShoot(2);
		GalleryNewOverviewActivity ov = overview();
		tapItem(ov, 1);
		GalleryNewFullScreenActivity fs = opened(ov, GalleryNewFullScreenActivity.class);
		assertEquals(1, ((ViewPager) fs.findViewById(R.id.gallery_new_viewpager)).getCurrentItem());
		assertEquals(infos(pictureIds("default").get(1)).getCaptureDate(), text(fs, R.id.gallery_fs_date));
	}

	/** Renaming, then deleting, the project on screen (not the current one) leaves the overview working. */
	@Test
	public void theShownProjectCanBeRenamedAndDeleted() throws Exception {
		startAndShoot(1);
		GalleryNewOverviewActivity ov = overview();
		newProject(ov, "Alps");
		newProject(ov, "Bern");
		// Bern is current, so the project on screen, Alps, is not the current one.
		openProject(ov, "Alps");
		projectMenu(ov, "Alps", R.id.project_rename);
		answer("Andes");
		assertEquals("Andes", text(ov, R.id.gallery_new_topbar_title));
		// leaveAndReturn stops and restarts the screen, so the title must survive a return to the
		// front.
		leaveAndReturn(ov);
		assertEquals("Andes", text(ov, R.id.gallery_new_topbar_title));

		projectMenu(ov, "Andes", R.id.project_delete);
		answer(null);
		// After a return, the deleted project's place is taken by the main gallery.
		leaveAndReturn(ov);
		assertEquals("Main Gallery", text(ov, R.id.gallery_new_topbar_title));
		tapItem(ov, 0);
		// The grid still opens pictures full screen after its project was deleted.
		assertNotNull(opened(ov, GalleryNewFullScreenActivity.class));
	}

	/** With "file name prefix = project", renaming a project that is not the current one keeps the prefix. */
	@Test
	public void renamingAnotherProjectKeepsTheFilePrefix() throws Exception {
		startAndShoot(0);
		// The setting is changed before the overview opens; it makes the file name prefix follow
		// the current project.
		app().getShootingSettings().setPrefixisProject(true);
		GalleryNewOverviewActivity ov = overview();
		newProject(ov, "Alps");
		newProject(ov, "Bern");
		// The prefix follows Bern because creating it made Bern current.
		assertEquals("Bern", app().getShootingSettings().getFileNamePrefix());
		projectMenu(ov, "Alps", R.id.project_rename);
		answer("Andes");
		assertEquals("Bern", app().getShootingSettings().getFileNamePrefix());
	}
}
