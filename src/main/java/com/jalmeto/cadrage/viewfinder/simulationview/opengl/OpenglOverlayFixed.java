/*
 * Draws a camera preview with nested simulation frames on a translucent OpenGL ES 2.0 surface.
 * Pixels pushed through putnextFrame land in a shared Bitmap, and every onDrawFrame uploads that
 * Bitmap as a new texture under frameLock. The first simulation entry is the outer frame, sized to
 * the largest rectangle of the format aspect ratio that fits the screen, and the other entries are
 * scaled by the same scaleFactor. Each frame draws the cropped camera image, then outlines and
 * optional captions for each entry, then redraws the focused entry on top.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataMax;

import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Class is responsible for the simulation frame overlay.
 */
public class OpenglOverlayFixed extends GLSurfaceView implements
							Renderer , IFrameSink ,SurfaceHolder.Callback {

	/** size of a float in bytes */ 
	public static final int FLOAT_SZ = Float.SIZE / 8; 
	
	/** size of a short in bytes */ 
	public static final int SHORT_SZ = Short.SIZE/ 8;
	
	/* how many elements make up a position coordinate in vertex coords */
	public static final int POS_SZ = 3; 
	
	/* how many elements make up a color component */
	public static final int COL_SZ = 4; 

	/**
	 * Told when the GL surface is created and when it is destroyed.
	 */
	private ISurfaceExistsObserver mObserver;
	
	/**
	 * Source of the background color painted behind a camera image that is smaller than the
	 * simulation.
	 */
	private DisplayOptions mDisplayOptions;
	 
	/**
	 * Single-element array holding the GL name of the camera texture. bindCameraTexture
	 * regenerates it on every frame, and stopDrawind sets it to null so that the next bind
	 * allocates a new array instead of deleting a name.
	 */
	private int[] videoFrameTexture;

	/**
	 * Guards mBitmap between the texture upload on the GL thread and the recycling in release; it
	 * is also handed out through getFrameLock.
	 */
	private ReentrantLock frameLock = new ReentrantLock();

	/**
	 * Latest camera frame of mImageWidth by mImageHeight in ARGB_8888. putnextFrame creates it
	 * lazily, and release recycles it and sets it back to null.
	 */
	Bitmap mBitmap; 
	
	private SimulationDataFixed simulationData;

	/**
	 * Simulation height and width of the first entry, which is the outer frame, in the same units
	 * as the preview size; scaleFactor maps h onto maxH.
	 */
	private int h;

	private int w;
	
	/**
	 * Preview size taken from the first entry at construction and not changed afterwards; it sizes
	 * the Bitmap and drives the crop math.
	 */
	int mImageWidth;
	
	int mImageHeight;
	
	/**
	 * When true, each simulation frame gets a caption box at its top-left corner.
	 */
	private boolean caption_visibilty;

	/**
	 * Supplies one caption texture per simulation index. It is created lazily in onDrawFrame and
	 * rebuilt when its texture name is no longer valid in the current GL context.
	 */
	private CaptionTextureMaker captionMaker;
	
	/**
	 * Screen width divided by 480, with a minimum of 1. Outline thickness is round(2x) or
	 * round(3x) this value, in passes.
	 */
	private float lineMultipliactor;

	/**
	 * Size in screen pixels of the largest frame that has the aspect ratio aspectRFormat and still
	 * fits the screen.
	 */
	private int maxH;

	private int maxW;

	private int screenH;

	private int screenW;

	/**
	 * Format width times the anamorphic factor, divided by format height: the displayed
	 * width-to-height ratio of the frame.
	 */
	private float aspectRFormat;

	/**
	 * Screen pixels per simulation unit, equal to maxH / h and recomputed every frame; in the
	 * tiny-crop case it becomes maxH / 2.
	 */
	private float scaleFactor;
	

	/**
	 * Reusable vertex buffers, each allocated for 32 floats, although each draw writes eight (four
	 * 2D vertices). The position is reset to 0 after every put so that glVertexAttribPointer reads
	 * from the start.
	 */
	private FloatBuffer scaleVerticesVB;
	private FloatBuffer cropVerticesVB;
	private FloatBuffer rectVerticesVB;
	private FloatBuffer tmprectVerticesVB;
	private FloatBuffer textureRectVerticesVB;
	private FloatBuffer rectCapVerticesVB;

	/**
	 * Textured program with attributes position and inputTextureCoordinate and the sampler
	 * videoFrame; it draws the camera image and the caption text.
	 */
	private int directDisplayProgram; 
	
	/**
	 * Solid-color program with attribute vPosition and uniform vColor; it draws backgrounds,
	 * outlines and caption boxes.
	 */
	private int directDrawProgram; 
	
	/**
	 * These locations are shared by both programs. The bind helpers query them again after every
	 * glUseProgram, so each value is only valid for the program bound most recently.
	 */
	private int ATTRIB_VERTEX;
	
	private int ATTRIB_TEXTUREPOSITON;
	
	private int UNIFORM_VIDEOFRAME;
	
	private int UNIFORM_INPUTCOLOR;
	
	private int ATTRIB_DRAW_VERTEX;

	/**
	 * Set by release and stopDrawind and cleared by restartDrawing; it is read only through
	 * isPause.
	 */
	private boolean isPaused;

	/**
	 * @param context
	 * @param simulationData of current preview
	 * @param mDisplayOptions for the background color
	 * @param caption_visibilty show/hide caption
	 */
	public OpenglOverlayFixed(Context context, SimulationDataFixed simulationData,
			DisplayOptions mDisplayOptions, boolean caption_visibilty, ISurfaceExistsObserver lObserver) {

		super(context);
		mObserver = lObserver; 
		this.mDisplayOptions= mDisplayOptions;
		
		// GLSurfaceView requires the client version to be set before setRenderer, which starts the
		// render thread with this object as the Renderer.
		this.setEGLContextClientVersion(2); 
		this.setRenderer(this); 
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT); 
		this.mBitmap = null;
		
		this.simulationData = simulationData; 
		// Only index 0 is read here, so the simulation list must not be empty; that entry is
		// treated as the outer, largest frame.
		this.h = simulationData.getSimulationData().get(0).getSimulationHeight();
		this.w = simulationData.getSimulationData().get(0).getSimulationWidth();
		this.mImageWidth = simulationData.getSimulationData().get(0).getPreviewSize().width;
		this.mImageHeight = simulationData.getSimulationData().get(0).getPreviewSize().height;
		this.caption_visibilty = caption_visibilty;
		
		this.captionMaker =  null;
		// Screen-dependent values keep neutral defaults until onSurfaceChanged supplies the real
		// screen size.
		this.lineMultipliactor = 1f;
		this.maxH = 0;
		this.maxW = 0;
		this.screenH = 0;
		this.screenW = 0;
		
		SimulationDataMax currentFormat = simulationData.getSimulationData().get(0);
		this.aspectRFormat =  currentFormat.getCameraFormat().getFormatWidth() *
				currentFormat.getCameraFormat()
				.getFormatAnamorphic() / currentFormat.getCameraFormat().getFormatHeight();
		
		this.scaleFactor = 0;		
		this.scaleVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		this.cropVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		this.rectVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		this.tmprectVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		this.textureRectVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		this.rectCapVerticesVB = OpenglUtil.allocateFloatBuffer(32);
		isPaused = false;
	}

	/**
	 * binds the camera texture
	 */
	private void bindCameraTexture() {
		
		// The texture name is deleted and generated again on every call, so each frame uploads
		// into a new texture. If no Bitmap exists yet, the new texture is left empty.
		synchronized (this) {			
		    if (videoFrameTexture == null) {
		    	videoFrameTexture = new int[1];
		    } else {
		    	GLES20.glDeleteTextures(1, videoFrameTexture, 0);
		    }
		    
		    GLES20.glGenTextures(1, videoFrameTexture, 0);
		    int textureId = videoFrameTexture[0];
		    
		    if (mBitmap != null){
			    GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureId);	
			    
			    //Set up texture filtering options
			    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);		
			    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,                     
			                           GL10.GL_LINEAR );  
					    
			    //Clamp the texture coordinates at the edges
			    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			    
			    // The upload runs under frameLock so that release cannot recycle the Bitmap while
			    // it is being copied.
			    frameLock.lock();
			    try {
			    	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
			    } finally {
			    	frameLock.unlock();
			    }
		    }
		}
	}
	
	/**
	 * called when surface changed
	 */
	public void onSurfaceChanged(GL10 gl, int screenW, int screenH) {

		this.screenH = screenH;
		this.screenW = screenW;
		
		// Example: a width of 1080 gives 2.25, so ordinary outlines get round(4.5) = 5 passes and
		// the focused outline gets round(6.75) = 7. Widths below 480 stay at 1.
		this.lineMultipliactor =((float) this.screenW) / 480f;
		if (this.lineMultipliactor < 1)
			this.lineMultipliactor = 1;
		
		// calculate the largest frame fitting the screen
		if ((screenH * this.aspectRFormat) <= screenW)
		{
			this.maxH = screenH;
			this.maxW = Math.round(screenH * this.aspectRFormat);
		}
		else
		{
			this.maxW = screenW;
			this.maxH = Math.round(screenW / this.aspectRFormat);
		}
		// The viewport covers the whole screen. All vertex math below uses normalized coordinates
		// from -1 to 1, so a half-extent of size/screen spans exactly size pixels.
		GLES20.glViewport(0, 0, screenW, screenH);
	}
	
	/**
	 * called when the surface created
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The observer is told first; then GL state is set and both programs are compiled in the
		// current context.
		mObserver.overlaySurfaceWasCreated(); 
	    // Enable 2D-Texturing
		
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		
	    // Disable Depth-Buffer, we don't need it.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	
		this.directDisplayProgram =  OpenglUtil.createProgram(OpenglUtil.DirectDisplayShader_vsh(),
    		OpenglUtil.DirectDisplayShader_fsh());
		
		this.directDrawProgram =  OpenglUtil.createProgram(OpenglUtil.DirectDrawShader_vsh(),
	    		OpenglUtil.DirectDrawShader_fsh());
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// super lets GLSurfaceView detach its GL thread from the surface before the observer is
		// notified.
		super.surfaceDestroyed(holder);
		mObserver.overlaySurfaceWasDestryed(); 
	}
	
	/**
	 * Must be called after glUseProgram of the same program, because the location fields are
	 * shared with the draw program.
	 */
	private void bindDirectDisplayAtts(int iGLProgId){
		ATTRIB_VERTEX = GLES20.glGetAttribLocation(iGLProgId, "position"); 
		ATTRIB_TEXTUREPOSITON = GLES20.glGetAttribLocation(iGLProgId, "inputTextureCoordinate"); 
	}
	
	/**
	 * Same rule for the solid-color program: call right after it has been made current.
	 */
	private void bindDirectDrawAtts(int iGLProgId){
		ATTRIB_DRAW_VERTEX = GLES20.glGetAttribLocation(iGLProgId, "vPosition"); 
	}
	
	private void bindDirectDrawUniforms(int iGLProgId){
		UNIFORM_INPUTCOLOR = GLES20.glGetUniformLocation(iGLProgId, "vColor"); 
	}
	
	
	private void bindDirectDisplayUniforms(int iGLProgId){
		UNIFORM_VIDEOFRAME = GLES20.glGetUniformLocation(iGLProgId, "videoFrame");
	}
	
	
	/**
	 * Change current simulationdata
	 * @param simulationData
	 */
	public void changeSettings(SimulationDataFixed simulationData)
	{
		// Uses the same fit as onSurfaceChanged, but with the stored screen size. Before the first
		// onSurfaceChanged both sizes are 0, so 0 <= 0 takes the first branch and maxH and maxW
		// become 0. The preview size and the caption textures are not changed here.
		this.simulationData = simulationData;
		this.h = simulationData.getSimulationData().get(0).getSimulationHeight();
		this.w = simulationData.getSimulationData().get(0).getSimulationWidth();
		SimulationDataMax currentFormat = this.simulationData.getSimulationData().get(0);
		this.aspectRFormat =  currentFormat.getCameraFormat().getFormatWidth() *
				currentFormat.getCameraFormat().getFormatAnamorphic() / currentFormat.getCameraFormat().getFormatHeight();
		
		// calculate the largest frame fitting the screen
		if ((this.screenH *this.aspectRFormat) <= this.screenW)
		{
			this.maxH = screenH;
			this.maxW = Math.round(this.screenH *this.aspectRFormat);
		}
		else
		{
			this.maxW = screenW;
			this.maxH = Math.round(this.screenW / this.aspectRFormat);
		}
	}
	
	/**
	 * Hide/show caption
	 * @param iblShow
	 */
	public void cahngeCapVisibility(boolean iblShow)
	{
		// The new visibility takes effect on the next drawn frame.
		this.caption_visibilty = iblShow;
	}

	/**
	 * Release resources
	 */
	public void release() {
		// Recycling happens under frameLock so it cannot overlap the upload; the next putnextFrame
		// then creates a new Bitmap. Dropping captionMaker makes onDrawFrame rebuild it.
		frameLock.lock();
		try {
			if (this.mBitmap != null){
				this.mBitmap.recycle();
				this.mBitmap = null;
			}
		} finally {
			frameLock.unlock();
		}
		
		if (this.captionMaker != null){
			this.captionMaker.deleteTextures();
			this.captionMaker = null;
		}
		isPaused = true; 
		
	}
	
	@Override
	/**
	 * called every frame
	 */
	public void onDrawFrame(GL10 gl) {
		// Any exception thrown while drawing ends the frame early and is swallowed, which also
		// skips glFlush.
		try{ 
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			bindCameraTexture(); 
		
		// create the caption textures if needed
		if (this.captionMaker == null)
			this.captionMaker =  new CaptionTextureMaker(this.simulationData, this.screenH);
	
		
		// Option 1 means the image is at least as large as the simulation in both directions and
		// is drawn straight into the maxW by maxH frame. Option 2 means it is smaller in both
		// directions, option 3 smaller in one. Options 2 and 3 first paint the frame in the
		// display color.
		int option = 1; // default load the texture direcly
		
		float cropH = this.h;
		float cropW = this.w;
		float baseX = 0;
		float baseY = 0;
		float ratioX = 1f;
		float ratioY = 1.0f;
				
		// calculate the crop region of the camera image
		this.scaleFactor = ((float)this.maxH) / ((float)this.h);
		
		// Centered crop in texture coordinates. Example: with a 1280x720 image and a 960x540
		// simulation, baseX = 160/1280 = 0.125 and ratioX = 0.875, and baseY and ratioY are also
		// 0.125 and 0.875, selecting the middle 960x540 pixels.
		if (this.mImageWidth >= this.w && this.mImageHeight >= this.h)
		{	
			baseX = baseX + ((this.mImageWidth - this.w) / 2f) / this.mImageWidth;
			ratioX = 1.0f - (this.mImageWidth - this.w) / 2f / this.mImageWidth;
			baseY = baseY + ((this.mImageHeight - this.h) / 2f) / this.mImageHeight;
			ratioY = 1.0f - (this.mImageHeight - this.h) / 2f / this.mImageHeight;	
			
			// keep a minimal crop region of 2 pixels height
			if (cropH <= 1 || cropW <= 1)
			{
				// For a simulation of 1 unit or less, a 2-row window is cropped instead, with
				// width round(2 * aspect); aspect 2.39 gives 5. scaleFactor then stretches those 2
				// rows over maxH.
				cropW = Math.round(this.aspectRFormat * 2);
				baseX = ((this.mImageWidth - cropW) / 2f) / (float)this.mImageWidth;
				ratioX = 1.0f - (this.mImageWidth - cropW) / 2f / this.mImageWidth;
				baseY = ((this.mImageHeight - 2) / 2f) / (float)this.mImageHeight;
				ratioY = 1.0f - (this.mImageHeight - 2) / 2f / this.mImageHeight;	
				cropH = 2;
				this.scaleFactor = this.maxH / 2.0f;
			}
		}	
		else if (this.mImageWidth < this.w && this.mImageHeight < this.h)
		{	
			// The whole image is used, with texture coordinates 0 to 1, and it is drawn at its own
			// size times scaleFactor.
			cropH = this.mImageHeight;
			cropW = this.mImageWidth;
			option = 2; // camera image smaller than the simulation
		}
		else if (this.mImageWidth < this.w && this.mImageHeight >= this.h)
		{	
			// The width is taken whole and the height is cropped around the center.
			cropW = this.mImageWidth;
			baseY = baseY + ((this.mImageHeight - this.h) / 2f) / this.mImageHeight;
			ratioY = 1.0f - (this.mImageHeight - this.h) / 2f / this.mImageHeight;	
			option = 3; // calculate scalefactor, simulation rect, - camera picture 
		}			
		else
		{
			// Remaining case, width at least w and height below h: the width is cropped around the
			// center and the height is taken whole.
			baseX = baseX + ((this.mImageWidth - this.w) / 2f) / this.mImageWidth;
			ratioX = 1.0f - (this.mImageWidth - this.w) / 2f / this.mImageWidth;
			cropH =(float) this.mImageHeight;
			option = 3; // calculate scalefactor, simulation rect, - camera picture 
		} 
		
		// Order matches scaleVertices: the screen quad's top-right, top-left, bottom-right and
		// bottom-left get these points. The top edge receives the smaller t, meaning the first
		// Bitmap rows, which keeps the image upright.
		float[] cropVertices = 
			{ 
            ratioX, baseY,
            baseX, baseY,
            ratioX, ratioY,
            baseX, ratioY
			};
		
        cropVerticesVB.put(cropVertices);
        cropVerticesVB.position(0);	
		
		if (option == 1)
		{
			//local swith program
		    GLES20.glUseProgram(directDisplayProgram);
		    bindDirectDisplayAtts(directDisplayProgram)  ;
			bindDirectDisplayUniforms(directDisplayProgram);
			
			
			// Half-extents in normalized coordinates; maxH/screenH spans exactly maxH pixels
			// because the height of 2 covers screenH.
			float ratioH = ((float)this.maxH) / ((float)this.screenH);
			float ratioW = ((float)this.maxW) / ((float)this.screenW);
		
			float[] scaleVertices = 
				{ 
		        ratioW, ratioH,
		        -ratioW, ratioH,
		        ratioW, -ratioH,
		        -ratioW, -ratioH
				};
	
	        this.scaleVerticesVB.put(scaleVertices);
	        this.scaleVerticesVB.position(0);	
	        
	        
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, videoFrameTexture [0]);
	        GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 0); // Texture slot 0
	
	        GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.scaleVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
	       
	        GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, this.cropVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
	    	
        	// A four-vertex strip fills the frame with the cropped camera region.
        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        
    		}
	        
	        
	        if ((option == 2) || (option == 3))
	        {
	        //scale rect
	        float sF = cropW * this.scaleFactor ;	
	        // The camera rectangle in screen pixels is the crop size times scaleFactor. Example: a
	        // 640-wide crop with scaleFactor 1.5 gives 960 px, so ratioW = 960/screenW.
	        float ratioW = sF / this.screenW;
	        float ratioH = (cropH*this.scaleFactor) / this.screenH;	
	     
	        float[] scaleVertices = 
				{ 
		        ratioW, ratioH,
		        -ratioW, ratioH,
		        ratioW, -ratioH,
		        -ratioW, -ratioH
				};
	
	        this.scaleVerticesVB.put(scaleVertices);
	        this.scaleVerticesVB.position(0);	
	        
	      //full region	
			ratioH = ((float)this.maxH) / ((float)this.screenH);
			ratioW = ((float)this.maxW) / ((float)this.screenW);
	        
	        
			float[] backVertices = 
				{ 
		        -ratioW, -ratioH,
		        ratioW, -ratioH,
		        -ratioW, ratioH,
		        ratioW, ratioH
				};
	
			this.rectVerticesVB.put(backVertices);
			this.rectVerticesVB.position(0);	
	        
	       // background with the display color
	       float[] mframe_color = {Color.red(this.mDisplayOptions.getDisplaycolor()) / 255f,  Color.green(this.mDisplayOptions.getDisplaycolor()) / 255f,
					  Color.blue(this.mDisplayOptions.getDisplaycolor()) / 255f, Color.alpha(this.mDisplayOptions.getDisplaycolor()) / 255f};  
	       
	     //local switch program
	        GLES20.glUseProgram(directDrawProgram);
		    bindDirectDrawAtts(directDrawProgram)  ;
			bindDirectDrawUniforms(directDrawProgram);

			GLES20.glUniform4f(UNIFORM_INPUTCOLOR, mframe_color[0], mframe_color[1], mframe_color[2], mframe_color[3]);
			GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.rectVerticesVB);
			GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
			
        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        	GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	        
	      //local switch program
	        GLES20.glUseProgram(directDisplayProgram);
		    bindDirectDisplayAtts(directDisplayProgram)  ;
			bindDirectDisplayUniforms(directDisplayProgram);
			
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, videoFrameTexture [0]);
	        GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 0); // Texture slot 0
	
	        GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.scaleVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
	       
	        GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, this.cropVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
	    	
        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        }	
		
		 // For each entry: outline passes, then an optional caption. The entry whose index equals
		 // getfocusedFL is remembered for redrawFocused.
		 Texture2d tmpTexture;
		 SimulationDataMax currentSimulationFocused = null;
		 int ifocusedFL = 0, index = -1;
		 float[] backVertices;
		 for (SimulationDataMax lValue : this.simulationData.getSimulationData())
		 {
			index++;
		 	
	    	 // Entries are scaled from simulation units by scaleFactor; index 0 is then replaced
	    	 // by the full frame.
	    	 float currentH = ((float)lValue.getSimulationHeight()) * this.scaleFactor  ;
	    	 float currentW = ((float)lValue.getSimulationWidth()) * this.scaleFactor ;
	    	 
	    	 int lineCount = Math.round(2f * lineMultipliactor); 
	    	 
	    	 float[] trans_color =  {0.8f, 0.8f, 0.8f , 0.7f};
	    	 float[] opaque_color =  {1f, 1f, 1f , 1f};
	    	
	    	 // The focused entry gets more passes (3x instead of 2x the multiplier) and opaque
	    	 // white instead of translucent grey.
	    	 if (index == this.simulationData.getfocusedFL())
	    	 {
	    	 	 lineCount = Math.round(3f * lineMultipliactor); 
	    	 	ifocusedFL = this.simulationData.getfocusedFL();
	    	 	currentSimulationFocused =  lValue;
	    	 } 
	    	 
	    	 if (index == 0)
	    	 {
	    		 currentH = (float)this.maxH;
		    	 currentW = (float)this.maxW;
	    	 }
	    	 
	    	 // Each pass shrinks both half-extents by 1/screen, which is half a pixel per side.
	    	 // The stacked loops form a border that grows inward, lineCount half-pixels thick.
	    	 for (int iline = 0; iline < lineCount; iline++)
	    	 {
	    		 
	    		 // Sizes are clamped so that no outline exceeds the outer frame.
	    		 if (currentH >= this.maxH)
	    			 currentH = this.maxH;
	    		 
	    		 if (currentW >= this.maxW)
	    			 currentW = this.maxW;
	    		 
	    		 float ratioH = currentH / this.screenH - (1f / ((float) this.screenH)) * iline;
	    		 float ratioW = currentW / this.screenW - (1f / ((float) this.screenW)) * iline;
		    	     
	    		 backVertices = new float[]  
	    			    { 
	    			        -ratioW, -ratioH,
	    			        ratioW, -ratioH,
	    			        ratioW, ratioH,
	    			        -ratioW, ratioH,
	    			    };
	    		 
	    		 // The buffer is shared by every pass, so writing starts again at position 0.
	    		 this.tmprectVerticesVB.position(0); 
	    		 this.tmprectVerticesVB.put(backVertices);
	    		 this.tmprectVerticesVB.position(0);
			        
				 //switch program
				GLES20.glEnable(GLES20.GL_BLEND);
			    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				
			    GLES20.glUseProgram(directDrawProgram);
			    bindDirectDrawAtts(directDrawProgram)  ;
				bindDirectDrawUniforms(directDrawProgram);
				
				if (index == this.simulationData.getfocusedFL()) 
			       GLES20.glUniform4f(UNIFORM_INPUTCOLOR, opaque_color[0], opaque_color[1], opaque_color[2], opaque_color[3]);
				else
				   GLES20.glUniform4f(UNIFORM_INPUTCOLOR, trans_color[0], trans_color[1], trans_color[2], trans_color[3]);
				
			    GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.tmprectVerticesVB);
				GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
				
		    	// A line loop needs the vertices in perimeter order, unlike the strip order used
		    	// for filled quads.
		    	GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
		    	GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
		    	GLES20.glDisable(GLES20.GL_BLEND);
		    	
	    	 }
	       
	    	 if (this.caption_visibilty)
	    	 {
	    		 tmpTexture = this.captionMaker.getTexture(index);
	    		 // When the GL context no longer knows the texture name, the caption maker is
	    		 // rebuilt and the texture fetched again.
	    		 if (!GLES20.glIsTexture(tmpTexture.getTextureName()[0] ))
	    		 {
	    		 	this.captionMaker =  new CaptionTextureMaker(this.simulationData, this.screenH);
	    		 	tmpTexture = captionMaker.getTexture(index); 
	    		 }
	    		 // the caption sits in the top left corner of the frame, its height is screen height / 13
	    		 this.textureRectVerticesVB.clear();
	    		 // The bottom vertices get t = 1 and the top vertices t = 0, so the first bitmap
	    		 // row sits at the top and the text stays upright.
	    		 this.textureRectVerticesVB.put(new float[]  
	    			    { 
	    			        0f,  1f, 	
	    			        1f,  1f, 	
	    			        0f,  0f,	
	    			        1f,  0f,	
	    			    }); 
	    		 
	    		 this.textureRectVerticesVB.position(0);
	    		 
	    		 // The box is anchored at the frame's top edge and left edge. Its height in
	    		 // normalized units is iceil/screenH, and its width is lreal times that height in
	    		 // pixels, which keeps the bitmap's width-to-height ratio. Example: screenH 1080
	    		 // gives iceil of about 83.1.
	    		 float lreal = tmpTexture.getBmpW() / tmpTexture.getBmpH();
	    		 float iceil = this.screenH / 13f;
	    		 	    		 
	    		 float Htop = currentH / ((float)this.screenH );
	    		 float Hleft =  - (currentW / ((float)this.screenW ));
	    		 float Hright = Hleft + ((float)(lreal * iceil)) / ((float)this.screenW );
	    		 float Hbottom = ((float)currentH / this.screenH) - ((float)iceil / this.screenH);
	    	 
	    		 float[] capVertices = new float[]  
	 			    { 
	    			        Hleft, Hbottom,  
	    			        Hright, Hbottom,
	    			        Hleft, Htop,
	    			        Hright, Htop,
	 			    };
		 
	    		 rectCapVerticesVB.clear();
	    		 rectCapVerticesVB.put(capVertices);
	    		 rectCapVerticesVB.position(0);	
	    		
	    		 float[] acapColor;	    		
	    		 //focused simulation
	    		 if (index ==  this.simulationData.getfocusedFL())
	    		    acapColor = new float[]{0.0f, 0.45882353f, 0.7647059f , 0.9f};
	    		 else
	    			 acapColor = new float[]{0.53333336f, 0.53333336f, 0.53333336f , 0.5019608f};
	    		 
	    		 // blend white text alpha
	    			GLES20.glEnable(GLES20.GL_BLEND);
	    		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    			
	    		    GLES20.glUseProgram(directDrawProgram);
	    		    bindDirectDrawAtts(directDrawProgram)  ;
	    			bindDirectDrawUniforms(directDrawProgram);
	    			
	    	        GLES20.glUniform4f(UNIFORM_INPUTCOLOR, acapColor[0], acapColor[1], acapColor[2], acapColor[3]);
	                 
	    	        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.rectCapVerticesVB);
	    	        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	    	    	
	            	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	    	    	GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	    			
	    	    	// The box is filled with the solid program first; then the text texture is
	    	    	// blended over the same quad.
	    	    	int iTexId =  tmpTexture.getTextureName()[0];
	    	    	
	    	    	int mistake = GLES20.glGetError();
	    	    	
		    		 //switch program
			        GLES20.glUseProgram(directDisplayProgram);
				    bindDirectDisplayAtts(directDisplayProgram)  ;
					bindDirectDisplayUniforms(directDisplayProgram);
					
					// texture for text 
			        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, iTexId);
			        mistake = GLES20.glGetError();
			        GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 0); // Texture slot 0
					
			        GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.rectCapVerticesVB);
			        GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
				       
			        GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, this.textureRectVerticesVB);
			        GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
			    	
		        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		        	
		        	int mistake2 = GLES20.glGetError();
		        	
		        	// Blending is switched off again so the next entry's passes start from a known
		        	// state.
		        	GLES20.glDisable(GLES20.GL_BLEND);	
		        	
	    	 }
	    	 
			}  // camerafields loop
		    
			
			//redraw the focused simulation 
			
			    	
 	    	 this.redrawFocused(currentSimulationFocused, ifocusedFL);
		    
		    	
		    	
		    // Pushes the queued commands for this frame to the GPU.
		    GLES20.glFlush();	
		}
		catch (Exception ignore)
		{
		}
		
		
	}
	
	/**
	 * Repeats the per-entry drawing for the focused entry alone. When called from onDrawFrame,
	 * ifocusedFL equals getfocusedFL, so the thick opaque outline is used. Index 0 is again
	 * replaced by the full frame.
	 */
	private void redrawFocused(SimulationDataMax currentSimulationFocused, int ifocusedFL) {
	 	 float currentH = ((float)currentSimulationFocused.getSimulationHeight()) * this.scaleFactor  ;
    	 float currentW = ((float)currentSimulationFocused.getSimulationWidth()) * this.scaleFactor ;
    	 
    	 int lineCount = Math.round(2f * lineMultipliactor); 
    	 
    	 float[] trans_color =  {0.8f, 0.8f, 0.8f , 0.7f};
    	 float[] opaque_color =  {1f, 1f, 1f , 1f};
    	    	 
    	 if (ifocusedFL == this.simulationData.getfocusedFL())
    	 {
    	 	 lineCount = Math.round(3f * lineMultipliactor); 
    	 }
    	 if (ifocusedFL == 0 )
    	 {
    		 currentH = (float)this.maxH;
	    	 currentW = (float)this.maxW;
    	 }
    	 
    	 // Same inward-shrinking line passes as in onDrawFrame, each moving half a pixel per side.
    	 for (int iline = 0; iline < lineCount; iline++)
    	 {
    		 
    		 if (currentH >= this.maxH)
    			 currentH = this.maxH;
    		 
    		 if (currentW >= this.maxW)
    			 currentW = this.maxW;
    		 
    		 float ratioH = currentH / this.screenH - (1f / ((float) this.screenH)) * iline;
    		 float ratioW = currentW / this.screenW - (1f / ((float) this.screenW)) * iline;
	    	     
    		 	float[] backVertices = new float[]  
    			    { 
    			        -ratioW, -ratioH,
    			        ratioW, -ratioH,
    			        ratioW, ratioH,
    			        -ratioW, ratioH,
    			    };
			        
    		 	 this.tmprectVerticesVB.position(0);
    		 	 this.tmprectVerticesVB.put(backVertices);
    		 	 this.tmprectVerticesVB.position(0);
    		        
			 //switch program
			GLES20.glEnable(GLES20.GL_BLEND);
		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
		    GLES20.glUseProgram(directDrawProgram);
		    bindDirectDrawAtts(directDrawProgram)  ;
			bindDirectDrawUniforms(directDrawProgram);
			
			if (ifocusedFL == this.simulationData.getfocusedFL()) 
		       GLES20.glUniform4f(UNIFORM_INPUTCOLOR, opaque_color[0], opaque_color[1], opaque_color[2], opaque_color[3]);
			else
			   GLES20.glUniform4f(UNIFORM_INPUTCOLOR, trans_color[0], trans_color[1], trans_color[2], trans_color[3]);
			
		    GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.tmprectVerticesVB);
			GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
			
	    	GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
	    	GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
	    	GLES20.glDisable(GLES20.GL_BLEND);
	    	
    	 }
       
    	 if (this.caption_visibilty)
    	 {
    		 // Same caption geometry as in onDrawFrame, with the texture chosen by the focused
    		 // index.
    		 Texture2d tmpTexture = this.captionMaker.getTexture(ifocusedFL);
    		 // the caption sits in the top left corner of the frame, its height is screen height / 13
    		 this.textureRectVerticesVB.clear();
    		 this.textureRectVerticesVB.put(new float[]  
    			    { 
    			        0f,  1f, 	
    			        1f,  1f, 	
    			        0f,  0f,	
    			        1f,  0f,	
    			    }); 
    		 
    		 this.textureRectVerticesVB.position(0);
    		 
    		 float lreal = tmpTexture.getBmpW() / tmpTexture.getBmpH();
    		 float iceil = this.screenH / 13f;
    		 	    		 
    		 float Htop = currentH / ((float)this.screenH );
    		 float Hleft =  - (currentW / ((float)this.screenW ));
    		 float Hright = Hleft + ((float)(lreal * iceil)) / ((float)this.screenW );
    		 float Hbottom = ((float)currentH / this.screenH) - ((float)iceil / this.screenH);
    	 
    		 float[] capVertices = new float[]  
 			    { 
    			        Hleft, Hbottom,  
    			        Hright, Hbottom,
    			        Hleft, Htop,
    			        Hright, Htop,
 			    };
	 
    		 rectCapVerticesVB.clear();
    		 rectCapVerticesVB.put(capVertices);
    		 rectCapVerticesVB.position(0);	
    		
    		 // The box always uses the focused caption color here.
    		 float[] captColor = new float[]{0.0f, 0.45882353f, 0.7647059f , 0.9f};
    			
    		 // blend white text alpha
    			GLES20.glEnable(GLES20.GL_BLEND);
    		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    			
    		    GLES20.glUseProgram(directDrawProgram);
    		    bindDirectDrawAtts(directDrawProgram)  ;
    			bindDirectDrawUniforms(directDrawProgram);
    			
    	        GLES20.glUniform4f(UNIFORM_INPUTCOLOR, captColor[0], captColor[1], captColor[2], captColor[3]);
                 
    	        GLES20.glVertexAttribPointer(ATTRIB_DRAW_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.rectCapVerticesVB);
    	        GLES20.glEnableVertexAttribArray(ATTRIB_DRAW_VERTEX);
    	    	
            	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    	    	GLES20.glDisableVertexAttribArray(ATTRIB_DRAW_VERTEX);
    			
    	    	int iTexId =  tmpTexture.getTextureName()[0];
    	    	
    	    	int mistake = GLES20.glGetError();
    	    	
    		 //switch program
	        GLES20.glUseProgram(directDisplayProgram);
		    bindDirectDisplayAtts(directDisplayProgram)  ;
			bindDirectDisplayUniforms(directDisplayProgram);
			
			// texture for text 
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, iTexId);
	        mistake = GLES20.glGetError();
	        GLES20.glUniform1i(UNIFORM_VIDEOFRAME, 0); // Texture slot 0
			
	        GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, GLES20.GL_FLOAT, false, 0, this.rectCapVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
		       
	        GLES20.glVertexAttribPointer(ATTRIB_TEXTUREPOSITON, 2, GLES20.GL_FLOAT, false, 0, this.textureRectVerticesVB);
	        GLES20.glEnableVertexAttribArray(ATTRIB_TEXTUREPOSITON);
	    	
        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        	
        	int mistake2 = GLES20.glGetError();
        	
        	GLES20.glDisable(GLES20.GL_BLEND);	
        	
    	 }
		
	}

	@Override
	public void putnextFrame(int[] iPixels) {
	
		if (this.mBitmap == null){
			// The Bitmap is created on the first frame after construction or after release, at the
			// preview size.
			this.mBitmap = Bitmap.createBitmap(this.mImageWidth, this.mImageHeight, Bitmap.Config.ARGB_8888); 
		}
		// Copies a full frame; iPixels must hold at least mImageWidth * mImageHeight ints, read
		// with stride mImageWidth. No lock is taken here; frameLock is available through
		// getFrameLock.
		this.mBitmap.setPixels(iPixels, 0, this.mImageWidth, 0, 0, this.mImageWidth, this.mImageHeight);
	}
	
	@Override
	public ReentrantLock getFrameLock() { 
		return this.frameLock; 
	}

	@Override
	public void stopDrawind() {
		
		if (this.captionMaker != null){
			this.captionMaker.deleteTextures();
			this.captionMaker = null;
		}
		if (videoFrameTexture !=null)
			videoFrameTexture = null;
		this.onPause();
		isPaused = true; 
		
	}

	@Override
	public void restartDrawing() {
		// Resumes the render thread paused by stopDrawind.
		this.onResume();
		isPaused = false; 
	}
	
	public boolean isPause() {
		return isPaused; 
	}

}
