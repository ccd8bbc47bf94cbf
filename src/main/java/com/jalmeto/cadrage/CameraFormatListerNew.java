/*
 * Shows the stored camera formats in a searchable list and lets the user pick, edit, add or delete
 * one. Each build of the list opens a dbHelper, reads queryCameraFormats2, closes and nulls the
 * helper, and wraps the rows in a CameraFormatAdapterNew; onCreate, onResume and resetAdapter all
 * repeat this. Text typed into the search field goes to the adapter's filter, and a search icon
 * slides across when the field gains focus and slides back when it loses focus while empty. A
 * layout listener on the root frame detects the soft keyboard closing, then refreshes the list and
 * drops focus from an empty search. The list's scroll state is kept in the application object
 * between visits, and a pick is returned to the caller as a "formatDBID" extra.
 */
package com.jalmeto.cadrage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormat4Lister;
import com.jalmeto.cadrage.viewfinder.adapter.objects.CameraFormatAdapterNew;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;
import com.jalmeto.cadrage.viewfinder.util.dbHelper;

public class CameraFormatListerNew extends Activity {

    /**
     * Application-wide state read and written here: the initialization flag, the selected format
     * ID, the saved list scroll state and the preferences.
     */
    private ViewFinderApplication app;
    /**
     * Held only while a query or delete runs; each user opens, closes and nulls it again.
     */
    private dbHelper dbHandler;
    /**
     * Replaced by a fresh instance on every list rebuild, so the listeners read this field each
     * time instead of keeping one adapter.
     */
    private CameraFormatAdapterNew listAdapter;
    private ListView listView;
    private EditText searchInput;
    private ImageView lupe;
    private ImageButton cancelSearchBtn;
    /**
     * True once the focus listener has moved the search icon, so the icon is animated away and
     * back only once per focus change.
     */
    private boolean lupisRight;
    private boolean rise;
    /**
     * Set while the soft keyboard covers more than 15% of the root height, so the hide branch in
     * setKeyBoardListener runs once per close and not on every layout pass.
     */
    private boolean keyboardwasshown;
    private ImageButton newFormatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cameraformatlister_layout);

        app = ((ViewFinderApplication) this.getApplicationContext()).getInstance();
        // When the application reports it is not initialized, it is rebuilt from the current
        // display; height and width are swapped when needed so width is the larger side, e.g. a
        // 1080x1920 reading is passed as width 1920, height 1080.
        if (app.app_is_not_initialized() == true) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int camera_orientation = this.getWindowManager().getDefaultDisplay().getRotation();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if (height > width) {
                int v = height;
                height = width;
                width = v;
            }

            ApplicationInitializer aInit = new ApplicationInitializer(app);
            aInit.reInitApplication(this, width, height, camera_orientation);
            aInit.release();
        }

        /**
         * lupe ist vom initial position her links, lupisright auf false setzen
         */
        lupisRight = false;
        /**
         * initial ist die Lupe nicht hochgefahren -> rise auf true
         */
        rise = true;

        listView = (ListView) this.findViewById(R.id.list_data);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Intent returnintent = new Intent();
                // The format ID is narrowed from long to int before it is stored in the app and
                // returned to the caller.
                Integer fID = (int) ((CameraFormat4Lister) listAdapter.getItem(arg2)).getFormatID();
                app.setformatID(fID);

                returnintent.putExtra("formatDBID", fID);
                setResult(Activity.RESULT_OK, returnintent);

                //save ListView state
                app.setListViewState(listView.onSaveInstanceState());
                listView.setAdapter(null);
                finish();
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        searchInput = (EditText) this.findViewById(R.id.cameraFormat_Filter_Input);
        // The flag pair asks the soft keyboard not to offer suggestions while filter text is
        // typed.
        searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        lupe = (ImageView) findViewById(R.id.cameraFormat_search_icon);
        cancelSearchBtn = (ImageButton) findViewById(R.id.cameraFormat_search_clear);
        // Hidden until afterTextChanged sees non-empty text.
        cancelSearchBtn.setVisibility(View.INVISIBLE);
        cancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which filters with an empty
                // string as well; the explicit filter call and hide here repeat that reset.
                searchInput.setText("");
                listAdapter.getFilter().filter("");
                listAdapter.notifyDataSetChanged();
                cancelSearchBtn.setVisibility(View.INVISIBLE);
            }
        });

        dbHandler = new dbHelper(this);
        // The rows are read before the helper is closed and nulled; resetAdapter and onResume
        // follow the same open, query, close order.
        listAdapter = new CameraFormatAdapterNew(this, R.layout.camerformatlister_row,
                dbHandler.queryCameraFormats2());
        // close the database
        dbHandler.close();
        dbHandler=null;

        listView.setAdapter(listAdapter);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On first focus the icon moves by minus half the screen width plus 50 pixels,
                // e.g. on a 1920-pixel-wide display translationX becomes -910; lupisRight stops a
                // repeat on later focus events.
                if ((hasFocus) && (!lupisRight)) {

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;

                    ViewPropertyAnimator animator = lupe.animate();
                    animator.translationX(-width / 2 + 50);

                    lupisRight = true;
                }

                // The icon returns only when focus leaves an empty field, so typed filter text
                // keeps it in its moved place.
                if ((!hasFocus) & (searchInput.getText().length() == 0) & lupisRight) {
                    lupe.animate().translationX(0.0f);

                    lupisRight = false;
                    cancelSearchBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the filter so every row shows again; any other text filters
                // the adapter and makes the clear button visible.
                if (s.toString().equals("")) {
                    cancelSearchBtn.setVisibility(View.INVISIBLE);
                    // reset listview
                    listAdapter.getFilter().filter(s.toString());
                    listAdapter.notifyDataSetChanged();
                }
                if (!s.toString().equals("")) {
                    listAdapter.getFilter().filter(s.toString());
                    listAdapter.notifyDataSetChanged();
                    if (cancelSearchBtn.getVisibility() == View.INVISIBLE) {
                        cancelSearchBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        newFormatBtn = (ImageButton) findViewById(R.id.formatLister_InsertBtn);
        newFormatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newFormatBtnClick();
            }
        });

        // Restores the scroll position that a previous pick or back press saved in the application
        // object.
        if (app.getListViewState() != null) {
            listView.onRestoreInstanceState(app.getListViewState());
        }

        keyboardwasshown = false;
        setKeyBoardListener();
    }

    private void setKeyBoardListener() {
        final FrameLayout contentView = (FrameLayout) findViewById(R.id.cameralister_mainView);

        // Global layout fires on every layout pass, so the keyboard state is inferred each time
        // from how much of the root view the visible window frame leaves uncovered.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);

                final int screenHeight = contentView.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Worked example: root height 1920 with frame bottom 1100 gives keypadHeight 820,
                // above 288 (15% of 1920), so the keyboard counts as shown; a gap of 100 counts as
                // hidden.
                if (keypadHeight > screenHeight * 0.15) {
                    // keypad is shown, r.bottom is top of the keypad.
                    keyboardwasshown = true;
                } else {
                    // keypad is hidden
                    if (keyboardwasshown) {
                        keyboardwasshown = false;

                        // After the keyboard closes, the list is refreshed and laid out again to
                        // fill the larger area.
                        listAdapter.notifyDataSetChanged();
                        listView.requestLayout();

                        if (searchInput.getText().toString().equals("")) {
                            // Dropping focus from an empty field lets the focus listener slide the
                            // search icon back.
                            searchInput.clearFocus();
                        }
                    }
                }

            }
        });
    }

    /**
     * Opens the editor without a formatDBID extra, unlike the context-menu edit, and closes this
     * list.
     */
    private void newFormatBtnClick() {
        Intent intent = new Intent();
        intent.setClass(this, CameraFormatChangeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same init block as in onCreate, because the application can report itself uninitialized
        // when the activity comes back.
        if (app.app_is_not_initialized() == true) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int camera_orientation = this.getWindowManager().getDefaultDisplay().getRotation();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if (height > width) {
                int v = height;
                height = width;
                width = v;
            }

            ApplicationInitializer aInit = new ApplicationInitializer(app);
            aInit.reInitApplication(this, width, height, camera_orientation);
            aInit.release();
        }

        // On the first start this runs right after onCreate, so the list is built twice; on later
        // resumes it reads the database again and shows its current rows.
        dbHandler = new dbHelper(this);
        listAdapter = new CameraFormatAdapterNew(this, R.layout.camerformatlister_row,
                dbHandler.queryCameraFormats2());
        // close the database
        dbHandler.close();
        dbHandler=null;

        // The scroll state is taken before the adapter swap and restored after it, so the new
        // adapter keeps the old scroll position.
        Parcelable listState = listView.onSaveInstanceState();
        listView.setAdapter(listAdapter);
        listView.onRestoreInstanceState(listState);
        // The kept search text is reapplied to the fresh adapter, which starts unfiltered.
        String filtertext = searchInput.getText().toString();
        if (!filtertext.equals("")) {
            listAdapter.getFilter().filter(filtertext);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info;
        // Cast the menuInfo into ListView menuInfo
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        CameraFormat4Lister sampleobj = listAdapter.getItem(info.position);
        if (sampleobj == null)
            return;

        // The header is the format string up to its first '-', e.g. 'Name-Detail' becomes 'Name';
        // a string with no '-' is shown whole.
        menu.setHeaderTitle(sampleobj.getFormatString().split("-")[0]);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cameraformat_item, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final AdapterView.AdapterContextMenuInfo info;

        final int itemID;

        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu info's id is narrowed to int and then used as the index into
        // listAdapter.getItem for both actions.
        itemID = (int) info.id;

        switch (item.getItemId()) {
            case R.id.edit_item:
                Intent intent = new Intent();
                // Passes the format ID as formatDBID so the editor opens that format; this list
                // then closes.
                intent.putExtra("formatDBID", Integer.valueOf((int) listAdapter.getItem(itemID).getFormatID()));
                intent.setClass(this, CameraFormatChangeActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.delete_item:
                // Create the dialog box here
                @SuppressWarnings("unused")
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.cameraformatlister_deleteMsg_title);
                builder.setMessage(R.string.cameraformatlister_deleteMsg_msg);
                builder.setPositiveButton(R.string.general_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Runs only after the user confirms; the row is looked up again by
                                // itemID at that moment.
                                long rowid = listAdapter.getItem(itemID).getFormatID();
                                // delete
                                int fID = deleteFormat(rowid);
                                // If the deleted format was the app's current one, the app's
                                // format ID is replaced by the int that deleteFormat returned and
                                // the preferences are saved at once.
                                if (app.getformatID() == rowid) {
                                    app.setformatID(fID);
                                    app.savePreferences();
                                }
                                // Rebuilds the list from the database so the deleted row
                                // disappears, keeping the current filter.
                                resetAdapter();
                            }
                        });
                builder.setNegativeButton(R.string.general_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // empty
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {

        //save ListView state
        app.setListViewState(listView.onSaveInstanceState());
        // super.onBackPressed is not called and no result is set, so the caller receives
        // RESULT_CANCELED.
        finish();
    }

    private void resetAdapter() {

        // The filter text is read before the adapter is replaced, then reapplied with the same
        // empty/non-empty handling as afterTextChanged.
        String filtertext = searchInput.getText().toString();
        dbHandler = new dbHelper(this);

        // The old adapter is detached from the list before the new one is built.
        listView.setAdapter(null);
        listAdapter = null;

        listAdapter = new CameraFormatAdapterNew(this, R.layout.camerformatlister_row,
                dbHandler.queryCameraFormats2());

        dbHandler.close();
        dbHandler=null;
        listView.setAdapter(listAdapter);

        if (filtertext.toString().equals("")) {
            cancelSearchBtn.setVisibility(View.INVISIBLE);
            // reset listview
            listAdapter.getFilter().filter(filtertext.toString());
            listAdapter.notifyDataSetChanged();
        }
        if (!filtertext.toString().equals("")) {
            listAdapter.getFilter().filter(filtertext.toString());
            listAdapter.notifyDataSetChanged();
            if (cancelSearchBtn.getVisibility() == View.INVISIBLE) {
                cancelSearchBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private int deleteFormat(long id) {
        int retval;

        dbHandler = new dbHelper(this);
        // The helper's long result is narrowed to int and returned; onContextItemSelected uses it
        // as the new format ID when the current format is deleted.
        retval = (int) dbHandler.delete(id);
        dbHandler.close();
        dbHandler = null;
        return retval;
    }
}
