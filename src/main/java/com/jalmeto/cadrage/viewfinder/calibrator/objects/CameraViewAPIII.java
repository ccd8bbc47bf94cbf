/*
 * Shows a live camera preview for calibration in a TextureView and saves one captured picture to a
 * given file path. The constructor picks a camera device from the application object, builds an
 * OpenCameraInterface from that device's sizes and capabilities, and wraps it in a Preview
 * adapter. The camera is opened and the preview started in onSurfaceTextureSizeChanged;
 * onSurfaceTextureAvailable only resizes the view to the preview aspect ratio. takePicture starts
 * a capture, onPictureTaken pauses the preview and passes the bytes to a background task that
 * writes the file, and after that completedTakingPic returns true. Destroying the surface releases
 * the adapter.
 */
package com.jalmeto.cadrage.viewfinder.calibrator.objects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage.CameraController;
import com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage.IOpenCameraDelegate;
import com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage.OpenCameraInterface;
import com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage.Preview;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressLint("NewApi")
public class CameraViewAPIII extends TextureView implements TextureView.SurfaceTextureListener,IOpenCameraDelegate {

    private ViewFinderApplication app;
    private Context myContext;

    //camera variables
    private CameraDevice camDevice;
    private Preview openCameraAdapter;
    private OpenCameraInterface myOCInterface;
    private float aspectRatioPreview;
    private Size previewSize,picSize;
    private boolean previewing, capture_mode;

    //picture variables
    private boolean take_foto_completet;
    private ProgressDialog progressDialog;
    private String fileName;

    public CameraViewAPIII(Context context, SimulatedPictureData picData, Size pSize, Size picSize, String outputFile)
    {
        super(context);

        Log.d("Cadrage new APIVersion", "Camera API2 in use for calibration!");

        myContext = context;
        previewSize = pSize;
        this.picSize = picSize;
        aspectRatioPreview = 0;
        previewing = false;
        capture_mode = false;
        this.fileName = outputFile;
        this.setSurfaceTextureListener(this);


        app = ((ViewFinderApplication) myContext.getApplicationContext()).getInstance();
        camDevice = null;

        // With the new API on a dual-camera device, the camera whose ID equals
        // cameraID4Calibration is the standard one, and any other value selects the second camera;
        // otherwise the standard camera is used.
        if(app.isUseNewAPI() && app.isDualCameraDevice)
        {
            if(TextUtils.equals(app.cameraID4Calibration, app.standardCamera.cameraID))
                camDevice = app.standardCamera;
            else
                camDevice = app.secondCamera;
        }
        else
        {
            camDevice = app.standardCamera;
        }

        myOCInterface = generateCamInterface(camDevice);

        // If the Preview constructor throws, the exception is only printed and openCameraAdapter
        // stays null, which release and takePicture check for.
        try {
            openCameraAdapter = new Preview(myOCInterface);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * take_foto_completet is set only in the save task's onPostExecute and is never reset in this
     * class, so it stays true once any picture has finished saving.
     */
    public boolean completedTakingPic()
    {
        return take_foto_completet;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("NewCameraApIII", "Surfaced Available");

        //initially set aspect ratio of surface based on preview aspect ratio

        if (aspectRatioPreview == 0.0) // only set the aspect ratio if it hasn't been done already
        {
            aspectRatioPreview = (float) previewSize.width / (float) previewSize.height;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        // The width follows from the measured height, e.g. height 900 at ratio 1.7778 gives
        // round(1600.0) = 1600; the height is kept and the view is centered. The cast requires the
        // parent to be a FrameLayout.
        layoutParams.width = (int)Math.round(this.getMeasuredHeight() * aspectRatioPreview);
        layoutParams.height = this.getMeasuredHeight();
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);

        Log.d("CameraViewAPIII", "Layout changed!!");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Each size change reopens the camera on the current texture and then refits the transform
        // to the new width and height.
        setUpCameraController(getSurfaceTexture());
        configureTransform(width, height);

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        Log.d("NewCameraApIII", "Surfaced destroyed");

        release();

        return true;
    }

    /**
     * Pauses the preview, closes the adapter and nulls it, so repeated calls and later takePicture
     * calls do nothing.
     */
    public void release()
    {
        if(openCameraAdapter != null) {
            openCameraAdapter.pausePreview(true);
            openCameraAdapter.closeCameraAdapter();
            openCameraAdapter = null;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private boolean capture_is_in_progress = false;

    /**
     * The device's orientation is applied before every capture so the adapter uses it for this
     * picture.
     */
    public void takePicture() {

        capture_is_in_progress = false;
        if(openCameraAdapter != null) {
            openCameraAdapter.setCameraOrientation(camDevice.cameraOrientation);
            openCameraAdapter.takePicturePressed(true);
        }

    }

     /**
      * Sizes and camera ID come from the device; the ID is parsed as an integer, so a non-numeric
      * cameraID throws NumberFormatException. Flash is set to auto only when supported and
      * otherwise left at the interface default; focus is continuous when supported, else auto.
      */
     private OpenCameraInterface generateCamInterface(CameraDevice camDevice)
     {
         OpenCameraInterface oci = new OpenCameraInterface(this,myContext);

         oci.setPictureSize(new CameraController.Size(camDevice.pictureSize.width,camDevice.pictureSize.height));
         oci.setPreviewSize(new CameraController.Size(camDevice.previewSize.width,camDevice.previewSize.height));
         oci.setCameraIdPref(Integer.parseInt(camDevice.cameraID));

         if(camDevice.supportsFlash == true)
            oci.setFlashPref(OpenCameraInterface.FLASH_MODE_AUTO);
         if(camDevice.supportsContinousFocus == true)
             oci.setFocusPref(OpenCameraInterface.FOCUS_MODE_CONTINUOUS);
         else
             oci.setFocusPref(OpenCameraInterface.FOCUS_MODE_AUTO);

         return oci;
     }

    @Override
    public void onPictureCompleted() {

    }

    @Override
    public void onCaptureStarted() {

    }

    @Override
    public boolean onPictureTaken(byte[] bytes, Date date) {

        // pause the preview
        if(openCameraAdapter != null)
            openCameraAdapter.pausePreview(true);

        // The bytes go to the task as its argument, so a second picture arriving before the save
        // runs does not replace them.
        new CameraViewAPIII.SavePictoFile().execute(bytes);

        // Nothing in this class resumes the preview after the picture is saved.
        return true;
    }

    /**
     * The texture must be set before the adapter opens and starts the preview; any exception is
     * printed and swallowed, leaving no preview running.
     */
    private void setUpCameraController(SurfaceTexture texture) {
        try {

            openCameraAdapter.setPreviewTexture(texture);
            openCameraAdapter.openCameraAdapter();
            openCameraAdapter.startCameraPreview();

        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }

    // scales the preview buffer to fill the view and rotates it by -90 degrees
    private void configureTransform(int viewWidth, int viewHeight) {

        if (previewSize == null || this == null) {
            return;
        }
        Matrix matrix = new Matrix();

        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped because the buffer is rotated 90 degrees against the view;
        // for a 1600x900 view and a 1920x1080 preview this rectangle is 1080x1920, centered on
        // (800, 450).
        RectF bufferRect = new RectF(0, 0, previewSize.height, previewSize.width);

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

        // The larger ratio makes the preview cover the view; in the example max(900/1080,
        // 1600/1920) = 0.8333.
        float scale = Math.max((float) viewHeight / previewSize.height, (float) viewWidth / previewSize.width);
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(-90, centerX, centerY);

        this.setTransform(matrix);
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground writes
     * the bytes to fileName, overwriting any existing file, and onPostExecute dismisses the dialog
     * and marks completion. A failed write is only printed, and completion is still marked.
     */
    private class SavePictoFile extends AsyncTask<byte[], Void, String> {

        @Override
        protected String doInBackground(byte[]... voids) {

            File pictureFile= new File(fileName);

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(pictureFile);
                // The picture bytes are the first and only execute argument.
                fos.write(voids[0]);
            } catch (IOException e) {
                e.printStackTrace();

            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }



        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // hide progressbar
            progressDialog.dismiss();
            take_foto_completet = true;
            capture_mode = false;
        }
        @Override
        protected void onPreExecute() {
            String loadmessage = myContext.getResources().getString(R.string.main_picsaverprogressdialog_caption);
            // show progressbar
            progressDialog = ProgressDialog.show(myContext, "", loadmessage);
            progressDialog.setCancelable(false);
        }
    }
}
