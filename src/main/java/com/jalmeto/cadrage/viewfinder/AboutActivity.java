package com.jalmeto.cadrage.viewfinder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the app's name and version. It is opened from the preferences, which stay below it, so
 * Back finishes this screen and the preferences show again. The views are built in code.
 */
public class AboutActivity extends Activity {

	/**
	 * The application stores its version under this key in its preferences file each time it saves
	 * its preferences (ViewFinderApplication.savePreferences).
	 */
	private static final String APP_SHARED_PREFS = "jalmeto.cadrage.prefs";
	private static final String APP_VERSION_KEY = "App_Version";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView nameView = new TextView(this);
		nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		nameView.setGravity(Gravity.CENTER);
		layout.addView(nameView);

		TextView versionView = new TextView(this);
		versionView.setText("Version " + getAppVersion());
		versionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		versionView.setGravity(Gravity.CENTER);
		layout.addView(versionView);

		setContentView(layout);
	}

	/**
	 * The version the application keeps in its preferences. Before the application has saved any
	 * preferences, the package's version name is used instead.
	 */
	private String getAppVersion() {
		String version = getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE).getString(APP_VERSION_KEY, null);
		if (version == null) {
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				version = "";
			}
		}
		return version;
	}

	@Override
	public void onBackPressed() {
		// The preferences are still below this screen, so finishing returns to them.
		finish();
	}
}
