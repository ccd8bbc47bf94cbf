/*
 * Collects the Camera2 characteristics of the first camera id reported by CameraManager into a
 * plain text report. getSettingsList fetches the CameraCharacteristics once and hands them to each
 * section helper in a fixed order. Each helper starts with its own heading and returns a string
 * that is appended. The helpers catch the NullPointerException raised when a key yields null and
 * write a NULL line in its place, so one missing value does not drop the other sections.
 */
package com.jalmeto.cadrage.viewfinder.util.CameraAPIMailUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

/**
 * Klasse, die sich um die Daten auslesen von der Camera2-API kümmert.
 *
 */
@SuppressLint("NewApi")
public class NewApiExtractor {

	/**
	 * If the camera lookup fails, for example on an empty id list or a camera access error, the
	 * stack trace is printed. The returned text then holds the heading and any sections built
	 * before the failure. The result is also written to the debug log.
	 */
	public static String getSettingsList(Context ctx) {
		String msg = "\n\n\nCamera API 2 Settings \n\n";
		// getting camera characteristics
		CameraManager cManager = (CameraManager) ctx
				.getSystemService(Context.CAMERA_SERVICE);
		try {
			// Only the first id is reported; any further cameras are not described.
			String cameraId = cManager.getCameraIdList()[0];
			CameraCharacteristics characteristics = cManager
					.getCameraCharacteristics(cameraId);
			// GENERAL CHARACTERISTICS
			msg = "\n\n\nCamera API 2 Settings \n\n";
			msg += gerneralcharact(characteristics);
			// SUPPORTED HARDWARE LEVEL
			msg += getCameraSupportedHardwareLevel(characteristics);
			// get Supported Flash Modi
			msg += getSupprtedFlashModi(characteristics);
			// get Supported Focus Modi
			msg += getSupprtedFocusModi(characteristics);
			// Exposure Settings
			msg += getExposureSettings(characteristics);
			// manual focus settings
			msg += getManualFocusSettings(characteristics);
			// Available Regions (AE/AF/AWB)
			msg += getCamRegions(characteristics);
			// get Supported Preview Sizes
			msg+= getPreviewSizes(characteristics);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("NewAPIExtractor:", msg);
		return msg;
	}

	/**
	 * The LEGACY, FULL and LIMITED lines each print true only when the reported level equals that
	 * constant, so at most one of them is true. The level-3 line is added only when the value
	 * compares greater than the LEGACY constant, and it is left out otherwise. A null level throws
	 * at the first comparison, leaving only the heading and the NULL line.
	 */
	private static String getCameraSupportedHardwareLevel(
			CameraCharacteristics characteristics) {
		String msg = "";
		msg += "\nSupported Hardware Level:\n";
		try {
			if (characteristics.get(
					CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
					.intValue() == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
				msg += "SUPPORTED_HARDWARE_LEVEL_LEGACY: true\n";
			else
				msg += "SUPPORTED_HARDWARE_LEVEL_LEGACY: false\n";

			if (characteristics.get(
					CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
					.intValue() == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
				msg += "SUPPORTED_HARDWARE_LEVEL_FULL: true\n";
			else
				msg += "SUPPORTED_HARDWARE_LEVEL_FULL: false\n";

			if (characteristics.get(
					CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
					.intValue() == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
				msg += "SUPPORTED_HARDWARE_LEVEL_LIMITED: true\n";
			else
				msg += "SUPPORTED_HARDWARE_LEVEL_LIMITED: false\n";

			if (characteristics.get(
							CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
							.intValue() > CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
				msg += "INFO_SUPPORTED_HARDWARE_LEVEL_3 (API23): true\n";

		} catch (NullPointerException e) {
			msg += "INFO_SUPPORTED_HARDWARE_LEVEL = NULL\n";
		}
		return msg;
	}

	/**
	 * Each reported auto-exposure mode is compared against five known constants, and lines follow
	 * the order of the returned array. A mode that matches none of the five adds no line. A null
	 * array produces the NULL line.
	 */
	private static String getSupprtedFlashModi(CameraCharacteristics characteristics) {
		String msg = "";
		msg += "\nSupported Auto Exposure Flash Modi \n";
		try {
			int[] AEMODES = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
			for (int i = 0; i < AEMODES.length; i++) {

				if (AEMODES[i] == CameraMetadata.CONTROL_AE_MODE_OFF)
					msg += "   Flash Mode: Off\n";
				if (AEMODES[i] == CameraMetadata.CONTROL_AE_MODE_ON)
					msg += "   Flash Mode: On\n";
				if (AEMODES[i] == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
					msg += "   Flash Mode: Auto Flash\n";
				if (AEMODES[i] == CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
					msg += "   Flash Mode: Always\n";
				if (AEMODES[i] == CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE)
					msg += "   Flash Mode: AUTO FLASH REDEYE\n";
			}
		} catch (NullPointerException e) {
			msg += "   Flash Mode: NULL\n";
		}
		return msg;
	}

	/**
	 * The range and the step are read in separate try blocks, so a missing range still lets the
	 * step be printed, and the reverse. The upper bound is printed before the lower.
	 */
	private static String getExposureSettings(
			CameraCharacteristics characteristics) {
		String msg="";
		msg += "\nExposure Settings:\n";
		try {
			Range RANGE = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
			msg = "\nExposure Settings:\n";
			msg += "   Max Exposure Compensation:" + RANGE.getUpper() + "\n";
			msg += "   Min Exposure Compensation:" + RANGE.getLower() + "\n";
		} catch (NullPointerException e) {
			msg += "Exposure Range: NUll\n";
		}
		try {
			msg += "   Exposure Compensation Step:"
					+ characteristics.get(
							CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)
							.floatValue() + "\n";
		} catch (NullPointerException e) {
			msg += "Exposure Compensation: NUll\n";
		}
		return msg;
	}

	/**
	 * Each of the three lens values sits in its own try block, so a null value yields a NULL line
	 * for that entry only. The calibration value is printed as its raw integer.
	 */
	private static String getManualFocusSettings(
			CameraCharacteristics characteristics) {
		String msg = "";
		msg += "\nManual FocusSettings:\n";
		try {
			msg += "   LENS_INFO_MINIMUM_FOCUS_DISTANCE:"
					+ characteristics.get(
							CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
							.floatValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   LENS_INFO_MINIMUM_FOCUS_DISTANCE:NULL\n";
		}
		try {
			msg += "   LENS_INFO_FOCUS_DISTANCE_CALIBRATION:"
					+ characteristics.get(
							CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION)
							.intValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   LENS_INFO_FOCUS_DISTANCE_CALIBRATION:NULL\n";
		}

		try {
			msg += "   LENS_INFO_HYPERFOCAL_DISTANCE:"
					+ characteristics.get(
							CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE)
							.floatValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   LENS_INFO_HYPERFOCAL_DISTANCE:NULL\n";
		}
		return msg;
	}

	/**
	 * Works like the flash section: each available auto-focus mode is matched against six
	 * constants, and unmatched values are skipped. CONTROL_AF_MODE_AUTO is printed as "On".
	 */
	private static String getSupprtedFocusModi(
			CameraCharacteristics characteristics) {
		String msg = "";
		msg += "\nSupported Auto Focus Modi \n";

		try {
			int[] AFMODES = characteristics
					.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			for (int i = 0; i < AFMODES.length; i++) {
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_OFF)
					msg += "   Focus Mode: Off\n";
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_AUTO)
					msg += "   Focus Mode: On\n";
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_MACRO)
					msg += "   Focus Mode: MACRO\n";
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
					msg += "   Focus Mode: CONTINUOUS_VIDEO\n";
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
					msg += "   Focus Mode: CONTINUOUS_PICTURE\n";
				if (AFMODES[i] == CameraMetadata.CONTROL_AF_MODE_EDOF)
					msg += "   Focus Mode: EDOF\n";
			}
		} catch (NullPointerException e) {
			msg += "Focus Modi: NULL \n";
		}

		return msg;
	}

	/**
	 * The AE, AF and AWB region counts are independent, so a null count affects only its own line.
	 */
	private static String getCamRegions(CameraCharacteristics characteristics) {
		String msg = "";
		msg += "\nCamera supports AE and AF Regions:\n";
		try {
			msg += "   CONTROL_MAX_REGIONS_AE:"
					+ characteristics
							.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)
							.intValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   CONTROL_MAX_REGIONS_AE:NULL\n";
		}
		try {
			msg += "   CONTROL_MAX_REGIONS_AF:"
					+ characteristics
							.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
							.intValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   CONTROL_MAX_REGIONS_AF:NULL\n";
		}
		try {
			msg += "   CONTROL_MAX_REGIONS_AWB:"
					+ characteristics
							.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB)
							.intValue() + "\n";
		} catch (NullPointerException e) {
			msg += "   CONTROL_MAX_REGIONS_AWB:NULL\n";
		}
		return msg;
	}

	/**
	 * foc, r, s and sp are declared outside their try blocks because the view-angle step at the
	 * end reuses all four. If any of them stayed null, that step throws and prints the fallback
	 * line instead.
	 */
	private static String gerneralcharact(
			CameraCharacteristics characteristics) {
		String msg = "\nGeneral Characteristics:\n";

		// LENS FACING
		try {
			// Any facing value other than front or back adds no line.
			if (characteristics.get(CameraCharacteristics.LENS_FACING)
					.intValue() == CameraMetadata.LENS_FACING_FRONT)
				msg += "Lens Facing: front\n";
			if (characteristics.get(CameraCharacteristics.LENS_FACING)
					.intValue() == CameraMetadata.LENS_FACING_BACK)
				msg += "Lens Facing: back\n";
		} catch (NullPointerException e) {
			msg += "Lens Facing: NUll\n";
		}

		// Check if camera has flash unit!
		try {
			if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
					.booleanValue() == true) {
				msg += "Flash Unit: true\n";
			} else {
				msg += "Flash Unit: false\n";
			}
		} catch (NullPointerException e) {
			msg += "Flash Unit: NULL\n";
		}

		// SUPPORTED FOCAL LENGTHS
		float[] foc = null;
		try {
			foc = characteristics
					.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
			msg += "Supported Focal Lengths:\n";
			// An empty focal-length array prints the heading with no entries.
			for (int i = 0; i < foc.length; i++)
				msg += "   " + foc[i] + "\n";
		} catch (NullPointerException e) {
			msg += "Supported Focal Lengths:NULL\n";
		}

		// REQUEST_AVAILABLE_CAPABILITIES
		try {
			int[] cap = characteristics
					.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
			msg += "\n AVAILABLE_CAPABILITIES:\n";
			// Only six capability constants are recognised; any other values in the array are
			// skipped silently.
			for (int i = 0; i < cap.length; i++) {
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR: found!\n";
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE: found!\n";
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE: found!\n";
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING: found!\n";
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_RAW: found!\n";
				if (cap[i] == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS)
					msg += "   REQUEST_AVAILABLE_CAPABILITIES_READ_SENSOR_SETTINGS: found!\n";
			}
		} catch (NullPointerException e) {
			msg += "REQUEST_AVAILABLE_CAPABILITIES:NULL\n";
		}
		msg += "\n";

		// ACTIVE REGION SIZE
		Rect r = null;
		try {
			r = characteristics
					.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			msg += "SENSOR_INFO_ACTIVE_ARRAY_SIZE (max. Res):" + r.width()
					+ "x" + r.height() + "\n";
		} catch (NullPointerException e) {
			msg += "SENSOR_INFO_ACTIVE_ARRAY_SIZE (max. Res):NULL\n";
		}

		// SENSOR_INFO_PHYSICAL_SIZE
		SizeF s = null;
		try {
			s = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
			msg += "SENSOR_INFO_PHYSICAL_SIZE:" + s.getWidth() + "x"
					+ s.getHeight() + "\n";
		} catch (NullPointerException e) {
			msg += "SENSOR_INFO_PHYSICAL_SIZE:NULL\n";
		}

		// SENSOR_INFO_PIXEL_ARRAY_SIZE
		android.util.Size sp =null;
		try {
			sp = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
			msg += "SENSOR_INFO_PIXEL_ARRAY_SIZE:" + sp.getWidth() + "x"
					+ sp.getHeight() + "\n";
		} catch (NullPointerException e) {
			msg += "SENSOR_INFO_PIXEL_ARRAY_SIZE:NULL\n";
		}

		// View angles from the physical size of the active area and the first focal length:
		try{
		// Physical width divided by the pixel-array width gives the size of one pixel. Multiplying
		// by the active-array width gives the physical width of the active area. Because
		// getWidth() on SizeF returns a float, this is not integer division.
		float wid = (s.getWidth() / sp.getWidth())*r.width();
		float height = (s.getHeight() / sp.getHeight())*r.height();
		// Only foc[0], the first listed focal length, is used. Example: physical width 6.17, pixel
		// and active width both 4000, focal length 4.0 gives wid 6.17; alpha = 2 * atan(6.17 / 8),
		// about 1.31 rad, printed as roughly 75.2 degrees. beta is converted to degrees on this
		// line while alpha is converted when printed, so both output lines are in degrees.
		double alpha = 2 * Math.atan(wid / (2 * foc[0]));
		double beta = 2 * Math.atan(height / (2 * foc[0])) * (180.0 / Math.PI);
		msg += "Horizontal View Angle: " + (alpha * (180d / Math.PI)) + "\n";
		msg += "Vertical View Angle: " + beta + "\n";
		}catch(Exception e){
		msg+="No View Angle available!\n";
		}

		return msg;
	}
	
	/**
	 * Lists the output sizes usable with a SurfaceTexture target, in array order. A null
	 * configuration map or a null size array leads to the NULL line after the heading.
	 */
	private static String getPreviewSizes(CameraCharacteristics characteristics){
		String msg="\nSupported Output Sizes:\n";
		// Get all output sizes for a SurfaceTexture
		try{
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
		for (Size size : sizes) {
		     msg+="   " + size.getWidth() + "x" + size.getHeight() +"\n";
		 }
		}catch(NullPointerException e){
			msg+="Supported Output Sizes:NULL\n";
		}
		
		return msg;
	}

}
