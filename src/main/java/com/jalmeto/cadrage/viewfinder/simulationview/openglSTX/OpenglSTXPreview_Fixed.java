/*
 * Drives a legacy Camera API preview for a fixed-lens simulation and turns one shutter press into
 * a saved, captioned overview picture. A capture starts in takeapicture, which prepares the
 * caption dialog and calls focusAndShoot. When autofocus is used, a BackgroundAF thread polls for
 * completion and reports to AF_Handler, which leads to startTakingThePicture and shoot. The JPEG
 * arrives in photoCallback, which builds one SimulatedPictureData per simulated focal length and
 * then either shows the caption dialog or saves at once. SavePictoFile composes, writes,
 * thumbnails, records in the gallery database and tags EXIF, while take_foto_completet guards the
 * whole sequence and sensors and GPS follow the surface lifecycle.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPII;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;
import com.jalmeto.cadrage.viewfinder.util.GPSHelper;
import com.jalmeto.cadrage.viewfinder.util.GPSTracker;
import com.jalmeto.cadrage.viewfinder.util.OrientationCalculator;
import com.jalmeto.cadrage.viewfinder.util.PictureSaverHelperOverview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements SurfaceHolder.Callback, used to start and stop sensors, GPS and, on destruction, the
 * camera, and IPreviewCamera, whose startPreviewCamera draws frames onto an external
 * SurfaceTexture rather than this view's own surface.
 */
@SuppressLint({"NewApi"})
public class OpenglSTXPreview_Fixed extends SurfaceView implements SurfaceHolder.Callback, IPreviewCamera{

    // Open camera, or null before startPreviewCamera, after a failed start and after release; most
    // methods check it, but focusAndShoot and resetFocus expect it to be open.
    Camera mCamera;
    SurfaceHolder mHolder;
    // True between a successful startPreview and the next stop; configPreviewCam does nothing
    // while it is set.
    private boolean cameraIsPreviewing;

    // Supplies the preview size; replaced by changeSettings and read at the next configuration.
    private SimulationDataMax simulationData;
    // Picture size, rotation, saving location, compression rate and format for the current shot;
    // replaced on each accepted takeapicture call.
    private SimulatedPictureData picData;

    private boolean nowshot;
    // Set when the caption dialog is cancelled; BackgroundAF checks it before posting, so a
    // cancelled shot sends nothing to AF_Handler.
    private boolean interrupt_take_foto;

    // Static, so it is shared by every instance; surfaceCreated and surfaceChanged register both
    // sensors only while it is null, which keeps them from being registered twice.
    private static SensorManager mySensorManager;
    private Sensor mAccelerometer;
    private Sensor mField;
    private boolean targetFocus;
    // Fed by mySensorEventListener with accelerometer and magnetic readings; its orientation is
    // sampled when the shot is triggered.
    private OrientationCalculator mOrientationCalc;

    private Context myContext;
    boolean mFinished;
    // True when no capture is running; takeapicture ignores calls while it is false, and it is set
    // back by the cancel button, onPostExecute, the memory error handler, or AF_Handler when the
    // camera is gone.
    protected boolean take_foto_completet;
    // Device orientation in degrees, sampled in startTakingThePicture and shifted by 90 in
    // photoCallback; stored in the picture metadata and passed to the picture composer.
    private float orientation;
    // Composed bitmap being saved; recycled and nulled on each exit path of SavePictoFile and on
    // cancel.
    private Bitmap bmptosave;

    // Target file name, rebuilt per shot from the prefix setting and the capture time.
    private String fname;
    private String captureDate;
    // Saved file, or null after a failure; onPostExecute shows its path only when set.
    private File file;
    // Created in photoCallback from the JPEG bytes and released by SavePictoFile once the bitmap
    // is composed and stored.
    private PictureSaverHelperOverview psHelper;
    // Longer side of the display in pixels, measured in photoCallback and used to size the gallery
    // thumbnail.
    private int screenH;

    private float targetOrientation;

    // Written by the autofocus callback and read by the BackgroundAF polling thread, so volatile
    // keeps the write visible across threads.
    private volatile boolean af_finished;

    //Steuerung des Dialogs zum Beschriften des jpges
    private AlertDialog dialog;
    // Shown while SavePictoFile runs; dismissed by onPostExecute and by the memory error handler.
    private ProgressDialog progressDialog;
    // Starts as the standard caption and is replaced by the dialog text only if that text is
    // non-empty.
    private String imageCaption;

    // Settings holen
    private ShootingSettings mShootingSettings;

    // Coordinates of the last fix, read when a shot is saved; they keep earlier values when gps is
    // null and become 0.0 when no location is available.
    private double longitude;
    private double latitude;
    private GPSTracker gps;
    // True only when the last save found a usable location; controls whether GPS EXIF tags are
    // written.
    private boolean gpsConnected = false;

    // Focal range label built in photoCallback from the first and last simulation entries.
    private String lensString;
    // Holds the list of simulated formats and focal lengths, each giving one frame of the
    // overview.
    private SimulationDataFixed formatSimData;

    // Registers this view for surface callbacks and stores the settings; camera, sensors and GPS
    // start later in startPreviewCamera and the surface callbacks.
    public OpenglSTXPreview_Fixed(Context context, SimulationDataMax sd, SimulatedPictureData pd, ShootingSettings mSS, SimulationDataFixed fSiData){

        super(context);

        //use this class as part of STX system
        Log.d("Cadrage new APIVersion", "Camera API1 in use for Camerapreview with fixed lenses!");
        //surface part
        mHolder = getHolder();
        mHolder.addCallback(this);

        mShootingSettings = mSS;
        formatSimData = fSiData;

        // set other params
        mySensorManager = null;
        nowshot = false;
        simulationData = sd;
        picData = pd;
        targetFocus = false;
        myContext = context;
        mFinished = false;
        // Starts idle so the first takeapicture call is accepted.
        take_foto_completet = true;
        orientation = 0f;
        bmptosave = null;
        fname = "wrongFILENAME";
        file = null;

        mOrientationCalc = new OrientationCalculator();

    }

    // Reuses an open camera or opens one through CameraManagerAPII, binds the preview to the given
    // texture, configures and starts it. On an IOException from setPreviewTexture the camera is
    // released and set to null, leaving cameraIsPreviewing false; other exceptions are not caught
    // here.
    @Override
    public void startPreviewCamera(SurfaceTexture mSurfaceTex) {

        // Clearing the flag first makes configPreviewCam apply parameters even when the camera was
        // already previewing.
        cameraIsPreviewing = false;
        if(mCamera == null){
            mCamera = new CameraManagerAPII().open();
        }
        try {
            mCamera.setPreviewTexture(mSurfaceTex);
            configPreviewCam(mCamera);
            mCamera.startPreview();
            cameraIsPreviewing = true;

        } catch (IOException e) {
            e.printStackTrace();
            try{
                mCamera.release();
                mCamera = null;
            }catch(Exception exc){
                exc.printStackTrace();
            }
        }
    }

    // Applies preview and picture sizes, a focus mode, flash mode and rotation in one
    // setParameters call; skipped while the preview runs. Continuous-picture focus is preferred,
    // auto focus is the fallback, and if neither is supported the device default stays.
    private void configPreviewCam(Camera mCam) {
        // set Camera parameters
        if(!cameraIsPreviewing){
            Camera.Parameters parameters = mCam.getParameters();
            Size previewSize = simulationData.getPreviewSize();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Size picSize = picData.getPictureSize();
            parameters.setPictureSize(picSize.width, picSize.height);

            if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }else if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // Flash codes: 2 selects auto, 1 on, 0 off, each only if the device lists that mode;
            // any other code or an unsupported mode leaves the current flash mode. A null list of
            // flash modes skips the whole block.
            if(parameters.getSupportedFlashModes()!= null){
                if(mShootingSettings.getFlashSettings().getCurrentFlash()==2){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                }
                if(mShootingSettings.getFlashSettings().getCurrentFlash()==1){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                }
                if(mShootingSettings.getFlashSettings().getCurrentFlash()==0){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
            }

            // Display orientation and JPEG rotation take the same angle from picData, so the
            // preview and the saved image are rotated alike.
            parameters.set("orientation", "landscape");
            parameters.setRotation(picData.getCamDisplayOrientation());
            mCam.setDisplayOrientation(picData.getCamDisplayOrientation());
            mCam.setParameters(parameters);

        }
    }

    // Stops and releases the camera; a second call finds mCamera null and does nothing.
    @Override
    public void releasePreviewCamera(){
        if (mCamera != null) {
            mFinished = true;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            cameraIsPreviewing = false;
        }
    }

    // Full teardown: unregisters sensors, stops GPS and releases the camera. It also nulls the
    // sensor listener field.
    public void release(){
        if(mySensorManager != null){
            mySensorManager.unregisterListener(mySensorEventListener, mAccelerometer);
            mySensorManager.unregisterListener(mySensorEventListener, mField);
            mySensorManager.unregisterListener(mySensorEventListener);
            mySensorEventListener = null;
            mySensorManager = null;
        }
        if(gps != null){
            gps.stopUsingGPS();
            gps = null;
        }
        releasePreviewCamera();
    }

    // Only stores the new data; the new preview size applies at the next configPreviewCam, which
    // runs when startPreviewCamera is called again.
    public void changeSettings(SimulationDataMax sd){
        simulationData = sd;
    }

    // Starts a capture only when none is running. It records the capture date, builds the file
    // name, prepares but does not show the caption dialog, and then starts focusing; the dialog is
    // shown later from photoCallback once the JPEG arrives, unless captions are skipped.
    public void takeapicture(SimulatedPictureData pd){
        if(take_foto_completet){
            interrupt_take_foto = false;
            take_foto_completet = false;
            picData = pd;
            af_finished = false;

            // Steuerung des Beschriftungsdialogs
            AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
            builder.setTitle(R.string.main_pictureDialog_title);
            Calendar c = Calendar.getInstance();
            // The quoted literals give names like prefix_YYYY-MM-DD_HH-MM-SS.jpg, made only of
            // digits, hyphens and underscores after the prefix.
            SimpleDateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
            captureDate = c.getTime().toLocaleString();
            String dateObject = df.format(c.getTime());
            fname = mShootingSettings.getFileNamePrefix()+"_"+dateObject+".jpg";
            builder.setMessage(myContext.getString(R.string.main_pictureDialog_msg_part2));

            imageCaption = mShootingSettings.getStandardCaption();
            final EditText input = new EditText(myContext);
            input.setText(imageCaption);
            // Selecting the whole default caption lets typing replace it.
            input.setSelection(0, input.getText().length());
            builder.setView(input);

            // Keeps the typed caption if non-empty, takes a location fix and starts saving.
            builder.setPositiveButton(R.string.general_dialog_ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    if(input.getText().toString().length()>0){
                        imageCaption = input.getText().toString();
                    }
                    gpsConnected = false;
                    if(gps != null){
                        // With a fix, the tracker is stopped and read, then replaced by a fresh
                        // GPSTracker so later shots keep receiving updates. Without a fix both
                        // coordinates become 0.0 and gpsConnected stays false, so no GPS EXIF tags
                        // are written.
                        if (gps.canGetLocation()) {
                            gpsConnected = true;
                            gps.stopUsingGPS();
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                            gps = null;
                            gps = new GPSTracker(myContext);
                        }else{
                            latitude = 0.0;
                            longitude = 0.0;
                        }
                    }
                    new SavePictoFile().execute("");
                }
            });

            // Discards the shot: frees any bitmap, marks the capture finished and resumes the
            // preview.
            builder.setNegativeButton(R.string.general_dialog_cancel, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    //get rid of bitmaps
                    if(bmptosave!=null){
                        bmptosave.recycle();
                        bmptosave = null;
                    }
                    interrupt_take_foto = true;
                    take_foto_completet = true;
                    restartPreview();
                }
            });
            // Non-cancelable, so the back key cannot close it and the user must pick OK or cancel,
            // the two paths that continue the capture.
            builder.setCancelable(false);
            dialog = builder.create();

            focusAndShoot();
        }
    }

    //start the focus if nessecary; the Camera2 preview overrides this
    protected void focusAndShoot(){
        // Focus modes other than auto, continuous-picture and macro shoot at once. In those three,
        // autoFocus is requested and a BackgroundAF thread waits for its callback, after which
        // AF_Handler triggers the shot.
        Camera.Parameters param = mCamera.getParameters();
        if(!param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
                && !param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                && !param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)){
            startTakingThePicture();

        }else{
            Log.d("FotoMaker", " Autofocus Modus!");
            mCamera.autoFocus(autofocusCallback);
            BackgroundAF af_executor = new BackgroundAF();
            af_executor.start();
        }
    }

    // Same location and save steps as the dialog's OK button, used when caption input is turned
    // off; the caption stays the standard one.
    private void skipedCaptionMode(){
        gpsConnected = false;
        if(gps != null){
            if (gps.canGetLocation()) {
                gpsConnected = true;
                gps.stopUsingGPS();
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                gps = null;
                gps = new GPSTracker(myContext);
            }else{
                latitude = 0.0;
                longitude = 0.0;
            }
        }
        new SavePictoFile().execute("");
    }

    // Samples orientation right before the still is taken, so the stored value matches the pose at
    // the shutter.
    protected void startTakingThePicture(){
        orientation = mOrientationCalc.getOrientation();

        nowshot = true;
        shoot();

    }

    // Takes the still; the JPEG arrives in photoCallback. The Camera2 preview overrides this.
    protected void shoot(){
        // Passing null for the raw callback requests only the JPEG data.
        mCamera.takePicture(shutterCallback, null, photoCallback);
    }

    // Only records completion; the success flag is ignored, and BackgroundAF notices the change on
    // its next poll.
    Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean success, Camera camera){
            af_finished = true;
        }
    };

    // Passed to takePicture as the shutter callback; it does nothing itself.
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
        @Override
        public void onShutter() {

        }
    };

    // Receives the JPEG bytes, prepares a PictureSaverHelperOverview for the overview composition,
    // then either shows the caption dialog or saves directly, and finally stops the preview so it
    // stays frozen until saving or cancel restarts it.
    protected Camera.PictureCallback photoCallback=new Camera.PictureCallback(){
        public synchronized void onPictureTaken(byte[] data, Camera camera){

            nowshot = false;

            // screenH takes the larger display side, so the thumbnail size does not depend on
            // device rotation.
            Display display = ((WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenH = display.getHeight();
            if(display.getWidth()>screenH){
                screenH = display.getWidth();
            }

            // Shifts the sensor angle by 90 degrees and rounds it; for example 183.4 becomes 273.4
            // and then 273.
            orientation = orientation+90.0f;
            orientation = Math.round(orientation);

            // One SimulatedPictureData per simulated entry, each with that entry's format and
            // focal length plus the current picture size, parameters, project and rotation; the
            // first one serves as the primary frame for the helper.
            ArrayList<SimulatedPictureData> mergelist = new ArrayList<SimulatedPictureData>();
            for(SimulationDataMax sd : formatSimData.getSimulationData()){
                CameraFormatSimulationInfo x = new CameraFormatSimulationInfo(sd.getCameraFormat(), sd.getFocalLength().floatValue(), mShootingSettings.getLensAdapter().getCurrentAdapter());
                mergelist.add(new SimulatedPictureData(picData.getPictureSize(), x, picData.getParameters(), 0, 100, picData.getProjectName(), picData.getWideAdapter(), picData.getCamDisplayOrientation()));
            }

            lensString = "";
            // Requires a non-empty simulation list, since both index 0 and the last index are
            // read; an empty list throws here. The first entry gives the lower bound and the last
            // the upper, so the list order decides the range text.
            String minFocal = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(formatSimData.getSimulationData().get(0).getFocalLength());
            String maxFocal = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(formatSimData.getSimulationData().get(formatSimData.getSimulationData().size()-1).getFocalLength());
            lensString = minFocal+"-"+maxFocal+"mm";

            psHelper = new PictureSaverHelperOverview(myContext, mergelist.get(0), data, orientation, mShootingSettings.getFillColor(), mergelist, mShootingSettings.getLensAdapter().String4AdapterShort(mShootingSettings.getLensAdapter().getCurrentAdapter()));

            // When captions are skipped the save starts immediately; otherwise the dialog prepared
            // in takeapicture is shown and both buttons enabled.
            if(!mShootingSettings.isSkipCaptionInput()){
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }else{
                skipedCaptionMode();
            }

            stopPreview();

        }
    };

    // Keeps the camera open and only stops frames, so restartPreview can resume without reopening.
    @Override
    public void stopPreview(){
        if(mCamera != null){
            mCamera.stopPreview();
            cameraIsPreviewing = false;
        }
    }

    @Override
    public void restartPreview(){
        if(mCamera != null){
            mCamera.startPreview();
            cameraIsPreviewing = true;
            resetFocus();
        }
    }

    @Override
    public void resetPOI(){
        //not needed in this context
    }

    @Override
    public void setPOI(Rect rect){
        //not needed in this context
    }

    // True from the moment takeapicture accepts a shot until its save, cancel or error handling
    // completes.
    @Override
    public boolean inFotoMode(){
        return !take_foto_completet;
    }

    // Shows a plain error dialog whose OK button only closes it.
    private void showMemoryErrorDlg(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(myContext);
        dlg = new AlertDialog.Builder(myContext);
        dlg.setTitle(R.string.picturemaker_error_title);
        dlg.setMessage(R.string.picturemaker_error_msg);
        dlg.setPositiveButton(R.string.general_dialog_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
            }
        });
        AlertDialog warn = dlg.create();
        warn.show();
    }

    // Receives BackgroundAF's verdict on the thread that built this view. With the camera gone it
    // only marks the capture finished; after completed autofocus it shoots directly; after a
    // timeout it cancels autofocus first and shoots anyway, so a focus timeout does not drop the
    // shot.
    private Handler AF_Handler=new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            Bundle b = msg.getData();

            if(mCamera==null){
                take_foto_completet = true;
            }else if(b.getBoolean("isAF")){
                startTakingThePicture();
            }else{
                if(mCamera!=null){
                    mCamera.cancelAutoFocus();
                    startTakingThePicture();
                }
            }
        }
    };

    // Polls af_finished every 200 ms and stops once its counter passes 4000. The counter grows by
    // 150 per pass, so a timeout takes 28 passes, about 5.6 seconds; finished autofocus ends the
    // loop after the current sleep, as does an interrupted sleep. Unless the shot was cancelled,
    // one message with isAF set to the outcome goes to AF_Handler.
    private class BackgroundAF extends Thread{

        Message msg;
        Bundle bdl;

        public void run(){
            msg = new Message();
            bdl = new Bundle();

            int countme = 0;
            boolean cont = true;
            while(cont){
                try {
                    if(countme > 4000 || af_finished){
                        cont = false;
                    }
                    countme = countme+150;
                    Thread.sleep(200);
                } catch (Exception e) {cont=false;}
            }

            if(!interrupt_take_foto){
                if(af_finished){
                    bdl.putBoolean("isAF", true);
                    msg.setData(bdl);
                    AF_Handler.sendMessage(msg);
                }else{
                    bdl.putBoolean("isAF", false);
                    msg.setData(bdl);
                    AF_Handler.sendMessage(msg);
                }
            }
        }
    }

    // Runs the slow save off the UI thread: the progress dialog appears in onPreExecute,
    // doInBackground writes everything, and onPostExecute restores the preview and the idle state.
    private class SavePictoFile extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... params){

            try{
                // mkdirs creates the saving directory and any missing parents; an existing
                // directory is left as is.
                File f = new File(picData.getSavingLocation());
                f.mkdirs();

                // The caption must be set before composeBitmap, which draws the final image.
                psHelper.setImageCaption(imageCaption);
                bmptosave = psHelper.composeBitmap();

                // A null bitmap skips writing, metadata and EXIF; onPostExecute still runs.
                if(bmptosave!=null){
                    file = new File(f,fname);
                    // An existing file of the same name is deleted first, so a second shot within
                    // the same second replaces the first.
                    if(file.exists()){
                        file.delete();
                    }
                    try{
                        FileOutputStream out = new FileOutputStream(file);
                        try{
                            // JPEG quality comes from picData's compression rate, on the 0 to 100
                            // scale of Bitmap.compress.
                            bmptosave.compress(Bitmap.CompressFormat.JPEG, picData.getCompressRate(), out);
                            out.flush();
                        }finally{
                            out.close();
                        }

                        String focalLenghtString =
                                FocalLengthStringBuilder.getFocalLengthStringFromString(FocalLengthStringBuilder.getFocalLengthStringWithValue((float)picData.getFocalLength()));

                        String formatString = picData.getCameraFormat().getFormatName() + " - " + picData.getCameraFormat().getFormatAspectRatio();
                        // Frame width over height, widened by the anamorphic factor; a frame twice
                        // as wide as high with factor 1 gives 2.0.
                        double formatRatio = picData.getCameraFormat().getFormatWidth()*picData.getCameraFormat().getFormatAnamorphic()/picData.getCameraFormat().getFormatHeight();

                        // Recorded metadata: format label, lens range, project, angles to one
                        // decimal, coordinates, orientation as an integer, date, caption, and a
                        // nominal size whose height is the picture width divided by formatRatio,
                        // so 4000 wide at 2.0 gives 2000.
                        PictureInfos pi = new PictureInfos(formatString,
                                lensString,
                                picData.getProjectName(),
                                String.format("%.1f", picData.getCameraSimulationInfo().getHorangle()),
                                String.format("%.1f", picData.getCameraSimulationInfo().getVertangle()),
                                Double.valueOf(longitude).toString(), Double.valueOf(latitude).toString(),
                                String.format("%d", (int)orientation), captureDate, imageCaption,
                                picData.getPictureSize().width, Math.round(((float)picData.getPictureSize().width/(float)formatRatio)),
                                0L, "", mShootingSettings.getLensAdapter().String4AdapterShort(mShootingSettings.getLensAdapter().getCurrentAdapter()), false, "-");

                        PictureObject po = new PictureObject(null, pi, file.getAbsolutePath().toString(), false, "-");

                        // The thumbnail is one eighth of the longer screen side in height and
                        // keeps the format ratio; a 1920 side with ratio 2.0 gives 240 high by 480
                        // wide.
                        int tHeight = (int)(screenH/8);
                        int tWidth = (int)(Math.round((float)tHeight*(float)formatRatio));
                        po.setPicH(tHeight);
                        po.setPicW(tWidth);
                        //create thump
                        int normalHeight = Math.round(((float)picData.getPictureSize().width/(float)formatRatio));
                        // Cuts a strip off the bottom of the composed image before thumbnailing,
                        // sized as a fixed fraction of normalHeight; with normalHeight 2000 the
                        // product 260.4 rounds to 260 rows removed.
                        Bitmap cropIcon = Bitmap.createBitmap(bmptosave, 0, 0, bmptosave.getWidth(), bmptosave.getHeight()-(int)Math.round((normalHeight*0.13020833333333333333)));
                        // createThump both stores the thumbnail and inserts the gallery records,
                        // so the database entry exists before EXIF is added.
                        createThump(cropIcon, po);
                        if(cropIcon != null){
                            cropIcon.recycle();
                        }

                        //get rid of bitmaps
                        if(bmptosave!=null){
                            bmptosave.recycle();
                            bmptosave = null;
                        }
                        psHelper.release();
                        psHelper = null;

                        //set EXIF-Data
                        ExifInterface exif = new ExifInterface(file.getAbsolutePath().toString());
                        exif.setAttribute(ExifInterface.TAG_MAKE, "Cadrage Director's Viewfinder");
                        exif.setAttribute(ExifInterface.TAG_MODEL, picData.getCameraFormat().getFormatName() + " - " + lensString);

                        if(gpsConnected){
                            //Latitude
                            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSHelper.decimalToDMS(latitude));
                            //Longitude
                            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSHelper.decimalToDMS(longitude));

                            // The reference letters carry the sign; a value of exactly zero counts
                            // as south or west.
                            if (latitude > 0) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                            } else {
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                            }

                            if (longitude > 0) {
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                            } else {
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                            }
                        }
                        exif.saveAttributes();

                        //trigger the mediascanner
                        MediaScannerConnection.scanFile(myContext,
                                new String[] { file.getAbsolutePath().toString() }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        System.gc();
                    }catch(Exception e){
                        e.printStackTrace();

                        if(bmptosave!=null){
                            bmptosave.recycle();
                            bmptosave = null;
                        }
                        if(psHelper != null){
                            psHelper.release();
                            psHelper = null;
                        }
                        file = null;

                        System.gc();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putBoolean("Error", true);
                        msg.setData(b);
                        Memory_Error_Handler.sendMessage(msg);
                    }
                }
            }catch(OutOfMemoryError e){

                if(bmptosave!=null){
                    bmptosave.recycle();
                    bmptosave = null;
                }
                if(psHelper != null){
                    psHelper.release();
                    psHelper = null;
                }
                file = null;

                System.gc();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("Error", true);
                msg.setData(b);
                Memory_Error_Handler.sendMessage(msg);
            }
            return null;
        }

        /**
         * Runs on the UI thread after every save attempt, failed ones included, so the capture is
         * marked finished here and the preview restarts when the camera is open.
         */
        @Override
        protected void onPostExecute(String result)
        {
            progressDialog.dismiss();
            String savetoastmsg = myContext.getResources().getString(R.string.main_picturesavedtoastmsg_msg);
            restartPreview();

            if(file!=null){
                Toast.makeText(myContext, savetoastmsg + file.getAbsolutePath().toString(), Toast.LENGTH_LONG).show();
            }
            take_foto_completet = true;
        }

        /**
         * A non-cancelable progress dialog keeps the user from acting on the preview while the
         * save runs.
         */
        @Override
        protected void onPreExecute()
        {
            String progressdlg_caption = myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption);
            progressDialog = ProgressDialog.show(myContext, "",progressdlg_caption);
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onProgressUpdate(Void... unused){
            // Do nothing
        }
    }

    // Handles the error message on the thread that built this view: shows the error dialog,
    // dismisses the progress dialog if still up, restarts frames on an open camera and marks the
    // capture finished.
    private Handler Memory_Error_Handler=new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            Bundle b = msg.getData();

            if(b.getBoolean("Error")){

                showMemoryErrorDlg();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(mCamera!=null){
                    mCamera.startPreview();
                }

                take_foto_completet = true;
            }
        }
    };

    // Scales the cropped image to the object's thumbnail size, stores it as PNG bytes, then
    // inserts the picture and links it to the project looked up by name before closing the
    // connection. PNG is lossless, so Bitmap.compress ignores the quality argument of 70.
    private void createThump(Bitmap b, PictureObject po){

        Bitmap thumb = Bitmap.createScaledBitmap(b, po.getPicW(), po.getPicH(), true);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 70, blob);
        po.setThump(blob.toByteArray());
        dbaseGalleryConnection dbConnection = dbaseGalleryConnection.getInstance(myContext.getApplicationContext());
        dbConnection.insertImageRef(dbConnection.insertImage(po), dbConnection.getProject(picData.getProjectName()).getId());
        dbConnection.close();
        if(thumb != null){
            thumb.recycle();
        }
    }

    // Registers sensors if none are registered and replaces any GPS tracker with a new one.
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        if (mySensorManager == null) {
            mySensorManager = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE);

            mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            mySensorManager.registerListener(mySensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mySensorManager.registerListener(mySensorEventListener, mField, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(gps != null){
            gps.stopUsingGPS();
            gps = null;
        }
        gps = new GPSTracker(myContext);
    }

    // Recreates the tracker and sensors only when missing, so repeated size changes do not
    // duplicate them.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
        if(gps == null){
            gps = new GPSTracker(myContext);
        }
        if (mySensorManager == null) {
            mySensorManager = (SensorManager) myContext.getSystemService(Context.SENSOR_SERVICE);

            mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mField = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            mySensorManager.registerListener(mySensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mySensorManager.registerListener(mySensorEventListener, mField, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    // Unregisters sensors, releases the camera and stops GPS; unlike release, the listener object
    // is kept, so a later surfaceCreated can register it again.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        // Surface will be destroyed when we return, so stop the preview.
        //unregister orientation listener
        if(mySensorManager != null){
            mySensorManager.unregisterListener(mySensorEventListener, mAccelerometer);
            mySensorManager.unregisterListener(mySensorEventListener, mField);
            mySensorManager.unregisterListener(mySensorEventListener);
            mySensorManager = null;
        }
        if (mCamera != null) {
            mFinished = true;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if(gps != null){
            gps.stopUsingGPS();
            gps = null;
        }
    }

    // Returns -1 when the camera display is rotated 180 degrees and 1 for any other angle, such as
    // 0, 90 or 270.
    @Override
    public int getCorrector() {
        if(picData.getCamDisplayOrientation() == 180){
            return -1;
        }else{
            return 1;
        }
    }

    // Same flash mapping as configPreviewCam, applied to the open camera at once; with no camera
    // the new settings are not stored either.
    public void setFlashSettings(ShootingSettings mSS){
        if(mCamera != null){
            mShootingSettings = mSS;
            Camera.Parameters parameters = mCamera.getParameters();
            if(parameters.getSupportedFlashModes()!= null){
                if(mSS.getFlashSettings().getCurrentFlash()==2){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                }
                if(mSS.getFlashSettings().getCurrentFlash()==1){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                }
                if(mSS.getFlashSettings().getCurrentFlash()==0){
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
            }
            mCamera.setParameters(parameters);
        }
    }

    // Stores settings without touching the camera; they are read at the next shot or
    // configuration.
    public void updateShootingSettings(ShootingSettings mSS){
        mShootingSettings = mSS;
    }

    //resets focus mode to continuous focus
    private void resetFocus(){
        // cancelAutoFocus sits in its own try, so a failure there still lets the focus mode be
        // restored below.
        try{
            mCamera.cancelAutoFocus();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            Camera.Parameters parameters = mCamera.getParameters();
            if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }else if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Forwards each accelerometer and magnetic reading to the orientation calculator; accuracy
    // changes are ignored.
    private SensorEventListener mySensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event){
            mOrientationCalc.updateValues(event);
        }
    };


}
