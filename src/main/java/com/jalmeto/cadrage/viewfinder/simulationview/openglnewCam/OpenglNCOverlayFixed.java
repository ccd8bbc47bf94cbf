package com.jalmeto.cadrage.viewfinder.simulationview.openglnewCam;

import android.content.Context;

import com.jalmeto.cadrage.viewfinder.objects.DisplayOptions;
import com.jalmeto.cadrage.viewfinder.simulationview.ISurfaceExistsObserver;
import com.jalmeto.cadrage.viewfinder.simulationview.SimulationDataFixed;
import com.jalmeto.cadrage.viewfinder.simulationview.openglSTX.OpenglSTXOverlayFixed;

/**
 * Overlay of the fixed-lens view for the Camera2 preview. The drawing does not depend on the
 * camera API: like OpenglSTXOverlayFixed it hands a SurfaceTexture to the preview and draws the
 * external texture that Camera2 fills, with one frame and caption per lens.
 */
public class OpenglNCOverlayFixed extends OpenglSTXOverlayFixed {

	public OpenglNCOverlayFixed(Context context, OpenglNCPreview_Fixed previewCamera, SimulationDataFixed simulationData,
			DisplayOptions displayOptions, boolean captionVisibility, ISurfaceExistsObserver observer) {
		super(context, previewCamera, simulationData, displayOptions, captionVisibility, observer);
	}
}
