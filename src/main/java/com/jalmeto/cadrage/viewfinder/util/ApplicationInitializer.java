/*
 * Reloads the application's preferences and camera setup onto the shared ViewFinderApplication
 * object. It queries CadrageCameraIniter for camera devices at a preview size and mode, then
 * stores the first device as the standard camera and the second, if there is one, as the second
 * camera. It also stores the preview and picture sizes, the display dimension and, when external
 * storage is not mounted, a saving mode of -1. After release() the instance holds no application
 * and must not be used again.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CadrageCameraIniter;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.initConfig.CadrageCamera.CameraDevice;

import java.util.ArrayList;

public class ApplicationInitializer
{
    private static final double CLOSE_TO = 0.05;
    private ViewFinderApplication vfa;


    public ApplicationInitializer(ViewFinderApplication vfa)
    {
        this.vfa = vfa;
    }


    // Reloads the preferences and camera setup; returns false if no camera devices could be initialized.
    public boolean reInitApplication(Context context, int previewWidth, int previewHeight, int modus)
    {

        vfa.loadPrefs();

        // This list only decides whether setup succeeds; initCameraThings builds its own list from
        // the size reordered to landscape.
        ArrayList<CameraDevice> devices = CadrageCameraIniter.initCameraDevices(context, new Size(previewWidth, previewHeight), modus);
        if (devices != null && devices.size() > 0)
        {
            initCameraThings(context, previewWidth, previewHeight, modus);
            // When external storage is not mounted, setting the saving modus to -1 is the only
            // change made to saving.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                vfa.setSavingModus(-1);
            }

            // The display dimension is stored in the order given, unlike the camera query, which
            // swaps it to landscape.
            vfa.setDisplayDimension(previewWidth, previewHeight);

            return true;
        }
        else
            return false;
    }


    private void initCameraThings(Context context, int previewWidth, int previewHeight, int modus)
    {
        // Width is made the longer side before querying devices, e.g. 1080x1920 becomes 1920x1080.
        if (previewHeight > previewWidth)
        {
            int x = previewHeight;
            previewHeight = previewWidth;
            previewWidth = x;
        }


        ArrayList<CameraDevice> devices = CadrageCameraIniter.initCameraDevices(context, new Size(previewWidth, previewHeight), modus);
        if (devices != null && devices.size() > 0)
        {
            for (CameraDevice device : devices)
            {
                Log.d("CadrageApplicationLauncher", device.toString());
            }
            // The first device is the standard camera, and the application's preview and picture
            // sizes are taken from it below.
            vfa.standardCamera = devices.get(0);

            Log.d("CadrageApplicationLauncher", vfa.standardCamera.toString());

            if (vfa.standardCamera.cameraParameterBug)
                vfa.setCameraParameterError();

            // A second device marks the app as dual camera; secondCamera is assigned before
            // initSecondCamPam runs.
            if (devices.size() > 1)
            {
                vfa.isDualCameraDevice = true;
                vfa.secondCamera = devices.get(1);
                vfa.initSecondCamPam();
            }

            vfa.setPreviewSize(vfa.standardCamera.previewSize);
            vfa.setPictureSize(vfa.standardCamera.pictureSize);
        }
    }

    public void release()
    {
        this.vfa = null;
    }
}
