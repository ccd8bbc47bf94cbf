/*
 * Edits one camera format record, or creates a new one, as a fixed six-row list: name, short name,
 * width, height, anamorphic label and aspect ratio, in that order. A non-zero formatDBID extra
 * selects edit mode, where initUI loads the record through dbHelper; zero selects insert mode with
 * mostly blank rows. Row taps open inline dialogs or the InputMethod activity, and
 * onActivityResult writes numeric results back. Width, height and anamorphic edits recompute the
 * aspect ratio row. Saving calls updateFormatClick or insertFormatClick, which write to the
 * database and then hand control back to CameraFormatListerNew through startfinishing.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeto.cadrage.viewfinder.adapter.CameraFormatEditAdapter;
import com.jalmeto.cadrage.viewfinder.adapter.objects.ListAdapterObject;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.InputMethod;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

import java.util.ArrayList;

public class CameraFormatChangeActivity extends Activity {
    /**
     * These labels are the same strings written as literals in initUI, itemClick, getAnamorphic
     * and the save methods, which compare them with equals.
     */
    private static final String ANAMORPHIC_13 = "Anamorphic 1.3x";
    private static final String ANAMORPHIC_15 = "Anamorphic 1.5x";
    private static final String ANAMORPHIC_2 = "Anamorphic 2x";
    private static final String ANAMORPHIC_Spherical = "Spherical";
    /**
     * These values equal the literal request codes 32 (height) and 22 (width) passed to
     * startActivityForResult and matched in onActivityResult.
     */
    private static final int INPUT_ACTIVITY_HEIGHT_ID = 32;
    private static final int INPUT_ACTIVITY_WIDTH_ID = 22;
    private CameraFormatEditAdapter adapter;
    /**
     * Rows are addressed by fixed index everywhere (0 name, 1 short name, 2 width, 3 height, 4
     * anamorphic, 5 aspect ratio), so inserting or reordering rows in initUI breaks every method
     * that reads them.
     */
    private ArrayList<ListAdapterObject> adapterObjects;
    /**
     * Scratch factor shared between the single-choice list callback and the OK button of the
     * anamorphic dialog; only the OK handler copies it into row 4.
     */
    private float anamorphic;
    /**
     * Filled from the database only in edit mode; the save methods replace it with a freshly built
     * CameraFormat before writing.
     */
    private CameraFormat camFormat;
    /**
     * Set by itemClick and cleared by either button of the save prompt; onBackPressed reads it to
     * decide whether to prompt.
     */
    private Boolean changedSomething;
    /**
     * Database id of the edited record; 0 means a new record is being created.
     */
    private int formatId;
    private ListView listView1;
    private dbHelper openHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView((int) R.layout.cameraformatedit_layout);
        // A missing extra yields 0, so starting this activity without formatDBID opens it in
        // insert mode.
        this.formatId = getIntent().getIntExtra("formatDBID", 0);
        this.changedSomething = false;
        initUI();
    }

    /**
     * Shared exit path of both save methods: it opens the format list, empties and drops the
     * adapter, then finishes this activity.
     */
    private void startfinishing() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, CameraFormatListerNew.class);
        startActivity(mIntent);
        this.adapter.clear();
        this.adapter = null;
        finish();
    }

    /**
     * Only insertFormatClick shows this dialog, when the name, width or height row is still empty.
     */
    private void showInputError() {
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);
        menuDialog.setTitle(R.string.cameraformateditor_inputerrordialog_title);
        menuDialog.setMessage(R.string.cameraformateditor_inputerrordialog_msg);
        menuDialog.setPositiveButton(R.string.general_dialog_ok, null);
        menuDialog.create().show();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * With unsaved changes the back key only shows a save prompt and returns; leaving happens
     * through the prompt's buttons.
     */
    public void onBackPressed() {
        if (this.changedSomething.booleanValue()) {
            AlertDialog.Builder diag = new AlertDialog.Builder(this);
            diag.setTitle(R.string.cameraformat_change_activity_savindlg_title);
            diag.setMessage(R.string.cameraformat_change_activity_savindlg_msg);
            diag.setPositiveButton(R.string.cameraformat_change_activity_savindlg_positivebtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraFormatChangeActivity.this.changedSomething = Boolean.valueOf(false);
                    // Saving routes by mode; both save methods end in startfinishing, so
                    // confirming also leaves the screen.
                    if (formatId != 0) {
                        CameraFormatChangeActivity.this.updateFormatClick();
                    } else {
                        CameraFormatChangeActivity.this.insertFormatClick();
                    }
                }
            });
            diag.setNegativeButton(R.string.cameraformat_change_activity_savindlg_negativebtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared first so the re-entrant onBackPressed call skips the
                    // prompt and takes the plain exit path below.
                    CameraFormatChangeActivity.this.changedSomething = Boolean.valueOf(false);
                    CameraFormatChangeActivity.this.onBackPressed();
                }
            });
            diag.create().show();
            return;
        }
        // Plain exit when nothing changed: after the default back handling it opens the format
        // list and finishes, the same way startfinishing does.
        super.onBackPressed();
        Intent mIntent = new Intent();
        mIntent.setClass(this, CameraFormatListerNew.class);
        startActivity(mIntent);
        this.adapter.clear();
        this.adapter = null;
        finish();
    }

    /**
     * Builds the six rows for the current mode, sets the title text, binds the save button to
     * update or insert, and attaches the adapter and row-click handler.
     */
    private void initUI() {
        String name = getString(R.string.cameraformat_name);
        String shortname = getString(R.string.cameraformat_shortname);
        String formatwidth = getString(R.string.cameraformat_width);
        String formatheight = getString(R.string.cameraformat_height);
        String aspectRation = getString(R.string.cameraformat_aspectratio);
        String anamorphic = getString(R.string.cameraformat_anamporhic);
        ImageButton saveBtn = (ImageButton) findViewById(R.id.cameraformatchange_saveBtn);
        if (this.formatId != 0) {
            this.openHandler = new dbHelper(this);
            // The helper is opened just for this read and closed at once; the same open, use,
            // close pattern is used for every database call here.
            this.camFormat =  this.openHandler.getCameraFormat(this.formatId);
            this.openHandler.close();
            this.openHandler = null;
            this.adapterObjects = new ArrayList<>();
            this.adapterObjects.add(new ListAdapterObject(name, this.camFormat.getFormatName()));
            this.adapterObjects.add(new ListAdapterObject(shortname, this.camFormat.getFormatNameShort()));
            // The replaceAll turns a comma decimal separator into a dot, so a locale printing
            // 24,000 still gives 24.000, which Float.parseFloat can read back later.
            this.adapterObjects.add(new ListAdapterObject(formatwidth, String.format("%.3f", new Object[]{Float.valueOf(this.camFormat.getFormatWidth())}).replaceAll(",", ".")));
            this.adapterObjects.add(new ListAdapterObject(formatheight, String.format("%.3f", new Object[]{Float.valueOf(this.camFormat.getFormatHeight())}).replaceAll(",", ".")));
            // The stored factor is matched to a label within 0.01, so 1.33 gives Anamorphic 1.3x
            // and 2.0 gives Anamorphic 2x; a factor near none of the four keeps the Spherical
            // default.
            String anams1 = "Spherical";
            if (Math.abs(this.camFormat.getFormatAnamorphic() - 1.0f) < 0.01d) {
                anams1 = "Spherical";
            }
            if (Math.abs(((double) this.camFormat.getFormatAnamorphic()) - 1.33d) < 0.01d) {
                anams1 = "Anamorphic 1.3x";
            }
            if (Math.abs(((double) this.camFormat.getFormatAnamorphic()) - 1.5d) < 0.01d) {
                anams1 = "Anamorphic 1.5x";
            }
            if (Math.abs(this.camFormat.getFormatAnamorphic() - 2.0f) < 0.01d) {
                anams1 = "Anamorphic 2x";
            }
            this.adapterObjects.add(new ListAdapterObject(anamorphic, anams1));
            // The stored aspect ratio string is shown as is, not recomputed from width and height.
            this.adapterObjects.add(new ListAdapterObject(aspectRation, this.camFormat.getFormatAspectRatio()));
            ((TextView) findViewById(R.id.cameraformatchange_title)).setText(R.string.cameraformateditor_editmodus_title);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CameraFormatChangeActivity.this.updateFormatClick();
                }
            });
        } else {
            this.adapterObjects = new ArrayList<>();
            // Insert mode builds most rows from a title alone; only the anamorphic row starts with
            // a value, Spherical.
            this.adapterObjects.add(new ListAdapterObject(name));
            this.adapterObjects.add(new ListAdapterObject(shortname));
            this.adapterObjects.add(new ListAdapterObject(formatwidth));
            this.adapterObjects.add(new ListAdapterObject(formatheight));
            this.adapterObjects.add(new ListAdapterObject(anamorphic, "Spherical"));
            this.adapterObjects.add(new ListAdapterObject(aspectRation));
            ((TextView) findViewById(R.id.cameraformatchange_title)).setText(R.string.cameraformateditor_insertmodus_title);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CameraFormatChangeActivity.this.insertFormatClick();
                }
            });
        }
        // The adapter wraps the same list the handlers mutate in place, so changeInfo only needs
        // notifyDataSetChanged to refresh.
        this.adapter = new CameraFormatEditAdapter(this, R.layout.cameraformatedit_row, this.adapterObjects);
        this.listView1 = (ListView) findViewById(R.id.cameraformateditList);
        this.listView1.setAdapter(this.adapter);
        this.listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CameraFormatChangeActivity.this.itemClick(position);
            }
        });
    }

    /**
     * Dispatches a row tap by position: text rows get an EditText dialog, width and height go to
     * InputMethod for a result, and the anamorphic row gets a single-choice dialog.
     */
    private void itemClick(final int position) {
        // Marked as changed as soon as a row is tapped, before any dialog is confirmed, so the
        // back prompt appears even if the dialog is then dismissed.
        this.changedSomething = Boolean.valueOf(true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(((ListAdapterObject) this.adapterObjects.get(position)).title);
        final EditText input = new EditText(this);
        input.setText(((ListAdapterObject) this.adapterObjects.get(position)).field);
        input.setSingleLine(true);
        switch (position) {
            case 0:
            case 1:
            case 5:
                // Name, short name and aspect ratio are edited as free text; the typed string is
                // stored without any parsing.
                input.setInputType(524432);
                dialog.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (position) {
                            case 0:
                                // The short name follows the full name
                                ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position)).field = input.getText().toString();
                                ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position + 1)).field = input.getText().toString();
                                CameraFormatChangeActivity.this.changeInfo();
                                return;
                            case 1:
                                ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position)).field = input.getText().toString();
                                CameraFormatChangeActivity.this.changeInfo();
                                return;
                            case 5:
                                ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position)).field = input.getText().toString();
                                CameraFormatChangeActivity.this.changeInfo();
                                return;
                            default:
                                return;
                        }
                    }
                });
                dialog.setView(input);
                dialog.create().show();
                return;
            // Width goes through InputMethod with the current value, row title and a title string;
            // its answer arrives in onActivityResult under request code 22.
            case 2:
                Intent mIntent = new Intent(this, InputMethod.class);
                mIntent.putExtra("INPUT_MINUS", 0);
                mIntent.putExtra("INPUT_SEPERATOR", 1);
                mIntent.putExtra("INPUT_VALUE", ((ListAdapterObject) this.adapterObjects.get(position)).field);
                mIntent.putExtra("INPUT_MSG", ((ListAdapterObject) this.adapterObjects.get(position)).title);
                mIntent.putExtra("INPUT_TITLE", getString(R.string.cameraformateditor_editmodus_Inputtitle));
                startActivityForResult(mIntent, 22);
                return;
            // Height uses the same InputMethod call as width, but request code 32 makes
            // onActivityResult write row 3.
            case 3:
                Intent mIntent2 = new Intent(this, InputMethod.class);
                mIntent2.putExtra("INPUT_MINUS", 0);
                mIntent2.putExtra("INPUT_SEPERATOR", 1);
                mIntent2.putExtra("INPUT_VALUE", ((ListAdapterObject) this.adapterObjects.get(position)).field);
                mIntent2.putExtra("INPUT_MSG", ((ListAdapterObject) this.adapterObjects.get(position)).title);
                mIntent2.putExtra("INPUT_TITLE", getString(R.string.cameraformateditor_editmodus_Inputtitle));
                startActivityForResult(mIntent2, 32);
                return;
            // Choosing an anamorphic label also recomputes the aspect ratio when width and height
            // rows are both filled.
            case 4:
                AlertDialog.Builder anamorpihcDialog = new AlertDialog.Builder(this);
                anamorpihcDialog.setTitle(((ListAdapterObject) this.adapterObjects.get(position)).title);
                String[] items = new String[]{"Spherical", "Anamorphic 1.3x", "Anamorphic 1.5x", "Anamorphic 2x"};
                int selectedValue = 0;
                // The current label is mapped to a factor and the factor to a list index, so the
                // dialog opens with the current choice checked, e.g. Anamorphic 1.5x gives 1.5f
                // and index 2.
                String selectedItem = new String(((ListAdapterObject) this.adapterObjects.get(position)).field);
                this.anamorphic = 1.0f;
                if (selectedItem.equals("Anamorphic 1.3x")) {
                    this.anamorphic = 1.33f;
                }
                if (selectedItem.equals("Anamorphic 1.5x")) {
                    this.anamorphic = 1.5f;
                }
                if (selectedItem.equals("Anamorphic 2x")) {
                    this.anamorphic = 2.0f;
                }
                if (selectedItem.equals("Spherical")) {
                    this.anamorphic = 1.0f;
                }
                if (((double) Math.abs(this.anamorphic - 1.0f)) < 0.01d) {
                    selectedValue = 0;
                }
                if (((double) Math.abs(this.anamorphic - 1.33f)) < 0.01d) {
                    selectedValue = 1;
                }
                if (((double) Math.abs(this.anamorphic - 1.5f)) < 0.01d) {
                    selectedValue = 2;
                }
                if (((double) Math.abs(this.anamorphic - 2.0f)) < 0.01d) {
                    selectedValue = 3;
                }
                // Tapping an entry only updates the scratch factor; nothing is written until OK is
                // pressed.
                anamorpihcDialog.setSingleChoiceItems(items, selectedValue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraFormatChangeActivity.this.anamorphic = 1.0f;
                                return;
                            case 1:
                                CameraFormatChangeActivity.this.anamorphic = 1.33f;
                                return;
                            case 2:
                                CameraFormatChangeActivity.this.anamorphic = 1.5f;
                                return;
                            case 3:
                                CameraFormatChangeActivity.this.anamorphic = 2.0f;
                                return;
                            default:
                                return;
                        }
                    }
                });
                // Maps the scratch factor back to its label within 0.01 and stores it in row 4;
                // the rows at position-2 and position-1 are width and height and position+1 is the
                // aspect ratio.
                anamorpihcDialog.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String result = "";
                        if (((double) Math.abs(CameraFormatChangeActivity.this.anamorphic - 1.0f)) < 0.01d) {
                            result = "Spherical";
                        }
                        if (((double) Math.abs(CameraFormatChangeActivity.this.anamorphic - 1.33f)) < 0.01d) {
                            result = "Anamorphic 1.3x";
                        }
                        if (((double) Math.abs(CameraFormatChangeActivity.this.anamorphic - 1.5f)) < 0.01d) {
                            result = "Anamorphic 1.5x";
                        }
                        if (((double) Math.abs(CameraFormatChangeActivity.this.anamorphic - 2.0f)) < 0.01d) {
                            result = "Anamorphic 2x";
                        }
                        ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position)).field = result;
                        // Recompute the aspect ratio from width, height and the anamorphic factor
                        if (!((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position - 1)).field.equals("") && !((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position - 2)).field.equals("")) {
                            ((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position + 1)).field = String.format("%.2f", new Object[]{Float.valueOf((((float) Float.parseFloat(((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position - 2)).field)) * CameraFormatChangeActivity.this.anamorphic) / ((float) Float.parseFloat(((ListAdapterObject) CameraFormatChangeActivity.this.adapterObjects.get(position - 1)).field)))}).replaceAll(",", ".") + ":1";
                        }
                        // The ratio is width times factor over height, e.g. 24.000 and 18.000 with
                        // Anamorphic 2x give 48/18 = 2.67, shown as 2.67:1.
                        CameraFormatChangeActivity.this.changeInfo();
                    }
                });
                anamorpihcDialog.create().show();
                return;
            default:
                return;
        }
    }

    /**
     * Turns the label in row 4 into its factor; an unknown label falls through to 1.0, the same as
     * Spherical.
     */
    private float getAnamorphic() {
        String anamorphic = new String(((ListAdapterObject) this.adapterObjects.get(4)).field);
        float darn = 1.0f;
        if (anamorphic.equals("Anamorphic 1.3x")) {
            darn = 1.33f;
        }
        if (anamorphic.equals("Anamorphic 1.5x")) {
            darn = 1.5f;
        }
        if (anamorphic.equals("Anamorphic 2x")) {
            darn = 2.0f;
        }
        if (anamorphic.equals("Spherical")) {
            return 1.0f;
        }
        return darn;
    }

    private void changeInfo() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Receives numeric input from InputMethod in the Input_Result extra and writes it into the
     * width or height row, then refreshes the aspect ratio.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the adapter was cleared, initUI rebuilds the rows and adapter from formatId before
        // the result is written into them.
        if (this.adapter == null) {
            initUI();
        }
        switch (requestCode) {
            // Width result; a null intent or an empty string leaves every row unchanged.
            case 22:
                if (data != null) {
                    String result = data.getStringExtra("Input_Result");
                    if (!result.equals("")) {
                        try {
                            float result2 = Float.parseFloat(result);
                            ((ListAdapterObject) this.adapterObjects.get(2)).field = String.format("%.3f", new Object[]{Float.valueOf(result2)}).replaceAll(",", ".");
                            if (!((ListAdapterObject) this.adapterObjects.get(3)).field.equals("")) {
                                // Ratio uses the new width, the current anamorphic factor and the
                                // stored height, e.g. 36 × 1.0 / 24 = 1.50:1; it is skipped while
                                // height is still empty.
                                float ratio = (result2 * getAnamorphic()) / ((float) Float.parseFloat(((ListAdapterObject) this.adapterObjects.get(3)).field));
                                ((ListAdapterObject) this.adapterObjects.get(5)).field = String.format("%.2f", new Object[]{Float.valueOf(ratio)}).replaceAll(",", ".") + ":1";
                            }
                            changeInfo();
                            return;
                        } catch (NumberFormatException e) {
                            Toast toast = Toast.makeText(getBaseContext(), R.string.errortoast_numberrror, 0);
                            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                            toast.show();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Height result, handled like width but written to row 3, with the new height as the
            // divisor.
            case 32:
                if (data != null) {
                    String result3 = data.getStringExtra("Input_Result");
                    if (!result3.equals("")) {
                        try {
                            float result4 = Float.parseFloat(result3);
                            ((ListAdapterObject) this.adapterObjects.get(3)).field = String.format("%.3f", new Object[]{Float.valueOf(result4)}).replaceAll(",", ".");
                            if (!((ListAdapterObject) this.adapterObjects.get(2)).field.equals("")) {
                                float ratio2 = (((float) Float.parseFloat(((ListAdapterObject) this.adapterObjects.get(2)).field)) * getAnamorphic()) / result4;
                                ((ListAdapterObject) this.adapterObjects.get(5)).field = String.format("%.2f", new Object[]{Float.valueOf(ratio2)}).replaceAll(",", ".") + ":1";
                            }
                            changeInfo();
                            return;
                        } catch (NumberFormatException e2) {
                            Toast toast2 = Toast.makeText(getBaseContext(), R.string.errortoast_numberrror, 0);
                            toast2.setGravity(17, toast2.getXOffset() / 2, toast2.getYOffset() / 2);
                            toast2.show();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Saves a new record: checks the required rows, maps the anamorphic label to a factor, builds
     * a CameraFormat with status 1, inserts it and leaves.
     */
    private void insertFormatClick() {
        String name;
        String shortname;
        String aspectRatio;
        ListAdapterObject nameItem = (ListAdapterObject) this.adapterObjects.get(0);
        ListAdapterObject shortnameItem = (ListAdapterObject) this.adapterObjects.get(1);
        ListAdapterObject formatwidthItem = (ListAdapterObject) this.adapterObjects.get(2);
        ListAdapterObject formatHeightItem = (ListAdapterObject) this.adapterObjects.get(3);
        ListAdapterObject anamorphicItem = (ListAdapterObject) this.adapterObjects.get(4);
        ListAdapterObject aspectRatioItem = (ListAdapterObject) this.adapterObjects.get(5);
        // Name, width and height must be filled; short name and aspect ratio may stay empty.
        if (nameItem.field.equals("") || formatwidthItem.field.equals("") || formatHeightItem.field.equals("")) {
            showInputError();
            return;
        }
        String anamorphics1 = new String(anamorphicItem.field);
        Float anamorphics = Float.valueOf(1.0f);
        if (anamorphics1.equals("Anamorphic 1.3x")) {
            anamorphics = Float.valueOf(1.33f);
        }
        if (anamorphics1.equals("Anamorphic 1.5x")) {
            anamorphics = Float.valueOf(1.5f);
        }
        if (anamorphics1.equals("Anamorphic 2x")) {
            anamorphics = Float.valueOf(2.0f);
        }
        if (anamorphics1.equals("Spherical")) {
            anamorphics = Float.valueOf(1.0f);
        }
        // Width and height rows hold dot-separated numbers produced by onActivityResult, so
        // Float.valueOf reads them directly.
        Float formatwidth = Float.valueOf(formatwidthItem.field);
        Float formatHeight = Float.valueOf(formatHeightItem.field);
        name = new String(nameItem.field);
        shortname = new String(shortnameItem.field);
        aspectRatio = new String(aspectRatioItem.field);
        // formatId is 0 here because insert mode is only entered with a zero id.
        this.camFormat = new CameraFormat(this.formatId, name, shortname, aspectRatio, anamorphics.floatValue(), formatwidth.floatValue(), formatHeight.floatValue(), 1);
        this.openHandler = new dbHelper(getBaseContext());
        this.openHandler.insert(this.camFormat);
        this.openHandler.close();
        this.openHandler = null;
        startfinishing();
    }

    /**
     * Saves changes to the record with id formatId, rebuilding the CameraFormat from all six rows
     * and keeping the loaded status, then leaves.
     */
    private void updateFormatClick() {
        ListAdapterObject nameItem = (ListAdapterObject) this.adapterObjects.get(0);
        String name = new String(nameItem.field);
        ListAdapterObject shortnameItem = (ListAdapterObject) this.adapterObjects.get(1);
        String shortname = new String(shortnameItem.field);
        // Width and height are parsed from the rows directly here, without an empty-row check
        // before the parse.
        Float formatwidth = Float.valueOf(Float.parseFloat(((ListAdapterObject) this.adapterObjects.get(2)).field));
        Float formatHeight = Float.valueOf(Float.parseFloat(((ListAdapterObject) this.adapterObjects.get(3)).field));
        ListAdapterObject anamorphicItem = (ListAdapterObject) this.adapterObjects.get(4);
        String anamorphics1 = new String(anamorphicItem.field);
        Float anamorphics = Float.valueOf(1.0f);
        if (anamorphics1.equals("Anamorphic 1.3x")) {
            anamorphics = Float.valueOf(1.33f);
        }
        if (anamorphics1.equals("Anamorphic 1.5x")) {
            anamorphics = Float.valueOf(1.5f);
        }
        if (anamorphics1.equals("Anamorphic 2x")) {
            anamorphics = Float.valueOf(2.0f);
        }
        if (anamorphics1.equals("Spherical")) {
            anamorphics = Float.valueOf(1.0f);
        }
        String aspectRatio = new String(((ListAdapterObject) this.adapterObjects.get(5)).field);
        // An edited built-in format (status 0) is marked as modified
        if (this.camFormat != null && this.camFormat.getFormatStatus() == 0) {
            this.camFormat.setFormatStatus(2);
        }
        // The new object takes the loaded status, already changed from 0 to 2 above, or 1 when no
        // record was loaded.
        if (this.camFormat != null) {
            this.camFormat = new CameraFormat(this.formatId, name, shortname, aspectRatio, anamorphics.floatValue(), formatwidth.floatValue(), formatHeight.floatValue(), this.camFormat.getFormatStatus());
        } else {
            this.camFormat = new CameraFormat(this.formatId, name, shortname, aspectRatio, anamorphics.floatValue(), formatwidth.floatValue(), formatHeight.floatValue(), 1);
        }
        this.openHandler = new dbHelper(getBaseContext());
        // The update targets the row with formatId; the new object carries the same id.
        this.openHandler.update(this.camFormat, this.formatId);
        this.openHandler.close();
        this.openHandler = null;
        startfinishing();
    }
}
