/*
 * A numeric keypad screen that collects a number as text and returns it to the calling activity.
 * onCreate reads the minus and separator switches, title, message and starting value from the
 * intent extras, and initUI binds the views and click handlers each time the screen resumes or the
 * orientation changes. Every key edits the shared field value and shows it in tv_value, and OK
 * returns value under Tastatur_TAG_RESULT. Back returns the starting value from the extras
 * instead. A change of orientation copies the shown texts into fields before the layout is
 * replaced, so typed digits carry over to the new layout.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalmeto.cadrage.R;

public class InputMethod extends Activity {

    /**
     * Intent extra keys the caller uses to configure the keypad; the minus and separator flags
     * take the matching TastaturTag_ constants.
     */
    public static final String Tastatur_FLAG_MINUS = "INPUT_MINUS";
    public static final String Tastatur_FLAG_SEPERATOR = "INPUT_SEPERATOR";
    public static final String Tastatur_FLAG_TITLE = "INPUT_TITLE";
    public static final String Tastatur_FLAG_MSG = "INPUT_MSG";
    public static final String Tastatur_FLAG_VALUE = "INPUT_VALUE";


    public static final int TastaturTag_MINUS_Enabled = 1;
    public static final int TastaturTag_MINUS_Disabled = 0;

    public static final int TastaturTag_SEPERATOR_Enabled = 1;
    public static final int TastaturTag_SEPERATOR_Disabled = 0;

    /**
     * Key of the result extra, used by both OK and back.
     */
    public static final String Tastatur_TAG_RESULT = "Input_Result";

    /**
     * Key switches read from the extras; when an extra is absent the minus key defaults to
     * disabled and the separator key defaults to enabled.
     */
    int enableMinus;
    int enableSeperator;

    private TextView tv_msg;

    private TextView tv_title;

    private TextView tv_value;

    private Button btn_1;

    private Button btn_2;

    private Button btn_0;

    private Button btn_3;

    private Button btn_4;

    private Button btn_5;

    private Button btn_6;

    private Button btn_7;

    private Button btn_8;

    private Button btn_9;

    private Button btn_Minus;

    private Button btn_Seperator;

    private ImageButton btn_Del;

    private Button btn_OK;

    /**
     * Texts to show; they are read from the extras and then refreshed from the views on each
     * orientation change so initUI can restore them.
     */
    private String msg;

    private String title;

    /**
     * Text being typed; every key handler edits this field and mirrors it into tv_value.
     */
    private String value;

    /**
     * Starting text from the caller; it is shown only while value is empty and is what back
     * returns.
     */
    private String input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The first layout follows the device's natural orientation, not the current rotation;
        // getDeviceDefaultOrientation only returns portrait or landscape, so one of the two
        // branches always sets a layout.
        if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.tastatur_layout_portrait);
        } else if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.tastatur_layout_landscape);
        }

        // Starts empty so initUI takes the caller's starting text on the first pass.
        value = "";
        // getExtras is dereferenced directly, so the launching intent has to carry extras.
        Bundle extras = getIntent().getExtras();
        enableMinus = extras.getInt(Tastatur_FLAG_MINUS, TastaturTag_MINUS_Disabled);
        enableSeperator = extras.getInt(Tastatur_FLAG_SEPERATOR, TastaturTag_SEPERATOR_Enabled);
        title = extras.getString(Tastatur_FLAG_TITLE);
        msg = extras.getString(Tastatur_FLAG_MSG);
        input = extras.getString(Tastatur_FLAG_VALUE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and listeners are bound here rather than in onCreate, so they are bound again each
        // time the activity resumes.
        initUI();

    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Back returns the unedited starting text, so digits typed before pressing back are not
        // passed on.
        resultIntent.putExtra(Tastatur_TAG_RESULT, input);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Texts are read from the old views before setContentView replaces them; afterwards
        // tv_msg, tv_title and tv_value would still point at the discarded layout until initUI
        // binds them again.
        msg = new String(tv_msg.getText().toString());
        title = new String(tv_title.getText().toString());
        value = new String(tv_value.getText().toString());

        // After a change the layout follows the new orientation, unlike onCreate, which uses the
        // natural one.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.tastatur_layout_landscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.tastatur_layout_portrait);
        }
        initUI();
    }

    /**
     * Looks up every view in the current content view and attaches fresh handlers, so it must run
     * after each setContentView.
     */
    private synchronized void initUI() {
        btn_0 = (Button) findViewById(R.id.tastatur_0_Btn);
        btn_1 = (Button) findViewById(R.id.tastatur_1_Btn);
        btn_2 = (Button) findViewById(R.id.tastatur_2_Btn);
        btn_3 = (Button) findViewById(R.id.tastatur_3_Btn);
        btn_4 = (Button) findViewById(R.id.tastatur_4_Btn);
        btn_5 = (Button) findViewById(R.id.tastatur_5_Btn);
        btn_6 = (Button) findViewById(R.id.tastatur_6_Btn);
        btn_7 = (Button) findViewById(R.id.tastatur_7_Btn);
        btn_8 = (Button) findViewById(R.id.tastatur_8_Btn);
        btn_9 = (Button) findViewById(R.id.tastatur_9_Btn);
        btn_OK = (Button) findViewById(R.id.tastatur_OK_Btn);
        btn_Del = (ImageButton) findViewById(R.id.tastatur_Del_Btn);
        btn_Seperator = (Button) findViewById(R.id.tastatur_Seperator_Btn);
        btn_Minus = (Button) findViewById(R.id.tastatur_Minus_Btn);
        tv_msg = (TextView) findViewById(R.id.tastatur_Msg);
        tv_title = (TextView) findViewById(R.id.tastatur_Title);
        tv_value = (TextView) findViewById(R.id.tastatur_Value);

        // Checks for activation of keys
        try {

            // A disabled key is also blanked so it looks empty on the keypad.
            if (enableMinus == TastaturTag_MINUS_Disabled) {
                btn_Minus.setEnabled(false);
                btn_Minus.setText("");
            }

            if (enableSeperator == TastaturTag_SEPERATOR_Disabled) {
                btn_Seperator.setEnabled(false);
                btn_Seperator.setText("");
            }
            if (msg != null) {
                tv_msg.setText(msg);
            } else {
                tv_msg.setText("");
            }

            if (title != null) {
                tv_title.setText(title);
            } else {
                tv_title.setText("");
            }
            // The caller's text is used only while nothing is typed: with input "35" and value ""
            // the field shows "35" and typing 0 gives "350".
            if (input != null && value.equals("")) {
                value = input;
                tv_value.setText(value);
            } else {
                tv_value.setText(value);
            }

            btn_0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "0";
                    tv_value.setText(value);
                }
            });
            btn_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "1";
                    tv_value.setText(value);
                }
            });
            btn_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "2";
                    tv_value.setText(value);
                }
            });
            btn_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "3";
                    tv_value.setText(value);
                }
            });
            btn_4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "4";
                    tv_value.setText(value);
                }
            });
            btn_5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "5";
                    tv_value.setText(value);
                }
            });
            btn_6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "6";
                    tv_value.setText(value);
                }
            });
            btn_7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "7";
                    tv_value.setText(value);
                }
            });
            btn_8.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "8";
                    tv_value.setText(value);
                }
            });
            btn_9.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    value = value + "9";
                    tv_value.setText(value);
                }
            });

            btn_Minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The sign can only be added, never removed: "12" becomes "-12", and pressing
                    // again leaves "-12".
                    if (!value.contains("-")) {
                        value = "-" + value;
                    }
                    tv_value.setText(value);
                }
            });
            btn_Seperator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Allows only one decimal point: "3" becomes "3.", and pressing again has no
                    // effect.
                    if (!value.contains(".")) {
                        value = value + ".";
                        tv_value.setText(value);
                    }

                }
            });

            // A long press clears the whole entry, while a short press below removes one
            // character.
            btn_Del.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    value = "";
                    tv_value.setText(value);
                    return true;
                }
            });
            btn_Del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The length check keeps substring from failing on an empty entry; "-12."
                    // becomes "-12".
                    if (value.length() > 0) {
                        value = value.substring(0, value.length() - 1);
                        tv_value.setText(value);
                    }
                }
            });
            btn_OK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent resultIntent = new Intent();
                    // Returns exactly the typed text, which may be empty or "-" or end with ".",
                    // so the caller has to parse it.
                    resultIntent.putExtra(Tastatur_TAG_RESULT, value);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });


        } catch (NullPointerException nullPointer) {
            // Views missing from the current layout are ignored
        }
    }

    /**
     * Determine if the device's natural orientation is landscape or portrait,
     * which may be "flipped."
     *
     * @return ORIENTATION_LANDSCAPE || ORIENTATION_PORTRAIT
     */
    public int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Rotation is the turn from the natural orientation and config.orientation is the current
        // shape, so landscape at rotation 0 or 180, or portrait at 90 or 270, means the natural
        // orientation is landscape; for example, a device shown in landscape at rotation 0 reports
        // landscape.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {

            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }
}
