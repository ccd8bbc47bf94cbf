/*
 * Shows the app's settings as a list and carries out whatever each row stands for. On create and
 * on resume it first makes sure the shared application state is initialized from the display size,
 * then builds a PreferenceObject row list and a PreferencesAdapter tinted with the current display
 * and overlay colors. A tapped row position goes to one of two position tables, chosen on each tap
 * by whether the new camera API is on and the device has dual cameras. Rows either open dialogs
 * that change and save app settings and then rebuild the list, or start other activities. The
 * list's scroll state is saved in onPause and restored in onResume, and Back returns to the main
 * viewfinder activity.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.AboutActivity;
import com.jalmeto.cadrage.viewfinder.NewGuideActivity;
import com.jalmeto.cadrage.viewfinder.adapter.PreferencesAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.PreferenceObject;
import com.jalmeto.cadrage.viewfinder.calibrator.CalibratorPrefDualActivity;
import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;
import com.jalmeto.cadrage.viewfinder.util.MailWriterHelper;
import com.jalmeto.cadrage.viewfinder.util.MediaRecorderUtil;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

import java.io.File;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class PreferencesActivity extends Activity {
	/**
	 * Shared application-wide settings object, read again from the application context in onResume
	 * and sendLog before use.
	 */
	private ViewFinderApplication app;
	private ListView listView1;
	
	/**
	 * Row model, rebuilt together with the adapter so the rows always show the settings as they
	 * are at that moment.
	 */
	private PreferenceObject pref;
	private PreferencesAdapter adapter;
	/**
	 * ListView scroll state captured in onPause and applied again in onResume; null until the
	 * first pause.
	 */
	private Parcelable state;
	/**
	 * Feedback mail type passed to MailWriterHelper; the feedback rows set it to 1 just before
	 * building the mail.
	 */
	private int mailTyp;
	
	/**
	 * Request code that onActivityResult checks for before it reads a compression rate from the
	 * returned intent.
	 */
	static final int INPUT_ACTIVITY_COMPRESSION_ID = 44;
	
	private static final String JALMETO_STORE_URL = "https://play.google.com/store/apps/details?id=com.jalmeto.cadrage";
	private static final String JALMETO_HP_URL = "http://www.company.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow(  ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.preferences_layout);
		
		app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		// For example, a 1080x1920 portrait screen gives newWidth 1920 and newHeight 1080; the
		// swap below turns them into 1080 and 1920, so the initializer receives (1920, 1080). A
		// landscape screen ends with the same pair, and only rotation tells the two apart.
		if (app.app_is_not_initialized()) {
			DisplayMetrics outMetrics = new DisplayMetrics ();
	        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	        int rotation = getWindowManager().getDefaultDisplay().getRotation();
	        int newWidth = outMetrics.heightPixels;
	        int newHeight = outMetrics.widthPixels;
	        // the initializer expects the longer side first
	        if (newWidth > newHeight) {
	        	int help = newWidth;
	        	newWidth = newHeight;
	        	newHeight = help;
	        }
			ApplicationInitializer appInit = new ApplicationInitializer(app);
			appInit.reInitApplication(this, newHeight, newWidth, rotation);
			// The initializer is released once reInitApplication returns and is not kept by the
			// activity.
			appInit.release();
		}
		
		pref = new PreferenceObject(this,app);
		// The adapter gets the display and overlay colors at construction, so after a color change
		// it has to be rebuilt rather than just notified.
		adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, 
				pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.preferences_List);
		listView1.setAdapter(adapter);
		// Only the row position is passed on, so the position tables below must match the row
		// order that PreferenceObject produces.
		listView1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, 
					final int position, long id) {
				itemClick(position);
			}
		});
		// Only a hint to the runtime; nothing below depends on a collection actually happening.
		System.gc();
	}
	
	// the list layout differs when the new API is used on a dual camera device
	private void itemClick(final int position) {
        // Checked on every tap, so turning the new API off in row 1 switches later taps to the
        // standard table straight away.
        if (app.isUseNewAPI() && app.isDualCameraDevice) {
            itemClickDual(position);
        }
        else {
            itemClickStandard(position);
        }
    }


    /**
     * Position table for the new-API dual-camera list, which has an extra dual-camera row at 2;
     * every entry after it sits one position later than in itemClickStandard (audio at 4 instead
     * of 3, display at 6 instead of 5). Any position not listed falls through to default and does
     * nothing.
     */
    private void itemClickDual(final int position) {
        AlertDialog.Builder alert = null;
        String[] messagearray = null;

        switch(position) {
            case 1:
                alert = new AlertDialog.Builder(this);
                alert.setTitle("Extended Camera Features (BETA)");
                alert.setMessage("This will enable manual focus/exposure controls and dual camera use on compatible devices. Let us know how this works for you!");
                alert.setPositiveButton("Activate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The setting is saved before the list is rebuilt so the new rows read the
                        // stored value; reInitAdapter already installs a fresh adapter, and
                        // notifyDataSetChanged then redraws it.
                        app.setUseNewAPI(true);
                        app.savePreferences();
                        reInitAdapter();
                        adapter.notifyDataSetChanged();

                    }
                });
                alert.setNegativeButton("Deactivate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.setUseNewAPI(false);
                        app.savePreferences();
                        reInitAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                break;

            case 2:
                alert = new AlertDialog.Builder(this);
                alert.setTitle("Dual Camera Settings");
                messagearray = new String[3];
                messagearray[0] = "Use both cameras";
                messagearray[1] = "Use tele camera only";
                messagearray[2] = "Use wide camera only";

                // The checked item is app.dualUsage, expected as 0 (both), 1 (tele) or 2 (wide) to
                // match the array order. Each tap stores and saves at once, so a choice stays in
                // effect even if the dialog is dismissed without OK.
                alert.setSingleChoiceItems(messagearray, app.dualUsage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        app.dualUsage = which;
                        app.savePreferences();
                    }
                });
                // OK only rebuilds the list so the row shows the dual usage already saved.
                alert.setPositiveButton(R.string.general_dialog_ok,new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        reInitAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                alertDialog = alert.create();
                alertDialog.show();
                break;

            case 4:
                alert = new AlertDialog.Builder(this);
                alert.setTitle("Video Recording Options");
                alert.setMessage("This will enable audio recording. On some devices it might lead to corrupted video files!");
                alert.setPositiveButton("Activate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The audio flag is persisted through MediaRecorderUtil with the base
                        // context rather than through the application object; the list is rebuilt
                        // so the row shows the new state.
                        MediaRecorderUtil.saveRecordAudioSettings(getBaseContext(), true);
                        reInitAdapter();
                        adapter.notifyDataSetChanged();

                    }
                });
                alert.setNegativeButton("Deactivate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MediaRecorderUtil.saveRecordAudioSettings(getBaseContext(), false);
                        reInitAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                alertDialog = alert.create();
                alertDialog.show();
                break;

            case 6:
                // finish() takes this screen off the back stack, unlike the calibrator, guide and
                // about rows, which leave it underneath.
                Intent i1 = new Intent(PreferencesActivity.this,DisplayPreferencesActivity.class);
                this.startActivity(i1);
                this.finish();
                break;

            case 7:
                // Only onOk changes anything; cancelling the picker leaves both the display and
                // the fill color as they were.
                OnAmbilWarnaListener listener = new OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        changeDisplayColor(color);
                    }
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                };
                // The picker opens on the current display color.
                AmbilWarnaDialog ambilwarna_dialog = new AmbilWarnaDialog(this,app.getDisplayOptions().getDisplaycolor(),
                        listener);
                ambilwarna_dialog.show();
                break;

            case 9:
                Intent i3 = new Intent(PreferencesActivity.this,ShootingPreferencesActivity.class);
                this.startActivity(i3);
                this.finish();
                break;

            case 11:
                // The dual-camera list opens CalibratorPrefDualActivity, while the standard list
                // opens CalibrationActivity.
                Intent i4 = new Intent(PreferencesActivity.this,CalibratorPrefDualActivity.class);
                this.startActivity(i4);
                break;

            case 12:
                alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.preferences_dialog_dbreset_title);
                alert.setMessage(R.string.preferences_dialog_dbreset_msg);
                // The reset only runs on OK; cancel closes the dialog with no change.
                alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        // A separate database helper is opened for the reset and closed right
                        // after it, and the format id is set to 23 before the confirmation toast.
                        dbHelper dbhelper_new = new dbHelper(getBaseContext());
                        dbhelper_new.resetDBase();
                        dbhelper_new.close();
                        app.setformatID(23);
                        String toastmsg = getString(R.string.preferences_dialog_dbreset_toastmsg);
                        Toast.makeText(getBaseContext(),
                                toastmsg, Toast.LENGTH_SHORT).show();
                    }
                });
                alert.setNegativeButton(R.string.general_dialog_cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
                alertDialog=alert.create();
                alertDialog.show();
                break;

            case 14:

                Intent mi1 = new Intent(PreferencesActivity.this,NewGuideActivity.class);
                this.startActivity(mi1);
                break;

            case 15:
                mailTyp = 1;
                // The mail intent is built from the device model and the Android release and
                // wrapped in a chooser; preferences are saved right after the chooser is started.
                Intent i = Intent.createChooser(new MailWriterHelper(this,mailTyp,Build.MODEL,Build.VERSION.RELEASE).getIntent(),
                        "Send feedback");
                startActivity(i);
                app.savePreferences();
                break;

            case 16:
                // Opens the store page with ACTION_VIEW, so any app that handles the URL can show
                // it.
                Uri uri=Uri.parse(JALMETO_STORE_URL);
                Intent distantBluetoGoogleplayIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(distantBluetoGoogleplayIntent);
                app.savePreferences();
                break;

            case 17:
                Intent mi = new Intent(PreferencesActivity.this,AboutActivity.class);
                this.startActivity(mi);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the row model and adapter from the current app state and attaches them to the list,
     * setting the click handler again so taps still go through itemClick.
     */
    private void reInitAdapter() {
        pref = new PreferenceObject(this,app);
        adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
        listView1 = (ListView)findViewById(R.id.preferences_List);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                itemClick(position);
            }
        });
    }

	/**
	 * Position table for every list except new API plus dual camera; it has no dual-camera row, so
	 * entries from audio onward sit one position earlier than in itemClickDual. Positions not
	 * listed do nothing.
	 */
	private void itemClickStandard(final int position) {
		AlertDialog.Builder alert = null;
		
		switch(position) {
		case 1:
			alert = new AlertDialog.Builder(this);
			alert.setTitle("Extended Camera Features (BETA)");
			alert.setMessage("This will enable manual focus/exposure controls and dual camera use on compatible devices. Let us know how this works for you!");
			alert.setPositiveButton("Activate",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Turning the new API on here takes effect for the next tap, which itemClick
					// may then send to the dual table if the device has dual cameras.
					app.setUseNewAPI(true);
					app.savePreferences();
					reInitAdapter();
					adapter.notifyDataSetChanged();
				}
			});
			alert.setNegativeButton("Deactivate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					app.setUseNewAPI(false);
					app.savePreferences();
					reInitAdapter();
					adapter.notifyDataSetChanged();
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
			break;
		case 3:
			alert = new AlertDialog.Builder(this);
			alert.setTitle("Video Recording Options");
	        alert.setMessage("This will enable audio recording. On some devices it might lead to corrupted video files!");
	        alert.setPositiveButton("Activate",new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  MediaRecorderUtil.saveRecordAudioSettings(getBaseContext(), true);
	        	  reInitAdapter();
				  adapter.notifyDataSetChanged();
	 
	          }
	        });
	        alert.setNegativeButton("Deactivate", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	MediaRecorderUtil.saveRecordAudioSettings(getBaseContext(), false);
	        	reInitAdapter();
	  			adapter.notifyDataSetChanged();
	          }
	        });
	        alertDialog=alert.create();
			alertDialog.show();
			break;
		case 5:
			Intent i1 = new Intent(PreferencesActivity.this,DisplayPreferencesActivity.class);
			this.startActivity(i1);
			this.finish();
			break;
		case 6:
			OnAmbilWarnaListener listener = new OnAmbilWarnaListener() {
			    public void onOk(AmbilWarnaDialog dialog, int color) {
			    	changeDisplayColor(color);
			    }

			    public void onCancel(AmbilWarnaDialog dialog) {
			    }
			};
			AmbilWarnaDialog ambilwarna_dialog = new AmbilWarnaDialog(this,app.getDisplayOptions().getDisplaycolor(),
					listener);
			ambilwarna_dialog.show();
			break;
		case 8:
			Intent i3 = new Intent(PreferencesActivity.this,ShootingPreferencesActivity.class);
			this.startActivity(i3);
			this.finish();
			break;
		case 10:
			// Starts the calibration activity without finishing, so Back from it returns to this
			// list.
			Intent i4 = new Intent(PreferencesActivity.this,CalibrationActivity.class);
			this.startActivity(i4);
			break;
		case 11:
			alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.preferences_dialog_dbreset_title);
			alert.setMessage(R.string.preferences_dialog_dbreset_msg);
			alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
      		  public void onClick(final DialogInterface dialog, int which) {

      			dbHelper dbhelper_new = new dbHelper(getBaseContext());
	      		dbhelper_new.resetDBase();
	      		dbhelper_new.close();
	      		// As in the dual table, the format id is set to 23 after the database reset.
	      		app.setformatID(23);
	      		String toastmsg = getString(R.string.preferences_dialog_dbreset_toastmsg);
	      		Toast.makeText(getBaseContext(),
	        		   toastmsg, Toast.LENGTH_SHORT).show();
      		  }
			});
			alert.setNegativeButton(R.string.general_dialog_cancel,new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,
			            int which) {
			    }
			});
			alertDialog=alert.create();
			alertDialog.show();
			break;
		case 13:
			
			Intent mi1 = new Intent(PreferencesActivity.this,NewGuideActivity.class);
			this.startActivity(mi1);
			break;
		case 14:
			mailTyp = 1;
			Intent i = Intent.createChooser(new MailWriterHelper(this,mailTyp,Build.MODEL,Build.VERSION.RELEASE).getIntent(),
					"Send feedback");
			startActivity(i);
			app.savePreferences();
			break;
		case 15:
			Uri uri=Uri.parse(JALMETO_STORE_URL);
			Intent distantBluetoGoogleplayIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(distantBluetoGoogleplayIntent);
			app.savePreferences();
			break;
		case 16:
			Intent mi = new Intent(PreferencesActivity.this,AboutActivity.class);
			this.startActivity(mi);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the homepage URL with ACTION_VIEW and then saves preferences, the same way the store
	 * row does.
	 */
	private void gotoHomepage() {
		Uri uri=Uri.parse(JALMETO_HP_URL);
		Intent distantBluetoGoogleplayIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(distantBluetoGoogleplayIntent);
		app.savePreferences();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		Intent intent = new Intent(this, ViewFinderMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		app = ((ViewFinderApplication) getApplicationContext()).getInstance();
		if (app.app_is_not_initialized()) {
  		  	DisplayMetrics outMetrics = new DisplayMetrics ();
  		  	getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
  		  	int rotation = getWindowManager().getDefaultDisplay().getRotation();
  		  	int newWidth = outMetrics.heightPixels;
  		  	int newHeight = outMetrics.widthPixels;
  		  	// the initializer expects the longer side first
  		  	if (newWidth > newHeight) {
  		  		int help = newWidth;
  		  		newWidth = newHeight;
  		  		newHeight = help;
  		  	}
  		  	ApplicationInitializer appInit = new ApplicationInitializer(app);
  		  	appInit.reInitApplication(this, newHeight, newWidth, rotation);
  		  	appInit.release();
  	  	}
		pref = new PreferenceObject(this,app);
		adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, 
				pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.preferences_List);
		listView1.setAdapter(adapter);
		// The saved state is applied only after the new adapter is set, so the scroll position
		// lands on a filled list.
		if (state != null) {
			listView1.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Captures the scroll position while the list still holds its adapter, ready for onResume.
		state = listView1.onSaveInstanceState();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the compression request code with non-null data are handled; everything
        // else is ignored after the superclass call.
        if( requestCode == INPUT_ACTIVITY_COMPRESSION_ID && data != null){
      	  String stringres = data.getStringExtra("Input_Result");
      	  // An empty result leaves the rate unchanged.
      	  if( !stringres.equals("") ) {
      		  try {
      			  int compressRate = Integer.parseInt(stringres);
	      		  // The rate is clamped to 1..100: "150" becomes 100, "0" or "-5" become 1, and
	      		  // "80" stays 80.
	      		  if (compressRate > 100) {
		      		compressRate = 100;
		      	  }
		      	  if (compressRate < 1) {
		      		compressRate = 1;
		      	  }
		      	  app.setJPGCompressRate(compressRate);
      		  }
      		  catch (NumberFormatException nfe){
      			String numbererrormsg = getString(R.string.errortoast_inputcompressionrateerror);
      			Toast numbtoast = Toast.makeText(getBaseContext(), numbererrormsg, Toast.LENGTH_LONG);
				// Puts the toast in the middle of the screen with half its default offsets.
				numbtoast.setGravity(Gravity.CENTER, numbtoast.getXOffset() / 2, numbtoast.getYOffset() / 2);
				numbtoast.show();
      	      } 
      	  }
        }
	}
	
	/**
	 * One picked color becomes both the display color and the shooting fill color; both objects
	 * are written back to the app before the list is rebuilt, so the new adapter gets the new
	 * color.
	 */
	private void changeDisplayColor(int color) {
		DisplayOptions dispoptions = app.getDisplayOptions();
		ShootingSettings shotset = app.getShootingSettings();
		dispoptions.setDisplaycolor(color);
		shotset.setFillColor(color);
		app.setDisplayOptions(dispoptions);
		app.setShottingSettings(shotset);
		restartAdapter();
	}
	
	/**
	 * Detaches and drops the old adapter before building a new one, so the list never draws rows
	 * with the old colors against the new state.
	 */
	private void restartAdapter() {
		pref = new PreferenceObject(this,app);
		listView1.setAdapter(null);
		adapter = null;
		adapter = new PreferencesAdapter(this, R.layout.preferenceslist_row_type1, 
				pref.getPrefList(),app.getDisplayOptions().getDisplaycolor(),app.getDisplayOptions().getOverlaycolor());
		listView1 = (ListView)findViewById(R.id.preferences_List);
		listView1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void sendLog() {
		try {
			app = ((ViewFinderApplication) getApplicationContext()).getInstance();
			app.stop2writeLog();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			String TO = "support@company.example";
			String debugmailmsgsubj = getString(R.string.debug_mail_subjekt);
			String debugmailmsgbody = getString(R.string.mail_feedback_device) + (Build.MODEL + "\n");
			debugmailmsgbody += getString(R.string.mail_feedback_androidversion) + Build.VERSION.RELEASE + "\n\n";
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});
			i.putExtra(Intent.EXTRA_SUBJECT, debugmailmsgsubj);
			i.putExtra(Intent.EXTRA_TEXT   , debugmailmsgbody);
			// The path is external storage root, then jalmeto, cadrage and logfile folders, and
			// the file logcat_cadrage.txt.
			String logfilepath = Environment.getExternalStorageDirectory().getPath()
					+ File.separatorChar +"jalmeto"+ File.separatorChar +"cadrage"
					+ File.separatorChar +"logfile"+ File.separatorChar +"logcat_cadrage.txt";
	
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
					+ new File(logfilepath).getAbsolutePath()));
			String debugmailmsgchooser = getString(R.string.debug_mail_mailchooser_msg);
			startActivity(Intent.createChooser(i, debugmailmsgchooser));
		}
		catch (Exception err) {
		}
	}
}
