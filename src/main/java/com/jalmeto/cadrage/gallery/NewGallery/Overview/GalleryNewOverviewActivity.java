/*
 * Shows stored pictures and videos either as a grid or as a one-column list, for all pictures (the
 * "default" title) or for a single project, and runs actions on a selection: delete, move into the
 * active project, share by mail, upload to Dropbox, or build a PDF. Each load reads pictures and
 * projects fresh from the gallery database. The application's gallery initializer carries the
 * project to show, the view mode and the scroll position between visits. A side panel that slides
 * in lists the projects: tapping one reloads the grid, and a long press offers rename and delete.
 * The grid adapter reports selection changes through selectionUpdate, and the PDF maker and the
 * Dropbox uploader call back when done, which chains the export menu and the next upload.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.DragNDropListView.DADListObject;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DBListUploaderDelegate;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropBoxListUploader;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropBoxUpload2;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropboxUtil;
import com.jalmeto.cadrage.gallery.NewGallery.pdf.IPDFDoneDelegate;
import com.jalmeto.cadrage.gallery.NewGallery.pdf.PDFMaker;
import com.jalmeto.cadrage.gallery.objects.GalleryInitializer;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.ProjectObject;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the callbacks its helpers use: the project table reports a new current project, the
 * PDF maker reports the finished file, the grid adapter reports taps and selection counts, and the
 * list uploader asks for the next file.
 */
public class GalleryNewOverviewActivity extends Activity implements InewProjectActive,
        IPDFDoneDelegate, Gallery_Image_Delegate, DBListUploaderDelegate {

    private GridView gridView;
    private Gallery_New_GridViewAdapter gridAdapter;
    /**
     * Rows the grid shows: every picture for the main gallery, or the pictures of one project.
     * Each reload replaces it and hands it to a new adapter.
     */
    private ArrayList<DADListObject> pictureList = new ArrayList<>();
    /**
     * Projects in the side table. The context-menu row id of the table is used as an index into
     * this list, so it must match the table's row order.
     */
    private ArrayList<ProjectObject> projectList = new ArrayList<>();
    /**
     * True from the moment a PDF is requested until the export menu closes or a PDF upload starts.
     * While true, mail and Dropbox send pdfFileName instead of the selected pictures.
     */
    private boolean sendPDF=false;
    /**
     * Path of the last PDF the PDF maker reported. Mail and Dropbox read it only while sendPDF is
     * set.
     */
    private String pdfFileName;
    /**
     * Queue of paths still waiting for Dropbox upload. Its head is removed each time an upload of
     * that head starts.
     */
    private ArrayList<String> fileuploadList;
    /**
     * Title typed for the PDF, reused as the mail subject when the PDF is sent.
     */
    private String pdfTitle;

    /**
     * Column count: 1 in list mode, and in grid mode as many 80dp columns as fit the screen width.
     */
    private int NUM_OF_COLUMNS;

    /**
     * Column width in pixels: the 80dp cell in grid mode, the full screen width in list mode.
     */
    private int columnWidth;

    private ImageButton viewModeBtn;
    private ImageButton showTableBtn;
    private ListView projectTable;
    private Gallery_New_TableViewAdapter projectAdapter;
    /**
     * Whether the project side panel is slid in. menuBtnClick toggles it and setAnimationOnStart
     * reads it.
     */
    private boolean showProjectTable=false;
    private ImageButton pdfBtn;
    private ImageButton deleteBtn;
    private ImageButton moveBtn;
    private ImageButton sendBtn;
    private ImageButton selectBtn;
    private ImageButton cancelSelectionBtn;
    private ImageButton selectAllBtn;
    private ImageButton mainGalleryBtn;
    private ImageButton newProject;
    private RelativeLayout menueLayout;
    private TextView selectionLbl;
    private TextView dndLbl;
    private TextView mainImageCountLbl;
    private TextView titleLbl;
    /**
     * View mode: 0 for grid, 1 for list. onResume reads it from the gallery initializer, and image
     * taps and the back button write it back there.
     */
    private int modus;
    /**
     * Tracks the select-all toggle so that the same button alternates between selecting and
     * deselecting everything.
     */
    private boolean allSelected;
    /**
     * Drag and drop is allowed only inside a project gallery, never on the main gallery.
     */
    private boolean enableDragAndDrop;
    /**
     * Grid index to scroll to: taken from the initializer on resume and saved from the first
     * visible row before a mode change.
     */
    private int position;
    /**
     * Name of the project on screen, or "default" for the main gallery. Every load, title and menu
     * choice branches on this value.
     */
    private String galleryOverviewTitle;
    /**
     * Name of the active project that moves target. It is refreshed from the application whenever
     * a project is created, renamed, deleted or chosen in the table.
     */
    private String currentActiveProject;
    /**
     * Chosen from the delete menu: true removes only project references, false also deletes the
     * files and their database rows.
     */
    private boolean deleteOnlyRefs;
    /**
     * Index into projectList of the row whose context menu was opened, used by the rename and
     * delete dialogs that follow.
     */
    private int projectActionID;
    /**
     * Application instance that holds the current project, the preferences, the shooting settings
     * and the gallery initializer.
     */
    private ViewFinderApplication app;

    public static final String ACCOUNT_PREFS_NAME = "dbconfig";
    public static final String ACCESS_SECRET_NAME = "secName";
    public static final String ACCESS_KEY_NAME = "keyName";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Set just before leaving for Dropbox authorisation, so that the next onResume knows to fetch
     * the token.
     */
    private boolean dbAuthstarted=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags
                (
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.gallery_new_overview);
        FrameLayout mainF = (FrameLayout) findViewById(R.id.mainFrame);
        // Drops that land on the frame outside a valid target reach MyDragListener, which tells
        // the adapter.
        mainF.setOnDragListener(new MyDragListener());
        gridView = (GridView) findViewById(R.id.gallery_new_overview_grid);
        // Provisional mode only: onResume replaces it with the mode stored in the gallery
        // initializer before anything is drawn.
        modus=1;  // list
        showProjectTable=false;

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A return to this screen always starts with nothing selected.
        allSelected=false;

        app = ((ViewFinderApplication)getApplicationContext()).getInstance();
        // When the application reports it isn't initialized, it is rebuilt from the display size
        // before any of its state is read below.
        if(app.app_is_not_initialized()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Forces width to be the longer side; for example, 1080 by 1920 reported pixels become
            // width 1920 and height 1080.
            if (height > width) {
                int temp = height;
                height = width;
                width = temp;
            }

            ApplicationInitializer appInit = new ApplicationInitializer(app);
            appInit.reInitApplication(this, width, height, rotation);
            appInit.release();


        }
        currentActiveProject=app.getCurrentProject();

        galleryOverviewTitle=app.getmGalleryIniter().getProjecttoShow();
        modus= app.getmGalleryIniter().getGalleryViewModus(); // 0: grid mode
        position=app.getmGalleryIniter().getPosition();


        // The grid layout depends on modus, so it must be set up after modus is read and before
        // the adapter is attached.
        InitilizeGridLayout();
        dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());

        // "default" is the main gallery with every picture; any other title is looked up as a
        // project and only that project's pictures are shown.
        if(galleryOverviewTitle.equals("default"))
        {

            pictureList = dBase.getAllPicsForGrid();
            enableDragAndDrop=false;
        }
        else{
            // show project pics only
            ProjectObject prObj =   dBase.getProject(galleryOverviewTitle);
            pictureList = dBase.getProjektPics(prObj.getId());
            enableDragAndDrop=true;
        }
        dBase.close();


        // A fresh adapter is built for each load; it receives this activity twice, as context and
        // as the callback for taps and selection counts.
        gridAdapter = new Gallery_New_GridViewAdapter(this,pictureList,modus,this,gridView,galleryOverviewTitle);
        gridAdapter.dragAndDropEnabled=enableDragAndDrop;
        gridView.setAdapter(gridAdapter);

        dbaseGalleryConnection dBaseProjects= dbaseGalleryConnection.getInstance(getApplicationContext());
        projectTable = (ListView) findViewById(R.id.gallery_new_projecttable);
        projectList=dBaseProjects.getAllProjects();
        // Count of all pictures in the database, shown in the panel's main gallery row whatever
        // gallery is on screen.
        long Picount=dBaseProjects.getPicCountForAllPics();
        dBaseProjects.close();
        projectAdapter=new Gallery_New_TableViewAdapter(this,projectList,currentActiveProject,this);
        projectTable.setAdapter(projectAdapter);
        TextView actPicsLbl = (TextView) findViewById(R.id.gallery_new_main_images);
        actPicsLbl.setText(Picount+" objects (ALL)");
        // Position 0 is already the top, so the scroll is only requested for later rows.
        if(position>0) {
            gridView.smoothScrollToPosition(position);
        }
        // bindUI must run before bindUIFkt and setGridDragableLabel, because both use the views
        // that bindUI looks up, and bindUI hides the drag label that setGridDragableLabel may show
        // again.
        bindUI();
        bindUIFkt();
        setGridDragableLabel();

        // Authorisation runs outside this activity, so the token is fetched here on return. The
        // upload itself isn't restarted; the toast invites the user to send again.
        if(dbAuthstarted )
        {
            // Returning from Dropbox authorisation
            dbAuthstarted=false;

            boolean token=  DropboxUtil.getAccessToken(this);
            if (token)
            {
                showDBnowEnabledToast();
            }
            else
            {
                //Error Authenticating DropBox
                Log.i("DbAuthLog", "Error authenticating");
            }
        }

        allSelected=false;
        // The select-all button has to show its select icon again, since the selection was cleared
        // above.
        selectAllBtn.setBackgroundResource(R.drawable.all_selector);

    }



    /**
     * Centred, long toast confirming that the Dropbox token was stored.
     */
    private void showDBnowEnabledToast()
    {
        Toast toast = Toast.makeText(getBaseContext(), "Dropbox access authorized! You can now upload.", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER
                , toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }



    /**
     * Sets the column count, column width and spacing for the current modus. In grid mode the
     * spacing spreads the leftover width: at 1080 px wide with 80dp = 240 px, columns = 1080/240 =
     * 4 and spacing = (1080 - 960)/4 - 1 = 29 px.
     */
    private void InitilizeGridLayout()
    {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8, r.getDisplayMetrics());

        NUM_OF_COLUMNS=1;
        if(modus==0)
        {
            NUM_OF_COLUMNS = getScreenWidth() / (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
            columnWidth= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());

            // The integer division happens before the subtraction of 1, so the spacing is a whole
            // number of pixels even though padding is a float.
            padding=(getScreenWidth()-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics())*NUM_OF_COLUMNS)/NUM_OF_COLUMNS-1;
        }
        else {
            // List mode: a single full-width column with no spacing.
            columnWidth = getScreenWidth();
            padding=0;
        }

        gridView.setNumColumns(NUM_OF_COLUMNS);
        gridView.setColumnWidth(columnWidth);
        // With STRETCH_COLUMN_WIDTH the columns widen to absorb any width not used by the columns
        // and the spacing.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setPadding(0, 0, 0, 0);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int)padding);
    }

    /**
     * Width of the default display in pixels. Display.getSize is tried first, and the older
     * getWidth is the fallback when that method doesn't exist.
     */
    private int getScreenWidth() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    /**
     * Looks up every toolbar view and puts it in its browsing state: select, mode and menu
     * visible; selection controls, action buttons and the drag label hidden.
     */
    private void bindUI()
    {
        viewModeBtn = (ImageButton) findViewById(R.id.gallery_new_viewmode);
        showTableBtn = (ImageButton) findViewById(R.id.gallery_new_menu);
        sendBtn = (ImageButton) findViewById(R.id.gallery_new_export);
        moveBtn = (ImageButton) findViewById(R.id.gallery_new_move);
        deleteBtn = (ImageButton) findViewById(R.id.gallery_new_trash);
        pdfBtn = (ImageButton) findViewById(R.id.gallery_new_pdfexport);
        selectBtn = (ImageButton) findViewById(R.id.gallery_new_select);
        selectAllBtn = (ImageButton) findViewById(R.id.gallery_new_all);
        cancelSelectionBtn = (ImageButton) findViewById(R.id.gallery_new_cancel);
        mainGalleryBtn = (ImageButton) findViewById(R.id.gallery_new_maingallery);
        newProject = (ImageButton) findViewById(R.id.gallery_new_newproject);
        selectionLbl = (TextView) findViewById(R.id.gallery_new_selection_label_text);
        dndLbl = (TextView) findViewById(R.id.gallery_new_dragdrop);
        mainImageCountLbl = (TextView) findViewById(R.id.gallery_new_main_images);
        titleLbl = (TextView) findViewById(R.id.gallery_new_topbar_title);
        menueLayout=(RelativeLayout)findViewById(R.id.gallery_new_menuLayout);

        selectBtn.setVisibility(View.VISIBLE);
        viewModeBtn.setVisibility(View.VISIBLE);
        showTableBtn.setVisibility(View.VISIBLE);

        dndLbl.setVisibility(View.INVISIBLE);
        selectionLbl.setVisibility(View.INVISIBLE);
        cancelSelectionBtn.setVisibility(View.INVISIBLE);
        selectAllBtn.setVisibility(View.INVISIBLE);
        pdfBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setVisibility(View.INVISIBLE);
        moveBtn.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);

        setGalleryTitle();
        // The mode button shows the mode it switches to: the grid icon while in list mode, and the
        // list icon while in grid mode.
        if(modus==1)
            viewModeBtn.setBackgroundResource(R.drawable.view_grid_selector);
        else
            viewModeBtn.setBackgroundResource(R.drawable.view_list_selector);

    }

    /**
     * Wires each toolbar button to its handler. Delete and export open context menus, so those
     * buttons are registered for a context menu and a click opens it.
     */
    private void bindUIFkt()
    {
        connectTableViewClickListener();

        showTableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBtnClick();
            }
        });

        viewModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode();
            }
        });

        newProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newProjectClick();
            }
        });

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionBtnClick();
            }
        });

        cancelSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelectionClick();
            }
        });

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllClick();
            }
        });

        mainGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainGalleryBtnClick();
            }
        });

        moveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMove2ProjectDlg();
            }
        });
        // DELETE
        registerForContextMenu(deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete menu contents depend on whether the main gallery or a project is
                // shown; onCreateContextMenu chooses them.
                openContextMenu(v);
            }
        });

        // EXPORT

        registerForContextMenu(sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(v);
            }
        });


        // The PDF button asks for a title first; the PDF is built from the current selection after
        // OK.
        pdfBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               createPdf();
            }
        });



        showProjectTable=false;
    }

    /**
     * The main gallery gets a fixed title; a project shows its own name.
     */
    private void setGalleryTitle()
    {
        if(galleryOverviewTitle.equals("default"))
            titleLbl.setText("Main Gallery");
        else
            titleLbl.setText(galleryOverviewTitle);

    }

    /**
     * Slides the project panel in or out over 200 ms by moving its X translation between 0 and its
     * own width. While the panel is open, the select and mode buttons are hidden and an overlay
     * covers the grid.
     */
    private void menuBtnClick()
    {

        if(!showProjectTable)// show
        {
            menueLayout.animate().translationX(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            showProjectTable=true;
            selectBtn.setVisibility(View.INVISIBLE);
            viewModeBtn.setVisibility(View.INVISIBLE);
            View selectionOverlay = findViewById(R.id.gallery_new_overview_overlay);
            selectionOverlay.setVisibility(View.VISIBLE);

        }
        else
        {
            showProjectTable=false;
            menueLayout.animate().translationX(menueLayout.getWidth()).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            selectBtn.setVisibility(View.VISIBLE);
            viewModeBtn.setVisibility(View.VISIBLE);
            View selectionOverlay = findViewById(R.id.gallery_new_overview_overlay);
            selectionOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parks the closed panel just off the right edge. It runs only once the window has focus,
     * because before layout getWidth returns 0 and the panel would stay in view.
     */
    private void setAnimationOnStart()
    {
        if(!showProjectTable)
        {
            menueLayout.setTranslationX(menueLayout.getWidth());
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        setAnimationOnStart();
    }

    /**
     * Toggles between grid and list, then rebuilds the layout, reloads the pictures and returns to
     * the row that was first visible. For example, at row 40 in grid mode, switching to list
     * scrolls the list to row 40.
     */
    private void changeViewMode()
    {
        if(modus==0) {
            // ListView
            modus = 1;
            viewModeBtn.setBackgroundResource(R.drawable.view_grid_selector);
        }
        else {
            // GridView
            modus = 0;
            viewModeBtn.setBackgroundResource(R.drawable.view_list_selector);
        }
        position=gridView.getFirstVisiblePosition();
        // The old adapter is detached before the column setup changes, and a new adapter is built
        // with the new modus, since the adapter takes the mode when it is built.
        gridView.setAdapter(null);
        gridAdapter=null;
        InitilizeGridLayout();
        dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());

        if(galleryOverviewTitle.equals("default"))
        {

            pictureList = dBase.getAllPicsForGrid();
            enableDragAndDrop=false;
        }
        else{
            // show project pics only
            ProjectObject prObj =   dBase.getProject(galleryOverviewTitle);
            pictureList = dBase.getProjektPics(prObj.getId());
            enableDragAndDrop=true;
        }
        dBase.close();


        gridAdapter = new Gallery_New_GridViewAdapter(this,pictureList,modus,this,gridView,galleryOverviewTitle);
        gridAdapter.dragAndDropEnabled=enableDragAndDrop;
        setGridDragableLabel();
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        gridView.requestLayout();
        gridView.smoothScrollToPosition(position);
        setGalleryTitle();
    }

    /**
     * Asks for a project name. OK with empty text does nothing, and the dialog has no cancel
     * button, so Back dismisses it.
     */
    private void newProjectClick()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.projectmanager_insertDlg_title);
        alert.setMessage(R.string.projectmanager_insertDlg_message);

        // Set an EditText view to get user input



        final EditText input = new EditText(this);



        alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(input.getText().length()>0) {

                    insertProjectIntoDB(input.getText().toString());
                }
            }
        });

        input.setSingleLine();
        alert.setView(input);
        alert.create().show();

    }

    /**
     * Inserts the project and, when the database accepts it, makes it the current project. The
     * preferences are saved and the side table is rebuilt, so the new project is marked as
     * current. When the insert is refused, an error toast is shown.
     */
    private void insertProjectIntoDB(String projectName)
    {
        boolean isInserted=false;
        dbaseGalleryConnection dBase= dbaseGalleryConnection.getInstance(getApplicationContext());
        isInserted=dBase.insertProject(projectName);
        if(isInserted)
        {
            prefixCheckl(projectName);
            app.setCurrentProject(projectName);
            app.savePreferences();
            currentActiveProject=app.getCurrentProject();
            projectList=dBase.getAllProjects();
            projectTable.setAdapter(null);
            projectAdapter=null;
            // The table adapter is given the current project name so that it can mark that row; a
            // new adapter is built rather than updating the old one.
            projectAdapter=new Gallery_New_TableViewAdapter(this,projectList, app.getCurrentProject(),this);
            projectTable.setAdapter(projectAdapter);
            projectAdapter.notifyDataSetChanged();
            projectTable.requestLayout();

        }
        else
        {
            String text = getString(R.string.projectmanager_insertDlg_error);
            Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER
                    , toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        dBase.close();
    }

    /**
     * Updates the file-name prefix only when the shooting settings tie the prefix to the project.
     * The main gallery name "default" is replaced by a fixed prefix, and any other name is used as
     * it is.
     */
    private void prefixCheckl(String newProjectName)
    {
        if (app.getShootingSettings().isPrefixisProject()) {
            if (new String(newProjectName).equals("default")) {
                newProjectName = new String("Cadrage");
            }

            ShootingSettings set = app.getShootingSettings();
            set.setFileNamePrefix(newProjectName);
            app.setShottingSettings(set);
        }
    }

    /**
     * Grid tap: stores the tapped position, mode value 0, the view mode and the shown project in a
     * new initializer, launches from it, and closes this screen.
     */
    @Override
    public void imageSelected(int position) {
        app.setmGalleryIniter( new GalleryInitializer(position,0,modus,app.getmGalleryIniter().getProjecttoShow()));
        app.getmGalleryIniter().launch(this);
        logOutDB();
        finish();
    }

    /**
     * Called by the grid adapter with the new selection count. The first non-zero count reveals
     * the label and the action buttons; a count of zero hides the label and disables the buttons
     * but leaves them visible.
     */
    @Override
    public void selectionUpdate(int numberOfSelectetPics) {
        String selectionText = numberOfSelectetPics +" object(s) selected";
        if(numberOfSelectetPics>0)
        {
            if(selectionLbl.getVisibility()==View.INVISIBLE)
            {
                selectionLbl.setVisibility(View.VISIBLE);
                makeActionBtnsVisible();

            }
            selectionLbl.setText(selectionText);
            enableActionBtns();
        }
        else {
            selectionLbl.setVisibility(View.INVISIBLE);
            disableActionBtns();
        }
    }

    private void makeActionBtnsVisible()
    {
        viewModeBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        pdfBtn.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
        moveBtn.setVisibility(View.VISIBLE);

    }
    /**
     * Move is enabled only when the active project is a real project and isn't the one on screen;
     * otherwise it stays disabled from disableActionBtns.
     */
    private void enableActionBtns()
    {
        deleteBtn.setEnabled(true);
        pdfBtn.setEnabled(true);
        sendBtn.setEnabled(true);

        if(!galleryOverviewTitle.equals(currentActiveProject)
                &&!currentActiveProject.equals("default"))
        {
            moveBtn.setEnabled(true);
        }
    }

    private void disableActionBtns()
    {
        deleteBtn.setEnabled(false);
        pdfBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        moveBtn.setEnabled(false);
    }
    private void makeActionBtnsInVisible()
    {
        viewModeBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.INVISIBLE);
        pdfBtn.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
        moveBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Enters selection mode: the adapter starts accepting taps as selections, and the action
     * buttons appear disabled until the first selection arrives.
     */
    private void selectionBtnClick()
    {

        dndLbl.setVisibility(View.INVISIBLE);
        selectBtn.setVisibility(View.INVISIBLE);
        showTableBtn.setVisibility(View.INVISIBLE);
        selectAllBtn.setVisibility(View.VISIBLE);
        cancelSelectionBtn.setVisibility(View.VISIBLE);
        gridAdapter.selectAble=true;
        disableActionBtns();
        makeActionBtnsVisible();

    }

    /**
     * Leaves selection mode and resets everything selectionBtnClick changed, including the
     * adapter's selection and the select-all toggle. Callers that need the selection must read it
     * before calling this.
     */
    private void cancelSelectionClick()
    {
        setGridDragableLabel();
        allSelected=false;
        selectAllBtn.setBackgroundResource(R.drawable.all_selector);
        selectBtn.setVisibility(View.VISIBLE);
        showTableBtn.setVisibility(View.VISIBLE);
        selectAllBtn.setVisibility(View.INVISIBLE);
        cancelSelectionBtn.setVisibility(View.INVISIBLE);
        gridAdapter.selectAble=false;
        gridAdapter.deselectAll();
        makeActionBtnsInVisible();
        disableActionBtns();
    }

    /**
     * Flips between selecting and clearing every item. The button shows the action that the next
     * tap will take.
     */
    private void selectAllClick()
    {
        if(!allSelected)
        {
            allSelected=true;
            gridAdapter.selectAll();
            selectAllBtn.setBackgroundResource(R.drawable.none_selector);
        }
        else
        {
            allSelected=false;
            gridAdapter.deselectAll();
            selectAllBtn.setBackgroundResource(R.drawable.all_selector);
        }
    }

    /**
     * The drag hint is shown only where drag and drop is enabled, that is, inside a project.
     */
    private void setGridDragableLabel()
    {
        if(enableDragAndDrop)
        {
            dndLbl.setVisibility(View.VISIBLE);
        }
        else
        {
            dndLbl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A long press on a table row opens the project menu; a tap opens that project at position 0
     * in the current mode.
     */
    private void connectTableViewClickListener()
    {
        registerForContextMenu(projectTable);

        projectTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                app.setmGalleryIniter(new GalleryInitializer(0, 1, modus, projectList.get(position).getName()));
                // The title has to be updated before loadGalleryData, which reads it to choose the
                // pictures.
                galleryOverviewTitle=app.getmGalleryIniter().getProjecttoShow();
                // The tap came from the open panel, so this toggle slides it closed.
                menuBtnClick();

                loadGalleryData();

            }

        });

    }

    /**
     * Switches to the main gallery. Called from the panel it closes the panel; after a project
     * delete it toggles the panel state.
     */
    private void mainGalleryBtnClick()
    {
        app.setmGalleryIniter(new GalleryInitializer(0, 1, modus,"default"));
        galleryOverviewTitle=app.getmGalleryIniter().getProjecttoShow();
        menuBtnClick();
        loadGalleryData();
        setGalleryTitle();
    }

    /**
     * Reloads the pictures for galleryOverviewTitle into a new adapter while keeping the current
     * modus and column setup. Unlike changeViewMode, it doesn't restore the scroll position.
     */
    private void loadGalleryData()
    {
        gridView.setAdapter(null);
        gridAdapter=null;
        dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());

        if(galleryOverviewTitle.equals("default"))
        {

            pictureList = dBase.getAllPicsForGrid();
            enableDragAndDrop=false;
        }
        else{
            // show project pics only
            ProjectObject prObj =   dBase.getProject(galleryOverviewTitle);
            pictureList = dBase.getProjektPics(prObj.getId());
            enableDragAndDrop=true;
        }
        dBase.close();


        gridAdapter = new Gallery_New_GridViewAdapter(this,pictureList,modus,this,gridView,galleryOverviewTitle);
        gridAdapter.dragAndDropEnabled=enableDragAndDrop;
        setGridDragableLabel();
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        setGalleryTitle();
    }



    @Override
    public void onBackPressed() {
        // Saves the first visible row, mode value 1, the view mode and the project, so that the
        // next visit resumes at the same place.
        app.setmGalleryIniter(new GalleryInitializer(gridView.getFirstVisiblePosition(), 1, modus, app.getmGalleryIniter().getProjecttoShow()));
        app=null;
        logOutDB();
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // PROJECTS LIST
        if(v.getId()== R.id.gallery_new_projecttable)
        {
            MenuInflater inf = getMenuInflater();
            inf.inflate(R.menu.project_table_menu, menu);
            menu.setHeaderTitle("Project");
        }

        // EXPORT MENU
        if(v.getId()== R.id.gallery_new_export)
        {
            MenuInflater inf = getMenuInflater();
            inf.inflate(R.menu.send_menu, menu);
            menu.setHeaderTitle("Send file(s) via");
        }

        // DELETE/REMOVE MENU
        if(v.getId()== R.id.gallery_new_trash) {
            // The main gallery offers only the delete choices; a project gallery also offers
            // removing the pictures from the project.
            if(galleryOverviewTitle.equals("default"))
            {
                MenuInflater inf = getMenuInflater();
                inf.inflate(R.menu.delete_maingallery_menu, menu);
                menu.setHeaderTitle("Delete");
            }
            else
            {
                MenuInflater inf = getMenuInflater();
                inf.inflate(R.menu.delete_projectpic_menu, menu);
                menu.setHeaderTitle("Delete/Remove");
            }
        }


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the project table supplies adapter info. info.id is read for the project items
        // alone and is used as an index into projectList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {

            // Both full-delete choices, from the project menu and from the main gallery menu,
            // remove the files as well as the database rows.
            case R.id.delete_all:
                deleteOnlyRefs=false;
                deletePics();
                return true;

            case R.id.delete_main_all:
                deleteOnlyRefs=false;
                deletePics();
                return true;

            case R.id.delete_ref:
                deleteOnlyRefs=true;
                deletePics();
                return true;

            case R.id.project_delete:
                projectActionID=(int)info.id;
                projectDeleteClick();
                return true;

            case R.id.project_rename:
                projectActionID=(int)info.id;
                reNameProjectClick();
                  return true;

            case R.id.send_dropbox:
                sendPicDropBox();
                return true;

            case R.id.send_mail:
                // While a finished PDF is waiting, mail sends it. Otherwise the selection is sent
                // as the original files from the main gallery, or as renamed copies from a
                // project.
                if(!sendPDF) {

                    if (galleryOverviewTitle.equals("default")) {
                        sendPicMainGallery();
                    } else {
                        sendPicProject();
                    }
                }
                else
                {
                    sendPDFMail();
                }
                return true;

            default:
                return super.onContextItemSelected(item);

        }

    }

    /**
     * A PDF is offered only in the export menu that opens when it is done: once that menu closes,
     * with or without a choice, mail and Dropbox send the selected pictures again.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        sendPDF=false;
    }

    // Main Gallery: Delete and Delete with Ref
    // Project Gallery: Delete and Remove from project
    // Project List: Delete
    // Project List Rename

    private void projectDeleteClick()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.projectmanager_deleteDlg_title);
        alert.setMessage(R.string.projectmanager_deleteDlg_message);

        alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                deleteProjectTask();
            }
        });
        alert.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.create().show();
    }
    /**
     * Deletes the project chosen in the table, together with its picture references. If it was the
     * current project, the project with id 0 becomes current and the prefix is updated. If it was
     * current or shown, the grid then moves to the main gallery.
     */
    private void deleteProjectTask()
    {
        boolean mainGallerySwitch=false;
        dbaseGalleryConnection dBase= dbaseGalleryConnection.getInstance(getApplicationContext());

        // check whether the project to delete is the current project
        if(dBase.getProject(app.getCurrentProject()).getId()==projectList.get(projectActionID).getId())
        {
           // Project id 0 is taken as the fallback project, and its name becomes the new current
           // project.
           prefixCheckl(dBase.getProject((long)0).getName());
           app.setCurrentProject(dBase.getProject((long)0).getName());
           app.savePreferences();
           currentActiveProject=app.getCurrentProject();
           mainGallerySwitch=true;
        }
        // The shown project is left for the main gallery as well.
        if(projectList.get(projectActionID).getName().equals(galleryOverviewTitle))
            mainGallerySwitch=true;
        // References are removed only after the project row delete succeeds; on failure nothing
        // else is changed and a toast is shown.
        if (dBase.delProject(projectList.get(projectActionID).getId()))
        {
            dBase.delProjectRefs(projectList.get(projectActionID).getId());
            dBase.close();

            updateProjectDB();
        }
        else
        {
            // NOTHING DELETED?!?
            dBase.close();
            String text = getString(R.string.projectmanager_deleteDlg_error_default);
            Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER
                    , toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }

        // Runs after the project list refresh so the grid leaves the deleted project when it was
        // the current or the shown one. mainGalleryBtnClick also toggles the side panel through
        // menuBtnClick.
        if(mainGallerySwitch)
        {
            mainGalleryBtnClick();

        }
    }
    /**
     * Offers the selected project's current name for editing; empty text on OK is ignored.
     */
    private void reNameProjectClick()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Rename Project");
        alert.setMessage("Rename it:");
        final EditText input = new EditText(this);
        input.setText(projectList.get(projectActionID).getName());
        alert.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(input.getText().length()>0) {
                    reNameProject(input.getText().toString());
                }
            }
        });
        input.setSingleLine();
        alert.setView(input);
        alert.create().show();
    }

    /**
     * Renames the project chosen in the table, then rebuilds the table so that the new name and
     * the current-project mark appear. A refused rename shows the same error toast as a failed
     * insert.
     */
    private void reNameProject(String newProjectName)
    {
        dbaseGalleryConnection dBase= dbaseGalleryConnection.getInstance(getApplicationContext());
        String projectNameBeforeEdit=projectList.get(projectActionID).getName();

        if(dBase.alterProjectName(projectList.get(projectActionID).getId(),newProjectName))
        {
            // Check if actual project
            if(projectNameBeforeEdit.equals(app.getCurrentProject()))
            {
                // The active project, its file prefix and the shown title follow the rename only
                // when they held the old name.
                prefixCheckl(newProjectName);
                app.setCurrentProject(newProjectName);
                app.savePreferences();
                currentActiveProject=app.getCurrentProject();
            }
            if(projectNameBeforeEdit.equals(galleryOverviewTitle))
            {
                galleryOverviewTitle=newProjectName;
                // The initializer also stores the new name, so that the next resume still finds
                // the renamed project.
                app.getmGalleryIniter().setProjecttoShow(newProjectName);
                setGalleryTitle();
            }
            projectList=dBase.getAllProjects();
            projectTable.setAdapter(null);
            projectAdapter=null;
            projectAdapter=new Gallery_New_TableViewAdapter(this,projectList, app.getCurrentProject(),this);
            projectTable.setAdapter(projectAdapter);
            projectAdapter.notifyDataSetChanged();
            projectTable.requestLayout();
        }
        else
        {
            String text = getString(R.string.projectmanager_insertDlg_error);
            Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER
                    , toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        dBase.close();
    }

    /**
     * Reloads all projects and rebuilds the side table with the current project marked.
     */
    private void updateProjectDB()
    {
        dbaseGalleryConnection dBase= dbaseGalleryConnection.getInstance(getApplicationContext());
        projectList=dBase.getAllProjects();
        projectTable.setAdapter(null);
        projectAdapter=null;
        projectAdapter=new Gallery_New_TableViewAdapter(this,projectList, app.getCurrentProject(),this);
        projectTable.setAdapter(projectAdapter);
        projectAdapter.notifyDataSetChanged();
        projectTable.requestLayout();
        dBase.close();
    }

    /**
     * Confirms a move of the selection into currentActiveProject; only OK starts it.
     */
    private void showMove2ProjectDlg()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Move object(s) to active project");
        alert.setMessage("This will move the selected object(s) to your project \"" + currentActiveProject+ "\".");

        alert.setPositiveButton(R.string.project_piclister_noselectiondlg_okbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                movePics2Project();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.create().show();
    }

    /**
     * Moves the selected pictures into the application's current project. This local selection
     * list is separate from the pictureList field. Nothing happens when the current project is
     * "default"; an id of 0 shows the no-project dialog and an empty selection shows the
     * no-selection dialog.
     */
    private void movePics2Project()
    {
        ArrayList<DADListObject> pictureList = gridAdapter.getSelectionList();
        if (!app.getCurrentProject().equals("default")) {
            if (pictureList.size() > 0) {
                // get active Project
                app = ((ViewFinderApplication) this.getApplicationContext()).getInstance();

                String actProjectName = app.getCurrentProject();
                long projectID;
                dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
                ProjectObject project = dBase.getProject(actProjectName);
                projectID = project.getId();
                if (projectID != 0) {
                    dBase.close();

                    addPicToProject(projectID, pictureList);

                } else {
                    dBase.close();
                    // You must create or select Project first!

                    showNoProjectSelectedDlg();
                }
            }
            else {
                showNoSelcetionDLG();
            }
        }
    }

    /**
     * For each selected picture, its existing project references are removed before a reference to
     * the target is inserted, so the picture ends up in the target project instead of being
     * shared.
     */
    private void addPicToProject(long projectID, ArrayList<DADListObject> pictureList)
    {
        if (pictureList.size() > 0) {
            dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
            for (int i = pictureList.size()-1; i > -1; i--) {
                dBase.delImageRefs(pictureList.get(i).getImageId());
                dBase.insertImageRef(pictureList.get(i).getImageId(), projectID);
			}
            dBase.close();
            showFinsihedAdd2Pro();
        }
        else
        {
            showNoSelcetionDLG();
        }

    }

    /**
     * Confirms the move, then clears the selection, reloads the grid (moved pictures leave a shown
     * project) and rebuilds the project table.
     */
    private void showFinsihedAdd2Pro()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.gallery_piclister_finishedadd2prodlg_title);
        alert.setMessage(getResources().getString(R.string.gallery_piclister_finishedadd2prodlg_msg)+" \""+currentActiveProject+"\"");

        alert.setPositiveButton(R.string.project_piclister_noselectiondlg_okbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        alert.create().show();

        cancelSelectionClick();
        loadGalleryData();
        updateProjectDB();
    }

    /**
     * Dialog for actions started with nothing selected.
     */
    private void showNoSelcetionDLG() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.piclister_noselectiondlg_title);
        alert.setMessage(R.string.project_piclister_noselectiondlg_msg);

        alert.setPositiveButton(R.string.project_piclister_noselectiondlg_okbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        alert.create().show();
    }

    private void showNoProjectSelectedDlg()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.picture_lister_cannotadd_title);
        alert.setMessage(R.string.picture_lister_cannotadd_message);

        alert.setPositiveButton(R.string.picture_lister_cannotadd_posbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        alert.create().show();
    }

    /**
     * Asks for confirmation before deleting. The wording depends on deleteOnlyRefs, which the
     * context menu set just before this call.
     */
    private void deletePics()
    {
        int counter=gridAdapter.getSelectionList().size();
        if (counter > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            if(deleteOnlyRefs) {
                alert.setTitle(R.string.project_picture_lister_deletedlg_title);
                alert.setMessage(R.string.project_picture_lister_deletedlg_message);
            }
            else
            {
                alert.setTitle(R.string.galleryview_deletedlg_title);
                alert.setMessage(R.string.galleryview_deletedlg_message);
            }
            alert.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.setPositiveButton(R.string.picture_lister_deletepicdlg_posbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    deleteTask();
                }
            });

            alert.create().show();
        }
        else {
            showNoSelcetionDLG();
        }
    }

    /**
     * Deletes each selected picture, opening a new database connection for each one. With only
     * refs, the picture just leaves its projects. Otherwise the file is removed from storage, the
     * media scanner is told about the path so that it drops the entry, and then the refs and the
     * picture row are deleted.
     */
    private void deleteTask()
    {
        // get Selection Object...
        ArrayList<DADListObject> pictureList=gridAdapter.getSelectionList();
        for(int i=0;i<pictureList.size(); i++)
        {
            dbaseGalleryConnection dBase= dbaseGalleryConnection.getInstance(getApplicationContext());
            if(deleteOnlyRefs) {
                dBase.delImageRefs(pictureList.get(i).getImageId());
                dBase.close();
            }
            else
            {
                String picPath = dBase.getFileNameForPic(pictureList.get(i).getImageId());
                File imgFile = new File( picPath);
                if(imgFile.exists())
                {
                    String filePath = imgFile.getAbsolutePath().toString();
                    imgFile.delete();
                    MediaScannerConnection.scanFile(this.getBaseContext(), new String[]{filePath}, null, null);
                }
                dBase.delImageRefs(pictureList.get(i).getImageId());
                dBase.delImage(pictureList.get(i).getImageId());
                dBase.close();
            }
        }
        // The selection was read above; clearing it and reloading afterwards removes the deleted
        // items from the grid.
        cancelSelectionClick();
        loadGalleryData();
    }
    /**
     * Shares the original selected files with any app that accepts several JPEG attachments. Each
     * path is turned into a FileProvider content URI, which requires the file to lie under a path
     * the provider declares.
     */
    private void sendPicMainGallery()
    {
        ArrayList<DADListObject> selectionList = gridAdapter.getSelectionList();
        if (selectionList.size() > 0)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();

            for(int i=0;i<selectionList.size(); i++)
            {
                dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
                String pictureFile = dBase.getFileNameForPic(selectionList.get(i).getImageId());
                dBase.close();
                File file = new File(pictureFile);
                Uri uri = FileProvider.getUriForFile(this,"com.jalmeto.cadrage.provider",file);
                uris.add(uri);
            }
            sendIntent.setType("image/jpeg");
            String subject = getString(R.string.cadrage_mail_gallerylist_subject);
            String msg=getString(R.string.cadrage_mail_gallerylist_msg);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT,msg);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.picture_lister_sendpics_chooser_caption)));
        }
        else {
            showNoSelcetionDLG();
        }

    }
    /**
     * Shares the single PDF from pdfFileName, with the typed title as subject, and clears sendPDF
     * first so that later sends use the selection again.
     */
    private void sendPDFMail()
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendPDF = false;
        sendIntent.setType("application/pdf");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, pdfTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "PDF created with Cadrage");
        File file = new File(pdfFileName);
        Uri uri = FileProvider.getUriForFile(this,"com.jalmeto.cadrage.provider",file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.galleryview_sendpic_chooser_caption)));
    }

    /**
     * Shares renamed copies of the selected project files. The copies go into a new folder named
     * after the current time in milliseconds. For example, the 3rd of 12 items in project "My
     * Shoot" becomes My_Shoot_03_ followed by its last-modified time and the extension.
     */
    private void sendPicProject() {

        ArrayList<DADListObject> selectionList = gridAdapter.getSelectionList();
        if (selectionList.size() > 0) {
            String outputDir = "";
            outputDir=Environment.getExternalStorageDirectory().getPath()+ File.separatorChar +"jalmeto"+File.separatorChar+
                    "cadrage"+ File.separatorChar+"CadrageSnapshots"+File.separatorChar+"share"+ File.separatorChar+System.currentTimeMillis();

            File folder = new File(outputDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String subject = galleryOverviewTitle + " - Snapshots";
            String msg=getString(R.string.cadrage_mail_gallerylist_msg);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT,msg);


            int counter=0;
            // prepare files
            ArrayList<Uri> uris = new ArrayList<Uri>();
            dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());

            for(int i=0;i<selectionList.size(); i++)
            {
                counter++;
                String pictureFile = dBase.getFileNameForPic(selectionList.get(i).getImageId());
                File file = new File(pictureFile);

                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
                String stsDate = formattedDate.format(lastModDate);

                // Any path without ".jpg" is treated as a video and given an .mp4 name.
                if(pictureFile.contains(".jpg")) {

                    String fileext = galleryOverviewTitle.replace(" ", "_") + "_" + generateNulls(counter,selectionList.size()) + "_" + stsDate + ".jpg";
                    String newFile = outputDir + File.separatorChar + fileext;
                    copyImage(pictureFile, newFile);

                    File fileForUri = new File(newFile);

                    Uri uri = FileProvider.getUriForFile(this,"com.jalmeto.cadrage.provider",fileForUri);
                    uris.add(uri);
                }
                else {
                    // video
                    String fileext = galleryOverviewTitle.replace(" ", "_") + "_" + generateNulls(counter,selectionList.size()) + "_" + stsDate + ".mp4";
                    String newFile = outputDir + File.separatorChar + fileext;
                    copyImage(pictureFile, newFile);

                    File fileForUri = new File(newFile);

                    Uri uri = FileProvider.getUriForFile(this,"com.jalmeto.cadrage.provider",fileForUri);
                    uris.add(uri);
                }
            }
            dBase.close();
            sendIntent.setType("image/jpeg");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.project_picture_lister_senpic_chooser_caption)));

            // The toast tells the user the folder where the copies were left.
            Toast.makeText(this, getString(R.string.project_picture_lister_senpic_chooser_errmsg1) + outputDir, Toast.LENGTH_LONG).show();
        }
        else
        {
            showNoSelcetionDLG();
        }
    }

    /**
     * Left-pads counter with zeros to the number of digits in maxCounter: counter 7 with
     * maxCounter 12 gives "07", and counter 12 gives "12". A counter that already has as many
     * digits, or more, is returned unchanged.
     */
    private String generateNulls(int counter, int maxCounter)
    {
        String cntStr=Integer.toString(counter);
        String maxStr=Integer.toString(maxCounter);

        while(cntStr.length()<maxStr.length())
        {
            cntStr="0"+cntStr;
        }
        return cntStr;
    }

    /**
     * Copies src to dest in 1024-byte chunks. Nothing is done when dest already exists or src is
     * missing, and an IOException is only printed.
     */
    private void copyImage(String src, String dest)
    {

        File d = new File(dest);
        if(d.exists())
            return;

        File s = new File(src);
        if(s.exists())
        {
            try (InputStream in = new FileInputStream(s);
                 OutputStream out = new FileOutputStream(d)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the PDF title, defaulting to the project name when a project is shown. The input
     * type turns off suggestions for that text field.
     */
    private void createPdf()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter PDF title");
        final EditText input = new EditText(this);
        input.setText("Cadrage PDF");
        if(!galleryOverviewTitle.equals("default"))
        {
            input.setText(galleryOverviewTitle);
        }
        input.setSingleLine();
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        alert.setPositiveButton(R.string.gallery_renamedlg_btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                pdfTitle=input.getText().toString();
                startPDFCreation(pdfTitle);

            }
        });
        alert.setNegativeButton(R.string.gallery_renamedlg_btncancel, null);
        alert.setView(input);

        alert.create().show();
    }

    /**
     * Gathers the stored infos of each selected picture, sets sendPDF and starts the PDF maker.
     * When done, the maker calls finishedPDFCreation.
     */
    private void startPDFCreation(String title)
    {

        ArrayList<DADListObject> selectionList = gridAdapter.getSelectionList();
        ArrayList<PictureInfos> arrayObj = new ArrayList<PictureInfos>();

        for(DADListObject obj : gridAdapter.getSelectionList())
        {
            dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
            PictureInfos infos = dBase.getPicInfos(obj.getImageId());
            dBase.close();
            arrayObj.add(infos);
        }
        sendPDF=true;
        new PDFMaker( this,title,arrayObj,this).execute();
    }

    /**
     * Stores the PDF path and opens the export menu through the send button. The choice made there
     * sends the PDF, because sendPDF is still set.
     */
    @Override
    public void finishedPDFCreation(String filename)
    {
        pdfFileName=filename;
        sendBtn.callOnClick();
    }

    private void dropBoxCheck()
    {
        startDropBox();
    }

    /**
     * Without a stored Dropbox token, authorisation starts and the flag for onResume is set; with
     * a token, the upload starts right away.
     */
    private void startDropBox()
    {
        if (!DropboxUtil.tokenExists(this))
        {
            dbAuthstarted = true;
            DropboxUtil.startAuth(this);
        }
        else
        {
            startUploadFile();
        }


    }

    /**
     * With sendPDF set, uploads the one PDF and then clears the flag. Otherwise it builds
     * fileuploadList from the selection and uploads the first entry; nextFile sends the rest one
     * by one. Main gallery entries are the original paths, while project entries are renamed
     * copies made the same way as in sendPicProject.
     */
    private void startUploadFile()
    {
        if(sendPDF)
        {
            // send single PDF
            try {

                     DropBoxUpload2 upload2 = new DropBoxUpload2(this,DropboxUtil.getClient(DropboxUtil.retrieveAccessToken(this)),"",new File(pdfFileName));
                     upload2.execute();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Dropbox upload failed", Toast.LENGTH_SHORT).show();
            }
            sendPDF=false;
        }
        else {
            // send list of files. First create list
            try {
                if (gridAdapter.getSelectionList().size() > 0) {

                    if(galleryOverviewTitle.equals("default"))
                    {
                        fileuploadList = new ArrayList<String>();
                        for (DADListObject dadobj : gridAdapter.getSelectionList())
                        {
                            dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
                            String pictureFile = dBase.getFileNameForPic(dadobj.getImageId());
                            fileuploadList.add(pictureFile);
                            dBase.close();
                        }
                    }
                    else //Project
                    {
                        // first copy to "Snapshots", like "share"

                        fileuploadList = new ArrayList<String>();
                        String outputDir = "";
                        outputDir = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "jalmeto" + File.separatorChar +
                                "cadrage" + File.separatorChar + "CadrageSnapshots" + File.separatorChar + "share" + File.separatorChar + System.currentTimeMillis();

                        File folder = new File(outputDir);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        int counter = 0;
                        dbaseGalleryConnection dBase = dbaseGalleryConnection.getInstance(getApplicationContext());
                        for (int i = 0; i < gridAdapter.getSelectionList().size(); i++)
                        {
                            counter++;
                            String pictureFile = dBase.getFileNameForPic(gridAdapter.getSelectionList().get(i).getImageId());
                            File file = new File(pictureFile);

                            Date lastModDate = new Date(file.lastModified());
                            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
                            String stsDate = formattedDate.format(lastModDate);

                            if (pictureFile.contains(".jpg"))
                            {
                                String fileext = galleryOverviewTitle.replace(" ", "_") + "_" + generateNulls(counter, gridAdapter.getSelectionList().size()) + "_" + stsDate + ".jpg";
                                String newFile = outputDir + File.separatorChar + fileext;
                                copyImage(pictureFile, newFile);
                                fileuploadList.add(newFile);
                            } else {
                                // video
                                String fileext = galleryOverviewTitle.replace(" ", "_") + "_" + generateNulls(counter, gridAdapter.getSelectionList().size()) + "_" + stsDate + ".mp4";
                                String newFile = outputDir + File.separatorChar + fileext;
                                copyImage(pictureFile, newFile);
                                fileuploadList.add(newFile);
                            }

                        }
                        dBase.close();
                    }
                    // The flag passed with each file tells the uploader whether more files follow.
                    // For 3 files: f0 goes with true and [f1, f2] remain, then f1 goes with true
                    // and [f2] remains, then f2 goes with false.
                    sendNextFile2DropBox(fileuploadList.get(0),(fileuploadList.size()>1)?true:false);
                    fileuploadList.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Dropbox upload failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendNextFile2DropBox(String filename, boolean isMultipleFiles)
    {
        DropBoxListUploader upload3 = new DropBoxListUploader(this, DropboxUtil.getClient(DropboxUtil.retrieveAccessToken(this)), "", new File(filename),this,isMultipleFiles);
        upload3.execute();

    }

    /**
     * Called by the uploader after each successful upload while files remain: sends the next
     * queued file the same way startUploadFile sends the first.
     */
    @Override
    public void nextFile()
    {
        if (fileuploadList == null || fileuploadList.isEmpty())
            return;
        sendNextFile2DropBox(fileuploadList.get(0),(fileuploadList.size()>1)?true:false);
        fileuploadList.remove(0);
    }

    private void sendPicDropBox()
    {
        dropBoxCheck();
    }



    /**
     * Called by the project table when the user picks another current project; it reloads the
     * application instance and takes the new name.
     */
    @Override
    public void setNewCurrentProject()
    {

        app=null;
        app = ((ViewFinderApplication)getApplicationContext()).getInstance();
        currentActiveProject=app.getCurrentProject();
    }

    /**
     * If the database consistency check fails, the stored gallery position is reset to 0, keeping
     * the mode, the view mode and the project.
     */
    private void DBaseCheck(ViewFinderApplication app)
    {
        Boolean dBCheck=true;

        dBCheck= dbaseGalleryConnection.validateConsistency(this);

        if(!dBCheck)
        {
            app.setmGalleryIniter(new GalleryInitializer(0, app.getmGalleryIniter().getModus(), app.getmGalleryIniter().getGalleryViewModus(), app.getmGalleryIniter().getProjecttoShow()));
        }

    }

    private void logOutDB()
    {

    }

    /**
     * Listens on the main frame, where a drop means the item was released outside any target that
     * accepts it; the adapter then undoes the drag through wrongDrop.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event)
        {
            switch (event.getAction())
            {
                case DragEvent.ACTION_DROP:
                    // dropped outside a valid target

                    gridAdapter.wrongDrop();
                default:
                    break;
            }
            // Accepting ACTION_DRAG_STARTED is what makes the system deliver a later ACTION_DROP
            // outside the grid here.
            return true;
        }
    }

}
