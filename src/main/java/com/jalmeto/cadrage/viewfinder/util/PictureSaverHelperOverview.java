/*
 * Builds a finished preview picture from a captured JPEG. The frame of the simulated camera format
 * is cropped or padded from the capture and scaled into a maxW by maxH area. Every picture data
 * entry gets a labelled outline on top, and a white info strip below carries a rotated compass,
 * the heading, format, field of view, date, focal range and algorithm name. The constructor
 * derives every size and prepares the compass; composeBitmap then decodes, crops, scales and
 * draws, calling writeInfoPart and drawRects on the shared canvas, and release frees the result.
 * Captions must be set before composeBitmap, and each instance composes only once because the JPEG
 * copy and the compass bitmap are dropped after use.
 */
package com.jalmeto.cadrage.viewfinder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.SimulatedPictureData;

import java.util.ArrayList;
import java.util.Calendar;

public class PictureSaverHelperOverview {
	
	/**
	 * Drawn under the focal range; the value "None" makes writeInfoPart draw a single centred
	 * focal line instead.
	 */
	private String adapterName;
	
	/**
	 * imageCaption comes from setImageCaption; degreeCaption holds the rounded heading with a
	 * degree sign and degreeStringCaption its compass point.
	 */
	private String imageCaption,degreeCaption,degreeStringCaption;
    /**
     * Fill colour for the bars that pad a picture smaller than the output area.
     */
    private int mColor;
    private Context mContext;
    /**
     * Heading in degrees; kept in 0 to 360 for the caption and compass, then shifted to -180 to
     * 180 for the direction lookup.
     */
    private float orientation ;
    private Paint paint;
    /**
     * Compass icon rotated by the heading; writeInfoPart recycles and clears it after drawing.
     */
    private Bitmap rightCompass;
    
    /**
     * Height of the info strip added below the picture area.
     */
    int InfoPanel_Height;
    
    /**
     * Private copy of the encoded picture, cleared as soon as it is decoded.
     */
    byte []jpegData;
    
    private int mImageWidth;
    
    private int mImageHeight;
    
    /**
     * Simulated frame size in the same pixel space as mImageWidth and mImageHeight; comparing the
     * two picks the crop mode.
     */
    int simWidth, simHeight;
    
    float aspectRatio;
    /**
     * Output picture area: maxW is the picture width and maxH follows from the format aspect
     * ratio, not from the capture.
     */
    int maxW, maxH;
    
    /**
     * Each entry gets a frame in drawRects; the first and last entries give the focal range
     * caption, so the list must not be empty.
     */
    private ArrayList<SimulatedPictureData> picDataList;
    
    private SimulatedPictureData simulationData;
    
    private Canvas canvas;
    
    private Bitmap bmp;
    
    /**
     * Side of the square compass icon in pixels, also used to place the heading text.
     */
    private int scaleFactorCompass;
    
    /**
     * Output pixels per captured pixel; composeBitmap sets it per mode and drawRects scales every
     * frame by it.
     */
    float scaleFactor;

    
    /**
     * Derives all sizes and the compass bitmap up front, so later steps read only fields;
     * simData's camera format and picture size must be non-null.
     */
    public PictureSaverHelperOverview (Context ctx,SimulatedPictureData simData, byte []jpegBytes, 
    		float mAzimuth, int colour,ArrayList<SimulatedPictureData> pdata,String algorithmname){
    	
    	this.mContext = ctx;
    	this.mColor = colour;
    	this.picDataList = pdata;
    	this.simulationData = simData;
    	
    	this.simWidth = simData.getsimPicWidth();
    	this.simHeight = simData.getsimPicHeight();
    	
    	aspectRatio = simData.getCameraFormat().getFormatWidth() * 
    			 simData.getCameraFormat().getFormatAnamorphic() / 
    				simData.getCameraFormat().getFormatHeight();
    	
    	maxW = simData.getPictureSize().width;
    	// Example: a 1920 pixel wide picture with aspect ratio 1.5 gives maxH 1280.
    	maxH = Math.round((float) simData.getPictureSize().width / aspectRatio);
    	
    	adapterName = algorithmname;
    	
    	// Ratio used as is by mode 2, where the whole capture shrinks like the simulated frame;
    	// simWidth 2000 with maxW 1000 gives 0.5.
    	scaleFactor = (float) maxW / (float) simWidth;
    	
    	this.orientation = mAzimuth;
    	// Only one turn is removed, so inputs up to 720 end in 0 to 360.
    	if(mAzimuth>360)
    		orientation=mAzimuth-360;
    	
    	// The strip is a fixed fraction of maxH; with maxH 1280 it is round(166.67) = 167 pixels.
    	InfoPanel_Height = (int) Math.round((float) maxH * 0.13020833333333333333333333333333);
    	
    	mImageWidth = simData.getPictureSize().width;
        mImageHeight = simData.getPictureSize().height;
        
        this.paint = new Paint();
        
        // Copying keeps later changes to the caller's array away from this instance.
        this.jpegData = new byte[jpegBytes.length];
    	System.arraycopy(jpegBytes, 0, this.jpegData, 0, jpegBytes.length);

        imageCaption = "";
        

	  	Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_kompass);
	  	// Icon side is 90% of the strip height, capped at 15% of maxW: a 167 strip gives 150,
	  	// under the 288 cap for maxW 1920.
	  	scaleFactorCompass = (int) Math.round((double) InfoPanel_Height * 0.9);


	  	if (scaleFactorCompass > maxW * 0.15) scaleFactorCompass = (int) Math.round((double) maxW * 0.15);
	  	Bitmap scaledBm = Bitmap.createScaledBitmap(bm, scaleFactorCompass, scaleFactorCompass, true);
	  	
		Matrix matrix2 = new Matrix();
		// Rotates by 360 minus the heading, e.g. 270 for a heading of 90; angles that are not
		// multiples of 90 enlarge the bitmap to the rotated bounding box, which writeInfoPart
		// allows for.
		matrix2.postRotate(360-orientation);
		rightCompass = Bitmap.createBitmap(scaledBm,0,0, scaledBm.getWidth(),scaledBm.getWidth(), matrix2, true);
		  	
		if (null != bm){
			bm.recycle();
		} 
		if (null != scaledBm){
			scaledBm.recycle();
		}
        
		// The caption keeps the 0 to 360 value; only then is it mapped to -180 to 180, so 270
		// becomes -90 and reads W.
		degreeCaption = String.valueOf(Math.round(orientation)) + "\u00B0";
		if (orientation > 180) orientation = orientation - 360;
		this.degreeStringCaption= this.getDirectionFromDegrees(orientation);

    }
    
    /**
     * Returns the composed bitmap, owned by this instance until release, or null if any step
     * throws, e.g. an empty picture data list or an undecodable JPEG. Once the JPEG is consumed,
     * later calls return the earlier result without drawing.
     */
    public Bitmap composeBitmap ()
	{
    	
    	try{
    	
    	scaleFactor = (float) maxW / (float) simWidth;
    	
    	
    	int mode;
    	
    	if (jpegData != null) 
    	{
    		 
    		int startH, startW, cropW, cropH, crW, crH;
    		// Mode 1, capture larger than the frame both ways: the frame is cut from the centre
    		// and stretched over the whole area; 4000x3000 with a 1000x667 frame starts the crop
    		// at 1500, 1166.
    		if ((mImageWidth > simWidth) && (mImageHeight > simHeight))
    		{
    			startH = ( mImageHeight - simHeight ) / 2;
    			startW = ( mImageWidth - simWidth ) / 2;
    			cropW = simWidth;
    			cropH = simHeight;
    			
    			crW = simWidth;
    			crH = simHeight;
    			
    			
				// A frame of one pixel or less becomes a centred crop 2 pixels high and round(2 ×
				// aspectRatio) wide, e.g. 3 wide at 1.5.
				if ((crW <= 1) || (crH <= 1)) 
    			{ 
    				
    				crW = Math.round(2.0f * aspectRatio);
    				crH = 2;
    				
    				startW = (mImageWidth - crW) / 2;
        			startH = (mImageHeight - crH) / 2;
    				
        			cropW = crW;
        			cropH = crH;
        			
        			scaleFactor = (float)maxH / (float)crH;
    			}
    			
    			// Height sets the scale; the crop is then stretched to exactly maxW by maxH.
    			scaleFactor = (float) maxH / (float) crH;
    			
    			mode = 1;
    		}
    		else
    		{
    			// Mode 2: the capture fits inside the frame both ways, so all of it is used at the
    			// initial scale and padded with bars.
    			if ((mImageWidth <= simWidth) && (mImageHeight <= simHeight))
    			{
    				startH = 0; 
    				startW = 0;
    				cropW = mImageWidth; 
    				cropH = mImageHeight;
    				
    				
    				crW = mImageWidth; 
    				crH = mImageHeight;
    				
    				mode = 2;
    			}
    			else
    			{
    		
    				// Mode 3: one side exceeds the frame; that side is cut to the frame from the
    				// centre and the other is kept whole.
    				if ((mImageWidth < simWidth) && (mImageHeight >= simHeight))
    				{
    					startH = (mImageHeight - simHeight) / 2;
    					startW = 0;
    					cropW = mImageWidth;
    					cropH = simHeight;
    					
    					crW = mImageWidth;
    					crH = simHeight;
    				}
    				else 
    				{
    					startH = 0;
    					startW = (mImageWidth - simWidth) / 2;
    					cropW = simWidth;
    					cropH = mImageHeight;
    					
    					crW = simWidth;
    					crH = mImageHeight;
    				}

    				// Height fills maxH at this scale, so only the sides can need bars.
    				scaleFactor = (float) maxH / (float) crH;
    				
    				mode = 3;
    			}
    		}
    	
    		if (mode == 1){
    			Bitmap bmtmp1= BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
    			// Dropping the bytes frees them and makes later composeBitmap calls return the
    			// existing bmp.
    			jpegData = null;
		        
		        Bitmap bmtmp2 = Bitmap.createBitmap(bmtmp1,  startW, startH, cropW, cropH);
		        if (null != bmtmp1){
	      	        bmtmp1.recycle();
      	        }
      	        
      	        Bitmap.Config conf = Bitmap.Config.RGB_565;
      	        

      			// RGB_565 stores no alpha; the InfoPanel_Height rows below maxH hold the strip.
      			bmp = Bitmap.createBitmap(maxW,  maxH + InfoPanel_Height,conf) ;
      			this.canvas = new Canvas(bmp);
      			
      			// The strip lies below maxH, so the picture never covers it; this call also
      			// consumes the compass bitmap.
      			writeInfoPart(canvas);

      			
      			Bitmap bmtmp3 = Bitmap.createScaledBitmap(bmtmp2, maxW, maxH, true); 
      	        
      	        if (null != bmtmp2){
      	        	bmtmp2.recycle();
      	        }
      	        
      	        canvas.drawBitmap(bmtmp3, 0f, 0f, null);
      	        if (null != bmtmp3){
      	        	bmtmp3.recycle();
      		    }
		  	    // Frames and labels go last so they sit on top of the picture.
		  	    drawRects(canvas);
    		}
    		
    		if (mode == 2){
    			Bitmap bmtmp1= BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
    			jpegData = null;
    			Bitmap bmtmp2 = Bitmap.createBitmap(bmtmp1,  startW, startH, cropW, cropH);
    			Bitmap.Config conf = Bitmap.Config.RGB_565;
      			bmp = Bitmap.createBitmap(maxW,  maxH + InfoPanel_Height,conf) ;
      			this.canvas = new Canvas(bmp);
      			writeInfoPart(canvas);
      			
    			
    			
    			// With scale 0.5 a 1600x1200 capture becomes 800x600.
    			int newbit_H = (int) Math.round((float) crH * scaleFactor);
    			int newbit_W = (int) Math.round((float)crW * scaleFactor);
    			
    			Bitmap bmtmp3 = Bitmap.createScaledBitmap(bmtmp2, newbit_W, newbit_H, true); 
		  	    
    			// createScaledBitmap and createBitmap can return the same object when nothing
    			// changes, so a bitmap still to be drawn is not recycled.
    			if (null != bmtmp2 && bmtmp2 != bmtmp3){
		      	        bmtmp2.recycle();
      	        }
    			
    			if (null != bmtmp1 && bmtmp1 != bmtmp3){
	      	        bmtmp1.recycle();
    			}
      	        
      	        // Bars in mColor cover what the centred picture leaves free: 800x600 in 1000x667
      	        // leaves round(33.5) = 34 rows on top, 33 below and 100 columns each side.
      	        paint.setColor(mColor);
      	        
      	        int bmp_internal_gap;
      	        
      	        bmp_internal_gap = (int) Math.round((maxH - newbit_H) / (double) 2.0);
      	        
      	        if(bmp_internal_gap > 0 && maxW > 0){
      	        	canvas.drawRect(0, 0, maxW, bmp_internal_gap, paint);
		  	    }
      	        
      	        bmp_internal_gap = (int) Math.round((maxW - newbit_W) / 2.0);
		  	    if (maxH > 0 && bmp_internal_gap > 0){
		  	    	canvas.drawRect(0, 0, bmp_internal_gap, maxH, paint);
		  	    }
		  	    
		  	    bmp_internal_gap = (int) Math.round(((maxW - newbit_W) / 2.0 + newbit_W));
		  	  
		  	    if (maxH > 0 && bmp_internal_gap < maxW) {
		  	    	canvas.drawRect(bmp_internal_gap, 0, maxW, maxH, paint);
		  	    }
		  	    
		  	    bmp_internal_gap = (int) Math.round(((maxH - newbit_H) / 2.0  + newbit_H));
		  	    
		  	    if (bmp_internal_gap < maxH && maxW > 0) {
		  	    	canvas.drawRect(0, bmp_internal_gap, maxW, maxH, paint);
		  	    }
		  	    
      	        // Offsets round like the bars, so picture and bars meet without gaps.
      	        canvas.drawBitmap(bmtmp3,  (int)  Math.round((maxW - newbit_W) / 2.0),
      	        				  (int)  Math.round((maxH - newbit_H) / 2.0), null);
      	    
	  	        if (null != bmtmp3){
	      	        bmtmp3.recycle();
      		    }
	  	        
	  	      drawRects(canvas);
    		}
    		
	  	    if (mode == 3){
	    			Bitmap bmtmp1= BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
	    			jpegData = null;
	    			Bitmap bmtmp2 = Bitmap.createBitmap(bmtmp1,  startW, startH, cropW, cropH);
	    			Bitmap.Config conf = Bitmap.Config.RGB_565;
	      			bmp = Bitmap.createBitmap(maxW,  maxH + InfoPanel_Height,conf) ;
	      			this.canvas = new Canvas(bmp);
	      			writeInfoPart(canvas);
	      			
	    			
	    			int newbit_H = (int) Math.round((float) crH * scaleFactor);
	    			int newbit_W = (int) Math.round((float) crW * scaleFactor);
	    			

	    			// w and h are the free width and height; h comes out 0 because the scale maps
	    			// crH to maxH.
	    			int w = maxW - newbit_W;
	    			int h =  maxH - newbit_H;
	    			
	    			Bitmap bmtmp3 = Bitmap.createScaledBitmap(bmtmp2, newbit_W, newbit_H, true); 
			  	    
	    			if (null != bmtmp2 && bmtmp2 != bmtmp3){
			      	        bmtmp2.recycle();
	      	        }
	    			
	    			if (null != bmtmp1 && bmtmp1 != bmtmp3){
		      	        bmtmp1.recycle();
	    			}
	      	        
	      	        paint.setColor(mColor);

	      	        
	      	        int internal_gap;
	      	        
	      	        internal_gap = (int) Math.round(h / (double) 2.0);
	      	        if(internal_gap > 0 && maxW > 0){
	      	        	canvas.drawRect(0, 0, maxW, internal_gap, paint);
			  	    }
	      	        internal_gap =  (int) Math.round(w / 2.0);
			  	    if (maxH > 0 && internal_gap > 0){
			  	    	canvas.drawRect(0, 0, internal_gap, maxH, paint);
			  	    }
			  	    
			  	    internal_gap = (int) Math.round((w / 2.0 + newbit_W));
			  	    
			  	    if (maxH > 0 && internal_gap < maxW) {
			  	    	canvas.drawRect(internal_gap, 0, maxW, maxH, paint);
			  	    }
			  	    
			  	    internal_gap = (int) Math.round(h / 2.0) + newbit_H;
			  	    
			  	    if (internal_gap < maxH && maxW > 0) {
			  	    	canvas.drawRect(0, internal_gap, maxW, maxH, paint);
			  	    }
			  	   
	      	        canvas.drawBitmap(bmtmp3,  (int)  Math.round(w / 2.0),
	      	        				  (int)  Math.round(h / 2.0), null);
		        if (null != bmtmp3){
	      	        bmtmp3.recycle();
	      		}
			  	    
			  	drawRects(canvas);
			  			
	    		}
    	}
    	return this.bmp;
    	} catch (Exception ex)
		{
			// Failures are only printed; callers get null.
			ex.printStackTrace();
			return null;
		}
	}

    /**
     * Paints the white strip under the picture area, then the compass, the heading and three text
     * columns; text sizes are searched so each caption fits its share of the strip.
     */
    private void writeInfoPart(Canvas canvas) 
	{
    	
    	Paint info_paint = new Paint();
  	 	info_paint.setColor(Color.WHITE);
  	 	canvas.drawRect(0, maxH, maxW, maxH + InfoPanel_Height, info_paint);
  	 	
  	 	int compassRightMargin = (int) Math.round(maxW * 0.01);
  	 	
  	 	// The rotated icon's box grows with the angle, so the offset uses the mean of the plain
  	 	// and rotated widths to keep its centre fixed: a 150 icon at 45 degrees is about 212 wide,
  	 	// placed 181 left of the margin, centre still 75 from it.
  	 	canvas.drawBitmap(rightCompass, (float) (maxW - compassRightMargin - (scaleFactorCompass + rightCompass.getWidth()) / 2.0f) , 
      			maxH + Math.round((InfoPanel_Height - rightCompass.getWidth()) / 2.0f), null);	    
      	// Recycled after its only use, so this method can run once per instance.
      	if (null != rightCompass){
  	        rightCompass.recycle();
  	        rightCompass = null;
  	        
	    }
      
	    info_paint.setColor(Color.BLACK);
    
	    info_paint.setAntiAlias(true);
	    
  	 	String format = this.simulationData.getCameraFormat().getFormatName() + " - " + 
		this.simulationData.getCameraFormat().getFormatAspectRatio();
      	String fov = "FoV: " + String.format("%.1f",this.simulationData.getCameraSimulationInfo().getHorangle())+"\u00B0 (H) / "+
				String.format("%.1f",this.simulationData.getCameraSimulationInfo().getVertangle())+"\u00B0 (V)"; 

      	// Time of composing, in the device locale.
      	String shootDate= Calendar.getInstance().getTime().toLocaleString();
	    
      	// An empty picDataList throws here.
      	String focalTxt = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption((float) picDataList.get(0).getFocalLength()) + "-" +   
	    		FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption((float)picDataList.get(picDataList.size() - 1).getFocalLength())+ "mm";
	    
      	
       	int maxWidthCaption = (int) Math.round(scaleFactorCompass * 0.55);
       	int maxCaptionHeight = (int) Math.round(InfoPanel_Height * 0.35);
       	int maxDateHeight =  (int) Math.round(InfoPanel_Height * 0.2);
       	int maxFocusHeight  = (int) Math.round(InfoPanel_Height * 0.58); 
       	
       	int width = 10;
  	 	int compassWidthPadding = compassRightMargin;
  	 	
  		info_paint.setTextSize(width);
  		
  		
  			Rect title_bounds = new Rect();
  			Rect focal_bounds = new Rect();
  		
  			info_paint.getTextBounds(this.imageCaption, 0, this.imageCaption.length(), title_bounds);
  			int widthToTest = title_bounds.width();
  				
  			String stringToTest;
  			info_paint.getTextBounds(format, 0, format.length(), title_bounds);
  			// The wider of caption and format line stands in for the degree, date and format
  			// checks.
  			if (widthToTest > title_bounds.width()){
  				stringToTest = this.imageCaption;
  			}
  			else stringToTest = format;
  			
  			int textSize = 10;
  				
  			boolean DegreeSize = false;
  			boolean FormatSize = false;
  			boolean FocalSize = false;
  				
  			int textSizeFinalFocal = 10;
  			int textSizeFinalDegree = 10;
  			int textSizeFinalFormat = 10; 
  			int textSizeFinalDate = 10;
  				
  			// grow the text size step by step until every caption reaches its space limit
  			while(!DegreeSize || !FormatSize || !FocalSize){
  					info_paint.getTextBounds(stringToTest, 0, stringToTest.length(), title_bounds);
  					info_paint.getTextBounds(focalTxt, 0, focalTxt.length(), focal_bounds);
  					// Keeps the last size whose doubled line height stays under 55% of the compass
  					// side; reaching that limit ends the degree search.
  					if (title_bounds.height() * 2 < maxWidthCaption) {
  						textSizeFinalDegree = textSize;
  					}
  					else DegreeSize = true;

  					// The date size follows the search until the format search ends.
  					if (title_bounds.height() < maxDateHeight && !FormatSize) {
  						textSizeFinalDate = textSize;
  					}

  					if (title_bounds.height() < maxCaptionHeight && title_bounds.width() < maxW * 0.25) textSizeFinalFormat = textSize;
  					else{
  					// When the format search ends, a date size not below it is cut to 80% of the
  					// format size, e.g. 30 becomes 24.
  					if (textSizeFinalFormat == textSizeFinalDate || textSizeFinalFormat < textSizeFinalDate){
  						textSizeFinalDate = Math.round(textSizeFinalFormat * (float)0.8);
  					}
  					FormatSize = true;	
  					}
  				
  					// Focal text stops at 58% of the strip height or 13% of maxW.
  					if (focal_bounds.height() < maxFocusHeight && focal_bounds.width() < maxW * 0.13) textSizeFinalFocal = textSize; 
  					else FocalSize = true;
  				
  					// Sizes rise by 2 from 10; each final size is the last that met its limit, or
  					// 10 if none did.
  					textSize += 2; 
  					info_paint.setTextSize(textSize);
  				}


  			Rect degreeCaptionRect = new Rect();
  			Rect degreeValueRect = new Rect();
  			info_paint.setTextSize(textSizeFinalDegree);
  			info_paint.getTextBounds(degreeStringCaption, 0, degreeStringCaption.length(), degreeCaptionRect);
  			info_paint.getTextBounds(degreeCaption, 0 , degreeCaption.length(), degreeValueRect);
  			
  			float degreeBaselineFix = degreeCaptionRect.height() * (float) 0.2;
  			// The direction sits above the strip's middle, lifted by 20% of its height, and the
  			// value below it, both just left of the compass.
  			canvas.drawText(degreeStringCaption, (maxW - scaleFactorCompass) - (compassWidthPadding * 2.0f) - 
	  	 		   (degreeCaptionRect.width() + degreeValueRect.width()) / 2.0f,
  								maxH +  Math.round(InfoPanel_Height / 2.0f ) - degreeBaselineFix, info_paint);
  			canvas.drawText(degreeCaption, (maxW - scaleFactorCompass) - (compassWidthPadding * 2.0f) - 
		  	 		   degreeValueRect.width(), 
						maxH +  Math.round(InfoPanel_Height / 2.0f ) + degreeValueRect.height(), info_paint);
  			
  			
  			
  			
  			
  			Rect recite = new Rect();
  			Rect recitedate = new Rect();
  		

  			info_paint.setFakeBoldText(true);
  			info_paint.setColor(Color.BLACK);
  			info_paint.setTextSize(textSizeFinalFormat);
		
  			info_paint.getTextBounds(imageCaption, 0, imageCaption.length(), recite);
  			info_paint.setTextSize(textSizeFinalDate);
  			info_paint.getTextBounds(shootDate, 0, shootDate.length(), recitedate);
  			
  	 	 		Rect reciteString1 = new Rect();
  	 			Rect reciteString2 = new Rect();
  		
  	 			info_paint.setColor(Color.BLACK);
  	 			info_paint.setTextSize(textSizeFinalFormat);
  	 			info_paint.getTextBounds(format, 0, format.length(), reciteString1);
  	 			info_paint.setTextSize(textSizeFinalDate);
  	 			info_paint.getTextBounds(fov, 0, fov.length(), reciteString2);
  			
  			
  			info_paint.setFakeBoldText(true);
  			info_paint.setTextSize(textSizeFinalFormat);
  		
  			// sample text with ascenders and descenders gives the full line height
  			Rect reciterFocal = new Rect();
  			info_paint.getTextBounds("FTYyqt123gT\u00C4234A", 0, "FTYyqt123gT\u00C4234A".length(), reciterFocal);
  	  	 	// The line gap is 14% of that full line height.
  	  	 	float lineVSpace = reciterFocal.height() * (float) 0.14;
  	  	 	// mainTop and dateTop are baselines, offsets from maxH, centring a title line over a
  	  	 	// date line within the upper 90% of the strip.
  	  	 	float mainTop = InfoPanel_Height * (float)0.9 /2.0f  -
  	  								 (reciterFocal.height() + recitedate.height() + lineVSpace)/2.0f +
  	  	 		   					  reciterFocal.height() - lineVSpace;
  	  	 	float dateTop =  InfoPanel_Height * (float)0.9 / 2.0f +
  	  	 							  (reciterFocal.height() + recitedate.height() + lineVSpace)/2.0f;
  			info_paint.setFakeBoldText(true);
  			info_paint.setTextSize(textSizeFinalFormat);
  		
  			
  			
  			// Left column: caption over date at the left margin.
  			canvas.drawText(imageCaption, 
  							compassRightMargin,
  							maxH + mainTop,
  							info_paint);
  			info_paint.setColor(Color.parseColor("#4d4d4d"));
  			info_paint.setTextSize(textSizeFinalDate);
  			info_paint.setFakeBoldText(false);
  			canvas.drawText(shootDate, 
					compassRightMargin,
					maxH + dateTop,
					info_paint);
  			
  			
  	 	 // formatLeft is the right edge that centres the format line on maxW/2; the field-of-view
  	 	 // line is right-aligned to it.
  	 	 int formatLeft = Math.round(maxW * 0.5f  + reciteString1.width() * 0.5f);
  	 	 info_paint.setTextSize(textSizeFinalFormat);

  	 	 canvas.drawText(format, formatLeft - reciteString1.width(), maxH + mainTop, info_paint);
  	 	 info_paint.setColor(Color.parseColor("#4d4d4d"));
  	 	 info_paint.setTextSize(textSizeFinalDate);
  	 	 canvas.drawText(fov, formatLeft - reciteString2.width(), maxH + dateTop, info_paint);		


	  	 info_paint.setColor(Color.BLACK);
	  	 info_paint.setFakeBoldText(true);	
	  	 info_paint.setTextSize(textSizeFinalFocal);
	  	 Rect recitedate_ = new Rect();
	  	 	info_paint.getTextBounds(focalTxt, 0, focalTxt.length(), recitedate_);
	  	 
	  	 // Right column starts two margins past the format line.
	  	 float rdel_left = formatLeft + compassWidthPadding * 2;
	  	 float rdel_top = (float) (maxH + InfoPanel_Height/2.0f  + recitedate_.height()/2.0);
	  	 // With "None" the focal range alone is centred vertically; otherwise it takes the top
	  	 // line and the name the bottom line.
	  	 if (adapterName.equals("None")) {	  	 	 
	  	 	canvas.drawText(focalTxt, 
							rdel_left,
							rdel_top,
							info_paint);
	  	 }
	  	 else{
	  		
	  		// Short focal texts shrink twice: length 3 at size 20 becomes 12, then 8; length 4
	  		// becomes 14.
	  		if (focalTxt.length() < 4) textSizeFinalFocal = (int)(textSizeFinalFocal *0.6);
	  		info_paint.setTextSize((focalTxt.length() < 5) ? (int)(textSizeFinalFocal *0.7) : textSizeFinalFocal);
	  		
		  	 canvas.drawText(focalTxt, 
					rdel_left, 
					maxH + mainTop,
					info_paint);
		
		  	 
	  	 	info_paint.setColor(Color.parseColor("#4d4d4d"));
	  	 	info_paint.setTextSize(textSizeFinalDate);
	  	 	info_paint.setFakeBoldText(false);
	  		
	  	 	canvas.drawText(adapterName, rdel_left, maxH + dateTop,
	  	 			info_paint );
	  	 }
	  	
	}
    

	/**
	 * Recycles the composed bitmap, so the result of composeBitmap must not be drawn after this;
	 * the canvas and JPEG references are only dropped.
	 */
	public void release()
	{
		
		
		if (canvas != null) {
			canvas = null;
		}
		
		if (bmp != null){
			bmp.recycle();
			bmp=null;
		}
		
		if (jpegData != null){
			jpegData = null;
		}
	}
	/**
	 * Takes effect only before composeBitmap, which measures and draws the caption.
	 */
	public void setImageCaption(String caption)
	{
		imageCaption = caption;
	}
    
     
  
    /**
     * Draws one white outline per picture data entry, centred and scaled by scaleFactor, with a
     * translucent box holding its focal length at the top-left corner.
     */
    private void drawRects(Canvas canvas) 
	{
    	
    	Rect recite = calcCapSize();
  	    	
  		for (int i=0; i< picDataList.size(); i++){
	    	
   			SimulatedPictureData rectdata = picDataList.get(i);
	    		
			Paint paint = new Paint();
			
			// Example: scaleFactor 0.5 maps a 1600x1066 frame to 800x533, which in a 1000x667 area
			// starts at left 100, top 67.
			float correctW = rectdata.getsimPicWidth() * scaleFactor;
			float correctH = rectdata.getsimPicHeight() * scaleFactor;

			
			float leftMargin = (maxW - correctW)/2.0f;
			float topMargin = (maxH - correctH)/2.0f;
			
			// Frames larger than the area are clamped to its edges.
			if(leftMargin < 0)	leftMargin = 0;
			
			if(topMargin < 0) topMargin = 0;
		
		
			
			if(leftMargin + correctW  > maxW) {
				float extra = (leftMargin + correctW) - maxW;
				correctW = correctW  - extra;
			}
			
			if(topMargin + correctH > maxH) {
				float extra = (topMargin + correctH) - maxH;
				correctH = correctH  - extra;
							
			}
			
			// The first entry always spans the full height from the top, whatever its own size.
			if (i == 0) {
				
				
				correctH = maxH;
				topMargin = 0;
				
			}
			
			
			// Outline width scales with the output: 2 pixels at maxW 1000.
			paint.setStrokeWidth(maxW / (float) 500.0);
			paint.setColor(Color.argb(255, 255, 255, 255));
			paint.setStyle(Paint.Style.STROKE);
			
			canvas.drawRect(leftMargin, topMargin, leftMargin + correctW, topMargin + correctH, paint);
			
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.argb(100, 255, 255, 255)); 
			paint.setStrokeWidth(1);
			
			
			// Every box has the same size, from the longest label plus 60% width and 10% height.
			float labRect_width = recite.width() + (recite.width() / (float) 100.0 * 60);
			float labRect_height = recite.height() + (recite.height()/ (float) 100.0 * 10);
			
			canvas.drawRect(leftMargin, topMargin, 
							    	leftMargin + labRect_width, 
							    topMargin + labRect_height, paint);

			paint.setAntiAlias(true);
			paint.setFakeBoldText(false);
			paint.setColor(Color.argb(255, 255, 255, 255)); 
			
			paint.setTextSize(maxH / (float) 20.0);
			
			// Centred for the longest label, so every label starts at that same x.
			float leftOfH = leftMargin + ((labRect_width - recite.width()) / 2.0f);
			float topOfW = topMargin + labRect_height  - ((labRect_height - recite.height()) / 2.0f);
			canvas.drawText(FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption((float) rectdata.getFocalLength()),  leftOfH, topOfW, paint);
			
    	}
  		 
    }
	
	/**
	 * Picks the label with the most characters, not the widest drawn, and measures it in bold at
	 * size maxH / 20 in integer division, 33 for maxH 667; an empty list gives an empty rect.
	 */
	private Rect calcCapSize() 
	{
		Rect recite = new Rect();
		String lstr = "";
		
		for (SimulatedPictureData data : picDataList)
			{
				if(FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption((float) data.getFocalLength()).length() > lstr.length()){
					lstr = FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption((float) data.getFocalLength());
				}
			}
		
  		Paint paint = new Paint();
 		paint.setFakeBoldText(true);
 		paint.setTextSize(maxH / 20);
  		paint.getTextBounds(lstr, 0, lstr.length(), recite);
		return recite;
	}
	
	/**
	 * Maps -180 to 180 degrees onto eight 45-degree sectors centred on the compass points; S takes
	 * both ends, and only a value that fails every test, such as NaN, gives null.
	 */
	private String getDirectionFromDegrees(float degrees){
		
	    if (degrees >= -22.5 && degrees < 22.5){
	        return "N";
	    }
	    if (degrees >= 22.5 && degrees < 67.5){
	        return "NE";
	    }  
	    if (degrees >= 67.5 && degrees < 112.5){
	        return "E";
	    }
	    if (degrees >= 112.5 && degrees < 157.5){
	        return "SE";
	    }
	    if (degrees >= 157.5 || degrees < -157.5){
	        return "S";
	    }
	    if (degrees >= -157.5 && degrees < -112.5){
	        return "SW";
	    }
	    if (degrees >= -112.5 && degrees < -67.5){
	        return "W";
	    }
	    if (degrees >= -67.5 && degrees < -22.5){
	        return "NW";
	    }
	    return null;
}
}
