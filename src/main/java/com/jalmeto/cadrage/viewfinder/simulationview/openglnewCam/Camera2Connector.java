package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;
import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnector;
import com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld.ICameraConnectorDelegate;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPIII;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Drives one back camera through Camera2, as Camera1Connector does through the old API: a preview
 * session into the SurfaceTexture that a GL overlay hands in, and JPEG stills through an
 * ImageReader. A picture waits for autofocus (at most AF_TIMEOUT_MS) and its bytes go to the
 * delegate on the main thread, or null when the shot failed. Camera callbacks run on the main
 * looper; the public methods may be called from the GL thread too, so they hold this object's
 * lock.
 */
@SuppressLint("MissingPermission")
public class Camera2Connector implements ICameraConnector {
    private static final String TAG = "Camera2Connector";

    // Same budget as the Camera1 autofocus watcher.
    private static final long AF_TIMEOUT_MS = 4000;
    private static final long CAPTURE_TIMEOUT_MS = 10000;

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_FOCUS = 1;
    private static final int STATE_CAPTURING = 2;

    private Context mContext;
    private String mCameraId;
    private ShootingSettings mShootingSettings;
    private SimulatedPictureData mPictureData;
    private Size mPreviewSize;
    private ICameraConnectorDelegate mDelegate;

    private Handler mHandler;
    private CameraCharacteristics mCharacteristics;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    private ImageReader mJpegReader;
    private SurfaceTexture mSurfaceTexture;
    private Surface mPreviewSurface;

    private boolean opening;
    private int sessionSerial;
    private boolean cameraIsPreviewing;
    private int state = STATE_PREVIEW;
    private MeteringRectangle[] mRegions;
    // focus/metering trigger of the running picture; results before its own are not looked at
    private CaptureRequest mTriggerRequest;
    // manual focus distance in diopters (null = autofocus) and exposure compensation in steps
    private Float mFocusDistance;
    private int mExposureCompensation;

    /**
     * @param cameraId Camera2 id of the camera to use, or null for the first back camera
     * @param previewSize size of the frames that go into the SurfaceTexture
     */
    public Camera2Connector(Context context, String cameraId, ShootingSettings shootingSettings,
                            SimulatedPictureData pictureData, Size previewSize, ICameraConnectorDelegate delegate) {
        mContext = context;
        mCameraId = cameraId;
        mShootingSettings = shootingSettings;
        mPictureData = pictureData;
        mPreviewSize = previewSize;
        mDelegate = delegate;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Opens the camera on the first call; later calls move the preview into the new texture.
     */
    @Override
    public synchronized void setSurfaceTexture(SurfaceTexture previewSurface) {
        mSurfaceTexture = previewSurface;
        cameraIsPreviewing = false;
        if (mCamera != null) {
            createSession();
        } else if (!opening) {
            openCamera();
        }
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        String id = mCameraId != null ? mCameraId : CameraManagerAPIII.getCameraID(mContext);
        if (manager == null || id == null) {
            Log.e(TAG, "No back camera found");
            return;
        }
        try {
            mCharacteristics = manager.getCameraCharacteristics(id);
            closeReader();
            Size jpegSize = getJpegSize();
            mJpegReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 2);
            mJpegReader.setOnImageAvailableListener(jpegListener, mHandler);
            opening = true;
            manager.openCamera(id, stateCallback, mHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Opening camera " + id + " failed", e);
            opening = false;
            closeReader();
        }
    }

    /**
     * The picture size of the picture data, since the picture saver crops by it. A camera that
     * does not list it gives its largest JPEG size.
     */
    private Size getJpegSize() {
        Size wanted = mPictureData.getPictureSize();
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
        if (sizes == null || sizes.length == 0) {
            return wanted;
        }
        android.util.Size largest = sizes[0];
        for (android.util.Size s : sizes) {
            if (s.getWidth() == wanted.width && s.getHeight() == wanted.height) {
                return wanted;
            }
            if ((long) s.getWidth() * s.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                largest = s;
            }
        }
        Log.w(TAG, "Picture size " + wanted.width + "x" + wanted.height + " not supported, using "
                + largest.getWidth() + "x" + largest.getHeight());
        return new Size(largest.getWidth(), largest.getHeight());
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2Connector.this) {
                // releaseCamera while the camera was opening
                if (!opening) {
                    camera.close();
                    return;
                }
                opening = false;
                mCamera = camera;
                createSession();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.w(TAG, "Camera disconnected");
            cameraLost(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "Camera error " + error);
            cameraLost(camera);
        }
    };

    private void cameraLost(CameraDevice camera) {
        synchronized (this) {
            camera.close();
            if (camera != mCamera && !opening) {
                return;
            }
            opening = false;
            mCamera = null;
            mSession = null;
            cameraIsPreviewing = false;
        }
        failCapture();
    }

    private void createSession() {
        if (mCamera == null || mSurfaceTexture == null) {
            return;
        }
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
        }
        // Only the newest session is used; one configured after a newer request is closed.
        final int serial = ++sessionSerial;
        try {
            mSurfaceTexture.setDefaultBufferSize(mPreviewSize.width, mPreviewSize.height);
            mPreviewSurface = new Surface(mSurfaceTexture);
            mCamera.createCaptureSession(Arrays.asList(mPreviewSurface, mJpegReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            synchronized (Camera2Connector.this) {
                                if (mCamera == null || serial != sessionSerial) {
                                    session.close();
                                    return;
                                }
                                mSession = session;
                                configCamera();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "Capture session configuration failed");
                        }
                    }, mHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Creating the capture session failed", e);
        }
    }

    /**
     * Starts, or restarts with the current flash mode and point of interest, the repeating preview
     * request.
     */
    @Override
    public synchronized void configCamera() {
        if (mSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = previewRequest();
            mSession.setRepeatingRequest(builder.build(), previewCallback, mHandler);
            cameraIsPreviewing = true;
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Starting the preview failed", e);
        }
    }

    private CaptureRequest.Builder previewRequest() throws CameraAccessException {
        CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(mPreviewSurface);
        applySettings(builder);
        return builder;
    }

    /**
     * Focus, exposure and flash for preview and still requests alike. A point of interest
     * switches continuous focus to a single focus run on its region.
     */
    private void applySettings(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        int afMode = getAfMode();
        if (afMode != CaptureRequest.CONTROL_AF_MODE_OFF) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        }
        if (mFocusDistance != null) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, mFocusDistance);
        }
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mExposureCompensation);
        if (mRegions != null) {
            if (supportsRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, mRegions);
            }
            if (supportsRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, mRegions);
            }
        }
        applyFlash(builder);
    }

    /**
     * Continuous picture focus is preferred, then auto, as the Camera1 connector does; auto also
     * while a point of interest is set. OFF when the camera has neither (fixed focus).
     */
    private int getAfMode() {
        if (mFocusDistance != null) {
            return CaptureRequest.CONTROL_AF_MODE_OFF;
        }
        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean auto = contains(modes, CaptureRequest.CONTROL_AF_MODE_AUTO);
        if (mRegions != null && auto && supportsRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) {
            return CaptureRequest.CONTROL_AF_MODE_AUTO;
        }
        if (contains(modes, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
            return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        }
        if (auto) {
            return CaptureRequest.CONTROL_AF_MODE_AUTO;
        }
        return CaptureRequest.CONTROL_AF_MODE_OFF;
    }

    /**
     * Flash setting 0 = off, 1 = on, 2 = auto. A camera without flash, or without the matching
     * exposure mode, keeps plain auto exposure.
     */
    private void applyFlash(CaptureRequest.Builder builder) {
        int aeMode = CaptureRequest.CONTROL_AE_MODE_ON;
        Boolean hasFlash = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        int[] aeModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (hasFlash != null && hasFlash) {
            int flash = mShootingSettings.getFlashSettings().getCurrentFlash();
            if (flash == 1 && contains(aeModes, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)) {
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            } else if (flash == 2 && contains(aeModes, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)) {
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            }
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
    }

    private boolean supportsRegions(CameraCharacteristics.Key<Integer> key) {
        Integer max = mCharacteristics.get(key);
        return max != null && max > 0;
    }

    private static boolean contains(int[] modes, int mode) {
        if (modes == null) {
            return false;
        }
        for (int m : modes) {
            if (m == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs autofocus (and the flash metering when the flash may fire), then takes the still. The
     * JPEG goes to the delegate.
     */
    @Override
    public synchronized void takePicture() {
        if (state != STATE_PREVIEW) {
            return;
        }
        if (mSession == null) {
            Log.w(TAG, "No capture session, no picture");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDelegate.pictureTaken(null);
                }
            });
            return;
        }
        state = STATE_WAITING_FOCUS;
        if (getAfMode() == CaptureRequest.CONTROL_AF_MODE_OFF) {
            captureStill();
            return;
        }
        try {
            CaptureRequest.Builder builder = previewRequest();
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            if (mShootingSettings.getFlashSettings().getCurrentFlash() != 0) {
                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            }
            mTriggerRequest = builder.build();
            mSession.capture(mTriggerRequest, previewCallback, mHandler);
            // A camera that never reports a focus lock still gets its picture.
            mHandler.postDelayed(focusTimeout, AF_TIMEOUT_MS);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Autofocus trigger failed", e);
            captureStill();
        }
    }

    private final Runnable focusTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (Camera2Connector.this) {
                if (state == STATE_WAITING_FOCUS) {
                    Log.d(TAG, "Take picture without autofocus lock");
                    captureStill();
                }
            }
        }
    };

    private final CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            synchronized (Camera2Connector.this) {
                if (state != STATE_WAITING_FOCUS) {
                    return;
                }
                if (mTriggerRequest != null) {
                    if (request != mTriggerRequest) {
                        return;
                    }
                    mTriggerRequest = null;
                }
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                boolean focused = afState == null
                        || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
                boolean metered = aeState == null
                        || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE;
                if (focused && metered) {
                    captureStill();
                }
            }
        }
    };

    private void captureStill() {
        mHandler.removeCallbacks(focusTimeout);
        state = STATE_CAPTURING;
        if (mSession == null) {
            failCapture();
            return;
        }
        try {
            CaptureRequest.Builder builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mJpegReader.getSurface());
            applySettings(builder);
            // The same angle as the Camera1 previews' Parameters.setRotation.
            builder.set(CaptureRequest.JPEG_ORIENTATION, mPictureData.getCamDisplayOrientation());
            mSession.capture(builder.build(), stillCallback, mHandler);
            mHandler.postDelayed(captureTimeout, CAPTURE_TIMEOUT_MS);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Still capture failed", e);
            failCapture();
        }
    }

    private final CameraCaptureSession.CaptureCallback stillCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            Log.e(TAG, "Still capture failed, reason " + failure.getReason());
            failCapture();
        }
    };

    private final Runnable captureTimeout = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "No JPEG from the camera");
            failCapture();
        }
    };

    private final ImageReader.OnImageAvailableListener jpegListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            try {
                image = reader.acquireLatestImage();
            } catch (IllegalStateException e) {
                // the reader was closed by releaseCamera
                return;
            }
            if (image == null) {
                return;
            }
            byte[] jpeg;
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                jpeg = new byte[buffer.remaining()];
                buffer.get(jpeg);
            } finally {
                image.close();
            }
            deliver(jpeg);
        }
    };

    private void failCapture() {
        deliver(null);
    }

    /**
     * Hands the picture of the running capture to the delegate once. Runs on the main looper.
     */
    private void deliver(byte[] jpeg) {
        synchronized (this) {
            if (state == STATE_PREVIEW) {
                return;
            }
            state = STATE_PREVIEW;
            mHandler.removeCallbacks(focusTimeout);
            mHandler.removeCallbacks(captureTimeout);
        }
        mDelegate.pictureTaken(jpeg);
    }

    /**
     * A rectangle in the Camera1 focus area space, -1000..1000 over the preview in both axes, as
     * the GL overlays compute it. It becomes the focus and metering region, where the camera
     * supports regions, and a focus run starts on it.
     */
    @Override
    public synchronized void setPOI(Rect POI_Rect) {
        if (mCharacteristics == null || POI_Rect == null) {
            return;
        }
        boolean af = supportsRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        boolean ae = supportsRegions(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        Rect active = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if ((!af && !ae) || active == null) {
            return;
        }
        int left = active.left + Math.round((POI_Rect.left + 1000) / 2000f * active.width());
        int top = active.top + Math.round((POI_Rect.top + 1000) / 2000f * active.height());
        int right = active.left + Math.round((POI_Rect.right + 1000) / 2000f * active.width());
        int bottom = active.top + Math.round((POI_Rect.bottom + 1000) / 2000f * active.height());
        Rect region = new Rect(Math.max(left, active.left), Math.max(top, active.top),
                Math.min(Math.max(right, left + 1), active.right), Math.min(Math.max(bottom, top + 1), active.bottom));
        mRegions = new MeteringRectangle[]{new MeteringRectangle(region, MeteringRectangle.METERING_WEIGHT_MAX)};
        // a point of interest hands focus back to the autofocus
        mFocusDistance = null;
        if (mSession == null || state != STATE_PREVIEW) {
            return;
        }
        configCamera();
        if (af && getAfMode() == CaptureRequest.CONTROL_AF_MODE_AUTO) {
            sendTrigger(CaptureRequest.CONTROL_AF_TRIGGER_START);
        }
    }

    /**
     * Drops the point of interest and any focus lock, back to continuous focus.
     */
    @Override
    public synchronized void resetFocus() {
        mRegions = null;
        if (mSession == null || state != STATE_PREVIEW) {
            return;
        }
        if (getAfMode() != CaptureRequest.CONTROL_AF_MODE_OFF) {
            sendTrigger(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        }
        configCamera();
    }

    private void sendTrigger(int afTrigger) {
        try {
            CaptureRequest.Builder builder = previewRequest();
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
            mSession.capture(builder.build(), null, mHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Autofocus trigger failed", e);
        }
    }

    /**
     * Manual focus distance in diopters (0 = infinity, at most the camera's minimum focus
     * distance), or null for autofocus again. Applied to the running preview.
     */
    public synchronized void setManualFocus(Float diopters) {
        mFocusDistance = diopters;
        if (cameraIsPreviewing && state == STATE_PREVIEW) {
            configCamera();
        }
    }

    /**
     * Exposure compensation in the camera's steps, within its CONTROL_AE_COMPENSATION_RANGE.
     * Applied to the running preview.
     */
    public synchronized void setExposureCompensation(int steps) {
        mExposureCompensation = steps;
        if (cameraIsPreviewing && state == STATE_PREVIEW) {
            configCamera();
        }
    }

    @Override
    public synchronized void updateShootingSettings(ShootingSettings shootingSettings) {
        mShootingSettings = shootingSettings;
    }

    /**
     * Stores the settings and applies the flash mode to a running preview.
     */
    @Override
    public synchronized void setFlashSettings(ShootingSettings shootingSettings) {
        mShootingSettings = shootingSettings;
        if (cameraIsPreviewing && state == STATE_PREVIEW) {
            configCamera();
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (mSession != null) {
            try {
                mSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "Stopping the preview failed", e);
            }
        }
        cameraIsPreviewing = false;
    }

    /**
     * Restarting the preview also returns focus to continuous mode.
     */
    @Override
    public synchronized void restartPreview() {
        if (mSession != null) {
            resetFocus();
        }
    }

    /**
     * Closes session, camera and JPEG reader. A picture in progress is reported as failed.
     */
    @Override
    public synchronized void releaseCamera() {
        opening = false;
        cameraIsPreviewing = false;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        closeReader();
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        mSurfaceTexture = null;
        if (state != STATE_PREVIEW) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    failCapture();
                }
            });
        }
    }

    private void closeReader() {
        if (mJpegReader != null) {
            mJpegReader.close();
            mJpegReader = null;
        }
    }
}
