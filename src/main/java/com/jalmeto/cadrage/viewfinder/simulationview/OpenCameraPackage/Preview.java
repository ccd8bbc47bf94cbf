package com.jalmeto.cadrage.viewfinder.simulationview.OpenCameraPackage;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * Drives one Camera2 camera for a single-shot camera view: it opens the camera that the
 * OpenCameraInterface names, previews into the given SurfaceTexture with the interface's preview
 * size, focus and flash preferences, and takes a JPEG of the interface's picture size.
 * The camera, its session and the JPEG reader call back on the main thread, so onCaptureStarted,
 * onPictureTaken and onPictureCompleted of the interface all run there.
 *
 * The calls come in this order: setPreviewTexture, openCameraAdapter, startCameraPreview; opening
 * is asynchronous, so the preview starts once the camera is open and the session is configured.
 */
public class Preview {
    private static final String TAG = "Preview";

    /**
     * How long a still capture waits for the autofocus to lock before it shoots anyway.
     */
    private static final long FOCUS_TIMEOUT_MS = 3000;

    private final OpenCameraInterface applicationInterface;
    private final CameraManager cameraManager;
    private final String cameraId;
    private final CameraCharacteristics characteristics;
    private final Handler handler;

    private CameraDevice camera;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private SurfaceTexture surfaceTexture;
    private Surface previewSurface;
    private CaptureRequest.Builder previewBuilder;

    private boolean opening;
    private boolean previewWanted;
    private boolean takingPicture;
    private boolean waitingForFocus;
    private int cameraOrientation;
    private Date captureDate;

    /**
     * @throws CameraControllerException if the camera that the interface names does not exist or
     * cannot be read
     */
    public Preview(OpenCameraInterface applicationInterface) throws CameraControllerException {
        this.applicationInterface = applicationInterface;
        Context context = applicationInterface.getContext();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraId = String.valueOf(applicationInterface.getCameraIdPref());
        handler = new Handler(Looper.getMainLooper());
        cameraOrientation = 0;

        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        }
        catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "camera " + cameraId + " not available", e);
            throw new CameraControllerException();
        }
    }

    /**
     * The texture the preview is drawn into. It gets the preview size as its buffer size when the
     * session is made.
     */
    public void setPreviewTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    /**
     * Opens the camera. It does nothing while the camera is open or being opened, so it may be
     * called again on every size change of the view.
     */
    public void openCameraAdapter() throws CameraControllerException {
        if (camera != null || opening)
            return;
        opening = true;
        try {
            cameraManager.openCamera(cameraId, stateCallback, handler);
        }
        catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            opening = false;
            Log.e(TAG, "failed to open camera " + cameraId, e);
            throw new CameraControllerException();
        }
    }

    /**
     * Starts the preview, or has it start as soon as the camera is open.
     */
    public void startCameraPreview() throws CameraControllerException {
        previewWanted = true;
        if (camera == null)
            return;
        if (captureSession == null)
            createSession();
        else
            startRepeating();
    }

    /**
     * Stops the preview frames. With stopPreview the preview is also not started again when a
     * session gets configured later; only startCameraPreview starts it again.
     */
    public void pausePreview(boolean stopPreview) {
        if (stopPreview)
            previewWanted = false;
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            }
            catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "failed to stop the preview", e);
            }
        }
    }

    /**
     * Closes the session, the camera and the JPEG reader. A camera still being opened is closed as
     * soon as it opens.
     */
    public void closeCameraAdapter() {
        previewWanted = false;
        takingPicture = false;
        waitingForFocus = false;
        opening = false;
        handler.removeCallbacks(focusTimeout);
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        previewBuilder = null;
    }

    /**
     * The rotation in degrees written into the JPEG (JPEG_ORIENTATION) of the next picture.
     */
    public void setCameraOrientation(int orientation) {
        cameraOrientation = orientation;
    }

    /**
     * Takes a picture, if the interface allows a new photo and none is in progress. With
     * focusFirst and the auto focus mode, the autofocus is run and locked before the shot.
     */
    public void takePicturePressed(boolean focusFirst) {
        if (!applicationInterface.canTakeNewPhoto() || takingPicture)
            return;
        if (camera == null || captureSession == null || imageReader == null) {
            Log.e(TAG, "camera not ready for a picture");
            return;
        }
        takingPicture = true;

        if (focusFirst && OpenCameraInterface.FOCUS_MODE_AUTO.equals(applicationInterface.getFocusPref())
                && supportsAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
            try {
                waitingForFocus = true;
                CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(previewSurface);
                setControls(builder);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                captureSession.capture(builder.build(), focusCallback, handler);
                handler.postDelayed(focusTimeout, FOCUS_TIMEOUT_MS);
                return;
            }
            catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "failed to start the autofocus", e);
                waitingForFocus = false;
            }
        }
        captureStill();
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            if (!opening || camera != null) {
                // closeCameraAdapter was called while the camera was being opened, or an earlier
                // open already delivered the camera
                cameraDevice.close();
                return;
            }
            opening = false;
            camera = cameraDevice;
            if (previewWanted) {
                try {
                    createSession();
                }
                catch (CameraControllerException e) {
                    Log.e(TAG, "failed to start the preview");
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.e(TAG, "camera disconnected");
            cameraDevice.close();
            if (camera == cameraDevice)
                closeCameraAdapter();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Log.e(TAG, "camera error " + error);
            cameraDevice.close();
            if (camera == cameraDevice || opening)
                closeCameraAdapter();
        }
    };

    /**
     * Makes the session with the preview surface and the JPEG reader as its outputs.
     */
    private void createSession() throws CameraControllerException {
        if (surfaceTexture == null) {
            Log.e(TAG, "no preview texture");
            throw new CameraControllerException();
        }
        CameraController.Size previewSize = applicationInterface.getPreviewSize();
        CameraController.Size pictureSize = applicationInterface.getPictureSize();

        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
        if (previewSurface != null)
            previewSurface.release();
        previewSurface = new Surface(surfaceTexture);

        if (imageReader != null)
            imageReader.close();
        imageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener, handler);

        try {
            previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            setControls(previewBuilder);
            camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), sessionCallback, handler);
        }
        catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "failed to create the capture session", e);
            throw new CameraControllerException();
        }
    }

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (camera == null) {
                // the camera was closed meanwhile
                session.close();
                return;
            }
            captureSession = session;
            if (previewWanted)
                startRepeating();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(TAG, "capture session configuration failed");
        }
    };

    private void startRepeating() {
        if (captureSession == null || previewBuilder == null)
            return;
        try {
            captureSession.setRepeatingRequest(previewBuilder.build(), focusCallback, handler);
        }
        catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "failed to start the preview", e);
        }
    }

    /**
     * Focus and flash from the interface's preferences, each only where the camera supports it.
     */
    private void setControls(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        String focus = applicationInterface.getFocusPref();
        if (OpenCameraInterface.FOCUS_MODE_CONTINUOUS.equals(focus) && supportsAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        else if (OpenCameraInterface.FOCUS_MODE_AUTO.equals(focus) && supportsAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO))
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        String flash = applicationInterface.getFlashPref();
        if (flashAvailable != null && flashAvailable && OpenCameraInterface.FLASH_MODE_AUTO.equals(flash))
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        else if (flashAvailable != null && flashAvailable && OpenCameraInterface.FLASH_MODE_ALWAYS.equals(flash))
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
        else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    private boolean supportsAfMode(int mode) {
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes == null)
            return false;
        for (int m : modes) {
            if (m == mode)
                return true;
        }
        return false;
    }

    private final CameraCaptureSession.CaptureCallback focusCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null
                    || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                focusDone();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, android.hardware.camera2.CaptureFailure failure) {
            if (Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_START).equals(request.get(CaptureRequest.CONTROL_AF_TRIGGER)))
                focusDone();
        }
    };

    private final Runnable focusTimeout = new Runnable() {
        @Override
        public void run() {
            focusDone();
        }
    };

    private final CameraCaptureSession.CaptureCallback stillCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, android.hardware.camera2.CaptureFailure failure) {
            Log.e(TAG, "still capture failed");
            takingPicture = false;
        }

        @Override
        public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
            Log.e(TAG, "still capture buffer lost");
            takingPicture = false;
        }
    };

    private void focusDone() {
        if (!waitingForFocus)
            return;
        waitingForFocus = false;
        handler.removeCallbacks(focusTimeout);
        captureStill();
    }

    private void captureStill() {
        if (camera == null || captureSession == null || imageReader == null) {
            takingPicture = false;
            return;
        }
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            setControls(builder);
            builder.set(CaptureRequest.JPEG_ORIENTATION, cameraOrientation);
            captureDate = new Date();
            applicationInterface.onCaptureStarted();
            captureSession.capture(builder.build(), stillCallback, handler);
        }
        catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "failed to take the picture", e);
            takingPicture = false;
        }
    }

    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null)
                return;
            byte[] jpeg;
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                jpeg = new byte[buffer.remaining()];
                buffer.get(jpeg);
            }
            finally {
                image.close();
            }
            takingPicture = false;
            applicationInterface.onPictureTaken(jpeg, captureDate != null ? captureDate : new Date());
            applicationInterface.onPictureCompleted();
        }
    };
}
