/*
 * Shows the live camera preview through OpenGL ES 2.0, cropped to a simulated frame size and
 * scaled into the largest rectangle of the format's aspect that fits the view, then draws framing
 * guides or a touch-focus target on top. The camera writes into a SurfaceTexture bound to an
 * external OES texture. onFrameAvailable marks a frame pending and requests a render, and
 * onDrawFrame latches it under the same lock before drawing, since the view only renders on
 * request. onSurfaceCreated builds the texture and the three shader programs, onSurfaceChanged
 * sets the view and frame sizes that drawing and touch mapping read, and changeSettings redoes
 * them for a new format. setPOI maps a touch back to camera coordinates and, with a TargetTimer
 * thread, shows the target in place of the guides for a while; surfaceDestroyed releases the
 * camera and textures.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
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
 * Acts as its own renderer and frame listener, so render-thread callbacks and camera frame
 * callbacks share the fields below; the mUpdateST, drawTarget and timer handoffs go through this
 * object's monitor.
 */
@SuppressLint("NewApi")
public class OpenglNCOverlayMax extends GLSurfaceView implements Renderer,SurfaceHolder.Callback,SurfaceTexture.OnFrameAvailableListener {
    /**
     * Bytes per float, 4.
     */
    public static final int FLOAT_SZ = Float.SIZE / 8;
    public static final int POS_SZ = 3;
    public static final int COL_SZ = 4;
    public static final int SHORT_SZ = 2;

    /**
     * Set by onFrameAvailable and cleared by onDrawFrame after updateTexImage, both under this
     * object's lock, so each pending frame is latched once; release clears it so a released
     * SurfaceTexture is not updated.
     */
    private boolean mUpdateST = false;
    private Context mContext;
    private IPreviewCameraNC mPreviewCamera;
    private SurfaceTexture sText;
    private ISurfaceExistsObserver mObserver;

    /**
     * Top-left of the drawn preview in view pixels, rebuilt each frame; right and bottom are given
     * the width and height, and setPOI reads only left and top.
     */
    private RectF videoRect;
    /**
     * Last touch in normalized device coordinates (-1..1, y up); drawTargetControl centres the
     * target bitmap here.
     */
    private PointGL targetCenter;
    /**
     * View pixels per preview pixel of the drawn image, used by setPOI to undo the scaling.
     */
    private float targetScaleFaktor;
    /**
     * Normalized bounds of the drawn preview quad, built by the first frame that draws and set
     * back to null by changeSettings so the next frame rebuilds it; setPOI does nothing while it
     * is null.
     */
    private HitRect hitRect;

    /**
     * When true, onDrawFrame draws the target instead of any guide overlay.
     */
    private boolean drawTarget = false;
    /**
     * Factor from the camera's getCorrector, applied to every corner of the preview quad and of
     * hitRect alike, so touches are tested against the quad as drawn.
     */
    private int corrFact;
    private DisplayOptions dO;

    /**
     * h and w are the simulated frame size in preview pixels (compared directly with mImageWidth
     * and mImageHeight); maxW x maxH is the largest rectangle of the format's aspect that fits
     * screenW x screenH, all zero until onSurfaceChanged.
     */
    private int h, w, maxH, screenH, maxW, screenW;
    int mImageWidth, mImageHeight;
    private float frameDimScaleFactor;


    /**
     * Attribute and uniform locations, looked up again each time a program is made current.
     */
    private int ATTRIB_VERTEX;
    private int ATTRIB_TEXTUREPOSITON;
    private int ATTRIB_TARGET_VERTEX;
    private int ATTRIB_TARGET_TEXTUREPOSITON;
    private int UNIFORM_VIDEOFRAME;
    private int UNIFORM_TARGETBMP;
    private int UNIFORM_INPUTCOLOR;

    private int ATTRIB_DRAW_VERTEX;

    /**
     * Program handles from onSurfaceCreated; they belong to the current GL context and are rebuilt
     * whenever a new one is created.
     */
    private int directDisplayProgram;
    private int directDrawProgram;

    private int drawControlerProgram;
    /**
     * Countdown in milliseconds: setPOI sets 2000, TargetTimer subtracts 400 per 250 ms sleep, and
     * a negative value ends the target display.
     */
    private int target_show_time;

    /**
     * Format width times anamorphic factor over format height, e.g. 16 x 1 / 9 = 1.78; a value
     * above the view's own aspect makes the frame full-width, otherwise full-height.
     */
    private float aspectRFormat;
    /**
     * View pixels per simulated pixel vertically, maxH / h, recomputed every frame; modes 2 and 3
     * scale the preview by it.
     */
    private float scaleFactor;
    /**
     * Direct buffers refilled each frame; position(0) follows every put, which rewinds them for
     * glVertexAttribPointer and makes the next put start at the beginning instead of running past
     * capacity.
     */
    private FloatBuffer scaleVerticesVB;
    private FloatBuffer cropVerticesVB;
    private FloatBuffer rectVerticesVB;
    private FloatBuffer CrossVerticesVB;
    private FloatBuffer actionVerticesVB;
    private FloatBuffer titleVerticesVB;
    private FloatBuffer GridVerticesVB;
    private FloatBuffer ThirdVerticesVB;
    private FloatBuffer goldenVerticesVB;
    private FloatBuffer targetControlVB;
    private FloatBuffer targetControlPosiitonVB;
    private Texture2d conrolTargetTexture;

    /**
     * Non-null while a countdown thread runs; read and written under this object's lock in setPOI
     * and targetTimerDone.
     */
    private TargetTimer mTargetTimer;

    int fps_overlay = 0;
    int fps_overlay_counter = 0;
    int fps_preview = 0;
    int fps_preview_counter = 0;

    /**
     * Single external OES texture name that the SurfaceTexture writes camera frames into.
     */
    private int[] videoFrameTexture;

    /**
     * Preview pixels cropped away in total per axis (preview size minus simulated size, or 0),
     * half on each side; setPOI adds half back to map a touch into the full preview.
     */
    private float deltaX;
    private float deltaY;

    /**
     * Only stores sizes and allocates buffers; GL objects need the render thread's context, so
     * textures and programs wait for onSurfaceCreated. The preview size is read once here and
     * changeSettings does not update it.
     */
    public OpenglNCOverlayMax(Context context, IPreviewCameraNC pCam, SimulationDataMax simdata, DisplayOptions def_dO, ISurfaceExistsObserver pOberser){
        super(context);
        mContext = context;
        mPreviewCamera = pCam;

        corrFact = mPreviewCamera.getCorrector();
        mObserver = pOberser;
        // setEGLContextClientVersion has to come before setRenderer, which starts the render
        // thread; the ES 2 context is what the GLES20 calls need.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which
        // onFrameAvailable, setPOI and changeSettings call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        dO = def_dO;
        h = simdata.getSimulationHeight();
        w = simdata.getSimulationWidth();
        mImageWidth = simdata.getPreviewSize().width;
        mImageHeight = simdata.getPreviewSize().height;
        // Sizes that depend on the view stay zero until onSurfaceChanged.
        maxH = 0;
        maxW = 0;
        screenH = 0;
        screenW = 0;
        // The product is cast to float before dividing, so the division is not an integer one.
        aspectRFormat = (float) (simdata.getCameraFormat().getFormatWidth() * simdata.getCameraFormat().getFormatAnamorphic()) / simdata.getCameraFormat().getFormatHeight();
        scaleFactor = 0;


        // Four-vertex buffers get 32 and the eight-vertex thirds and golden ratio buffers get 64,
        // in the units OpenglUtil.allocateFloatBuffer takes.
        scaleVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        cropVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        rectVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        CrossVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        actionVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        titleVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        GridVerticesVB = OpenglUtil.allocateFloatBuffer(32);
        ThirdVerticesVB = OpenglUtil.allocateFloatBuffer(64);
        goldenVerticesVB = OpenglUtil.allocateFloatBuffer(64);
        targetControlVB = OpenglUtil.allocateFloatBuffer(32);
        targetControlPosiitonVB = OpenglUtil.allocateFloatBuffer(32);
    }

    /**
     * Stops the camera first so it no longer feeds the SurfaceTexture, then, under the lock shared
     * with onFrameAvailable and onDrawFrame, clears the pending flag and frees the texture, so a
     * later render finds mUpdateST false and does not latch a released texture. A second call
     * finds sText and conrolTargetTexture null and only repeats releasePreviewCamera.
     */
    public void release() {
        if (mPreviewCamera != null) {
            mPreviewCamera.releasePreviewCamera();
        }

        synchronized (this) {
            mUpdateST = false;

            if (sText != null) {
                sText.release();
                sText.setOnFrameAvailableListener(null);
                sText = null;
                // The OES texture is deleted only when a SurfaceTexture existed, because both are
                // created together in createCameraTexture.
                deleteTex();
            }
        }

        // Nulled so drawTargetControl loads the bitmap again on next use.
        if (conrolTargetTexture != null) {
            GLES20.glDeleteTextures(1, conrolTargetTexture.getTextureName(), 0);
            conrolTargetTexture = null;
        }

    }

    /**
     * Runs on the render thread on creation and on every size change. Example: 1920 x 1080 at
     * aspect 2.39 gives 1080 x 2.39 = 2581 > 1920, so maxW = 1920 and maxH = round(1920 / 2.39) =
     * 803; at 1.33, 1080 x 1.33 = 1440 fits, so maxH = 1080 and maxW = 1440.
     */
    public void onSurfaceChanged(GL10 pCMatrix, int width, int height) {

        screenH = height;
        screenW = width;

        if ((height * aspectRFormat <= width)){
            maxH = height;
            maxW = Math.round(height * aspectRFormat);
        } else {
            maxW = width;
            maxH = Math.round(width / aspectRFormat);
        }
         frameDimScaleFactor = (float)maxW / (float)mImageWidth;

        // The viewport covers the whole view, so the normalized -1..1 range spans screenW x
        // screenH and the frame quads use maxW / screenW and maxH / screenH as half extents.
        GLES20.glViewport(0, 0, width, height);

    }

    /**
     * Runs on the render thread whenever a new GL context exists, which is why the texture,
     * SurfaceTexture and programs are made here; startPreviewCamera needs the SurfaceTexture,
     * hence the order. A failure to start the camera is only printed and the programs are still
     * built.
     */
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        mObserver.overlaySurfaceWasCreated();

        createCameraTexture();
        try{
            mPreviewCamera.startPreviewCamera(sText);
        } catch (Exception e) {
            e.printStackTrace();
        }


        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);

        String vertexShader,fragShader;
        vertexShader = OpenglNCUtil.DirectDisplayShader_vsh();
        fragShader = OpenglNCUtil.DirectDisplayShader_fsh();
        directDisplayProgram = OpenglNCUtil.createProgram(vertexShader,fragShader);
        vertexShader = OpenglNCUtil.DirectDrawShader_vsh();
        fragShader = OpenglNCUtil.DirectDrawShader_fsh();
        directDrawProgram = OpenglNCUtil.createProgram(vertexShader,fragShader);
        vertexShader = OpenglNCUtil.DisplayCapsShader_vsh();
        fragShader = OpenglNCUtil.DisplayCapsShader_fsh();
        drawControlerProgram = OpenglNCUtil.createProgram(vertexShader,fragShader);

    }

    /**
     * Lets GLSurfaceView handle the lost surface first, tells the observer, then frees the camera
     * and textures through release.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        mObserver.overlaySurfaceWasDestryed();
        release();
    }

    /**
     * The looked-up locations go into fields that the drawing code reads right after the program
     * is made current.
     */
    private void bindDirectDisplayAtts(int directDisplayProgram){
        ATTRIB_VERTEX = GLES20.glGetAttribLocation(directDisplayProgram, "position");
        ATTRIB_TEXTUREPOSITON = GLES20.glGetAttribLocation(directDisplayProgram, "inputTextureCoordinate");
    }

    private void bindDirectDrawAtts(int directDrawProgram){
        ATTRIB_DRAW_VERTEX = GLES20.glGetAttribLocation(directDrawProgram, "vPosition");
    }

    private void bindDirectDisplayUniforms(int directDisplayProgram){
        UNIFORM_VIDEOFRAME = GLES20.glGetUniformLocation(directDisplayProgram, "videoFrame");
    }

    private void bindDirectDrawUniforms(int directDrawProgram){
        UNIFORM_INPUTCOLOR = GLES20.glGetUniformLocation(directDrawProgram, "vColor");
    }

    /**
     * Redoes the fit of onSurfaceChanged for a new simulated size and format against the last
     * known view size; before the first onSurfaceChanged both are zero and maxW and maxH stay
     * zero. frameDimScaleFactor and the preview size are left as they were, and requestRender asks
     * for a frame with the new layout.
     */
    public void changeSettings(SimulationDataMax simdata){
        hitRect = null;
        h = simdata.getSimulationHeight();
        w = simdata.getSimulationWidth();

        aspectRFormat = (float) (simdata.getCameraFormat().getFormatWidth() * simdata.getCameraFormat().getFormatAnamorphic()) / (float) simdata.getCameraFormat().getFormatHeight();

        if ((screenH * aspectRFormat <= screenW)){
            maxH = screenH;
            maxW = Math.round(screenH * aspectRFormat);
        } else {
            maxW = screenW;
            maxH = Math.round(screenW / aspectRFormat);
        }
        requestRender();
    }

    /**
     * Touch to focus, as the openglSTX overlays do it: a point of the view inside the drawn
     * preview becomes a 40 x 40 region in the camera's -1000..1000 area space, and the target
     * shows there for about 1.5 s. Points outside the preview, or before the first frame, are
     * ignored.
     */
    public void setPOI(Point point) {
        // Both are set by the first frame that draws the preview, so touches before it are
        // dropped.
        if (hitRect == null || videoRect == null)
            return;
        // Touch to normalized coordinates: in a 1920 x 1080 view, (960, 540) becomes (0, 0) and
        // (1920, 0) becomes (1, 1).
        float x1 = point.x - (screenW / 2f);
        float y1 = -(point.y - (screenH / 2f));     //OpenGL's y grows upwards
        targetCenter = new PointGL(x1 / (screenW / 2f), y1 / (screenH / 2f));
        if (!hitRect.PointInRect(targetCenter, -1))
            return;
        // screen pixels to preview pixels, plus half the cropped margin
        float pX = (point.x - videoRect.left) / targetScaleFaktor + deltaX / 2f;
        float pY = (point.y - videoRect.top) / targetScaleFaktor + deltaY / 2f;
        // Preview pixels to the camera's -1000..1000 range: pX = 0 gives -1000 and pX =
        // mImageWidth gives 1000. Example: view 1920 x 1080, frame 1920 x 803, preview 1920 x
        // 1080, simulated 1600 x 670, so targetScaleFaktor = 1.2, top = 138.5, deltaX = 320,
        // deltaY = 410; a touch at (960, 540) gives pX = 800 + 160 = 960 and pY ≈ 334.6 + 205 =
        // 539.6, so cX = 0 and cY ≈ -0.8.
        float cX = pX * 2000f / mImageWidth - 1000f;
        float cY = pY * 2000f / mImageHeight - 1000f;
        // The 40 x 40 box is clamped to the range, so near an edge it shrinks: cX = 995 gives left
        // 975 and right 1000.
        mPreviewCamera.setPOI(new Rect(Math.max(-1000, Math.round(cX - 20)), Math.max(-1000, Math.round(cY - 20)),
                Math.min(1000, Math.round(cX + 20)), Math.min(1000, Math.round(cY + 20))));
        // Under the lock shared with targetTimerDone: resetting the countdown prolongs a running
        // timer, and a new timer starts only when none is running.
        synchronized (this) {
            drawTarget = true;
            target_show_time = 2000;
            if (mTargetTimer == null) {
                mTargetTimer = new TargetTimer();
                mTargetTimer.start();
            }
        }
        requestRender();
    }

    /**
     * Runs on the render thread for each requested render: latches the newest camera frame, picks
     * a crop mode from how the preview size compares with the simulated size, draws the frame and
     * preview, then either the focus target or the enabled guides. Any exception is printed and
     * ends that frame's drawing.
     */
    public void onDrawFrame(GL10 gl) {
        try{
            //Clear color
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Latching under the same lock as onFrameAvailable and release keeps it from running
            // on a texture that release has just freed; several frames arriving between renders
            // give one updateTexImage, which takes the newest.
            synchronized(this) {
                if (mUpdateST) {
                    sText.updateTexImage();
                    mUpdateST = false;
                }
            }

            float wScaled,hScaled;
            // Example: maxH = 803 and h = 1200 give about 0.669 view pixels per simulated pixel.
            scaleFactor =  (float) maxH / (float) h;
            float tMinX,tMaxX,tMinY,tMaxY;
            int mode;

            //Crop ntiger Pixel//
            if (mImageWidth >= w && mImageHeight >= h) {
                // Mode 1, preview at least as large as the simulated frame on both axes: texture
                // coordinates are inset by half the excess on each side. E.g. preview 1920 x 1080
                // with 1600 x 670 gives tMinX = 160 / 1920 = 0.083, tMaxX = 0.917, tMinY = 205 /
                // 1080 = 0.190, tMaxY = 0.810.
                mode = 1;
                tMinX = 0.0f;
                tMaxY = 1.0f;
                tMaxX = 1.0f;
                tMinY = 0.0f;
                // These insets overwrite the four plain assignments above; only they reach
                // cropVertices.
                tMaxY = 1.0f - (((float)(mImageHeight - h)) / 2.0f) / mImageHeight ;
                tMinX = 0.0f  + (((float)(mImageWidth - w)) / 2.0f) / mImageWidth ;
                tMaxX = 1.0f - (((float)(mImageWidth - w)) / 2.0f) / mImageWidth ;
                tMinY = 0.0f  + (((float)(mImageHeight - h)) / 2.0f) / mImageHeight ;
                wScaled = w;
                hScaled = h;
                deltaY = mImageHeight - h;
                deltaX = mImageWidth - w;
                // Enforce a minimum crop of 2 pixels in height
                if ((wScaled <= 1.0f || hScaled <= 1.0f)){
                    // For a simulated size of 1 pixel or less the window becomes 2 pixels high and
                    // round(2 x aspect) wide, e.g. 5 x 2 at aspect 2.39, so it never collapses to
                    // nothing.
                    wScaled = Math.round( 2 * aspectRFormat);
                    hScaled = 2;
                    tMaxY = 1.0f - (((float)(mImageHeight - hScaled)) / 2.0f) / mImageHeight ;
                    tMinX = 0.0f  + (((float)(mImageWidth - wScaled)) / 2.0f) / mImageWidth ;
                    tMaxX = 1.0f - (((float)(mImageWidth - wScaled)) / 2.0f) / mImageWidth ;
                    tMinY = 0.0f  + (((float)(mImageHeight - hScaled)) / 2.0f) / mImageHeight ;
                    scaleFactor =  (float) maxH / 2;
                }
            } else if (mImageWidth < w && mImageHeight < h) {
                // Mode 2, preview smaller on both axes: the whole texture is shown at its own
                // pixel size times scaleFactor, so it covers only part of the frame; nothing is
                // cropped, hence zero deltas.
                mode = 2;
                tMinX = 0.0f;
                tMaxY = 1.0f;
                tMaxX = 1.0f;
                tMinY = 0.0f;
                wScaled = mImageWidth;
                hScaled = mImageHeight;
                deltaY = 0;
                deltaX = 0;
            } else if (mImageWidth < w && mImageHeight >= h) {
                // Mode 3, preview narrower but at least as tall: crop top and bottom only and keep
                // the full width.
                mode = 3;
                tMaxY = 1.0f - (((float)(mImageHeight - h)) / 2.0f) / mImageHeight ;
                tMinY = 0.0f  + (((float)(mImageHeight - h)) / 2.0f) / mImageHeight ;
                tMinX = 0.0f;
                tMaxX = 1.0f;
                wScaled = mImageWidth;
                hScaled = h;
                deltaY = mImageHeight - h;
                deltaX = 0;
            } else {
                // Preview wider but shorter: crop left and right only; drawn like the previous
                // case as mode 3.
                mode = 3;
                tMinX = 0.0f  + (((float)(mImageWidth - w)) / 2.0f) / mImageWidth ;
                tMaxX = 1.0f - (((float)(mImageWidth - w)) / 2.0f) / mImageWidth ;
                tMinY = 0.0f;
                tMaxY = 1.0f;
                wScaled = w;
                hScaled = mImageHeight;
                deltaY = 0;
                deltaX = mImageWidth - w;
            }
            // Paired with the quad corners in the same order: before corrFact, top-right,
            // top-left, bottom-right and bottom-left on screen take (tMaxX, tMinY), (tMinX,
            // tMinY), (tMaxX, tMaxY) and (tMinX, tMaxY), so tMinY lies on the top edge.
            float cropVertices[] = new float[]{
                    tMaxX, tMinY,
                    tMinX, tMinY,
                    tMaxX, tMaxY,
                    tMinX, tMaxY,
            };

            cropVerticesVB.put(cropVertices);
            cropVerticesVB.position(0);
            //Bild Direkt auf Display Zeichnen
            if (mode == 1) {
                // Mode 1 fills the whole frame: the cropped window is stretched to maxW x maxH,
                // the format's aspect.
                GLES20.glUseProgram(directDisplayProgram);
                bindDirectDisplayAtts(directDisplayProgram);
                bindDirectDisplayUniforms(directDisplayProgram);
                float h1 = (float) maxH / screenH;
                float w1 = (float) maxW / screenW;
                // hitRect gets the same corners as the quad; it is built once and kept until
                // changeSettings clears it.
                if (hitRect == null) {
                    hitRect = new HitRect(-w1 * corrFact, h1 * corrFact, w1 * corrFact, -h1 * corrFact);
                }
                videoRect = new RectF((screenW - maxW) / 2.0f, (screenH - maxH) / 2.0f, maxW, maxH);
                // the cropped preview spans the frame's maxW screen pixels
                targetScaleFaktor = maxW / wScaled;
                float scaleVertices[] = new float[]{
                        w1 * corrFact, h1 * corrFact,//AB
                        -w1 * corrFact, h1 * corrFact,//AC
                        w1 * corrFact, -h1 * corrFact,//BD
                        -w1 * corrFact, -h1 * corrFact,//CD

                };

                scaleVerticesVB.put(scaleVertices);
                scaleVerticesVB.position(0);

                // The camera texture uses unit 1 and the target bitmap unit 0, so each draw sets
                // its sampler uniform to its own unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);

                GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 1);

                GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, scaleVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);

                GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, cropVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);

                //Draw
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }


            if (mode == 2 || mode == 3) {
                // Kept before scaling so targetScaleFaktor below equals scaleFactor.
                float wUnscaled = wScaled;
                wScaled = wScaled * scaleFactor;
                hScaled = hScaled * scaleFactor;
                // Bild bei 1-1 zeichnen/anamorphic entzerren
                float h1 = (float) hScaled / screenH;
                float w1 = (float) wScaled / screenW;
                if (hitRect == null) {
                    hitRect = new HitRect(-w1 * corrFact, h1 * corrFact, w1 * corrFact, -h1 * corrFact);
                }
                // Centred in the view: e.g. 1920 x 1080 with a 856 x 482 image gives left 532 and
                // top 299.
                videoRect = new RectF((screenW - wScaled) / 2, (screenH - hScaled) / 2, wScaled, hScaled);
                targetScaleFaktor = wScaled / wUnscaled;
                float scaleVertices[] = new float[]{
                        w1 * corrFact, h1 * corrFact,//AB
                        -w1 * corrFact, h1 * corrFact,//AC
                        w1 * corrFact, -h1 * corrFact,//BD
                        -w1 * corrFact, -h1 * corrFact,//CD

                };

                scaleVerticesVB.put(scaleVertices);
                scaleVerticesVB.position(0);

                //Hinterlegte Rechteck im Format-Ruckwärtz-Vertices
                h1 = (float) maxH / screenH;
                w1 = (float) maxW / screenW;

                float rectVertices[] = new float[]{
                        -w1, -h1,
                        w1, -h1,
                        -w1, h1,
                        w1, h1

                };
                rectVerticesVB.put(rectVertices);
                rectVerticesVB.position(0);

                // Linien-//Kontrollerfarben holen
                float[] cColors = new float[]{
                        (float) Color.red(dO.getDisplaycolor()) / 255.0f,
                        (float) Color.green(dO.getDisplaycolor()) / 255.0f,
                        (float) Color.blue(dO.getDisplaycolor()) / 255.0f,
                        (float) Color.alpha(dO.getDisplaycolor()) / 255.0f,

                };

                // Rechteck Vorbereiten zum Zeichnen
                GLES20.glUseProgram(directDrawProgram);

                bindDirectDrawAtts(directDrawProgram);
                bindDirectDrawUniforms(directDrawProgram);

                // The frame rectangle is filled in the display colour and the preview drawn over
                // it, so any part of the frame the smaller preview leaves uncovered shows that
                // colour.
                GLES20.glUniform4f(UNIFORM_INPUTCOLOR, cColors[0], cColors[1], cColors[2], cColors[3]);

                // Rechteck Zeichen
                GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                // Disabled again so the array does not stay enabled for the next program that uses
                // that location index.
                GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);

                //Bild Zeichnen

                GLES20.glUseProgram(directDisplayProgram);

                bindDirectDisplayAtts(directDisplayProgram);
                bindDirectDisplayUniforms(directDisplayProgram);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);

                GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 1);

                GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, scaleVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);

                GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, cropVerticesVB);
                GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

            // Draw overlays
            if(drawTarget) drawTargetControl(); else {
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                //Farbe/Breite holen
                float cr = (float) Color.red(dO.getOverlaycolor()) / 255.0f;
                float cg = (float) Color.green(dO.getOverlaycolor()) / 255.0f;
                float cb = (float) Color.blue(dO.getOverlaycolor()) / 255.0f;

                // Line thickness: size 1 gives round(screenW / 200) and size 2 round(screenW /
                // 100), e.g. 10 and 19 for 1920; any other value leaves 0, which still draws one
                // pass.
                float iLineSize = 0;
                if (dO.getLineSize() == 1) iLineSize = (float) Math.round((float) screenW / 200f);
                if (dO.getLineSize() == 2) iLineSize = (float) Math.round((float) screenW / 100f);

                if (dO.isCenterCross()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            1f
                    };
                    // Thickness comes from redrawing each 1-pixel line with offsets lcount from
                    // (int)(-L / 2) to (int)(L / 2), e.g. -5..5 (11 passes) for L = 10 and -9..9
                    // (19 passes) for L = 19, since the casts truncate toward zero. Each step of 1
                    // / screenW in normalized units is half a view pixel, as the viewport maps 2
                    // units onto screenW pixels.
                    int lcount = (int) (0 - (float) iLineSize / 2f);

                    while (lcount < (int) (iLineSize / 2f) + 1) {
                        float tx2 = 0 + (1f / screenW) * (float) lcount;
                        float ty2 = 0 + (1f / screenH) * (float) lcount;

                        // Both arms use maxH, so the cross is square in view pixels: each spans
                        // maxH x (9 + L / 2) / 200 pixels, about 56 for maxH = 803 and L = 10.
                        // Each pass moves the vertical arm by tx2 and the horizontal arm by ty2.
                        float liH = (maxH / 100f) * (9.0f + (iLineSize / 2f)) / screenH;
                        float liW = (maxH / 100f) * (9.0f + (iLineSize / 2f)) / screenW;
                        float centercrossVertices[] = new float[]{

                                tx2, +liH / 2f,
                                tx2, -liH / 2f,
                                +liW / 2f, ty2,
                                -liW / 2f, ty2,

                        };

                        CrossVerticesVB.put(centercrossVertices);
                        CrossVerticesVB.position(0);

                        GLES20.glUseProgram(directDrawProgram);
                        bindDirectDrawAtts(directDrawProgram);
                        bindDirectDrawUniforms(directDrawProgram);
                        GLES20.glUniform4f(UNIFORM_INPUTCOLOR, cColors[0], cColors[1], cColors[2], cColors[3]);

                        //Draw
                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, CrossVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        lcount++;
                    }
                }

                if (dO.isActionSafe()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            0.2f
                    };

                    //Draw
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, cColors[0], cColors[1], cColors[2], cColors[3]);
                    int lcount = (int) (0 - (float) iLineSize / 2f);
                    while (lcount < (int) (iLineSize / 2f) + 1) {
                        // 90% of the frame's half extent per axis, so the box covers 90% of the
                        // frame's width and height; each pass grows or shrinks it by lcount
                        // half-pixels.
                        float liHp = (((float) maxH / 100f) * 90.0f / screenH);
                        float liWp = (((float) maxW / 100f) * 90.0f / screenW);
                        float liHt = (1f / screenH) * (float) lcount;
                        float liWt = (1f / screenW) * (float) lcount;
                        float liH = liHp + liHt;
                        float liW = liWp + liWt;


                        float actionsafeVertices[] = new float[]{
                                -liW, -liH,
                                liW, -liH,
                                liW, liH,
                                -liW, liH,

                        };
                        actionVerticesVB.put(actionsafeVertices);
                        actionVerticesVB.position(0);

                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, actionVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        lcount++;
                    }

                }

                if (dO.isTitleSafe()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            0.2f
                    };

                    //Draw
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f(UNIFORM_INPUTCOLOR, cColors[0], cColors[1], cColors[2], cColors[3]);
                    int lcount = (int) (0 - (float) iLineSize / 2f);
                    while (lcount < (int) (iLineSize / 2f) + 1) {
                        // Same as the action-safe box, at 80%.
                        float liHp = (((float) maxH / 100f) * 80.0f / screenH);
                        float liWp = (((float) maxW / 100f) * 80.0f / screenW);
                        float liHt = (1f / screenH) * (float) lcount;
                        float liWt = (1f / screenW) * (float) lcount;
                        float liH = liHp + liHt;
                        float liW = liWp + liWt;


                        float titlesafeVertices[] = new float[]{
                                -liW, -liH,
                                liW, -liH,
                                liW, liH,
                                -liW, liH,

                        };
                        titleVerticesVB.put(titlesafeVertices);
                        titleVerticesVB.position(0);

                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, titleVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        lcount++;
                    }

                }

                if (dO.isGoldenRatio()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            0.2f
                    };

                    //Draw
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f((int) UNIFORM_INPUTCOLOR, (float) cColors[0], (float) cColors[1], (float) cColors[2], (float) cColors[3]);
                    int lcount = (int) (0 - (float) iLineSize / 2f);
                    while (lcount < (int) (iLineSize / 2f) + 1) {

                        float h1 = (float) maxH / screenH;
                        float w1 = (float) maxW / screenW;
                        // h1 and w1 are the frame edges. The golden ratio lines sit at 23.6% of
                        // the distance from centre to edge. The 8 vertices form 4 lines: two
                        // horizontal lines across the full width and two vertical lines across the
                        // full height.
                        float h2 = (float) (((float) maxH / 100f) * 23.6 / (float) screenH) + ((1f / (float) screenH) * (float) lcount);
                        float w2 = (float) (((float) maxW / 100f) * 23.6 / (float) screenW) + ((1f / (float) screenW) * (float) lcount);
                        float goldenratioVertices[] = new float[]{
                                -w1, h2,
                                w1, h2,
                                -w1, -h2,
                                w1, -h2,
                                w2, -h1,
                                w2, h1,
                                -w2, -h1,
                                -w2, h1

                        };
                        goldenVerticesVB.put(goldenratioVertices);
                        goldenVerticesVB.position(0);

                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, goldenVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        lcount++;
                    }

                }

                if (dO.isRuleOfThirds()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            0.2f
                    };

                    //Draw
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f((int) UNIFORM_INPUTCOLOR, (float) cColors[0], (float) cColors[1], (float) cColors[2], (float) cColors[3]);
                    int lcount = (int) (0 - (float) iLineSize / 2f);
                    while (lcount < (int) (iLineSize / 2f) + 1) {
                        float h1 = (float) maxH / screenH;
                        float w1 = (float) maxW / screenW;
                        // h2 = h1 / 3, so lines at plus and minus h1 / 3 split the frame's span
                        // -h1..h1 into three equal parts on each axis.
                        float h2 = (float) maxH / 3.0f / screenH + ((1f / (float) screenH) * (float) lcount);
                        float w2 = (float) maxW / 3.0f / screenW + ((1f / (float) screenW) * (float) lcount);
                        float rlofthirdVertices[] = new float[]{
                                -w1, h2,
                                w1, h2,
                                -w1, -h2,
                                w1, -h2,
                                w2, -h1,
                                w2, h1,
                                -w2, -h1,
                                -w2, h1

                        };
                        ThirdVerticesVB.put(rlofthirdVertices);
                        ThirdVerticesVB.position(0);

                        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, ThirdVerticesVB);
                        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
                        GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                        lcount++;
                    }

                }

                if (dO.isGrid()) {
                    float[] cColors = new float[]{
                            cr,
                            cg,
                            cb,
                            0.2f
                    };

                    //Draw
                    GLES20.glUseProgram(directDrawProgram);
                    bindDirectDrawAtts(directDrawProgram);
                    bindDirectDrawUniforms(directDrawProgram);
                    GLES20.glUniform4f((int) UNIFORM_INPUTCOLOR, (float) cColors[0], (float) cColors[1], (float) cColors[2], (float) cColors[3]);
                    int lcount = (int) (0 - (float) iLineSize / 2f);
                    while (lcount < (int) (iLineSize / 2f) + 1) {
                        float h1 = (float) maxH / screenH;
                        float w1 = (float) maxW / screenW;
                        // ll = 0..8 gives (ll x 10 - 40) x 2 = -80, -60, ..., 80 percent of the
                        // half extent, so nine lines per axis, one horizontal and one vertical per
                        // pass, split the frame into ten equal bands; ll = 4 is the centre.
                        int ll = 0;

                        while (ll < 9) {

                            float h2 = (float) ((maxH / 100.0) * ((ll * 10 - 40) * 2)) / screenH + ((1f / (float) screenH) * (float) lcount);
                            float w2 = (float) ((maxW / 100.0) * ((ll * 10 - 40) * 2)) / screenW + ((1f / (float) screenW) * (float) lcount);
                            float gridVertices[] = new float[]{
                                    -w1, h2,
                                    w1, h2,
                                    w2, -h1,
                                    w2, h1,

                            };
                            GridVerticesVB.put(gridVertices);
                            GridVerticesVB.position(0);

                            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, GridVerticesVB);
                            GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                            GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
                            GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
                            ll++;
                        }

                        lcount++;
                    }

                }

            }

            // Blending goes off again before the next frame's opaque preview draw, and glFlush
            // submits the commands.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glFlush();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only called from release under the lock once sText existed, so videoFrameTexture has been
     * created.
     */
    private void deleteTex(){
        GLES20.glDeleteTextures(1,videoFrameTexture,0);
    }
    /**
     * May run on a thread other than the renderer; it only sets a flag under the lock and asks for
     * a render, leaving updateTexImage to the render thread that owns the GL context.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mUpdateST = true;
        requestRender();
    }

    /**
     * Runs on the render thread with the context current. External OES textures allow only
     * clamp-to-edge wrapping, hence those parameters; the listener set here is what drives
     * rendering in RENDERMODE_WHEN_DIRTY.
     */
    private void createCameraTexture(){
        videoFrameTexture = new int[1];
        GLES20.glGenTextures(1, videoFrameTexture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);


        sText = new SurfaceTexture(videoFrameTexture[0]);
        sText.setOnFrameAvailableListener(this);
    }

    /**
     * Draws the target bitmap centred on targetCenter. The texture is loaded lazily and loaded
     * again when its name is no longer a texture, e.g. after a new context has replaced the old
     * one.
     */
    private void drawTargetControl(){

        if (conrolTargetTexture == null) {
            conrolTargetTexture = OpenglNCUtil.setUpControlerTexture(mContext);
        }

        if (!GLES20.glIsTexture(conrolTargetTexture.getTextureName()[0])){
            conrolTargetTexture = OpenglNCUtil.setUpControlerTexture(mContext);
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(0);
        GLES20.glUseProgram(drawControlerProgram);

        bindDrawTargetAtts(drawControlerProgram);
        bindDrawTargetUniforms(drawControlerProgram);

        // The local h and w hide the fields: here they are the quad's size in normalized units,
        // 500 / maxH and 500 / maxW, e.g. 500 / 1920 = 0.26, which is 250 view pixels across a
        // 1920-wide view.
        int captureSize = 500;

        float h = (float) captureSize / (float) maxH;
        float w = (float) captureSize / (float) maxW;

        float x1 = targetCenter.x - w / 2;
        float y1 = targetCenter.y - h / 2;


        // Corners start at bottom-left; in the texture coordinates below v = 1 goes to the bottom
        // edge and v = 0 to the top.
        float btmVertices[] = new float[]{
                x1,          y1,
                x1 + w,      y1,
                x1,          y1 + h,
                x1 + w,      y1 + h,

        };

        // clear() resets position and limit, so each frame writes from the start.
        targetControlPosiitonVB.clear();
        targetControlPosiitonVB.put(btmVertices);
        targetControlPosiitonVB.position(0);

        float btmTextureVertices[] = new float[]{

                0.0f,1.0f,
                1.0f,1.0f,
                0.0f,0.0f,
                1.0f,0.0f

        };

        targetControlVB.clear();
        targetControlVB.put(btmTextureVertices);
        targetControlVB.position(0);

        // Unit 0, named in the capBtm uniform, keeps this bitmap apart from the camera texture on
        // unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, conrolTargetTexture.getTextureName()[0]);

        GLES20.glUniform1i((int) UNIFORM_TARGETBMP, 0);

        GLES20.glVertexAttribPointer(ATTRIB_TARGET_VERTEX, 2, GLES20.GL_FLOAT, false, 0, targetControlPosiitonVB);
        GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_VERTEX);

        GLES20.glVertexAttribPointer(ATTRIB_TARGET_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, targetControlVB);
        GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_TEXTUREPOSITON);

        //Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
    }


    private void bindDrawTargetUniforms(int directCapsProgram){
        UNIFORM_TARGETBMP = GLES20.glGetUniformLocation(directCapsProgram, "capBtm");
    }

    private void bindDrawTargetAtts(int directCapsProgram){
        ATTRIB_TARGET_VERTEX = GLES20.glGetAttribLocation(directCapsProgram, "vCapPos");
        ATTRIB_TARGET_TEXTUREPOSITON = GLES20.glGetAttribLocation(directCapsProgram, "inputTextureCoord");
    }

    /**
     * Counts target_show_time down and hides the target once it goes negative. From 2000 the loop
     * subtracts 400 before each 250 ms sleep, giving 1600, 1200, 800, 400, 0 and -400, so it ends
     * after six sleeps, about 1.5 s; a setPOI during the run puts the count back to 2000 and
     * prolongs it.
     */
    private class TargetTimer extends Thread {

        Message msg;
        Bundle bdl;

        public void run(){
            msg = new Message();
            bdl = new Bundle();
            int i = 1;
            // The loop leaves only by break or by an exception such as an interrupt, and either
            // way reaches targetTimerDone.
            try{
                do{
                    target_show_time = target_show_time - 400;

                    Thread.sleep(250);
                    if (target_show_time < 0) break;
                } while(i == 1);
            } catch (Exception ie){
            }
            targetTimerDone();
        }

    }

    /**
     * Clears the timer and drawTarget, so the next frame that renders shows the guides again. If
     * setPOI restarted the show time meanwhile, a new timer runs instead.
     */
    private synchronized void targetTimerDone(){
        if (target_show_time >= 0) {
            mTargetTimer = new TargetTimer();
            mTargetTimer.start();
            return;
        }
        mTargetTimer = null;
        drawTarget = false;
    }

}
