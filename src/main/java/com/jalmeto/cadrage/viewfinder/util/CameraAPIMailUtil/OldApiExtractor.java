/*
 * Opens a camera through CameraManagerAPII, reads its legacy Camera.Parameters once and builds a
 * text report from them. cameraParameterList calls the section helpers in a fixed order, and each
 * helper returns a heading followed by its lines. The helpers only read the parameters object they
 * are given. The camera is released after every section has been built.
 */
package com.jalmeto.cadrage.viewfinder.util.CameraAPIMailUtil;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

import java.util.List;

import com.jalmeto.cadrage.viewfinder.objects.Size;
import com.jalmeto.cadrage.viewfinder.util.CadrageCamera.CameraManagerAPII;

/**
 * Klasse, die das Auslesen der Einstellungen der Kamera für deren E-Mail-Dienst verwendet wird.
 *
 */
public class OldApiExtractor {

	/**
	 * The parameters are fetched once and shared by all helpers. release() comes after the last
	 * read and frees the camera so it can be opened again elsewhere.
	 */
	public static String cameraParameterList(Size usedPreviewSize) {
		CameraManagerAPII manager2 = new CameraManagerAPII();
		Camera cam = manager2.open();
		Camera.Parameters parame = cam.getParameters();
		String msg = "Camera API 1 Settings: \n\n";
		msg += getAngles(parame);
		msg += getPreviewSizes(parame,usedPreviewSize);
		msg += picSizes(parame);
		msg += flashModi(parame);
		msg += focusModi(parame);
		msg += exposureModi(parame);
		cam.release();
		Log.d("OLD API Exctractor:",msg);
		return msg;
	}

	/**
	 * Prints every supported preview size in list order, then the size actually in use so the two
	 * can be compared. usedPreviewSize must be non-null.
	 */
	private static String getPreviewSizes(Camera.Parameters parame, Size usedPreviewSize) {
		String msg = "\nSupported Preview Sizes:\n";
		List<Camera.Size> prev=parame.getSupportedPreviewSizes();
		for(int i=0;i<prev.size();i++){
			msg+="   "+prev.get(i).width + "x"+prev.get(i).height+"\n";
		}
		msg+="Used Preview Size: "+usedPreviewSize.width+"x"+usedPreviewSize.height+"\n";
		return msg;
	}

	/**
	 * Prints the two view angles and the focal length exactly as the parameters report them, with
	 * no unit conversion.
	 */
	private static String getAngles(Camera.Parameters p) {
		String msg = "\nSensor Data:\n";
		msg += "Horizontal View Angle: " + p.getHorizontalViewAngle() + "\n";
		msg += "Vertical View Angle: " + p.getVerticalViewAngle() + "\n";
		msg += "Focal Length: " + p.getFocalLength() + "\n";
		return msg;
	}

	private static String picSizes(Camera.Parameters parame) {
		String msg = "\nSupported Picture Sizes:\n";
		List<Camera.Size> pic = parame.getSupportedPictureSizes();
		for (int i = 0; i < pic.size(); i++) {
			msg += "   " + pic.get(i).width + "x" + pic.get(i).height + "\n";
		}
		return msg;
	}

	/**
	 * When the driver reports no flash modes the list is null. The early return prints all three
	 * modes as false so contains() is never called on null. Only auto, red-eye and torch are
	 * checked; other modes in the list are not reported.
	 */
	private static String flashModi(Camera.Parameters parame) {
		String msg = "";
		msg += "\nSupported Flash Modi:\n";
		// Cameras without a flash report no flash modes at all
		if (parame.getSupportedFlashModes() == null) {
			msg += "   Auto Flash: false\n";
			msg += "   RED EYE Flash: false\n";
			msg += "   Torch Flash: false\n";
			return msg;
		}
		if (parame.getSupportedFlashModes().contains(
				Parameters.FLASH_MODE_AUTO)) {
			msg += "   Auto Flash: true\n";
		} else {
			msg += "   Auto Flash: false\n";
		}

		if (parame.getSupportedFlashModes().contains(
				Parameters.FLASH_MODE_RED_EYE)) {
			msg += "   RED EYE Flash: true\n";
		} else {
			msg += "   RED EYE Flash: false\n";
		}

		if (parame.getSupportedFlashModes()
				.contains(Parameters.FLASH_MODE_TORCH)) {
			msg += "   Torch Flash: true\n";
		} else {
			msg += "   Torch Flash: false\n";
		}
		return msg;
	}

	/**
	 * Seven focus modes are reported as true or false in a fixed order, whatever the order of the
	 * supported list.
	 */
	private static String focusModi(Camera.Parameters parame) {
		String msg = "";
		msg += "\nSupported Focus Modi:\n";
		if (parame.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			msg += "   Continuous Picture Focus: true\n";
		} else {
			msg += "   Continuous Picture Focus: false\n";
		}
		if (parame.getSupportedFocusModes()
				.contains(Parameters.FOCUS_MODE_AUTO)) {
			msg += "   Auto Focus: true\n";
		} else {
			msg += "   Auto Focus: false\n";
		}
		if (parame.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_MACRO)) {
			msg += "   Focus Mode Macro: true\n";
		} else {
			msg += "   Focus Mode Macro: false\n";
		}
		if (parame.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			msg += "   Continuous Video Focus: true\n";
		} else {
			msg += "   Continuous Video Focus: false\n";
		}
		if (parame.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_EDOF)) {
			msg += "   Focus EDOF: true\n";
		} else {
			msg += "   Focus EDOF: false\n";
		}
		if (parame.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_FIXED)) {
			msg += "   Fixed Focus : true\n";
		} else {
			msg += "   Fixed Focus: false\n";
		}
		if (parame.getSupportedFocusModes().contains(
				Parameters.FOCUS_MODE_INFINITY)) {
			msg += "   Infinity Focus: true\n";
		} else {
			msg += "   Infinity Focus: false\n";
		}
		return msg;
	}

	/**
	 * Max and min are integer step counts, and the exposure value they stand for is count times
	 * step. For example, a max of 12 with a step of 0.1667 means about +2 EV.
	 */
	private static String exposureModi(Camera.Parameters parame) {
		String msg = "\nSupported Exposure Settings:\n";
		msg += "   Max Exposure Compensation:"
				+ parame.getMaxExposureCompensation() + "\n";
		msg += "   Min Exposure Compensation:"
				+ parame.getMinExposureCompensation() + "\n";
		msg += "   Exposure Compensation Step:"
				+ parame.getExposureCompensationStep() + "\n";
		return msg;
	}
	
}
