/*
 * Shows a live camera preview through OpenGL ES 2.0, cropped or scaled to a simulated frame size,
 * and draws composition guides or a touch-to-focus marker over it. Camera frames reach an external
 * OES texture through a SurfaceTexture. onFrameAvailable flags each new frame and requests a
 * render, and onDrawFrame latches the frame, picks one of three layout cases from preview size
 * versus simulated size, draws the video quad, then draws either the guides or the target marker.
 * onSurfaceChanged and changeSettings fit maxW by maxH to the format's aspect ratio, and every
 * draw is sized from those values. setPOI maps a touch to a camera area rectangle and starts a
 * thread that hides the marker again; the frame flag, SurfaceTexture, marker flag and timer state
 * are guarded by this instance's monitor.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglSTX;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.OpenglUtil;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.Texture2d;
import com.jalmeto.cadrage.viewfinder.util.HitRect;
import com.jalmeto.cadrage.viewfinder.util.PointGL;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer and frame listener, so GL callbacks run on the GLSurfaceView render
 * thread while onFrameAvailable and setPOI can arrive from other threads; that is why the shared
 * fields are read and written inside synchronized blocks on this object.
 */
@SuppressLint("NewApi")
public class OpenglSTXOverlayMax extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceHolder.Callback,
        SurfaceTexture.OnFrameAvailableListener {
    private ISurfaceExistsObserver mObserver;
    private Context mContext;
    /**
     * One-element array holding the external OES texture name made in createCameraTexture;
     * deleteTex frees it and the draw code binds element 0 on texture unit 1.
     */
    private int[] videoFrameTexture;    // SurfaceTexture texture used as preview input

    private Texture2d conrolTargetTexture;   //Texture for Controler
    /**
     * Set to 3000 by setPOI and lowered by TargetTimer until it goes negative; always accessed
     * while holding this object's monitor.
     */
    private int target_show_time;                       //Time to display indicator for user touch to focus

    /**
     * Simulated frame height and width in preview-image pixels, taken from SimulationDataMax and
     * replaced by changeSettings; compared every frame with mImageWidth and mImageHeight to choose
     * the layout case.
     */
    private int h;
    private int w;
    /**
     * Largest frame size with the format's aspect ratio that fits the surface; stays zero until a
     * surface size is known.
     */
    private int maxH;
    private int maxW;
    /**
     * Current surface size in pixels, as passed to onSurfaceChanged; used to turn pixel sizes into
     * normalized device coordinates.
     */
    private int screenH;
    private int screenW;

    /**
     * Format width times anamorphic factor divided by format height, so an anamorphic format is
     * treated as wider than its stored width.
     */
    private float aspectRFormat;
    /**
     * Recomputed in every onDrawFrame as maxH / h, the number of screen pixels per simulated pixel
     * along the height.
     */
    private float scaleFactor;
    private DisplayOptions displayOptions;
    private int directDisplayProgram;   //Program used to render preview to the display
    private int directDrawProgram;      //Program used to render polylines to the display

    private int drawControlerProgram;   //Progaram to display Targets

    // Vertex buffers for various shapes.
    private FloatBuffer scaleVerticesVB; //Vertices buffer to warp (scale) the preview
    /**
     * Texture coordinates of the cropped region, rewritten each frame and paired vertex by vertex
     * with scaleVerticesVB.
     */
    private FloatBuffer cropVerticesVB;  //Vertices buffer to crop the preview
    private FloatBuffer rectVerticesVB;  //Rectangle vertice Buffer
    private FloatBuffer CrossVerticesVB; //Center cross vertices buffer
    private FloatBuffer actionVerticesVB; //used for action safe
    private FloatBuffer titleVerticesVB;  //used for title safe...
    private FloatBuffer GridVerticesVB;   //used for grid
    private FloatBuffer ThirdVerticesVB;  //used for rule of third
    private FloatBuffer goldenVerticesVB;  //used for golden ratio
    private FloatBuffer targetControlVB;   //used for target vertices
    private FloatBuffer targetControlPosiitonVB;  //Used for target positioning
    /**
     * Set by onFrameAvailable and cleared once onDrawFrame has latched the frame; guarded by this
     * object's monitor.
     */
    private boolean mUpdateST = false;    //Used to update texture

    // Per-shader values.
    private int ATTRIB_VERTEX;
    private int ATTRIB_TEXTUREPOSITON;
    private int UNIFORM_VIDEOFRAME;

    private int ATTRIB_DRAW_VERTEX;
    private int UNIFORM_INPUTCOLOR;

    private int ATTRIB_TARGET_VERTEX;   //Target vertex
    private int ATTRIB_TARGET_TEXTUREPOSITON;
    private int UNIFORM_TARGETBMP;

    /**
     * Bytes per float (4) and per short (2), derived from the Java type sizes.
     */
    public static final int FLOAT_SZ = Float.SIZE / 8;
    public static final int SHORT_SZ = Short.SIZE / 8;
    public static final int COL_SZ = 4;
    public static final int POS_SZ = 3;

    /**
     * Receives camera frames into videoFrameTexture; created in onSurfaceCreated and set to null
     * by release, always under this object's monitor.
     */
    private SurfaceTexture sText;      //SurfaceView overlay texture
    /**
     * Set by setPOI and cleared by targetTimerDone, both while holding this object's monitor.
     */
    private boolean drawTarget = false;  //Whether the touch to focus target is drawn instead of the overlays

    private IPreviewCamera mPreviewCamera;     //Camera object
    /**
     * Multiplies every corner of the video quad and of the hit rectangle.
     */
    private int corrFact;         //Correction factor

    /**
     * Non-null only while a countdown thread is alive; setPOI starts a new one only when this is
     * null.
     */
    private TargetTimer mTargetTimer;            //Thread

    /**
     * Built on the first frame after it becomes null, and set to null by changeSettings; setPOI
     * ignores touches until it exists.
     */
    private HitRect hitRect;    //Screen rectangle to determine if touch is accepted
    /**
     * Only left and top are read, by setPOI, as the screen offset of the drawn video.
     */
    private RectF videoRect;    //Video image rectangle as displayed on screen
    /**
     * Touch point in normalized device coordinates, with the screen center at 0,0 and y pointing
     * up; drawTarget is only set after this is assigned, so drawTargetControl never reads it
     * unset.
     */
    private PointGL targetCenter;    //Actual center of target point
    /**
     * Divides screen-pixel offsets inside the video to get preview-image pixels; set each frame by
     * the active layout case.
     */
    private float targetScaleFaktor;          //Scale factor
    /**
     * maxW / mImageWidth, the screen width of the fitted frame per preview pixel.
     */
    private float frameDimScaleFactor;

    /**
     * Setup required vertex data buffers with the camera options and some screen data
     *
     * @param cnt
     */
    public OpenglSTXOverlayMax(Context cnt, IPreviewCamera camera, SimulationDataMax sm, DisplayOptions disp,
            ISurfaceExistsObserver observer) {
        super(cnt);
        mContext = cnt;
        mPreviewCamera = camera;
        // Read once here; the correction factor does not change for the lifetime of the view.
        corrFact = mPreviewCamera.getCorrector();     //Get correction factor
        mObserver = observer;

        // GLSurfaceView requires the client version to be set before setRenderer; calling them in
        // the other order fails.
        setEGLContextClientVersion(2);       // Create an OpenGL 2.0 context.
        setRenderer(this);                   // Set our renderer.
        // With render-when-dirty, frames are drawn only when requestRender is called, from
        // onFrameAvailable and changeSettings, or when the system redraws the surface.
        setRenderMode(RENDERMODE_WHEN_DIRTY);  // Render the view only on demand.
        // A translucent pixel format lets the surface carry alpha.
        getHolder().setFormat(PixelFormat.TRANSLUCENT); //Get surface
        displayOptions = disp;
        h = sm.getSimulationHeight();
        w = sm.getSimulationWidth();
        // Preview buffer size delivered by the camera; all crop fractions and touch mapping are in
        // these pixels.
        mImageWidth = sm.getPreviewSize().width; //this is actuall image size
        mImageHeight = sm.getPreviewSize().height; //used for adjusting offsets

        // Screen-dependent sizes stay zero until onSurfaceChanged supplies the real surface size.
        maxH = 0;
        maxW = 0;
        screenH = 0;
        screenW = 0;

        aspectRFormat = ((sm.getCameraFormat().getFormatWidth()) * (sm.getCameraFormat().getFormatAnamorphic()))
                / (sm.getCameraFormat().getFormatHeight());

        // The real value is set at the start of each draw.
        scaleFactor = 0;

        // Buffers are allocated once and reused every frame; each draw puts new coordinates at
        // position 0 and rewinds.
        scaleVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        cropVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        rectVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        CrossVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        actionVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        titleVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        GridVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        // The rule-of-thirds and golden-ratio buffers get larger allocations because each of their
        // draws writes sixteen coordinates instead of eight.
        ThirdVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 4 * 4);
        goldenVerticesVB = OpenglUtil.allocateFloatBuffer(4 * 4 * 4);
        targetControlVB = OpenglUtil.allocateFloatBuffer(4 * 8);
        targetControlPosiitonVB = OpenglUtil.allocateFloatBuffer(4 * 8);
    }

    /**
     * Release the Overlay surface
     */
    public void release() {

        // Stops the camera before the SurfaceTexture it feeds is released below.
        if (mPreviewCamera != null) {
            mPreviewCamera.releasePreviewCamera();
        }
        // Holds the same lock as onDrawFrame and onFrameAvailable, so a draw cannot call
        // updateTexImage on a SurfaceTexture that is being released, and a pending frame flag is
        // dropped.
        synchronized (this) {
            mUpdateST = false;
            if (sText != null) {
                sText.release();
                sText.setOnFrameAvailableListener(null);
                sText = null;
                // The OES texture is deleted only in the branch where a SurfaceTexture existed,
                // since both are created together.
                deleteTex();
            }
        }

        // After this, drawTargetControl sees null and loads the marker texture again.
        if (conrolTargetTexture != null) {
            int[] t = conrolTargetTexture.getTextureName();
            GLES20.glDeleteTextures(1, t, 0);
            conrolTargetTexture = null;
        }

    }

    // This method is called when the surface changed, such as when it's size or format has been modified.
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Example: for a 1920x1080 surface and aspectRFormat 2.39, 1080 * 2.39 = 2581 is wider
        // than 1920, so the else branch gives maxW = 1920 and maxH = round(1920 / 2.39) = 803;
        // with aspect 1.5, 1620 <= 1920 gives maxH = 1080 and maxW = 1620.
        screenH = height;
        screenW = width;

        if (screenH * aspectRFormat <= screenW) {     //Normal paths ... we fill the vertical portion
            maxH = height;
            maxW = Math.round(screenH * aspectRFormat);
        } else {
            maxH = Math.round(screenW / aspectRFormat);    //Get max screen height--< scaled maximum height
            maxW = screenW;
        }

        // Screen pixels per preview pixel across the fitted width, for example 1620 / 1920 = 0.84
        // for a 1920-wide preview.
        frameDimScaleFactor = (float) maxW / mImageWidth;

        // The viewport always covers the whole surface; the fitted frame is placed in it through
        // vertex coordinates.
        GLES20.glViewport(0, 0, width, height);        //Set View Port

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Notifies the observer before any GL resources are created for the new context.
        mObserver.overlaySurfaceWasCreated();
        // Must run before startPreviewCamera, because that call needs sText.
        createCameraTexture();      //Create the content of the texture that is displayed on the surface

        // A failure to start the camera is only printed; the overlay keeps running and draws
        // without new frames.
        try {
            mPreviewCamera.startPreviewCamera(sText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Programs are compiled for the current EGL context, so they are rebuilt on every
        // onSurfaceCreated, which runs again whenever a new context is created.
        directDisplayProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DirectDisplayShader_vsh(),
                OpenglSTXUtil.DirectDisplayShader_fsh());
        directDrawProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DirectDrawShader_vsh(),
                OpenglSTXUtil.DirectDrawShader_fsh());

        drawControlerProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DisplayCapsShader_vsh(),
                OpenglSTXUtil.DisplayCapsShader_fsh());     //Shader for target
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Notifies the observer, lets GLSurfaceView shut down its render thread, then frees the
        // camera and textures.
        mObserver.overlaySurfaceWasDestryed();
        super.surfaceDestroyed(holder);
        release();
    }

    /**
     * Look up the attribute and uniform names of the video and line shaders; each is called right
     * after glUseProgram of the matching program.
     */
    private void bindDirectDisplayAtts(int program) {
        ATTRIB_VERTEX = GLES20.glGetAttribLocation(program, "position");
        ATTRIB_TEXTUREPOSITON = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    private void bindDirectDrawAtts(int program) {
        ATTRIB_DRAW_VERTEX = GLES20.glGetAttribLocation(program, "vPosition");
    }

    private void bindDirectDrawUniforms(int program) {
        UNIFORM_INPUTCOLOR = GLES20.glGetUniformLocation(program, "vColor");  //Color selection
    }

    private void bindDirectDisplayUniforms(int program) {
        UNIFORM_VIDEOFRAME = GLES20.glGetUniformLocation(program, "videoFrame");
    }

    /**
     * Applies new simulation settings (resolution and format) and requests a redraw.
     */
    public void changeSettings(SimulationDataMax sm) {

        // Layout and hit rectangle depend on the simulated size, so they must be rebuilt after a
        // settings change.
        hitRect = null;      //Recomputed on the next frame
        h = sm.getSimulationHeight();
        w = sm.getSimulationWidth();

        // Same formula as in the constructor, using the new camera format.
        aspectRFormat = ((sm.getCameraFormat().getFormatWidth()) * (sm.getCameraFormat().getFormatAnamorphic()))
                / (sm.getCameraFormat().getFormatHeight());

        // Same fit as onSurfaceChanged, using the stored surface size; before the first
        // onSurfaceChanged both screen sizes are zero, so the first branch gives maxH = maxW = 0.
        if (screenH * aspectRFormat <= screenW) {     //Normal paths ... we fill the vertical portion
            maxH = screenH;
            maxW = Math.round(screenH * aspectRFormat);
        } else {
            maxH = Math.round(screenW / aspectRFormat);    //Get max screen height--< scaled maximum height
            maxW = screenW;
        }
        frameDimScaleFactor = (float) maxW / mImageWidth;
        // Needed in render-when-dirty mode, or the new layout would wait for the next camera
        // frame.
        requestRender();
    }

    int mImageWidth;
    int mImageHeight;
    /**
     * Preview pixels cut away by the crop in each direction; setPOI adds half of each back to map
     * a touch into the full preview image.
     */
    private float deltaX;
    private float deltaY;

    // =======================================

    int fps_preview_counter;
    int fps_preview;
    int fps_overlay_counter;
    int fps_overlay;

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Any exception during the frame is printed and the rest of the frame is skipped, so the
        // view keeps rendering on later frames.
        try {

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);       //Setup GLES Clear
            // updateTexImage must run on the GL thread that owns the texture, so the frame flag
            // set on another thread is only consumed here, under the lock.
            synchronized (this) {
                if (mUpdateST && sText != null) {      //Check if frame is new
                    sText.updateTexImage();
                    mUpdateST = false;
                }
            }

            // Example: maxH 1080 and h 720 give 1.5 screen pixels per simulated pixel.
            scaleFactor = (float) (maxH) / h;   //Used to display frame @ correct size
            float bottom = 0;
            float top = 1;
            float left = 0;
            float right = 1;

            // Layout case: 1 when the preview is at least the simulated size in both directions, 2
            // when it is smaller in both, 3 when it is smaller in only one direction.
            int TV;
            float s = h;
            float ss = w;

            // Crop the centered w x h region. Example: preview 1920x1080 and simulation 1280x720
            // give left = 640 / 2 / 1920 = 0.1667, right = 0.8333, bottom = 360 / 2 / 1080 =
            // 0.1667, top = 0.8333, deltaX = 640, deltaY = 360.
            if (mImageWidth >= w && mImageHeight >= h) {     //Warp and crop

                top = 1.0f - (float) (mImageHeight - h) / 2 / mImageHeight;
                left = 0.0f + (float) (mImageWidth - w) / 2 / mImageWidth;
                right = 1.0f - (float) (mImageWidth - w) / 2 / mImageWidth;
                bottom = 0.0f + (float) (mImageHeight - h) / 2 / mImageHeight;

                s = h;
                ss = w;

                deltaY = mImageHeight - h;
                deltaX = mImageWidth - w;

                TV = 1;

                // A simulated size of 1 pixel or less is replaced by a 2-pixel-high region whose
                // width is 2 * aspectRFormat, and the scale is taken from that height.
                if (s <= 1 || ss <= 1) {

                    ss = Math.round(2 * aspectRFormat);
                    top = 1.0f - (float) (mImageHeight - 2) / 2 / mImageHeight;
                    left = 0.0f + (float) (mImageWidth - ss) / 2 / mImageWidth;
                    right = 1.0f - (float) (mImageWidth - ss) / 2 / mImageWidth;
                    bottom = 0.0f + (float) (mImageHeight - 2) / 2 / mImageHeight;

                    s = 2;

                    scaleFactor = maxH / s;
                }

            } else if (mImageWidth < w && mImageHeight < h) { // crop along center and stretch

                s = mImageHeight;
                ss = mImageWidth;

                left = 0;
                right = 1;
                bottom = 0;
                top = 1;

                deltaY = 0;
                deltaX = 0;

                TV = 2;

            } else if (mImageWidth < w && mImageHeight >= h) {

                top = 1.0f - (float) (mImageHeight - h) / 2 / mImageHeight;
                left = 0.0f;
                right = 1.0f;
                bottom = 0.0f + (float) (mImageHeight - h) / 2 / mImageHeight;

                s = h;
                ss = mImageWidth;

                deltaX = 0;
                deltaY = mImageHeight - h;

                TV = 3;
            } else {
                top = 1.0f;
                left = 0.0f + (float) (mImageWidth - w) / 2 / mImageWidth;
                right = 1.0f - (float) (mImageWidth - w) / 2 / mImageWidth;
                bottom = 0;

                s = mImageHeight;
                ss = w;

                deltaX = mImageWidth - w;
                deltaY = 0;

                TV = 3;
            }

            // Paired with the scale quad below: the upper screen corners (positive y) get the
            // bottom texture coordinate and the lower corners get the top one.
            float texCoordsBtm[] = {
                    right, bottom,
                    left, bottom,
                    right, top,
                    left, top,
            };

            // Rewinding lets GL read from the first coordinate, and the next put overwrites the
            // same slots.
            cropVerticesVB.put(texCoordsBtm);
            cropVerticesVB.position(0);

            // The cropped region is stretched to the whole fitted frame, times corrFact, so no
            // background rectangle is drawn.
            if ((TV == 1)) {        //Simulated frame fits inside the preview image

                GLES20.glUseProgram(directDisplayProgram);
                bindDirectDisplayAtts(directDisplayProgram);
                bindDirectDisplayUniforms(directDisplayProgram);

                // Fraction of the surface taken by the fitted frame; used as half-extents in
                // normalized device coordinates, which run from -1 to 1.
                float scY = (float) (maxH) / screenH;      //Ratio video vs screen (We are either at 100% or less (always!)
                float scX = (float) (maxW) / screenW;

                // The hit rectangle is the video quad's own extent, so touches outside the drawn
                // video are ignored.
                if (hitRect == null) {      //Prepare hit rectangle
                    hitRect = new HitRect(-corrFact * scX, corrFact * scY, corrFact * scX, -corrFact * scY);
                }

                // Left and top are the centering margins of the frame in screen pixels, for
                // example (1920 - 1620) / 2 = 150 for the left edge.
                videoRect = new RectF(((float) (screenW - maxW)) / 2, ((float) (screenH - maxH)) / 2, maxW, maxH);

                float pointsFDcap[];
                // Screen pixels per cropped preview pixel, divided by frameDimScaleFactor.
                targetScaleFaktor = (((float) screenW / ss) / frameDimScaleFactor);

                // Corner order upper right, upper left, lower right, lower left makes a triangle
                // strip covering the quad, matching the texture coordinate order.
                pointsFDcap = new float[8];
                pointsFDcap[0] = corrFact * scX;//2
                pointsFDcap[1] = corrFact * scY;
                pointsFDcap[2] = -corrFact * scX;//3
                pointsFDcap[3] = corrFact * scY;
                pointsFDcap[4] = corrFact * scX;//4
                pointsFDcap[5] = -corrFact * scY;
                pointsFDcap[6] = -corrFact * scX;//1
                pointsFDcap[7] = -corrFact * scY;

                scaleVerticesVB.put(pointsFDcap);
                scaleVerticesVB.position(0);

                // The OES texture is bound on unit 1, and the sampler uniform is set to the same
                // unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);
                GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 1);
                GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, scaleVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
                GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, cropVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

            // Here the video is smaller than the fitted frame, so a filled rectangle in the
            // display color marks the frame and the video is drawn centered on top.
            if (TV == 2 || TV == 3) {

                // Example: preview 1280x720, simulation 1920x1080 and maxH 1080 give scaleFactor
                // 1, so s1 = 1280 and s0 = 720 screen pixels.
                float s1 = scaleFactor * ss;
                float s0 = scaleFactor * s;

                float scY = (float) (s0) / screenH;      //Ratio video vs screen (We are either at 100% or less (always!)
                float scX = (float) (s1) / screenW;

                if (hitRect == null) {      //Prepare hit rectangle
                    hitRect = new HitRect(-corrFact * scX, corrFact * scY, corrFact * scX, -corrFact * scY);
                }

                videoRect = new RectF(((float) (screenW - s1)) / 2, ((float) (screenH - s0)) / 2, s1, s0);

                float pointsFDcap[];
                // Screen pixels per preview pixel, which is scaleFactor itself because s1 =
                // scaleFactor * ss.
                targetScaleFaktor = (s1 / ss);

                pointsFDcap = new float[8];
                pointsFDcap[0] = corrFact * scX;//2
                pointsFDcap[1] = corrFact * scY;
                pointsFDcap[2] = -corrFact * scX;//3
                pointsFDcap[3] = corrFact * scY;
                pointsFDcap[4] = corrFact * scX;//4
                pointsFDcap[5] = -corrFact * scY;
                pointsFDcap[6] = -corrFact * scX;//1
                pointsFDcap[7] = -corrFact * scY;

                scaleVerticesVB.put(pointsFDcap);
                scaleVerticesVB.position(0);

                //Draw rectangle
                scY = (float) (maxH) / screenH;
                scX = (float) (maxW) / screenW;

                float pointsFDrect[];   //Rectangle

                pointsFDrect = new float[8];
                pointsFDrect[0] = -scX;//2
                pointsFDrect[1] = -scY;
                pointsFDrect[2] = scX;//3
                pointsFDrect[3] = -scY;
                pointsFDrect[4] = -scX;//4
                pointsFDrect[5] = scY;
                pointsFDrect[6] = scX;//1
                pointsFDrect[7] = scY;

                rectVerticesVB.put(pointsFDrect);
                rectVerticesVB.position(0);

                // Converts the packed display color to 0..1 floats for the shader uniform.
                int sc = displayOptions.getDisplaycolor();
                float colorBright[] = new float[]{Color.red(sc) / 255f, Color.green(sc) / 255f, Color.blue(sc) / 255f,
                        Color.alpha(sc) / 255f};    //Color used for draw

                // The rectangle is drawn first, so the video drawn next covers its center.
                GLES20.glUseProgram(directDrawProgram);
                bindDirectDrawAtts(directDrawProgram);
                bindDirectDrawUniforms(directDrawProgram);
                GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorBright[0], colorBright[1], colorBright[2], colorBright[3]);
                GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectVerticesVB); //Draw rect
                GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);

                GLES20.glUseProgram(directDisplayProgram);       //Display Capture
                bindDirectDisplayAtts(directDisplayProgram);
                bindDirectDisplayUniforms(directDisplayProgram);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);
                GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 1);
                GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, scaleVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
                GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, cropVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

            // While the touch marker is shown it replaces all composition guides for that frame.
            if (drawTarget) {
                drawTargetControl();             //draws the target display usinga a differnt texture

            } else {
                // Blending is needed because the guides below are drawn with alpha 0.2.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);     //add transparency
                float colorboldr = (float) Color.red(displayOptions.getOverlaycolor()) / 255;
                float colorboldg = (float) Color.green(displayOptions.getOverlaycolor()) / 255;
                float colorboldb = (float) Color.blue(displayOptions.getOverlaycolor()) / 255;

                float colorbold[] = null;

                // Line thickness in pixels: screenW / 200 for size 1, screenW / 100 for size 2,
                // and 0 for any other value, which still draws one pass. Example: 1920 wide with
                // size 1 gives ts = 10.
                int ts = 0;

                if (displayOptions.getLineSize() == 1) {
                    ts = Math.round(screenW / 200.0f);    //Line thickness
                }
                if (displayOptions.getLineSize() == 2) {
                    ts = Math.round(screenW / 100.0f);     //Line thickness
                }

                if (displayOptions.isCenterCross()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 1f};

                    // Draws ts / 2 * 2 + 1 one-line copies offset in steps of 1/screenW or
                    // 1/screenH to make the line thick; ts 10 gives i = -5..5 (11 passes), and ts
                    // 9 gives -4..4 because integer division truncates toward zero.
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {
                        //Cross
                        float cx = (1f / screenW) * (float) i;
                        float cy = (1f / screenH) * (float) i;

                        // The arm length grows with thickness: 9% of maxH plus half of ts percent,
                        // for example 9 + 5 = 14% of maxH when ts is 10.
                        float armLength = (float) maxH / 100.0f * (9.0f + ts / 2.0f);
                        float ys = armLength / (float) screenH;
                        float xs = (float) maxH / 100.0f * (9.0f + ts / 2.0f) / (float) screenW;

                        float pointsFDcross[];

                        pointsFDcross = new float[8];
                        //vertical line
                        pointsFDcross[0] = cx;
                        pointsFDcross[1] = ys / 2;
                        pointsFDcross[2] = cx;
                        pointsFDcross[3] = -ys / 2;
                        //horizontal line
                        pointsFDcross[4] = xs / 2;
                        pointsFDcross[5] = cy;
                        pointsFDcross[6] = -xs / 2;
                        pointsFDcross[7] = cy;

                        // Both segments share one buffer: vertices 0-1 are the vertical arm and
                        // 2-3 the horizontal arm, drawn as two GL_LINES segments.
                        CrossVerticesVB.put(pointsFDcross);

                        CrossVerticesVB.position(0);
                        GLES20.glUseProgram(directDrawProgram);
                        bindDirectDrawAtts(directDrawProgram);
                        bindDirectDrawUniforms(directDrawProgram);
                        GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, CrossVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                    }
                }
                // The action-safe box is 90% of the frame half-extent on each axis, and each pass
                // grows it by one step to thicken it.
                if (displayOptions.isActionSafe()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 0.2f};
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {

                        float yk = (float) maxH / 100.0f * 90.0f;
                        float ys = yk / (float) screenH + (1f / screenH) * (float) i;
                        float xk = (float) maxW / 100.0f * 90.0f;
                        float xs = xk / (float) screenW + (1f / screenW) * (float) i;

                        float pointsFDaction[];
                        pointsFDaction = new float[8];
                        pointsFDaction[0] = -xs;
                        pointsFDaction[1] = -ys;
                        pointsFDaction[2] = xs;
                        pointsFDaction[3] = -ys;
                        pointsFDaction[4] = xs;
                        pointsFDaction[5] = ys;
                        pointsFDaction[6] = -xs;
                        pointsFDaction[7] = ys;

                        actionVerticesVB.put(pointsFDaction);
                        actionVerticesVB.position(0);
                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, actionVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        // GL_LINE_LOOP closes the four corners into an outline.
                        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                    }
                }
                // The title-safe box is 80% of the frame half-extent.
                if (displayOptions.isTitleSafe()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 0.2f};
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {

                        float yk = (float) maxH / 100.0f * 80.0f;
                        float ys = yk / (float) screenH + (1f / screenH) * (float) i;
                        float xk = (float) maxW / 100.0f * 80.0f;
                        float xs = xk / (float) screenW + (1f / screenW) * (float) i;

                        float pointsFDtitle[];

                        pointsFDtitle = new float[8];
                        pointsFDtitle[0] = -xs;
                        pointsFDtitle[1] = -ys;
                        pointsFDtitle[2] = xs;
                        pointsFDtitle[3] = -ys;
                        pointsFDtitle[4] = xs;
                        pointsFDtitle[5] = ys;
                        pointsFDtitle[6] = -xs;
                        pointsFDtitle[7] = ys;

                        titleVerticesVB.put(pointsFDtitle);
                        titleVerticesVB.position(0);
                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, titleVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                    }
                }
                // Two horizontal and two vertical lines spanning the full frame, positioned
                // symmetrically about the center.
                if (displayOptions.isGoldenRatio()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 0.2f};
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {
                        float y = ((float) ((float) maxH / (float) screenH));
                        float ye = ((float) ((float) maxH / (float) screenH));
                        // Lines are offset from the center by 23.6% of the frame's half-extent on
                        // each axis.
                        float yh = (float) ((float) maxH / 100.0f * 23.6 / (float) screenH) + (1f / screenH) * i;

                        float x = ((float) ((float) maxW / (float) screenW));
                        float xh = (float) ((float) maxW / 100.0f * 23.6 / (float) screenW) + (1f / screenW) * i;

                        float pointsFDrule[];
                        pointsFDrule = new float[16];
                        //horizontal lines
                        pointsFDrule[0] = -x;
                        pointsFDrule[1] = yh;
                        pointsFDrule[2] = x;
                        pointsFDrule[3] = yh;
                        pointsFDrule[4] = -x;
                        pointsFDrule[5] = -yh;
                        pointsFDrule[6] = x;
                        pointsFDrule[7] = -yh;
                        //right vertical line
                        pointsFDrule[8] = xh;
                        pointsFDrule[9] = -y;
                        pointsFDrule[10] = xh;
                        pointsFDrule[11] = y;
                        //left vertical line
                        pointsFDrule[12] = -xh;
                        pointsFDrule[13] = -ye;
                        pointsFDrule[14] = -xh;
                        pointsFDrule[15] = ye;

                        goldenVerticesVB.put(pointsFDrule);
                        goldenVerticesVB.position(0);
                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, goldenVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        // Eight vertices give four separate line segments.
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                    }
                }
                // Lines at one third of the half-extent from center split the span from -1 to 1 of
                // the frame into three equal parts.
                if (displayOptions.isRuleOfThirds()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 0.2f};
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {
                        float y = ((float) ((float) maxH / (float) screenH));
                        float ye = ((float) ((float) maxH / (float) screenH));
                        float yh = (float) ((float) ((float) (maxH / 3.0f)) / (float) screenH) + (1f / screenH) * i;

                        float x = ((float) ((float) maxW / (float) screenW));
                        float xh = (float) ((float) ((float) (maxW / 3.0f)) / (float) screenW) + (1f / screenW) * i;

                        float pointsFDrule[];
                        pointsFDrule = new float[16];
                        //horizontal lines
                        pointsFDrule[0] = -x;
                        pointsFDrule[1] = yh;
                        pointsFDrule[2] = x;
                        pointsFDrule[3] = yh;
                        pointsFDrule[4] = -x;
                        pointsFDrule[5] = -yh;
                        pointsFDrule[6] = x;
                        pointsFDrule[7] = -yh;
                        //right vertical line
                        pointsFDrule[8] = xh;
                        pointsFDrule[9] = -y;
                        pointsFDrule[10] = xh;
                        pointsFDrule[11] = y;
                        //left vertical line
                        pointsFDrule[12] = -xh;
                        pointsFDrule[13] = -ye;
                        pointsFDrule[14] = -xh;
                        pointsFDrule[15] = ye;

                        ThirdVerticesVB.put(pointsFDrule);
                        ThirdVerticesVB.position(0);

                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, ThirdVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                    }
                }

                // Nine horizontal and nine vertical lines at f * 20% of the half-extent for f from
                // -4 to 4, so they run from -80% to 80% and include the center lines.
                if (displayOptions.isGrid()) {
                    colorbold = new float[]{colorboldr, colorboldg, colorboldb, 0.2f};
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, colorbold[0], colorbold[1], colorbold[2], colorbold[3]);
                    for (int i = -ts / 2; i < ts / 2 + 1; i++) {
                        float y = ((float) ((float) maxH / (float) screenH));

                        float x = ((float) ((float) maxW / (float) screenW));

                        // Each step draws one horizontal and one vertical segment from the same
                        // four-vertex buffer.
                        for (int f = -4; f < 5; f++) {
                            float yh = (float) (maxH / 100.0 * ((f * 10) * 2)) / (float) screenH
                                    + (1f / screenH) * i;

                            float xh = (float) (maxW / 100.0 * ((f * 10) * 2)) / (float) screenW
                                    + (1f / screenW) * i;

                            float pointsFDrule[] = new float[8];
                            //horizontal line
                            pointsFDrule[0] = -x;
                            pointsFDrule[1] = yh;
                            pointsFDrule[2] = x;
                            pointsFDrule[3] = yh;
                            //vertical line
                            pointsFDrule[4] = xh;
                            pointsFDrule[5] = -y;
                            pointsFDrule[6] = xh;
                            pointsFDrule[7] = y;

                            GridVerticesVB.put(pointsFDrule);
                            GridVerticesVB.position(0);
                            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, GridVerticesVB);
                            GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                            GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
                            GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        }
                    }
                }
            }
            // Blending is turned off so the next frame's video and rectangle draws start
            // unblended.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glFlush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the OES texture created in createCameraTexture; it is only called from release.
     */
    private void deleteTex() {
        GLES20.glDeleteTextures(1, videoFrameTexture, 0);
    }

    /**
     * Runs on whichever thread SurfaceTexture delivers on; it only sets the flag and asks for a
     * render, leaving updateTexImage to the GL thread.
     */
    @Override
    synchronized public void onFrameAvailable(SurfaceTexture st) {
        mUpdateST = true;
        requestRender();        //Force draw (Call onDrawFrame)
    }

    /**
     * Creates the OES texture with linear filtering and edge clamping, wraps it in a new
     * SurfaceTexture and registers this view for frame callbacks, replacing any earlier sText.
     */
    private void createCameraTexture() {
        videoFrameTexture = new int[1];
        GLES20.glGenTextures(1, videoFrameTexture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);           //Parameters for shrink of texture
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);           //Parameters for expansion of texture
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);     //Wrapping methods
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        sText = new SurfaceTexture(videoFrameTexture[0]);                        ///Used to display texture
        sText.setOnFrameAvailableListener(this);                        //Hook processor
    }

    /**
     * Draws the marker bitmap as a textured quad centered on targetCenter using its own shader.
     */
    private void drawTargetControl() {

        if (conrolTargetTexture == null) {
            conrolTargetTexture = OpenglSTXUtil.setUpControlerTexture(mContext);
        }
        // Reloads the bitmap when the stored name is no longer a texture in the current context,
        // for example after the surface and its context were recreated.
        if (!GLES20.glIsTexture(conrolTargetTexture.getTextureName()[0])) {
            conrolTargetTexture = OpenglSTXUtil.setUpControlerTexture(mContext);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);         //Set transparency
        // Switches to no program before selecting the marker program.
        GLES20.glUseProgram(0);
        GLES20.glUseProgram(drawControlerProgram);        //Display Capture
        bindDrawTargetAtts(drawControlerProgram);      //Draw Target
        bindDrawTargetUniforms(drawControlerProgram);

        // 500 pixels divided by the frame size gives an extent in normalized device coordinates;
        // for maxH 1080 that is 0.46, which covers 250 pixels because the coordinates span 2 units
        // across the surface.
        int targetSize = 500;
        float targetHeight = targetSize / (float) maxH;
        float targetWidth = targetSize / (float) maxW;

        // Bottom is the center minus half the height and the top is bottom plus the height, so the
        // quad is centered vertically on the touch.
        float targetTop = targetCenter.y;
        float targetLeft = targetCenter.x - targetWidth / 2f;
        float targetRight = targetLeft + targetWidth;
        float targetBottom = targetTop - targetHeight / 2f;
        float targetNewTop = targetBottom + targetHeight;

        float pointsPosition[] = {
                targetLeft, targetBottom,   //Lower Left
                targetRight, targetBottom,  //Lower Right
                targetLeft, targetNewTop,         //Top Left
                targetRight, targetNewTop      //Top Right
        };

        targetControlPosiitonVB.clear();
        targetControlPosiitonVB.put(pointsPosition);
        targetControlPosiitonVB.position(0);

        targetControlVB.clear();

        // Texture v runs from 1 at the lower vertices to 0 at the upper ones, which flips the
        // bitmap vertically to match the screen.
        float verticesLinePreview[] = new float[]{
                0, 1,   //Lower Left
                1, 1,  //Lower Right
                0, 0,         //Top Left
                1, 0      //Top Right
        };

        targetControlVB.put(verticesLinePreview);
        targetControlVB.position(0);

        // Unlike the video, the marker is a regular 2D texture on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);         //Use texture 0 (only one used
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, conrolTargetTexture.getTextureName()[0]);
        GLES20.glUniform1i(UNIFORM_TARGETBMP, 0);
        GLES20.glVertexAttribPointer(ATTRIB_TARGET_VERTEX, 2, GLES20.GL_FLOAT, false, 0, targetControlPosiitonVB);
        GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_VERTEX);
        GLES20.glVertexAttribPointer(ATTRIB_TARGET_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, targetControlVB);
        GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_TEXTUREPOSITON);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    /**
     * Look up the marker shader's bitmap sampler and its position and texture coordinate
     * attributes, right after its program is selected.
     */
    private void bindDrawTargetUniforms(int program) {
        UNIFORM_TARGETBMP = GLES20.glGetUniformLocation(program, "capBtm");
    }

    /**
     * Bind attributes (link and transfer vertices input to the shader program)
     *
     * @param program
     */
    private void bindDrawTargetAtts(int program) {
        ATTRIB_TARGET_VERTEX = GLES20.glGetAttribLocation(program, "vCapPos");
        ATTRIB_TARGET_TEXTUREPOSITON = GLES20.glGetAttribLocation(program, "inputTextureCoord");
    }

    /**
     * This method is called for touch to focus
     *
     * @param point
     */
    public void setPOI(Point point) {

        // Example: on a 1920x1080 surface, a touch at (1440, 270) gives x1 = 480 and y1 = 270,
        // then normalized 0.5, 0.5.
        float x1 = point.x - (screenW / 2f);
        float y1 = -(point.y - (screenH / 2f));   //Inverted because of OpenGL ... Y is positive upwards

        float x1Norm = x1 / (screenW / 2f);
        float y1Norm = y1 / (screenH / 2f);     //Center based coordinates (used for drawing)

        targetCenter = new PointGL(x1Norm, y1Norm);

        // Touches are ignored until a frame has built hitRect, which also guarantees videoRect has
        // been set.
        if (hitRect != null && hitRect.PointInRect(targetCenter, -1)) {

            //Offset to image start, scaled to camera resolution
            float pX = (point.x - videoRect.left) / targetScaleFaktor;
            float pY = (point.y - videoRect.top) / targetScaleFaktor;

            // Adding half of the cropped margins places the point in full preview-image pixels.
            PointF pF = new PointF(pX + deltaX / 2f, pY + deltaY / 2f);

            //Map to the camera area coordinates (-1000 .. 1000)
            pF.x = pF.x * 2000f / mImageWidth;
            pF.y = pF.y * 2000f / mImageHeight;

            pF.x = pF.x - 1000;
            pF.y = pF.y - 1000;

            // A 40 x 40 rectangle around the point, with each edge clamped to the range
            // -1000..1000 so it stays inside the camera area.
            Rect nTouchRect = new Rect(Math.round(pF.x - 20), Math.round(pF.y - 20), Math.round(pF.x + 20),
                    Math.round(pF.y + 20));

            if (nTouchRect.left < -1000)
                nTouchRect.left = -1000;

            if (nTouchRect.right > 1000)
                nTouchRect.right = 1000;

            if (nTouchRect.top < -1000)
                nTouchRect.top = -1000;

            if (nTouchRect.bottom > 1000)
                nTouchRect.bottom = 1000;

            // The camera receives the rectangle before the marker is shown.
            mPreviewCamera.setPOI(nTouchRect);

            // Each accepted touch resets the countdown to 3000, so touches while the marker is
            // visible keep it visible longer without starting a second thread.
            synchronized (this) {
                drawTarget = true;
                target_show_time = 3000;

                if (mTargetTimer == null) {
                    mTargetTimer = new TargetTimer();           //Hides the target after the show time
                    mTargetTimer.start();
                }
            }
        }
    }

    /**
     * Countdown thread that clears drawTarget once target_show_time has run out.
     */
    private class TargetTimer extends Thread {

        Message msg;
        Bundle bdl;

        @Override
        public void run() {

            msg = new Message();
            bdl = new Bundle();
            boolean RUN = true;

            try {
                do {

                    // Each pass takes 400 from the countdown and then sleeps 250 ms. From 3000 it
                    // first goes negative on the eighth pass (3000 - 3200 = -200), about 2
                    // seconds.
                    synchronized (OpenglSTXOverlayMax.this) {
                        target_show_time -= 400;
                    }

                    Thread.sleep(250);

                    synchronized (OpenglSTXOverlayMax.this) {
                        // The check is done under the same lock that setPOI uses, so a reset to
                        // 3000 between passes is seen before the timer ends.
                        if (target_show_time < 0) {
                            RUN = false;
                            targetTimerDone();
                        }
                    }

                } while (RUN);
            } catch (Exception ignored) {
                // If the thread is interrupted or fails, the marker is still cleared and the timer
                // slot freed.
                targetTimerDone();
            }

        }
    }

    /**
     * Frees the timer slot so the next accepted touch starts a new thread, and stops drawing the
     * marker; the next rendered frame shows the guides again.
     */
    private synchronized void targetTimerDone() {
        mTargetTimer = null;
        drawTarget = false;
    }
}
