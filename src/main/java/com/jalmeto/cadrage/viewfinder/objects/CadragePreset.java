/*
 * Holds one saved preset: a camera format's id and display name, a mode that chooses zoom or prime
 * lenses, the matching lens data and a lens adapter. The string methods read these fields and
 * format focal lengths through FocalLengthStringBuilder. getPresetString joins format, lenses and
 * adapter into one line. The title, lens and adapter methods return the same parts separately.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

import java.util.ArrayList;

/**
 * Container class for a Cadrage Preset: a camera format, a number
 * of regular lenses and/or a free zoom lens and a Lens adapter
 * value - - all of these settings are saved in one Preset
 */

public class CadragePreset {

    private long presetID;
    private String camFormatName;
    private int formatID;
    private int modus; // 0 is free zoom, otherwise prime lenses
    private LensAdapter lensAdapter;
    private FreeZoomLense freeZoomLens;
    private ArrayList<Float> primeLensesList;

    public CadragePreset(int presetID, CameraFormat format, int modus, LensAdapter
                         lensAdapter, FreeZoomLense freeZoomLens, ArrayList<Float> primeLensesList){

        this.presetID = presetID;
        // The display name is fixed here as name plus " - " plus aspect ratio. It is not rebuilt
        // if the format object changes later.
        this.camFormatName = format.getFormatName() + " - " + format.getFormatAspectRatio();
        this.formatID = format.getFormatid();
        this.modus = modus;
        this.lensAdapter = lensAdapter;
        this.freeZoomLens = freeZoomLens;

        // Stores the caller's list itself, so later changes to that list alter this preset.
        this.primeLensesList = primeLensesList;
    }

    /**
     * Takes the display name already composed, so a stored name is kept exactly as given.
     */
    public CadragePreset(long presetID, String formattame, int formatID, int modus,
                         LensAdapter lensAdapter, FreeZoomLense freeZoomLens, ArrayList<Float>
                                 primeLensesList) {

        this.presetID = presetID;
        this.camFormatName = formattame;
        this.formatID = formatID;
        this.modus = modus;
        this.lensAdapter = lensAdapter;
        this.freeZoomLens = freeZoomLens;

        this.primeLensesList = primeLensesList;
    }

    public long getPresetID() {
        return presetID;
    }

    public void setPresetID(long presetID) {
        this.presetID = presetID;
    }

    public String getCamFormatName() {
        return camFormatName;
    }

    public int getFormatID() {
        return formatID;
    }

    public int getModus() {
        return modus;
    }

    public FreeZoomLense getFreeZoomLens() {
        return freeZoomLens;
    }

    public ArrayList<Float> getPrimeLensesList() {
        return primeLensesList;
    }

    public LensAdapter getLensAdapter() {
        return lensAdapter;
    }

    /**
     * Method to compose a string describing the preset's content
     *
     * @return presetString
     */
    public String getPresetString() {

        String lensString;

        String presetString = camFormatName;

        // Mode 0 reads only freeZoomLens, and any other mode reads only primeLensesList. The first
        // prime is written before the loop so that " / " appears only between entries: three
        // lenses give first / second / third.
        if (modus == 0) {
            lensString = "; Zoom Lens: " +
                    FocalLengthStringBuilder.getFocalLengthStringWithValue(freeZoomLens.getMinFln()) +
                    " - " + FocalLengthStringBuilder.getFocalLengthStringWithValue(freeZoomLens.getMaxfln());
            presetString += lensString;

        } else {
            lensString = "; Prime Lenses: " +
                    FocalLengthStringBuilder.getFocalLengthStringWithValue(primeLensesList.get(0));
            presetString += lensString;
            for (int i = 1; primeLensesList.size() > i; i++) {
                lensString = " / " +
                        FocalLengthStringBuilder.getFocalLengthStringWithValue(primeLensesList.get(i));
                presetString += lensString;
            }
        }
        // Adapter value 1 adds no text. Any other value appends the name that String4Adapter gives
        // for it.
        if (lensAdapter.getCurrentAdapter() != 1) {
            lensString = "; Lens Adapter: " + lensAdapter.String4Adapter(lensAdapter.getCurrentAdapter());
            presetString += lensString;
        }
        return presetString;
    }

    public String getPresetTitleString(){
        return camFormatName;
    }

    public String getPresetAdapterString(){
        // Same rule as in getPresetString: adapter value 1 yields an empty string.
        if (lensAdapter.getCurrentAdapter() != 1) {
            return "Lens Adapter: " + lensAdapter.String4Adapter(lensAdapter.getCurrentAdapter());
        } else return "";
    }

    public String getPresetLensString(){
        String primeString = "";

        // Unlike getPresetString, this checks for a null zoom lens and an empty prime list, and
        // returns an empty string in those cases instead of reading them.
        if (modus == 0) {
            if (freeZoomLens != null) {
                primeString = "Zoom Lens: " +
                        FocalLengthStringBuilder.getFocalLengthStringWithValue(freeZoomLens.getMinFln()) +
                        " - " + FocalLengthStringBuilder.getFocalLengthStringWithValue(freeZoomLens
                        .getMaxfln());
            }
        } else if (primeLensesList.size()>0) {
            primeString = "Prime Lenses: " +
                    FocalLengthStringBuilder.getFocalLengthStringWithValue(primeLensesList.get(0));
            for (int i = 1; primeLensesList.size() > i; i++) {
                primeString += " / " +
                        FocalLengthStringBuilder.getFocalLengthStringWithValue(primeLensesList.get(i));
            }
        }
        return primeString;
    }


}
