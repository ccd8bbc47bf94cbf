/*
 * Shows the pictures and videos of one gallery project, or of the main gallery, full screen in a
 * swipeable pager, with slide-in bars, an info panel and a note field for each picture. onResume
 * loads the file list from the gallery database and builds the pager, and binUIInfs then loads the
 * metadata of whichever page is selected into picInfos. The shared fields position, picInfos and
 * pictureList link every action: rename, delete, mail, Dropbox upload, PDF export and video
 * playback. Rename rewrites the JPEG on a background task, and a finished PDF reopens the export
 * menu. The sendPDF flag decides whether that menu sends the picture or the PDF.
 */
package com.jalmeto.cadrage.gallery.NewGallery.FullScreen;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropBoxUpload2;
import com.jalmeto.cadrage.gallery.NewGallery.DropBox2.DropboxUtil;
import com.jalmeto.cadrage.gallery.NewGallery.pdf.IPDFDoneDelegate;
import com.jalmeto.cadrage.gallery.NewGallery.pdf.PDFMaker;
import com.jalmeto.cadrage.gallery.objects.GalleryInitializer;
import com.jalmeto.cadrage.gallery.objects.GalleryRenameHelper;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.view.GalleryView;
import com.jalmeto.cadrage.gallery.view.IGalleryDelegate;
import com.jalmeto.cadrage.viewfinder.util.ApplicationInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Acts as the delegate for PDF completion (finishedPDFCreation), for taps and the play button
 * coming from the pager adapter (onImageClicked, playButtonClicked), and for the overlay calls of
 * IGalleryDelegate.
 */
public class GalleryNewFullScreenActivity extends Activity implements IPDFDoneDelegate, IGalleryDelegate, FS_Image_Delegate{


    private GalleryView imageView;
    private RelativeLayout bottomBar,topBar;
    private ImageButton showInfoBarBtn,sendBtn,delBtn,pdfBtn, startGalleryOverviewBtn, renameBtn;
    private ViewPager viewPager;

    /**
     * Index into pictureList of the page on screen. onResume sets it from the GalleryInitializer,
     * binUIInfs sets it on each page change, and deleteImage adjusts it.
     */
    private int position;
    private FullScreenImageAdapter adapter;
    private Bitmap bmp, showBmp;
    private PowerManager.WakeLock wl;

    private ProgressDialog progressDialog;
    private GalleryRenameHelper grHelper;


    private RelativeLayout InfoBar;
    /**
     * Database metadata of the picture now bound. Note edits are kept here until saveComment
     * writes them, and a null value means no picture has been bound yet.
     */
    private PictureInfos picInfos;
    private TextView galleryTitle, modusLabel;

    /**
     * EXIF tags read in startTheRenameHelper before the JPEG is re-encoded and written back by
     * SavePictoFile afterwards. ExifInterface.getAttribute returns null for a missing tag, and a
     * null tag is then not written.
     */
    private String exif_model = "";
    private String exif_make = "";
    private String exif_lat="";
    private String exif_long="";
    private String exif_lat_ref="";
    private String exif_long_ref="";
    private String pdfTitle;
    private String pdfFileName;
    private EditText noteText;
    private TextWatcher noteWatcher;



    /**
     * Files of the shown project in pager order. The pager adapter and every position-based lookup
     * in this activity share this one list object.
     */
    private ArrayList<PictureFilename> pictureList;

    /**
     * Mode taken from the GalleryInitializer. Any value other than 0 changes the mail subject in
     * sendPic.
     */
    private int modus;


    private long pId;

    public static final String ACCESS_KEY_NAME = "keyName";
    public static final String ACCESS_SECRET_NAME = "secName";
    public static final String ACCOUNT_PREFS_NAME = "dbconfig";
    public static final String GALLERY_MODUS_FLAG = "GALLERYMODUS";
    public static final String GALLERY_MODUS_PID = "GALLERYPROJECT";
    public static final String GALLERY_POSITION_FLAG = "GALLERYPOSITION";


    private boolean pdfMode;
    /**
     * True from startPDFCreation until the next send or the closing of the context menu, so mail
     * and Dropbox pick the PDF instead of the picture.
     */
    private boolean sendPDF;
    /**
     * Marks that the Dropbox sign-in flow was started, so the next onResume, which runs on return
     * from it, checks the token.
     */
    private boolean dbAuthstarted = false;


    /**
     * True removes only the picture's project reference, false deletes the database row and the
     * file. onResume sets it from the project, and the chosen delete menu item overrides it.
     */
    private boolean deleteModusProject;

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private LinearLayout pagerClickView;

    /**
     * Whether the info panel is open. sendOverlayToBack leaves it unchanged so bringOverlayToFront
     * can reopen the panel.
     */
    private boolean showTopBar1 = false;
    /**
     * Whether the top and bottom bars are on screen. onImageClicked toggles on it.
     */
    private boolean showTopBottomBar = true;

    /**
     * Only the window is set up here: no title, full screen and screen kept on.
     * requestWindowFeature must run before setContentView. All view binding and data loading
     * happen in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gallery_new_fullscreen);

        pdfMode = false;
        sendPDF = false;

    }


    /**
     * Runs on every return to the screen, so the picture list, adapter and listeners are rebuilt
     * each time from the GalleryInitializer stored in the application.
     */
    @Override
    public void onResume(){
        super.onResume();
        ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
        // When the application state is lost, it is rebuilt first, because the code below reads
        // the gallery initializer from it.
        if (app.app_is_not_initialized()) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            int orientation =  display.getRotation();
            // Width and height are read crosswise and then swapped when needed, so deviceWidth
            // always ends up as the longer side. For example, portrait 1080 by 1920 gives 1920 by
            // 1080 directly, and landscape 1920 by 1080 reads as 1080 by 1920 and is swapped to
            // 1920 by 1080.
            int deviceWidth = outMetrics.heightPixels;
            int deviceHeight = outMetrics.widthPixels;
            if (deviceHeight > deviceWidth ){
                int temp = deviceHeight;
                deviceHeight = deviceWidth;
                deviceWidth = temp;
            }
            ApplicationInitializer appIniter = new ApplicationInitializer(app);
            appIniter.reInitApplication(this,deviceWidth, deviceHeight, orientation);
            appIniter.release();
        }


        showTopBar1 = false;

        viewPager = (ViewPager)findViewById(R.id.gallery_new_viewpager);
        pagerClickView  = (LinearLayout)findViewById(R.id.gallery_fs_ClickPagerView);

        galleryTitle = (TextView) findViewById(R.id.gallery_fs_projectname);
        // The project named "default" is shown as "Main Gallery". onCreateContextMenu compares
        // against that same text to choose the delete menu.
        if (app.getmGalleryIniter().getProjecttoShow().equals("default")){
            galleryTitle.setText("Main Gallery");
        }else{
            galleryTitle.setText(app.getmGalleryIniter().getProjecttoShow());
        }

        GalleryInitializer galleryIniter = app.getmGalleryIniter();
        modus = galleryIniter.getModus();


        position  = galleryIniter.getPosition();
        // A negative stored position is clamped to the first page.
        if (position < 0){ position = 0;}
        dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
        pId = db.getProject(galleryIniter.getProjecttoShow()).getId();

        // The main gallery lists every file, while a project lists only its own files. The delete
        // mode follows from this: only project pictures default to removing the reference.
        if (galleryIniter.getProjecttoShow().equals("default")){
            deleteModusProject = false;
            pictureList = db.getFileNameList();
        }else{
            deleteModusProject = true;
            pictureList = db.getFileNameListForProject(pId);
        }

        db.close();

        // Passing this as the delegate routes image taps and the play button back to
        // onImageClicked and playButtonClicked.
        adapter =new FullScreenImageAdapter(GalleryNewFullScreenActivity.this,pictureList, this, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        // The listener is added after setCurrentItem, so the first page is not reported through
        // it. binUIInfs(position) below binds it explicitly.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()    {

            @Override
            public void onPageSelected(int selectedPage)    {
                // Each page change saves the previous note and loads the new picture's data.
                binUIInfs(selectedPage);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels)
            {
            }
        });


        // bindUI must run before setUIFct and before the empty-list check below, because both use
        // the buttons it looks up.
        bindUI();
        setUIFct();

        binUIInfs(position);

        // With no pictures, binUIInfs binds nothing and picInfos stays null, so every action that
        // needs a picture is disabled.
        if (pictureList.size() == 0){
            showInfoBarBtn.setEnabled(false);
            sendBtn.setEnabled(false);
            renameBtn.setEnabled(false);
            delBtn.setEnabled(false);
            pdfBtn.setEnabled(false);
            renameBtn.setVisibility(View.INVISIBLE);
        }


        // The flag is cleared before checking, so the token is checked only once per sign-in
        // attempt. A successful result shows the toast, and a failure only logs.
        if (dbAuthstarted){
            dbAuthstarted = false;
            if (DropboxUtil.getAccessToken(this)){
                showDBnowEnabledToast();
            }else{
                Log.i("DbAuthLog", "Error authenticating");
            }
        }
    }

    private void showDBnowEnabledToast() {
        CharSequence text = "Dropbox access authorized! You can now upload.";
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getBaseContext(), text, duration);
        // Centers the toast, with its default offsets halved.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void bindPicInfos() {
        checkListBoarders();
    }

    /**
     * Only looks up the views. Their listeners are attached in setUIFct.
     */
    private void bindUI() {
        showInfoBarBtn = (ImageButton) findViewById(R.id.gallery_fs_more);
        sendBtn = (ImageButton) findViewById(R.id.gallery_fs_export);
        delBtn = (ImageButton) findViewById((R.id.gallery_fs_trash));
        pdfBtn = (ImageButton)findViewById(R.id.gallery_fs_pdfexport);
        bottomBar = (RelativeLayout) findViewById(R.id.gallery_fs_bottomBar);
        topBar = (RelativeLayout) findViewById(R.id.gallery_fs_topbar);
        InfoBar = (RelativeLayout) findViewById(R.id.gallery_fs_moreview);
        showTopBar1 = false;
        startGalleryOverviewBtn = (ImageButton) findViewById(R.id.gallery_fs_overview);
        renameBtn =  (ImageButton) findViewById(R.id.gallery_fs_edittitle);

    }

    private void setUIFct() {
        startGalleryOverviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListerClick();
            }
        });
        // Delete and export open context menus registered on their buttons, and
        // onCreateContextMenu picks the menu by the button's view id.
        registerForContextMenu(delBtn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    openContextMenu(view);
            }
        });

        showInfoBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard of the note field is hidden before the info panel is toggled.
                // This needs the field bound and attached to a window.
                if (noteText != null) {
                    if (noteText.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                    }
                }
                    showInfoDlg();
            }
        });

        registerForContextMenu(sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    openContextMenu(view);
            }
        });


        renameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename dialog opens only when the note field is bound and attached to a
                // window, and that happens only after binUIInfs has bound a picture.
                if (noteText != null) {
                    if (noteText.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                        reNamePic();
                    }
                }


            }
        });

        pdfBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                createPdf();
                }

        });

        showTopBar1 = false;
        // A tap on the info panel or on the top bar only dismisses the keyboard of the note field.
        InfoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noteText != null) {
                    if (noteText.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                    }
                }
            }
        });

        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noteText != null) {
                    if (noteText.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                    }
                }
            }
        });

    }

    /**
     * Saves the note and stores a new GalleryInitializer with the current position and project
     * before launching it. This activity then finishes, so the overview can open at the picture
     * last viewed.
     */
    private void loadListerClick() {
        if (picInfos != null) {
            saveComment();
        }
        logOutDB();
        ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
        app.setmGalleryIniter(new GalleryInitializer(position, 1,app.getmGalleryIniter().getGalleryViewModus(),app.getmGalleryIniter().getProjecttoShow()));
        app.getmGalleryIniter().launch(this);
        finish();
    }


    /**
     * Asks for confirmation with a text chosen by deleteModusProject, then removes the bound
     * picture from the database, the file system when needed, the list and the pager.
     */
    private void deleteImage() {
        AlertDialog alertDialogy;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);



        if (deleteModusProject){
            builder.setTitle(R.string.project_picture_lister_deletedlg_title).setMessage(R.string.project_picture_lister_deletedlg_message);
        }else {
            builder.setTitle(R.string.galleryview_deletedlg_title).setMessage(R.string.galleryview_deletedlg_message);
        }
        builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.galleryview_deletedlg_posbtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File f = null; //file to delete
                String path = "";

                // findpath
                int id_of_return = 0;
                // Finds the list index and file path of the bound picture by its database id.
                // id_of_return stays 0 when no entry matches.
                for (int ii = 0; ii < pictureList.size();ii++){
                    if (pictureList.get(ii).getId() == picInfos.getPicid()){
                        path = pictureList.get(ii).getFilename();
                        id_of_return = ii;
                        break;
                    }
                }
                String paths = "";

                // now delete in dbase
                dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
                // References are removed in both modes, but the image row and the file only when
                // the whole picture is deleted.
                if (!deleteModusProject){
                    db.delImage(picInfos.getPicid());
                }
                db.delImageRefs(picInfos.getPicid());
                db.close();



                //now delete from File System
                if (!deleteModusProject) {
                    f = new File(path);
                    if (f.exists()) {
                        paths = f.getAbsolutePath().toString();
                        f.delete();
                        // Rescans the deleted path so the media store drops the file as well.
                        MediaScannerConnection.scanFile(getBaseContext(), new String[]{paths}, null, null);
                    }
                }

                //now delete from adapter
                pictureList.remove(id_of_return);
                adapter.notifyDataSetChanged();
                // Steps back one page. At the first page it stays there, which now shows the next
                // picture.
                position--;
                if (position < 0){
                    position = 0;
                }else{
                    updateAdapter();
                    if (pictureList.size() > 0){
                        binUIInfs(position);
                        checkListBoarders();
                    }
                }




                // With three items at position 0, two remain and position stays 0. That is not
                // past the last index 1, so the pager is rebuilt and page 0 now shows the former
                // second picture.
                if (position > pictureList.size()-1){
                    onBackPressed();
                }else{
                updateAdapter();}
                if (pictureList.size() > 0){
                    binUIInfs(position);
                    checkListBoarders();
                }
            }
        });

        alertDialogy = builder.create();

        alertDialogy.show();
    }

    /**
     * Builds an ACTION_SEND intent and shows it through a chooser. The attachment is shared
     * through the FileProvider authority "com.jalmeto.cadrage.provider" as a content URI, not a
     * file path.
     */
    private void sendPic() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String body;
        // sendPDF is set by startPDFCreation and cleared here or when the export menu closes, so
        // only a send from the menu that follows a PDF carries the PDF.
        if (!sendPDF) {
            String sub = getString(R.string.cadrage_mail_gallerylist_subject);
            // Videos get a video MIME type and their own subject, while pictures are sent as JPEG.
            if (!picInfos.isVideo) {
                emailIntent.setType("image/jpeg");
            }else{
                emailIntent.setType("video/H264");
                sub = "Cadrage Video";
            }

            // Any mode other than 0 uses a snapshot subject built from modusLabel with spaces
            // turned into underscores. If reading the label throws, the subject stays
            // "Cadrage-Snapshot".
            if (modus != 0) {
                sub = "Cadrage-Snapshot";
                try {
                    sub = modusLabel.getText().toString().replace(" ", "_") + " - Snapshot";
                }catch (Exception e){};
            }


            body = getString(R.string.cadrage_mail_gallerylist_msg);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The attachment is looked up by position in pictureList, not by the id in picInfos.
            Uri fileURL = FileProvider.getUriForFile(this, "com.jalmeto.cadrage.provider", new File(pictureList.get(position).getFilename()));
            emailIntent.putExtra(Intent.EXTRA_STREAM, fileURL);
        } else {
            // The flag is cleared here so that only this one send carries the PDF.
            sendPDF = false;
            emailIntent.setType("application/pdf");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, pdfTitle);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "PDF created with Cadrage");
            Uri fileURL = FileProvider.getUriForFile(this, "com.jalmeto.cadrage.provider", new File(pdfFileName));
            emailIntent.putExtra(Intent.EXTRA_STREAM, fileURL);
        }
        startActivity(Intent.createChooser(emailIntent,  getString(R.string.galleryview_sendpic_chooser_caption)));
    }



    /**
     * Toggles the info panel, which slides down from above its own height in 200 ms. It becomes
     * visible when the opening starts and invisible only when the closing ends, and the button
     * icon switches to match.
     */
    private void showInfoDlg(){


        if (!showTopBar1) {
            InfoBar.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    InfoBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showInfoBarBtn.setBackgroundResource(R.drawable.less_selector);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            showTopBar1 = true;
        }else{
            // The flag flips as the animation starts, so a second tap during the slide reverses
            // direction at once.
            showTopBar1 = false;
            InfoBar.animate().translationY(-InfoBar.getHeight()).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    InfoBar.setVisibility(View.INVISIBLE);
                    showInfoBarBtn.setBackgroundResource(R.drawable.more_selector);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }


    }

    /**
     * Saves the note and stores the current position and project for the screen that follows, then
     * calls finish directly instead of super.onBackPressed.
     */
    @Override
    public void onBackPressed(){
        ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
        if (picInfos != null) {
            saveComment();
        }
        app.setmGalleryIniter(new GalleryInitializer (position, 0,app.getmGalleryIniter().getGalleryViewModus(),app.getmGalleryIniter().getProjecttoShow()));
        cleanUp();
        logOutDB();
        finish();
    }




    /**
     * The parameter shadows the field. It is stored into this.position, while the lookup index is
     * clamped to the last entry: position 5 with five items reads item 4.
     */
    private void binUIInfs(int position) {
        if (pictureList.size() > 0) {
            // A note typed for the picture bound so far is stored before another one replaces it.
            if (picInfos != null) {
                // The note typed for the outgoing picture is saved before picInfos is replaced.
                saveComment();
            }
            this.position = position;
            dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
            int iii = position > pictureList.size() - 1 ? pictureList.size() - 1 : position;
            picInfos = db.getPicInfos(pictureList.get(iii).getId());
            db.close();
            ((TextView) findViewById(R.id.gallery_fs_image_title)).setText(picInfos.getCpation());
            // Pictures taken with an adapter other than "None" show focal length and adapter name
            // in the speed-booster fields, and others show focal length only.
            if (!picInfos.getAdapterName().equals("None")) {
                findViewById(R.id.gallery_fs_focallength).setVisibility(View.INVISIBLE);
                findViewById(R.id.gallery_fs_focallength_speed).setVisibility(View.VISIBLE);
                findViewById(R.id.gallery_fs_speedbooster).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.gallery_fs_focallength_speed)).setText(picInfos.getFocalLength());
                ((TextView) findViewById(R.id.gallery_fs_speedbooster)).setText(picInfos.getAdapterName());
            } else {
                findViewById(R.id.gallery_fs_focallength).setVisibility(View.VISIBLE);
                findViewById(R.id.gallery_fs_focallength_speed).setVisibility(View.INVISIBLE);
                findViewById(R.id.gallery_fs_speedbooster).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.gallery_fs_focallength)).setText(picInfos.getFocalLength());
            }

            ((TextView) findViewById(R.id.gallery_fs_date)).setText(picInfos.getCaptureDate());
            TextView formatext = ((TextView) findViewById(R.id.gallery_fs_format));
            formatext.setText(picInfos.getFormatName());
            ((TextView) findViewById(R.id.gallery_fs_fov)).setText("Field of View: " + picInfos.getHorAngel() + "\u00B0 (H) / " + picInfos.getVerAngle() + "\u00B0 (V)");
            // A horizontal angle containing "various" replaces the whole field-of-view text.
            if (picInfos.getHorAngel().contains("various")) {
                ((TextView) findViewById(R.id.gallery_fs_fov)).setText("Field of View: various");
            }


            // Commas become dots so that decimal-comma values parse. Math.round gives the label:
            // 359.6 becomes "360°" and 45.4 becomes "45°".
            String orientationString = picInfos.getOrientation().replaceAll(",", ".");
            float orientation = Float.parseFloat(orientationString);
            Integer intAngle = Math.round(orientation);
            String compassText = intAngle + "\u00B0";

            if (picInfos.isVideo) {
                ((TextView) findViewById(R.id.gallery_fs_videotime)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.gallery_fs_videotime)).setText(picInfos.videoDuration);
            }

            if (!picInfos.isVideo) {
                ((TextView) findViewById(R.id.gallery_fs_videotime)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.gallery_fs_degree)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.gallery_fs_degreetext)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.gallery_fs_compass)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.gallery_fs_compass)).setImageBitmap(null);
                ((ImageView) findViewById(R.id.gallery_fs_compass)).setImageBitmap(getTheRightCompass(orientation));
                // Angles above 180 are mapped into -180..180 for the direction letters: 270
                // becomes -90, which is "W", and 200 becomes -160, which is "S". The compass image
                // uses the unmapped value.
                if (orientation > 180) {
                    orientation = orientation - 360;
                }
                String direction = getDirectionFromDegrees(orientation);
                ((TextView) findViewById(R.id.gallery_fs_degreetext)).setText(direction);
                ((TextView) findViewById(R.id.gallery_fs_degree)).setText(compassText);
            }else{
                ((TextView) findViewById(R.id.gallery_fs_degree)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.gallery_fs_degreetext)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.gallery_fs_compass)).setVisibility(View.INVISIBLE);
            }
            // Latitude and longitude are parsed the same way. Exactly 0,0 is treated as no GPS fix
            // further below.
            String latString = picInfos.getLatitude().replaceAll(",", ".");
            String lonString = picInfos.getLongitude().replaceAll(",", ".");
            float Lat = Float.valueOf(latString);
            float Lon = Float.valueOf(lonString);





            noteText = (EditText) findViewById(R.id.gallery_fs_editText);

            // The text is set while the previous watcher is still attached, so it copies the same
            // text into the new picInfos and does no harm.
            noteText.setText(picInfos.getComment());
            // Edits go only into picInfos. They reach the database when the field loses focus,
            // when another picture is bound or when the screen is left with back.
            noteText.removeTextChangedListener(noteWatcher);
            noteWatcher = new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    picInfos.setComment(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            noteText.addTextChangedListener(noteWatcher);

            // setOnFocusChangeListener replaces the previous listener, so only one focus handler
            // ever saves the note.
            noteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        saveComment();
                    }
                }
            });
            // A position of exactly 0,0 shows the no-GPS text and removes any map listener left
            // over from the previous picture.
            if (Lat == 0 && Lon == 0) {
                ((TextView) findViewById(R.id.gallery_fs_showlocation)).setText(getText(R.string.gallery_labeltext_nogps));
                findViewById(R.id.gallery_fs_showlocation).setOnClickListener(null);
            } else {
                ((TextView) findViewById(R.id.gallery_fs_showlocation)).setText("Show location on map");
                findViewById(R.id.gallery_fs_showlocation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map opens only when the note field is attached to a window, and its
                        // keyboard is hidden first.
                        if (noteText != null) {
                            if (noteText.getWindowToken() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
                                try {
                                    String latString = picInfos.getLatitude().replaceAll(",", ".");
                                    String lonString = picInfos.getLongitude().replaceAll(",", ".");

                                    double latitude = Double.valueOf(latString);
                                    double longitude = Double.valueOf(lonString);

                                    // For example, 48.1 and 11.5 give
                                    // "geo:48.1,11.5?q=48.1%2C11.5&z=16", where the query places a
                                    // marker at zoom 16.
                                    String uri = "geo:" + latitude + "," + longitude;
                                    String data = uri + "?q=" + Uri.encode(latitude + "," + longitude) + "&z=16";
                                    Uri mapView = Uri.parse(data);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, mapView);
                                    startActivity(Intent.createChooser(intent,"Show in..."));
                                } catch (Exception e) {
                                    // A parse failure or a failure to start the chooser shows the
                                    // GPS error toast instead.
                                    Toast.makeText(getBaseContext(), R.string.galleryview_gpserror_message, Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the note held in picInfos to the database. Callers check picInfos for null first, and
     * the focus listener exists only after a bind.
     */
    private void saveComment() {
        dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
        db.alterImageComment(picInfos.getPicid(), picInfos.getComment());
        db.close();
    }

    /**
     * Returns the compass drawable rotated by 360 minus the heading, so for 90° it turns 270°. The
     * copy takes a square of the source width on both sides, and it returns null if the drawable
     * fails to decode.
     */
    private Bitmap getTheRightCompass(float angle) {
        Bitmap compass = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_kompass);
        Bitmap newCompass = null;
        if (compass != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(360 - angle);
            newCompass = Bitmap.createBitmap(compass, 0, 0, compass.getWidth(), compass.getWidth(), matrix, true);
        }
        return newCompass;
    }

    /**
     * Slides both bars back to their resting place. The info panel slides back only if it was open
     * when the bars were hidden.
     */
    @Override
    public void bringOverlayToFront() {

        bottomBar.animate().translationY(0).setDuration(200);
        topBar.animate().translationY(0).setDuration(200);
        showTopBottomBar = true;
        if (showTopBar1){
            InfoBar.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    InfoBar.setVisibility(View.VISIBLE);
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
        }
    }

    /**
     * Slides the bars off screen by their own heights and hides the info panel without clearing
     * showTopBar1, so bringOverlayToFront restores it.
     */
    @Override
    public void sendOverlayToBack() {
        showTopBottomBar = false;
        bottomBar.animate().translationY(bottomBar.getHeight()).setDuration(200);
        topBar.animate().translationY(-topBar.getHeight()).setDuration(200);
        InfoBar.animate().translationY(-InfoBar.getHeight()).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                InfoBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }


    private void checkListBoarders() {
        int iii = pictureList.size()-1;

    }

    /**
     * Opens a one-line dialog prefilled with the current caption. OK passes the text to
     * startTheRenameHelper.
     */
    private void reNamePic() {
        if (picInfos != null) {
            AlertDialog alertDialogy;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.gallery_renamedlg_title);


            final EditText input = new EditText(this);


            input.setText(picInfos.getCpation());
            input.setSingleLine(true);
            // The visible-password variation together with no-suggestions turns off autocorrect
            // and suggestions for the name.
            input.setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            builder.setPositiveButton(R.string.gallery_renamedlg_btnOK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String value = input.getText().toString();
                    startTheRenameHelper(picInfos.getPicid(), value);
                }
            });

            builder.setNegativeButton(R.string.gallery_renamedlg_btncancel, null);
            builder.setView(input);
            alertDialogy = builder.create();
            alertDialogy.show();
        }

    }


    /**
     * Updates the caption in the database and in picInfos. For a picture, it then rewrites the
     * JPEG in the background with the new name drawn into its info area.
     */
    private void startTheRenameHelper(long picid, String newFileName) {
        dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
        // The stored infos are read before the rename, so the helper receives the old data
        // together with the new name.
        PictureInfos pInfos = db.getPicInfos(picid);
        db.alterImageName(picid, newFileName);
        db.close();

        picInfos.setCpation(newFileName);

        if (!picInfos.isVideo) {
            grHelper = new GalleryRenameHelper(GalleryNewFullScreenActivity.this, pInfos, newFileName);


            // Bitmap.compress writes no EXIF data, so make, model and GPS tags are saved here and
            // restored after the file is re-encoded.
            try {
                ExifInterface exif = new ExifInterface(pictureList.get(position).getFilename());
                exif_model = exif.getAttribute(ExifInterface.TAG_MODEL);
                exif_make = exif.getAttribute(ExifInterface.TAG_MAKE);
                exif_lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                exif_long = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                exif_lat_ref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                exif_long_ref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            } catch (IOException e) {
                e.printStackTrace();
            }

            SavePictoFile sp = new SavePictoFile();
            sp.execute("");
        }else{
            // Videos are not re-encoded, so only the labels are rebound.
            binUIInfs(position);
        }


    }

    /**
     * Each tap on the image toggles the top and bottom bars and the info panel with them.
     */
    @Override
    public void onImageClicked() {

        if (showTopBottomBar){
            sendOverlayToBack();
        }else{
            bringOverlayToFront();
        }

    }

    /**
     * Re-encodes the picture at position with the helper's changes, using a temporary file, then
     * restores the saved EXIF tags. A failure reaches the user through Memory_Error_Handler,
     * because dialogs need the main thread.
     */
    private class SavePictoFile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves the memory of the
                // decoded picture.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                String fileNamePath = pictureList.get(position).getFilename();
                File f = new File(fileNamePath);
                Bitmap bmp = BitmapFactory.decodeFile(pictureList.get(position).getFilename(), options);
                // convertToMutable recycles the decoded bitmap and returns a mutable copy, which
                // the helper draws on. A null result skips the write entirely.
                Bitmap newBitamp = grHelper.reWriteInfoPart(convertToMutable(bmp));




                if (newBitamp  != null) {
                    // The new JPEG is written to a ".tmp" sibling first, so the original file is
                    // deleted only after compression has fully succeeded.
                    File tmp = new File(fileNamePath + ".tmp");

                    try {
                        FileOutputStream out = new FileOutputStream(tmp);
                        ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
                        try {
                            // compress returns false on failure. The exception turns that into the
                            // cleanup-and-error path below.
                            if (!newBitamp.compress(Bitmap.CompressFormat.JPEG, app.getJPGCompressRate(), out)) {
                                throw new IOException("JPEG compression failed");
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                        if (f.exists()) {
                            f.delete();
                        }
                        // renameTo can fail without throwing, so its result is checked and turned
                        // into an error.
                        if (!tmp.renameTo(f)) {
                            throw new IOException("Could not replace " + fileNamePath);
                        }
                        if (newBitamp != null) {
                            newBitamp.recycle();
                            newBitamp = null;
                        }
                        // The helper is released and cleared once the new file is in place.
                        grHelper.release();
                        grHelper = null;
                        // Reopens the replaced file by the same path and writes back the EXIF tags
                        // captured before the rewrite.
                        try {
                            ExifInterface exif = new ExifInterface(pictureList.get(position).getFilename());


                            if (exif_make != null) {
                                exif.setAttribute(ExifInterface.TAG_MAKE, exif_make);
                            }
                            if (exif_model != null) {
                                exif.setAttribute(ExifInterface.TAG_MODEL, exif_model);
                            }
                            if (exif_lat != null) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exif_lat);
                            }
                            if (exif_long != null) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exif_long);
                            }
                            if (exif_lat_ref != null) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exif_lat_ref);
                            }
                            if (exif_long_ref != null) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exif_long_ref);
                            }

                            exif.saveAttributes();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (f.exists()) {
                            tmp.delete();
                        }
                        if (newBitamp != null) {
                            newBitamp.recycle();
                        }
                        if (grHelper != null){
                            grHelper.release();
                        }
                        grHelper = null;

                        // The error is posted through a Handler, because this code runs on a
                        // worker thread and cannot show dialogs.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Error", true);
                        msg.setData(bundle);
                        Memory_Error_Handler.sendMessage(msg);

                    }
                }
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                if (grHelper != null ){
                    grHelper.release();
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("Error", true);
                msg.setData(bundle);
                Memory_Error_Handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            progressDialog.dismiss();
            binUIInfs(position);
        }

        @Override
        protected void onPreExecute() {
            showProgressDlg();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * The dialog cannot be cancelled, so the user waits until the background write ends.
     */
    private void showProgressDlg() {
        progressDialog = ProgressDialog.show(GalleryNewFullScreenActivity.this, "", getString(R.string.main_picsaverprogressdialog_caption));
        progressDialog.setCancelable(false);
    }


    /**
     * A no-argument Handler attaches to the looper of the thread that creates it. Since it is made
     * as the activity is constructed, the error dialog runs on the main thread.
     */
    private Handler Memory_Error_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean Error = msg.getData().getBoolean("Error");
            if (Error) {
                showMemoryErrorDlg();
                // The dialog may already be closed, so it is dismissed only while it is showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    private void showMemoryErrorDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.picturemaker_error_title);
        builder.setMessage(R.string.picturemaker_error_msg);
        builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }


    /**
     * Makes a mutable copy of a bitmap by staging its pixels in a memory-mapped cache file. This
     * lets the input be recycled before the copy is allocated, so only one bitmap is in memory at
     * a time.
     */
    public Bitmap convertToMutable(Bitmap imgIn) {
        int width = imgIn.getWidth();
        int height = imgIn.getHeight();
        Bitmap.Config type = imgIn.getConfig();
        Bitmap resp = null;
        File fout = null;
        RandomAccessFile file = null;
        try {
            // Temporary file in the cache dir that backs the pixel copy
            fout = File.createTempFile(Long.toString(java.lang.System.currentTimeMillis()), null, this.getCacheDir());
            fout.deleteOnExit();

            // Now we map it, and create a bitmap from it
            file = new RandomAccessFile(fout, "rw");
            FileChannel channel = file.getChannel();
            // The mapping covers rowBytes times height. For example, 4000 by 3000 pixels in
            // RGB_565 has rowBytes 8000, which gives 24,000,000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            // The caller's bitmap is recycled here and must not be used after the call.
            imgIn.recycle();
            imgIn = null;
            // A bitmap from createBitmap with width, height and config is mutable. The buffer is
            // rewound first so the copy starts at its first byte.
            resp = Bitmap.createBitmap(width, height, type);
            map.position(0);
            resp.copyPixelsFromBuffer(map);
            channel.close();
            file.close();
            fout.delete();
        } catch (Exception e) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            if (fout != null) {
                fout.delete();
            }
            resp = null;
        }

        return resp;
    }

    /**
     * Asks for a PDF title, which defaults to "Cadrage PDF" in the main gallery and to the project
     * name otherwise.
     */
    private void createPdf() {
        AlertDialog alertDialogy;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter PDF title");

        final EditText input = new EditText(this);
        input.setText("Cadrage PDF");
        if (!((ViewFinderApplication) getApplicationContext()).getInstance().getmGalleryIniter().getProjecttoShow().equals("default")) {
            input.setText(galleryTitle.getText());
        }
        input.setSingleLine(true);
        input.setInputType(
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        builder.setPositiveButton(R.string.gallery_renamedlg_btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pdfTitle = input.getText().toString();
                startPDFCreation(pdfTitle);
            }
        });

        builder.setNegativeButton(R.string.gallery_renamedlg_btncancel, null);
        builder.setView(input);
        alertDialogy = builder.create();
        alertDialogy.show();
    }

    /**
     * Sets sendPDF before PDFMaker starts, so the export menu that finishedPDFCreation opens sends
     * the PDF. PDFMaker receives the bound picInfos and this activity as its completion delegate.
     */
    private void startPDFCreation(String title) {
        pdfMode = true;
        sendPDF = true;
        PDFMaker pdfMaker = new PDFMaker(GalleryNewFullScreenActivity.this, title,picInfos, this);
        pdfMaker.execute();

    }


    /**
     * Stores the finished file path and clicks the export button, which opens the export menu for
     * the PDF.
     */
    @Override
    public void finishedPDFCreation(String fileName) {
        pdfFileName = fileName;
        sendBtn.callOnClick();
    }

    private void dropBoxCheck() {
        startDropBox();
    }


    /**
     * Without a stored token, it starts the sign-in flow and marks it for onResume. Nothing is
     * uploaded in that case, and the user chooses again after signing in.
     */
    private void startDropBox() {
        if (!DropboxUtil.tokenExists(this)) {
            dbAuthstarted = true;
            DropboxUtil.startAuth(this);
        } else {
            startUploadFile();
        }
    }

    /**
     * Uploads the PDF when sendPDF is set, otherwise the bound picture's file as named in the
     * database. Any exception shows a failure toast.
     */
    private void startUploadFile() {
        if (sendPDF){
            try {
                DropBoxUpload2 mUploadTask = null;
                mUploadTask = new DropBoxUpload2(this, DropboxUtil.getClient(DropboxUtil.retrieveAccessToken(this)),"", new File(pdfFileName));
                mUploadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Dropbox upload failed", Toast.LENGTH_SHORT).show();
            }
            // Both PDF flags are reset whether or not the upload task could be started.
            sendPDF = false;
            pdfMode = false;
        }else {
            try {
                dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
                String fileNamePath = db.getFileNameForPic(picInfos.getPicid());
                File f = new File(fileNamePath);
                db.close();
                DropBoxUpload2 mUploadTask = null;
                mUploadTask = new DropBoxUpload2(this, DropboxUtil.getClient(DropboxUtil.retrieveAccessToken(this)),"", f);
                mUploadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Dropbox upload failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendPicDropBox() {
        dropBoxCheck();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The export button and the delete button share this callback, told apart by view id.
        if (v.getId()==R.id.gallery_fs_export) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.send_menu, menu);
            menu.setHeaderTitle("Export");
        }

        if (v.getId()==R.id.gallery_fs_trash) {
            // The main gallery gets a delete-only menu, and projects get a menu offering removal
            // of the reference or full deletion.
            if (galleryTitle.getText().equals("Main Gallery")) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.delete_maingallery_menu, menu);
                menu.setHeaderTitle("Delete");
            } else {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.delete_projectpic_menu, menu);
                menu.setHeaderTitle("Remove/Delete");
            }
        }
    }




    /**
     * A PDF is offered only in the export menu that opens when it is done: once that menu closes,
     * with or without a choice, mail and Dropbox send the picture on screen again.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        sendPDF = false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Both full-delete items remove the file and the database row. Only delete_ref keeps
            // the file and removes the project reference.
            case R.id.delete_all:
                deleteModusProject = false;
                deleteImage();
                return true;
            case R.id.delete_main_all:
                deleteModusProject = false;
                deleteImage();
                return true;
            case R.id.delete_ref:
                deleteModusProject = true;
                deleteImage();
                return true;

            case R.id.send_dropbox:
                sendPicDropBox();
                return true;

            case R.id.send_mail:
                sendPic();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Detaching the old adapter first makes the pager drop its cached pages, so it rebuilds all of
     * them from pictureList and returns to position.
     */
    private void updateAdapter(){
        viewPager.setAdapter(null);
        adapter = new FullScreenImageAdapter(GalleryNewFullScreenActivity.this,pictureList, this, viewPager);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change while the info bar is closed, setting it above the screen by
        // its measured height. The height is known only after layout.
        if (!showTopBar1) {
            setAnimationOnStart();
        }
    }

    private void setAnimationOnStart() {
        InfoBar.setTranslationY(-InfoBar.getHeight());
    }

    /**
     * When the gallery database fails its consistency check, it stores a GalleryInitializer reset
     * to position 0, keeping the other settings.
     */
    private void DBaseCheck(ViewFinderApplication app) {
        if (!dbaseGalleryConnection.validateConsistency(this)){
            app.setmGalleryIniter(new GalleryInitializer (0,app.getmGalleryIniter().getModus(),app.getmGalleryIniter().getGalleryViewModus(),app.getmGalleryIniter().getProjecttoShow()));
        }
    }

    private void logOutDB() {
    }

    public void  cleanUp(){

    }

    /**
     * Stores the current position and project, then passes the video path from the database to
     * VideoPlayerActivity through the application's videoPath2Play field. Out-of-range positions
     * do nothing, and any exception is only logged.
     */
    @Override
    public void playButtonClicked() {
        try {
            if (position > -1) {
                if (position < pictureList.size()) {
                    ViewFinderApplication app = ((ViewFinderApplication) getApplicationContext()).getInstance();
                    app.setmGalleryIniter(new GalleryInitializer(position, 1, app.getmGalleryIniter().getGalleryViewModus(), app.getmGalleryIniter().getProjecttoShow()));

                    dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(getApplicationContext());
                    String fn = db.getFileNameForPic(pictureList.get(position).getId());
                    db.close();

                    app.videoPath2Play = fn;
                    Intent intent = new Intent(getBaseContext(), VideoPlayerActivity.class);
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration in whole seconds, truncated: 125400 ms gives 125. It returns 0 when the
     * source cannot be read or has no duration, because parsing a null value throws an
     * IllegalArgumentException that is caught here.
     */
    private long getVideoDuration(String dataSource) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(dataSource);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
            return duration;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released whatever the outcome.
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return 0;
    }


    /**
     * Maps a heading in -180..180 to one of eight 45° sectors centered on the compass points, for
     * example -90 gives "W" and 22.5 gives "NE". Values beyond that range fall into "S", and only
     * NaN, which fails every comparison, returns null.
     */
    private String getDirectionFromDegrees(float degreeParam) {
        double degrees = (double)degreeParam;
        if(degrees >= -22.5 && degrees < 22.5) {
            return "N";
        }
        if(degrees >= 22.5 && degrees < 67.5) {
            return "NE";
        }
        if(degrees >= 67.5 && degrees < 112.5) {
            return "E";
        }
        if(degrees >= 112.5 && degrees < 157.5) {
            return "SE";
        }
        if(degrees >= 157.5 || degrees < -157.5) {
            return "S";
        }
        if(degrees >= -157.5 && degrees < -112.5) {
            return "SW";
        }
        if(degrees >= -112.5 && degrees < -67.5) {
            return "W";
        }
        if(degrees >= -67.5 && degrees < -22.5) {
            return "NW";
        }
        return null;
    }
}
