package com.jalmeto.cadrage.viewfinder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.jalmeto.cadrage.viewfinder.adapter.NewGuideAdapter;

/**
 * The tutorial: a full-screen pager over the guide pages of NewGuideAdapter. It is opened by the
 * welcome dialog of the main screen and by the preferences, and Back finishes it, so the screen
 * that opened it shows again. The pages are drawn by GuideUtil from the display size and the
 * drawables alone, so no application state is needed here.
 */
public class NewGuideActivity extends Activity {

	/**
	 * The pager's view id. It is fixed rather than generated, so that a recreated screen finds its
	 * saved page again; the screen holds no other view with an id.
	 */
	private static final int GUIDE_PAGER_ID = 1;

	private ViewPager viewPager;
	private NewGuideAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The pager is the whole screen and has no layout file. It needs an id so that it can
		// keep its current page when the activity is recreated.
		viewPager = new ViewPager(this);
		viewPager.setId(GUIDE_PAGER_ID);
		viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(viewPager);

		adapter = new NewGuideAdapter(this, this);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// The opener (main screen or preferences) is still below this screen, so finishing is
		// enough to return to it.
		finish();
	}
}
