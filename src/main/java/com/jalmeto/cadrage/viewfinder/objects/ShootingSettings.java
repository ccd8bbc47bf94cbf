/*
 * Holds the capture options passed around together: flash settings, caption behaviour, file-name
 * prefix, fill colour, lens adapter and default caption. Both the constructor and the prefix
 * setter send the prefix through checkPrefix, so the stored prefix never contains the listed
 * characters.
 */
package com.jalmeto.cadrage.viewfinder.objects;

public class ShootingSettings {
    boolean skipCaptionInput;
    Integer fillColor;
    boolean prefixisProject;
    String fileNamePrefix;
    String standardCaption;
    CadrageFlashSettings flashSettings;
    LensAdapter lensAdapter;

    public ShootingSettings(CadrageFlashSettings flashSettings, boolean skipCaptionInput, String fileNamePrefix, boolean prefixisProject, Integer fillColor, LensAdapter lensAdapter, String standardCaption) {
        this.flashSettings = flashSettings;
        this.skipCaptionInput = skipCaptionInput;
        this.fileNamePrefix = checkPrefix(fileNamePrefix);
        this.fillColor = fillColor;
        this.prefixisProject = prefixisProject;
        this.lensAdapter = lensAdapter;
        this.standardCaption = standardCaption;
    }

    /**
     * Delegates to the adapter, so lensAdapter must be set before this is called.
     */
    public boolean isAdapterisSet() {
        return lensAdapter.isInUse();
    }

    public String getStandardCaption() {
        return standardCaption;
    }

    public void setStandardCaption(String standardCaption) {
        this.standardCaption = standardCaption;
    }

    public LensAdapter getLensAdapter() {
        return lensAdapter;
    }

    public void setLensAdapter(LensAdapter lensAdapter) {
        this.lensAdapter = lensAdapter;
    }

    public boolean isPrefixisProject() {
        return prefixisProject;
    }

    public void setPrefixisProject(boolean prefixisProject) {
        this.prefixisProject = prefixisProject;
    }

    public CadrageFlashSettings getFlashSettings() {
        return flashSettings;
    }

    public void setFlashSettings(CadrageFlashSettings flashSettings) {
        this.flashSettings = flashSettings;
    }

    public boolean isSkipCaptionInput() {
        return skipCaptionInput;
    }

    public void setSkipCaptionInput(boolean skipCaptionInput) {
        this.skipCaptionInput = skipCaptionInput;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = checkPrefix(fileNamePrefix);
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Replaces each listed character, space included, with an underscore: "my shot#1" becomes
     * "my_shot_1". A null prefix throws a NullPointerException at replace.
     */
    private String checkPrefix(String _prefixName) {
        char[] illegalCharacters = "|\\?*<\":>+[]/'$}{()%&#;@ ".toCharArray();
        String prefixName = _prefixName;
        for (char c : illegalCharacters) {
            prefixName = prefixName.replace(c, '_');
        }
        return prefixName;
    }
}
