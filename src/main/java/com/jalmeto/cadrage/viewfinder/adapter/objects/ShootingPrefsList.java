/*
 * Builds a four-row list of picture settings: JPEG compression, whether the caption prompt is
 * skipped, the default caption and the file name prefix. The constructor copies these values from
 * the application object and fills the list. Each setter stores its new value and rebuilds the
 * same list instance, so the row texts follow the latest values.
 */
package com.jalmeto.cadrage.viewfinder.adapter.objects;

import android.content.Context;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.ViewFinderApplication;
import com.jalmeto.cadrage.viewfinder.objects.ShootingSettings;
import com.jalmeto.cadrage.viewfinder.objects.Size;

import java.util.ArrayList;

public class ShootingPrefsList {

	public static final int TYPE1_LAYOUT = R.layout.preferenceslist_row_type1;
	
	private ArrayList<PreferenceAdapterObject> prefList;
	private Context mContext;
	private Size picResolution;
	/**
	 * Compression rate as an integer, shown with a percent sign; for example, 85 becomes "85%".
	 */
	private int jpgCompressRate;
	private ShootingSettings shootingSettings;
	private String caption;
	
	public ShootingPrefsList(Context context, ViewFinderApplication application) {
		prefList = new ArrayList<PreferenceAdapterObject>();
		mContext = context;
		picResolution = application.getPictureSize();
		jpgCompressRate = application.getJPGCompressRate();
		shootingSettings = application.getShootingSettings();
		caption = application.getStandardCaption();
		makeList();
	}
	
	public ShootingSettings getShootingSettings() {
		return shootingSettings;
	}

	public void setShootingSettings(ShootingSettings shootingSettings) {
		this.shootingSettings = shootingSettings;
		makeList();
	}
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		makeList();
	}

	public void setJPGCompressRate(int jpgCompressRate) {
		this.jpgCompressRate = jpgCompressRate;
		makeList();
	}

	public void setPicResolution(Size picResolution) {
		this.picResolution = picResolution;
		makeList();
	}

	private void makeList() {
		// Clearing first keeps the list at four rows across rebuilds.
		prefList.clear();
		
		// JPG COMPRESSION
		String title = mContext.getString(R.string.preferences_list_picsettings_compression_header);
		String field = jpgCompressRate + "%";
		PreferenceAdapterObject po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);
		
		// CAPTION INPUT FIELD
		title = mContext.getString(R.string.shootingssettings_caption_input_title);
		String skipCapMessage = mContext.getString(R.string.shootingssettings_caption_input_skipmsg);
		String useCapMessage = mContext.getString(R.string.shootingssettings_caption_input_usemsg);
		// Defaults to the use message and switches to the skip message only when the shooting
		// settings say to skip caption input.
		field = useCapMessage;
		if (shootingSettings.isSkipCaptionInput()) {
			field = skipCapMessage;
		}
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);

		// CAPTION DEFAULT TEXT
		title = "Default title";
		field = caption;
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);


		// PREFIX TITLE
		title = mContext.getString(R.string.shootingssettings_prefix_title);
		// The prefix is shown with a trailing asterisk; for example, a prefix IMG_ becomes
		// "IMG_*".
		field = shootingSettings.getFileNamePrefix() + "*";
		po = new PreferenceAdapterObject(title, field, TYPE1_LAYOUT);
		prefList.add(po);
	}

	public ArrayList<PreferenceAdapterObject> getPrefList() {
		return prefList;
	}

}
