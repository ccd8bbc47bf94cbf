/*
 * Draws a simulated viewfinder on a GL surface. Camera frames reach an external OES texture
 * through a SurfaceTexture and are cropped or scaled to the outer simulated frame; outlines and
 * optional caption labels for every simulated frame go on top, and the focused one is repainted
 * last. onSurfaceCreated builds the texture and shader programs and starts the preview,
 * onSurfaceChanged fits the format's aspect ratio into the surface, onFrameAvailable flags a new
 * frame and requests a render, and onDrawFrame latches and draws it. onDrawFrame also records the
 * hit rectangle, video origin, scale and crop offsets that setPOI later uses to turn a touch into
 * a ±1000 area for the preview camera. While a TargetTimer thread counts down, a target marker
 * replaces the outlines; the view's monitor guards the frame flag, SurfaceTexture and countdown
 * shared between threads.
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
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.CaptionTextureMaker;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.OpenglUtil;
import com.jalmeto.cadrage.viewfinder.simulationview.opengl.Texture2d;
import com.jalmeto.cadrage.viewfinder.util.HitRect;
import com.jalmeto.cadrage.viewfinder.util.PointGL;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class OpenglSTXOverlayFixed extends GLSurfaceView
		implements GLSurfaceView.Renderer, SurfaceHolder.Callback,
		SurfaceTexture.OnFrameAvailableListener   {

	public static final int COL_SZ = 4;
	/**
	 * Each vertex buffer below is sized as 8 * FLOAT_SZ and filled with 8 floats, four x,y corners
	 * of one quad.
	 */
	public static final int FLOAT_SZ = 4;
	public static final int POS_SZ = 3;
	public static final int SHORT_SZ = 2;
		
	private ISurfaceExistsObserver mObserver;
	private IPreviewCamera mPreviewCamera;
	/**
	 * Integer factor from the preview camera that multiplies both the video quad's clip-space
	 * corners and the hit rectangle, so touch hit testing matches what is drawn.
	 */
	private int corrFact;

	private SimulationDataFixed simulationData;
	private SurfaceTexture sText;
	private Context mContext;
	private DisplayOptions mDisplayOptions;
	
	/**
	 * One-element array holding the OES texture name created in createCameraTexture and freed by
	 * deleteTex.
	 */
	private int[] videoFrameTexture;
	/**
	 * Set by onFrameAvailable and consumed by onDrawFrame, both under this object's lock, so each
	 * flagged frame is latched once.
	 */
	private boolean mUpdateST = false;
	private int directDisplayProgram;
	private int directDrawProgram;
	private int drawCapsProgram;
	/**
	 * Clip-space bounds of the drawn video quad, built lazily in onDrawFrame and reset by
	 * changeSettings; setPOI ignores touches while it is null.
	 */
	private HitRect hitRect;
	/**
	 * Rebuilt every frame; setPOI reads its left and top as the screen-pixel origin of the drawn
	 * video.
	 */
	private RectF videoRect;

	/**
	 * Preview size taken from simulation entry 0 in the constructor; compared directly with w and
	 * h to choose the crop mode.
	 */
	int mImageWidth, mImageHeight;

	/**
	 * Locations are re-queried by the bind helpers each time a program is made current, so each
	 * field holds the value for the program bound most recently.
	 */
	private int ATTRIB_VERTEX,
				ATTRIB_TEXTUREPOSITON,
				ATTRIB_DRAW_VERTEX,
				ATTRIB_CAP_VERTEX,
				ATTRIB_CAP_TEXTUREPOSITON,
				ATTRIB_TARGET_VERTEX,
				ATTRIB_TARGET_TEXTUREPOSITON,
				UNIFORM_VIDEOFRAME,
				UNIFORM_CAPBMP,
				UNIFORM_TARGETBMP,
				UNIFORM_INPUTCOLOR;
				
		
	private boolean captionMask;
	
	/**
	 * Reused every frame: scaleVerticesVB holds the video quad corners and cropVerticesVB the
	 * matching texture coordinates; the others hold the background rectangle, one outline pass,
	 * caption texture coordinates and the caption quad.
	 */
	private FloatBuffer scaleVerticesVB;
	private FloatBuffer cropVerticesVB;
	private FloatBuffer rectVerticesVB;
	private FloatBuffer tmprectVerticesVB;
	private FloatBuffer textureRectVerticesVB;
	private FloatBuffer rectCapVerticesVB;
	

	/**
	 * Created lazily on the render thread because it needs screenH and a GL context; rebuilt when
	 * its textures stop being valid, and deleted in release.
	 */
	private CaptionTextureMaker captionMaker;
	/**
	 * Size of simulation entry 0, the outer frame; it sets scaleFactor and the crop.
	 */
	private int h, w;
	/**
	 * screenW/480 clamped to at least 1; scales the number of one-line passes that form each
	 * outline.
	 */
	private float lineMultipliactor;
	/**
	 * Largest screen-pixel rectangle with the format's aspect ratio that fits the surface, centred
	 * on screen.
	 */
	private float maxW, maxH;
	private int screenW, screenH;
	private float aspectRFormat;
	/**
	 * Screen pixels per simulation unit, recomputed each frame as maxH/h.
	 */
	private float scaleFactor;
	
	/**
	 * Reads entry 0 of the simulation list, so the list must not be empty.
	 */
	public OpenglSTXOverlayFixed(Context context,
			IPreviewCamera previewCamera,
			SimulationDataFixed _simulationData,
			DisplayOptions _displayOptions,
			boolean _captionVisibility,
			ISurfaceExistsObserver _observer) {
		super(context);
		mContext = context;
		mDisplayOptions = _displayOptions;
		mPreviewCamera = previewCamera; 
		corrFact = mPreviewCamera.getCorrector();
	    mObserver = _observer;
		// GLSurfaceView requires the client version before setRenderer, which starts the render
		// thread.
		setEGLContextClientVersion(2);
		setRenderer(this);
		// Allowed only after setRenderer; frames are drawn only on requestRender, which
		// onFrameAvailable and changeSettings call.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	
		simulationData = _simulationData;
		h = simulationData.getSimulationData().get(0).getSimulationHeight();
		w = simulationData.getSimulationData().get(0).getSimulationWidth();
		mImageWidth = simulationData.getSimulationData().get(0).getPreviewSize().width;
		mImageHeight = simulationData.getSimulationData().get(0).getPreviewSize().height;
		captionMask = _captionVisibility;
		captionMaker = null;
		lineMultipliactor = 1f;
		maxW = 0f;
		maxH = 0f;
		screenH = 0;
		screenW = 0;
		// Anamorphic-corrected width over height; e.g. a 36×24 format with factor 1 gives 1.5, and
		// factor 2 would give 3.
		aspectRFormat = simulationData.getSimulationData().get(0).getCameraFormat().getFormatWidth()*simulationData.getSimulationData().get(0).getCameraFormat().getFormatAnamorphic()/(float)simulationData.getSimulationData().get(0).getCameraFormat().getFormatHeight();
		scaleFactor = 0f;
		// Allocated once here and overwritten in place each frame, so drawing allocates no new
		// native buffers.
		scaleVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		cropVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		rectVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		tmprectVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		textureRectVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		rectCapVerticesVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		targetControlVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		targetControlPosiitonVB = OpenglUtil.allocateFloatBuffer(8 * FLOAT_SZ);
		
	}
	
	/**
	 * Stops the camera, then frees the SurfaceTexture, OES texture, caption textures and target
	 * texture; each step is guarded by a null check, so repeated calls do nothing more.
	 */
	public void release(){	
		if(mPreviewCamera != null)mPreviewCamera.releasePreviewCamera();
		// Same lock as the update block in onDrawFrame, so the render thread sees either the live
		// SurfaceTexture or null, never a half-released one.
		synchronized(this) {
			mUpdateST = false;
			if (sText!=null) {
				sText.release();
				sText.setOnFrameAvailableListener(null);
		        sText = null;
		        deleteTex();
			}
		}
		if(captionMaker != null){
			captionMaker.deleteTextures();
			captionMaker = null;
		}
		if(conrolTargetTexture != null){
			GLES20.glDeleteTextures(1, conrolTargetTexture.getTextureName(), 0);
			conrolTargetTexture = null;
		}
    }

	
	/**
	 * Runs on the render thread with a fresh context, so the texture and programs are recreated
	 * here each time the surface is created.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mObserver.overlaySurfaceWasCreated();
    	createCameraTexture();
        // A failed preview start is only printed; the overlay keeps running and draws outlines
        // over an empty texture.
        try {
        	mPreviewCamera.startPreviewCamera(sText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        // With no depth test, later draw calls simply paint over earlier ones, so the call order
        // in onDrawFrame sets the layering.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        directDisplayProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DirectDisplayShader_vsh(), OpenglSTXUtil.DirectDisplayShader_fsh());
        directDrawProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DirectDrawShader_vsh(), OpenglSTXUtil.DirectDrawShader_fsh());
        drawCapsProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DisplayCapsShader_vsh(), OpenglSTXUtil.DisplayCapsShader_fsh());
        // Built from the same shader sources as drawCapsProgram but as its own program for the
        // target marker.
        drawControlerProgram = OpenglSTXUtil.createProgram(OpenglSTXUtil.DisplayCapsShader_vsh(), OpenglSTXUtil.DisplayCapsShader_fsh());	
  
	}


	/**
	 * Fits the format into the surface: e.g. 1920×1080 with aspect 1.5 gives 1.5*1080 = 1620 ≤
	 * 1920, so maxH = 1080 and maxW = 1620; a 1080×1920 surface gives maxW = 1080 and maxH = 720.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int _screenW, int _screenH) {
		screenH = _screenH;
		screenW = _screenW;
		// E.g. a 1080-pixel-wide surface gives 2.25; a 320-pixel one gives 0.67, which is raised
		// to 1.
		lineMultipliactor = (float)screenW/480.0f;
		if(lineMultipliactor < 1f){
    		 lineMultipliactor = 1f;
    	}
       	if(aspectRFormat*screenH <= screenW){
       		maxH = screenH;
			maxW = screenH*aspectRFormat;
       	}else{
       		maxW = screenW;
       		maxH = screenW/aspectRFormat;
		}

    	// This gives screen pixels per preview pixel when the whole preview width fills maxW.
    	frameDimScaleFactor = maxW/(float)mImageWidth;
		GLES20.glViewport(0, 0, _screenW, _screenH);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The observer is notified before release tears down the camera and textures; super then
		// stops GLSurfaceView's own rendering.
		mObserver.overlaySurfaceWasDestryed();
		release();
		super.surfaceDestroyed(holder);
	}

	private float frameDimScaleFactor;
	
	
	/**
	 * Clears, latches the newest camera frame, draws the video in one of three crop modes, then
	 * draws either the target marker or every frame outline with its caption. Any exception ends
	 * the frame early and is only printed.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		try{
	        GLES20.glClearColor(0f, 0f, 0f, 1f);
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	        
	        synchronized(this) {
	            if (mUpdateST && sText != null) {
	            	// Copies the latest camera image into the OES texture; the flag is cleared
	            	// under the same lock, so a frame arriving during drawing triggers another
	            	// render.
	            	sText.updateTexImage();
	                mUpdateST = false;
	            }
	        }
	        if(captionMaker == null){
				captionMaker = new CaptionTextureMaker(simulationData, screenH);
			}
	        // E.g. maxH 1080 and h 1000 give 1.08 screen pixels per unit.
	        scaleFactor  = maxH/(float)h;
	        
	        float yStart, xStart, txW, txH;
	        // size of the camera frame part that is shown
	        float visibleH, visibleW;

	        // mode 1: the preview is cropped to the simulated frame, modes 2 and 3: the preview is scaled into it
	        int mode = 0;
	        // Preview covers the frame in both axes: a centred w×h window of texture coordinates.
	        // E.g. preview 1920×1080 with w 1500, h 1000: xStart = 210/1920 = 0.109, txW = 0.891,
	        // txH = 40/1080 = 0.037, yStart = 0.963, deltaX = 420, deltaY = 80.
	        if((mImageWidth >= w) && (mImageHeight >= h)){
	        	yStart = 1f -((float)(mImageHeight-h) / 2f)/(float)mImageHeight; 
	        	xStart = (0f + ((float)(mImageWidth-w) / 2f)/(float)mImageWidth);
	        	txW =  1f-((float)(mImageWidth-w) / 2f)/(float)mImageWidth;
		        txH = (0f + ((float)(mImageHeight-h) / 2f)/(float)mImageHeight);
		        visibleH = h;
		        visibleW = w;
		        mode = 1;
		        deltaY = mImageHeight-h;
		        deltaX= mImageWidth-w;
				// A frame of one unit or less is swapped for a 2-unit-high window centred in the
				// preview, round(2 × aspectRFormat) wide (3 for aspect 1.5), with scaleFactor
				// maxH/2; the outlines are then sized from this window instead of from a near-zero
				// frame.
				if(visibleH <= 1 || visibleW <= 1 ){
					visibleW = Math.round(2f*aspectRFormat);
					yStart = 1f -((float)(mImageHeight-2) / 2f)/(float)mImageHeight; 
		        	xStart = (0f + ((mImageWidth-visibleW) / 2f)/(float)mImageWidth);
		        	txW =  1f-((mImageWidth-visibleW) / 2f)/(float)mImageWidth;
			        txH = (0f + ((float)(mImageHeight-2) / 2f)/(float)mImageHeight);
			        
			        scaleFactor  = maxH/2f;
			        visibleH = 2f;
				}
	        }else if((mImageWidth < w) && (mImageHeight < h)){
	        	yStart = 1f;
	        	xStart = 0f;
	        	txW =  1f;
		        txH = 0f;
		        visibleH = mImageHeight;
		        visibleW = mImageWidth;
		        mode = 2;
		        deltaY = 0;
		        deltaX= 0;
	        }else if((mImageWidth < w) && (mImageHeight >= h)){
	        	yStart = 1f -((float)(mImageHeight-h) / 2f)/(float)mImageHeight; 
	        	xStart = (0f);
	        	txW =  1f;
		        txH = (0f + ((float)(mImageHeight-h) / 2f)/(float)mImageHeight);
		        visibleH = h;
		        visibleW = mImageWidth;
		        mode = 3;
		        deltaY = mImageHeight-h;
		        deltaX= 0;
	        }else{
	        	yStart = 1f;
	        	xStart = (0f + ((float)(mImageWidth-w) / 2f)/(float)mImageWidth);
	        	txW =  1f-((float)(mImageWidth-w) / 2f)/(float)mImageWidth;
		        txH = 0f;
		        visibleH = mImageHeight;
		        visibleW = w;
		        mode = 3;
		        deltaY = 0;
		        deltaX= mImageWidth-w;
	        }

	        // Pairs corner by corner with scaleVertice: right-top, left-top, right-bottom,
	        // left-bottom. The top clip edge takes txH, the smaller t.
	        float[] texturePositionTmp = { 
		        		txW,txH,
						xStart,txH, 
						txW,yStart, 
						xStart, yStart
		        }; 

	
			// The previous frame left the position at 0, so this put overwrites the same 8 floats;
			// resetting to 0 afterwards lets GL read from the start.
			cropVerticesVB.put(texturePositionTmp);
	        ((Buffer) cropVerticesVB).position(0); 
			
	        if(mode == 1){
	        	GLES20.glUseProgram(directDisplayProgram);
	            bindDirectDisplayAtts(directDisplayProgram);
	            bindDirectDisplayUniforms(directDisplayProgram);
	            // Half-extent in clip space equals size over screen size, because clip space spans
	            // 2 units; e.g. 1620/1920 = 0.844, giving a quad 1620 pixels wide.
	            float normalizedHeight =  maxH / (float)screenH;
				float normalizedWith = maxW / (float)screenW;
				if(hitRect == null){
					hitRect = new HitRect(-normalizedWith*corrFact, normalizedHeight*corrFact, normalizedWith*corrFact, -normalizedHeight*corrFact);
				}
				videoRect = new RectF((screenW - maxW)/2f,
										(screenH - maxH)/2f, 
										 maxW,
										 maxH);
				// the visible part of the preview spans the frame's maxW screen pixels
				targetScaleFaktor = maxW/visibleW;
				float[] scaleVertice = new float[]{
										normalizedWith*corrFact,normalizedHeight*corrFact,
										-normalizedWith*corrFact,normalizedHeight*corrFact,
										normalizedWith*corrFact, -normalizedHeight*corrFact,
										-normalizedWith*corrFact, -normalizedHeight*corrFact 
								};	
				scaleVerticesVB.put(scaleVertice);
				((Buffer) scaleVerticesVB).position(0);			
			    // The video uses texture unit 1, and the sampler uniform is set to 1 to match.
			    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0]);
			    GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 1);
				GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, scaleVerticesVB);
				GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
				GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, cropVerticesVB);
				GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        }
	        
	        // Here the video quad is scaleFactor × visible size, e.g. preview 1280×720 inside
	        // frame 1500×1000 at scaleFactor 1.08 gives 1382×778 pixels, drawn over a full
	        // maxW×maxH rectangle in the display colour.
	        if((mode == 2) || (mode == 3)){
	        float wHCaps = scaleFactor*visibleW;
	        float hHCaps = scaleFactor*visibleH;
			float normalizedHeight =  hHCaps / (float)screenH;
			float normalizedWith = wHCaps / (float)screenW;
			if(hitRect == null){
				hitRect = new HitRect(-normalizedWith*corrFact, normalizedHeight*corrFact, normalizedWith*corrFact, -normalizedHeight*corrFact);
			}
			videoRect = new RectF((screenW - wHCaps)/2f,
									(screenH - hHCaps)/2f, 
									wHCaps,
									hHCaps);
			// Equals scaleFactor here, because wHCaps is scaleFactor*visibleW.
			targetScaleFaktor = wHCaps/visibleW; 
			float[] scaleVertice = new float[]{
									normalizedWith*corrFact,normalizedHeight*corrFact,
									-normalizedWith*corrFact,normalizedHeight*corrFact,
									normalizedWith*corrFact, -normalizedHeight*corrFact,
									-normalizedWith*corrFact, -normalizedHeight*corrFact 
							};	
			scaleVerticesVB.put(scaleVertice);
			((Buffer) scaleVerticesVB).position(0);
			
			float normalizedHeightCaps =  maxH / (float)screenH;
			float normalizedWithCaps = maxW / (float)screenW;

			float[] rectVertice = new float[]{
									-normalizedWithCaps,-normalizedHeightCaps,
									normalizedWithCaps,-normalizedHeightCaps,
									-normalizedWithCaps, normalizedHeightCaps,
									normalizedWithCaps, normalizedHeightCaps 
							};	
			rectVerticesVB.put(rectVertice);
			((Buffer) rectVerticesVB).position(0);
			// Splits the ARGB display colour into 0..1 components for the vColor uniform.
			float[] color = new float[]{
					Color.red(mDisplayOptions.getDisplaycolor())/255f,
					Color.green(mDisplayOptions.getDisplaycolor())/255f,
					Color.blue(mDisplayOptions.getDisplaycolor())/255f,
					Color.alpha(mDisplayOptions.getDisplaycolor())/255f
			};
			GLES20.glUseProgram(directDrawProgram);
            bindDirectDrawAtts(directDrawProgram);
            bindDirectDrawUniforms(directDrawProgram);
         
            GLES20.glUniform4f(UNIFORM_INPUTCOLOR, color[0], color[1], color[2], color[3]);
            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectVerticesVB);
    		GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
    		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    		GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
    		
			GLES20.glUseProgram(directDisplayProgram);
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
			
	        // drawTarget is set by setPOI on the UI thread and cleared by the timer thread; while
	        // it is set, the marker replaces outlines and captions.
	        if(drawTarget == true){
				 drawTargetControl();
	        }else{
	        	// Draws every simulation entry; entry 0 is forced to the full maxW×maxH frame and
	        	// others are scaled by scaleFactor, then clamped to it.
	        	SimulationDataMax focesedDim = null;
	        	int show_index = 0;        	
				int index = -1;
				for(SimulationDataMax simulationDataNext : simulationData.getSimulationData()){
					index ++;
					float wffw = simulationDataNext.getSimulationWidth()*scaleFactor;
					float hffh = simulationDataNext.getSimulationHeight()*scaleFactor;
					// Outline thickness in passes: e.g. multiplier 2.25 gives round(4.5) = 5
					// passes, or round(6.75) = 7 for the focused entry.
					int lineC = Math.round(lineMultipliactor*2f);
					float[] rectColor = new float[] {0.8f, 0.8f, 0.8f, 0.7f};
					float[] rectColorSelected = new float[] {1f, 1f, 1f, 1f};
					if(index == simulationData.getfocusedFL()){
						lineC= Math.round(lineMultipliactor*3f);
						show_index = simulationData.getfocusedFL();
						focesedDim = simulationDataNext;
					}
					if(index == 0){
						hffh = maxH;
						wffw = maxW;
					}
					// Each pass draws a line loop moved inward by 1/screen size per pass in clip
					// units, which is half a screen pixel per side, so the passes stack into a
					// thick border that grows inward.
					for(int ii = 0; ii < lineC; ii++){
						if(hffh >=maxH){
							hffh = maxH;
						}
						if(wffw >=maxW){
							wffw = maxW;
						}
					float normalizedHeight =  hffh/ (float)screenH - (1f/(float)screenH)*ii;
					float normalizedWith = wffw / (float)screenW - (1f/(float)screenW)*ii;

					float[] tmprectVertice = new float[]{
											-normalizedWith,-normalizedHeight,
											normalizedWith,-normalizedHeight,
											normalizedWith, normalizedHeight,
											-normalizedWith, normalizedHeight 
									};	
					((Buffer) tmprectVerticesVB).position(0);
					tmprectVerticesVB.put(tmprectVertice);
					((Buffer) tmprectVerticesVB).position(0);
				
					GLES20.glEnable(GLES20.GL_BLEND);
			        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					GLES20.glUseProgram(directDrawProgram);
		            bindDirectDrawAtts(directDrawProgram);
		            bindDirectDrawUniforms(directDrawProgram);
		            // The focused outline is opaque white; the others are light grey at 0.7 alpha,
		            // blended over the video.
		            if(index == simulationData.getfocusedFL()){
		            	GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectColorSelected[0], rectColorSelected[1], rectColorSelected[2], rectColorSelected[3]);
		            }else{
		            	GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectColor[0], rectColor[1], rectColor[2], rectColor[3]);
		            }
		            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, tmprectVerticesVB);
		    		GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
					GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
					GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
					GLES20.glDisable(GLES20.GL_BLEND);
					}

					if(captionMask == true){
						Texture2d	texCap = captionMaker.getTexture(index);
						
						// If the cached name no longer names a texture in the current context, the
						// whole caption maker is rebuilt before the label is drawn.
						if(!GLES20.glIsTexture(texCap.getTextureName()[0])){
							captionMaker = new CaptionTextureMaker(simulationData, screenH);
							texCap = captionMaker.getTexture(index);
							
						}
						
						((Buffer) textureRectVerticesVB).clear();
						textureRectVerticesVB.put(new float[]{
								0f, 1f,
								1f, 1f,
								0f, 0f,
								1f, 0f
								}
						);
						((Buffer) textureRectVerticesVB).position(0);
						
						// The label quad hangs down from the outline's top-left corner: its height
						// in clip units is bh/screenH, i.e. bh/2 screen pixels, and its width
						// keeps the bitmap's aspect pw. E.g. screenH 1080 gives bh 83.1, so a
						// 41.5-pixel-high label.
						float pw = texCap.getBmpW()/texCap.getBmpH();    			
		    			float bh = (screenH/13f);

		    			float bbottom = hffh / (float)screenH;
		    			float left = -(wffw / (float)screenW );
		    			
		    			float right =  left  + (pw*bh)/(float)screenW;
		    			float top = (hffh / (float)screenH ) - (bh / (float)screenH);
		    			
		    			float[] rectCap = new float[]{
							(float) left, (float) top, 
							(float) right, (float) top,
							(float) left , (float) bbottom, 
							(float) right , (float) bbottom 
							
						};
						((Buffer) rectCapVerticesVB).clear();						
						rectCapVerticesVB.put(rectCap);
						((Buffer) rectCapVerticesVB).position(0);

						// A translucent grey, or for the focused entry a blue, backing is filled
						// first, then the caption bitmap is drawn on the same quad with blending.
						float[] rectCapColor = new float[] {136f/255f, 136f/255f, 136f/255f, 128f/255f};
						if(index == simulationData.getfocusedFL()){
							rectCapColor= new float[] {0.0f, 0.45882353f, 0.76470588f, 0.9f};
						}
						

						
						GLES20.glEnable(GLES20.GL_BLEND);
				        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				        GLES20.glUseProgram(directDrawProgram);
			            bindDirectDrawAtts(directDrawProgram);
			            bindDirectDrawUniforms(directDrawProgram);
			            GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectCapColor[0], rectCapColor[1], rectCapColor[2], rectCapColor[3]);
			            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectCapVerticesVB);
			    		GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
			    		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			    		GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);		    
			    		int[] texN = texCap.getTextureName();

						// Each glGetError call here clears the pending GL error flag without
						// checking it.
						GLES20.glGetError();
				        GLES20.glUseProgram(0);
				        GLES20.glUseProgram(drawCapsProgram);
					    bindDrawCapsAtts(drawCapsProgram);
					    bindDrawCapsUniforms(drawCapsProgram);
		
					    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
					    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texN[0]);
						GLES20.glGetError();
					    GLES20.glUniform1i(UNIFORM_CAPBMP, 0);
						GLES20.glVertexAttribPointer(ATTRIB_CAP_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectCapVerticesVB);
						GLES20.glEnableVertexAttribArray(ATTRIB_CAP_VERTEX);
						GLES20.glVertexAttribPointer(ATTRIB_CAP_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, textureRectVerticesVB);
						GLES20.glEnableVertexAttribArray(ATTRIB_CAP_TEXTUREPOSITON);
						
						GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
						
						GLES20.glGetError();
								
						GLES20.glDisable(GLES20.GL_BLEND);
					}
				}
				// Repaints the focused entry after the loop so its outline and label sit on top of
				// any entries drawn later in the loop.
				redrawFocused(focesedDim,show_index);
	        }
        GLES20.glFlush();
		} catch (Exception e) {
			e.printStackTrace();
		}
        }
	
	    /**
	     * Repeats the loop's outline and caption drawing for one entry. It uses the caption
	     * texture that the loop just checked or rebuilt in this frame, and always uses the focused
	     * blue for the label backing.
	     */
	    private void redrawFocused(SimulationDataMax focesedDim,int show_index){
		 float wffw = focesedDim.getSimulationWidth()*scaleFactor;
		 float hffh = focesedDim.getSimulationHeight()*scaleFactor;
		 int lineC = Math.round(lineMultipliactor*2f);
		 float[] rectColor = new float[] {0.8f, 0.8f, 0.8f, 0.7f};
		 float[] rectColorSelected = new float[] {1f, 1f, 1f, 1f};
		 // When called from onDrawFrame after a focused entry was found, show_index equals the
		 // focused index, so the thicker white outline is used.
		 if(show_index == simulationData.getfocusedFL()){
				lineC= Math.round(lineMultipliactor*3f);
		 }
		 if(show_index == 0){
			 hffh = maxH;
			 wffw = maxW;
		 }
		 
		 float normalizedHeight;
		 float normalizedWith;

		 for(int ii = 0; ii < lineC; ii++){
			if(hffh >=maxH){
				hffh = maxH;
			}
			if(wffw >=maxW){
				wffw = maxW;
			}
			normalizedHeight =  hffh/ (float)screenH - (1f/(float)screenH)*ii;
			normalizedWith = wffw / (float)screenW - (1f/(float)screenW)*ii;

			float[] tmprectVertice = new float[]{
									-normalizedWith,-normalizedHeight,
									normalizedWith,-normalizedHeight,
									normalizedWith, normalizedHeight,
									-normalizedWith, normalizedHeight 
							};	
			((Buffer) tmprectVerticesVB).position(0);
			tmprectVerticesVB.put(tmprectVertice);
			((Buffer) tmprectVerticesVB).position(0);
		
			GLES20.glEnable(GLES20.GL_BLEND);
	        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUseProgram(directDrawProgram);
            bindDirectDrawAtts(directDrawProgram);
            bindDirectDrawUniforms(directDrawProgram);
            if(show_index == simulationData.getfocusedFL()){
            	GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectColorSelected[0], rectColorSelected[1], rectColorSelected[2], rectColorSelected[3]);
            }else{
            	GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectColor[0], rectColor[1], rectColor[2], rectColor[3]);
            }
            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, tmprectVerticesVB);
    		GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
			GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
			GLES20.glDisable(GLES20.GL_BLEND);
			}
		 

			if(captionMask == true){
				Texture2d	texCap = captionMaker.getTexture(show_index);
				
				((Buffer) textureRectVerticesVB).clear();
				textureRectVerticesVB.put(new float[]{
						0f, 1f,
						1f, 1f,
						0f, 0f,
						1f, 0f
						}
				);
				((Buffer) textureRectVerticesVB).position(0);
				
				float pw = texCap.getBmpW()/texCap.getBmpH();    			
       			float bh = (screenH /13f);

       			float bbottom = hffh / (float)screenH;
       			float left = -(wffw / (float)screenW );
       			
       			float right =  left  + (pw*bh)/(float)screenW;
       			float top = (hffh / (float)screenH ) - (bh / (float)screenH);
       			
       			float[] rectCap = new float[]{
					(float) left, (float) top, 
					(float) right, (float) top,
					(float) left , (float) bbottom, 
					(float) right , (float) bbottom 
					
				};
				((Buffer) rectCapVerticesVB).clear();						
				rectCapVerticesVB.put(rectCap);
				((Buffer) rectCapVerticesVB).position(0);

				float[] rectCapColor = new float[] {0.0f, 0.45882353f, 0.76470588f, 0.9f};
			
				
				GLES20.glEnable(GLES20.GL_BLEND);
		        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		        
		        GLES20.glUseProgram(directDrawProgram);
	            bindDirectDrawAtts(directDrawProgram);
	            bindDirectDrawUniforms(directDrawProgram);
	            GLES20.glUniform4f(UNIFORM_INPUTCOLOR, rectCapColor[0], rectCapColor[1], rectCapColor[2], rectCapColor[3]);
	            GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectCapVerticesVB);
	    		GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	    		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	    		GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	    		
	    		
	    		int[] texN = texCap.getTextureName();
				
				// текстура заголовка
				GLES20.glGetError();
				
		        GLES20.glUseProgram(0);
		        GLES20.glUseProgram(drawCapsProgram);
			    bindDrawCapsAtts(drawCapsProgram);
			    bindDrawCapsUniforms(drawCapsProgram);

			    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texN[0]);
				GLES20.glGetError();
			    GLES20.glUniform1i(UNIFORM_CAPBMP, 0);
				GLES20.glVertexAttribPointer(ATTRIB_CAP_VERTEX, 2, GLES20.GL_FLOAT, false, 0, rectCapVerticesVB);
				GLES20.glEnableVertexAttribArray(ATTRIB_CAP_VERTEX);
				GLES20.glVertexAttribPointer(ATTRIB_CAP_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, textureRectVerticesVB);
				GLES20.glEnableVertexAttribArray(ATTRIB_CAP_TEXTUREPOSITON);
				
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				
				GLES20.glGetError();
						
				GLES20.glDisable(GLES20.GL_BLEND);
	}
	}
	
	private void deleteTex() {
    	GLES20.glDeleteTextures(1, videoFrameTexture,0);
    }
    
	/**
	 * Called when the camera delivers a frame; since rendering is on demand, requestRender is what
	 * schedules the onDrawFrame that latches it.
	 */
	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mUpdateST = true;
        requestRender();
    }
	
	/**
	 * The bind helpers look up locations by name on the given program and store them in the shared
	 * fields above.
	 */
	private void bindDirectDisplayAtts(int p){
		ATTRIB_VERTEX = GLES20.glGetAttribLocation(p, "position");
    	ATTRIB_TEXTUREPOSITON =  GLES20.glGetAttribLocation(p, "inputTextureCoordinate");
	}
	private void bindDirectDrawAtts(int p){
		ATTRIB_DRAW_VERTEX =  GLES20.glGetAttribLocation(p, "vPosition");     
	}
	private void bindDirectDrawUniforms(int p){
		UNIFORM_INPUTCOLOR = GLES20.glGetUniformLocation(p, "vColor");
	}
	private void bindDirectDisplayUniforms(int p){
	    UNIFORM_VIDEOFRAME = GLES20.glGetUniformLocation(p, "videoFrame");
	}
	private void bindDrawCapsUniforms(int p){
	    UNIFORM_CAPBMP = GLES20.glGetUniformLocation(p, "capBtm");
	}
	private void bindDrawCapsAtts(int p){
		ATTRIB_CAP_VERTEX =  GLES20.glGetAttribLocation(p, "vCapPos");
		ATTRIB_CAP_TEXTUREPOSITON =  GLES20.glGetAttribLocation(p, "inputTextureCoord");
    }
	
    /**
     * Must run on the render thread with a current context; the SurfaceTexture wraps the new
     * external texture and reports frames to this view.
     */
    private void createCameraTexture(){
    	videoFrameTexture = new int[1];
    	GLES20.glGenTextures (1, videoFrameTexture, 0);
    	GLES20.glBindTexture (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrameTexture[0] );
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);        
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);        
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        
        sText = new SurfaceTexture(videoFrameTexture[0]);
        sText.setOnFrameAvailableListener(this);
    }
    
    /**
     * Replaces the simulation data and refits maxW/maxH using the last known surface size; before
     * the first onSurfaceChanged that size is 0, and onSurfaceChanged then recomputes the fit.
     * Clearing hitRect makes the next frame rebuild it.
     */
    public void changeSettings(SimulationDataFixed _simulationData){
    	hitRect = null;
		simulationData = _simulationData;
		h = simulationData.getSimulationData().get(0).getSimulationHeight();
		w = simulationData.getSimulationData().get(0).getSimulationWidth();
		aspectRFormat = simulationData.getSimulationData().get(0).getCameraFormat().getFormatWidth()*simulationData.getSimulationData().get(0).getCameraFormat().getFormatAnamorphic()/(float)simulationData.getSimulationData().get(0).getCameraFormat().getFormatHeight();
       	if(aspectRFormat*screenH <= screenW){
       		maxH = screenH;
			maxW = screenH*aspectRFormat;
       	}else{
       		maxW = screenW;
       		maxH = screenW/aspectRFormat;
		}
		requestRender();
	}
    
	/**
	 * Takes effect on the next render; no render is requested here.
	 */
	public void cahngeCapVisibility(boolean _visibility){
		captionMask = _visibility;
	}
    
    
	/**
	 * Target bitmap texture, loaded lazily on the render thread, reloaded when no longer valid and
	 * deleted in release.
	 */
	private Texture2d conrolTargetTexture;
	/**
	 * Clip-space position of the last accepted touch, set in setPOI.
	 */
	private PointGL targetCenter;
	private int drawControlerProgram;
	private FloatBuffer targetControlVB;
	private FloatBuffer targetControlPosiitonVB;
	/**
	 * Draws the target bitmap centred on targetCenter. Its clip size is 500/maxW by 500/maxH, e.g.
	 * maxW 1620 and maxH 1080 on 1920×1080 give about 296×250 screen pixels.
	 */
	private void drawTargetControl(){
		if(conrolTargetTexture == null){
			conrolTargetTexture = OpenglSTXUtil.setUpControlerTexture(mContext);		
		}
		if(!GLES20.glIsTexture(conrolTargetTexture.getTextureName()[0])){
			conrolTargetTexture = OpenglSTXUtil.setUpControlerTexture(mContext);	
		}
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		GLES20.glUseProgram(0);
	    GLES20.glUseProgram(drawControlerProgram);
	   					    
		bindDrawTargetAtts(drawControlerProgram);
		bindDrawTargetUniforms(drawControlerProgram);
		
		float normalizedHeightT =  (float)500 / (float)maxH;
		float normalizedWithT = (float)500 / (float)maxW;
		float centerY = targetCenter.y;
		
		float lb = targetCenter.x - normalizedWithT/2f;
		float rb = lb + normalizedWithT;
		float bb = centerY - normalizedHeightT/2f;
		float tb = bb + normalizedHeightT;
		
		float[] targetVerticies = new float[]{
				lb,bb,
				rb,bb,
				lb,tb,
		     	rb,tb
		};
		
		((Buffer) targetControlPosiitonVB).clear();						
		targetControlPosiitonVB.put(targetVerticies);
		((Buffer) targetControlPosiitonVB).position(0);
		
		((Buffer) targetControlVB).clear();
		// Bottom vertices take t = 1 and top vertices t = 0, the same mapping as the caption
		// quads.
		targetControlVB.put(new float[]{
	              0f, 1.0f,
	              1f, 1.0f,
	              0f, 0f,
	              1f, 0f
              });
		((Buffer) targetControlVB).position(0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, conrolTargetTexture.getTextureName()[0]);
		GLES20.glUniform1i(UNIFORM_TARGETBMP, 0);
	    GLES20.glVertexAttribPointer(ATTRIB_TARGET_VERTEX, 2, GLES20.GL_FLOAT, false, 0, targetControlPosiitonVB);
	    GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_VERTEX);
	    GLES20.glVertexAttribPointer(ATTRIB_TARGET_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, targetControlVB);
	    GLES20.glEnableVertexAttribArray(ATTRIB_TARGET_TEXTUREPOSITON);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		GLES20.glDisable(GLES20.GL_BLEND);
	  }
	
	private void bindDrawTargetUniforms(int p){
		UNIFORM_TARGETBMP = GLES20.glGetUniformLocation(p, "capBtm");
	}
	private void bindDrawTargetAtts(int p){
		ATTRIB_TARGET_VERTEX =  GLES20.glGetAttribLocation(p, "vCapPos");
		ATTRIB_TARGET_TEXTUREPOSITON =  GLES20.glGetAttribLocation(p, "inputTextureCoord");
    }
	
	/**
	 * Runs under the view's lock; clearing the timer reference lets the next setPOI start a new
	 * countdown.
	 */
	private synchronized void drawTargetTimerDone(){
		mDrawTargetTimer = null;
		drawTarget = false;
	}

	private TargetTimer mDrawTargetTimer;
	
	/**
	 * Every 250 ms it subtracts 400 from target_show_time and stops once the value drops below 0:
	 * starting from 3000 that is after 8 ticks, about 2 s. A touch in between resets the value and
	 * extends the display.
	 */
	private class TargetTimer extends Thread{
		private Message msg;
		private Bundle bdl;
		@Override
		public void run() {
			msg = new Message();
			bdl = new Bundle();
			boolean flag = true;
			try {
				do{
					Thread.sleep(250);
					synchronized(OpenglSTXOverlayFixed.this){
						target_show_time = target_show_time - 400;
						if(target_show_time < 0){
							flag = false;
							drawTargetTimerDone();
						}
					}
				}while(flag);
			} catch (final Exception e) {
				drawTargetTimerDone();
			}
		}
	}
	
	/**
	 * Remaining countdown for the marker, written by setPOI and the timer under the view's lock.
	 */
	private int target_show_time;
    /**
     * The touch point is converted to clip space with y flipped. For example, on a 1920×1080
     * screen a touch at (960, 540) gives (0, 0). hitRect and videoRect are only set by
     * onDrawFrame, so a touch before the first frame after a change is ignored.
     */
    public void setPOI(Point p) {
    	if(hitRect == null) return;
   
    	float xPoint = p.x - (screenW/2f);
		float yPoint = -(p.y - (screenH/2f));
		
		targetCenter =  new PointGL(xPoint/(screenW/2f),yPoint/(screenH/2f));
    	
    	// Touches outside the drawn video quad are ignored.
    	if(hitRect.PointInRect(targetCenter, -1) == true){
    		float wR = videoRect.width();
        	int realWidth = mImageWidth;
        	// Screen offset from the video origin divided by the drawn scale gives a position in
        	// the visible preview window; adding half the cropped deltas shifts it into
        	// full-preview coordinates. E.g. maxW 1620, w 1500, preview 1920×1080: a touch at
        	// (960, 540) gives (750, 500) + (210, 40) = (960, 540).
        	xPoint = (p.x - videoRect.left)/targetScaleFaktor;
        	yPoint = (p.y - videoRect.top)/targetScaleFaktor;
        	
        	float widthDelta = (deltaX)/2f;
        	float highDelta = (deltaY)/2f;
        	
        	PointF crop_target = new PointF(xPoint + widthDelta, yPoint + highDelta);
        	// Maps preview pixels onto −1000..1000 in each axis, so the preview centre (960, 540)
        	// of 1920×1080 becomes (0, 0).
        	PointF crop_target_c = new PointF((2000f*crop_target.x/(float)mImageWidth) - 1000f, (2000f*crop_target.y/(float)mImageHeight) - 1000f);

    		// A 40-unit square around the point, clipped at ±1000; e.g. a point at x = 1000 gives
    		// right = 1020, clamped to 1000, leaving it 20 wide.
    		Rect crop_rect = new Rect(Math.round(crop_target_c.x - 20f),
        						Math.round(crop_target_c.y - 20f),
        						Math.round(crop_target_c.x + 20f),
        						Math.round(crop_target_c.y + 20f));
        	if(crop_rect.left < -1000f) crop_rect.left = -1000;
        	if(crop_rect.right > 1000f) crop_rect.right = 1000;
        	if(crop_rect.top < -1000f) crop_rect.top = -1000;
        	if(crop_rect.bottom > 1000f) crop_rect.bottom = 1000;
        	mPreviewCamera.setPOI(crop_rect);
        	// Shows the marker for a fresh countdown, starting a timer thread only if none is
        	// running.
        	synchronized(this){
        	drawTarget = true;
        	target_show_time = 3000;
        	if(mDrawTargetTimer == null){
	        	mDrawTargetTimer = new TargetTimer();  
        	
	        	mDrawTargetTimer.start();
        	}
        	}
        }
    }
    
    /**
     * Volatile because the render thread reads it without taking the lock.
     */
    private volatile boolean drawTarget = false;
	/**
	 * Preview pixels cropped away in each axis by the current mode; setPOI adds half of each to
	 * undo the centred crop.
	 */
	private float deltaX;
	private float deltaY;
	/**
	 * Screen pixels per visible preview pixel for the drawn video, set each frame by onDrawFrame.
	 */
	private float targetScaleFaktor;
}
