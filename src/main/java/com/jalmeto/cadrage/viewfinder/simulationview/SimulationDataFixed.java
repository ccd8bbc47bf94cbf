/*
 * Builds and keeps one SimulationDataMax per focal length for a camera format. All entries share a
 * single CameraInfo, derived once from the preview size and the camera's view angles, focal length
 * and sensor width. changeSettings rebuilds the list for a new format or new focal lengths, but
 * keeps the CameraInfo, screen size and preview size from construction. The focused focal length
 * is stored on its own and is not checked against the list.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

import com.jalmeto.cadrage.viewfinder.objects.CameraFormat;
import com.jalmeto.cadrage.viewfinder.objects.CameraFormatSimulationInfo;
import com.jalmeto.cadrage.viewfinder.objects.CameraInfo;
import com.jalmeto.cadrage.viewfinder.objects.CameraParameters;
import com.jalmeto.cadrage.viewfinder.objects.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Klasse die alle fringen Daten für mehrere Simulation enthält, also Kamerainfos, Vorschaugröße,
 */
public class SimulationDataFixed {
    private int screenW;
    private int screenH;
    private CameraInfo camInfo;
    private Size OptimalPreviewSize;
    private float lensAdapter;
    private List<SimulationDataMax> simulationDataList;
    private CameraParameters parameters;
    private int focusedLength;

    public SimulationDataFixed(int screenW, int screenH, CameraFormat camFormat, List<Float> focalLengthRelevant, int focusedFocalLenght, Size OptimalPreviewSize, CameraParameters parameters, float lensAdapter, float sensorWidth) {
        focusedLength = focusedFocalLenght;
        simulationDataList = new ArrayList<>();
        this.screenW = screenW;
        this.screenH = screenH;
        this.lensAdapter = lensAdapter;
        this.parameters = parameters;
        this.OptimalPreviewSize = OptimalPreviewSize;
        // Built only here, and then reused by every entry, including those made later by
        // changeSettings; parameters and sensorWidth are not read again after this.
        this.camInfo = new CameraInfo(this.OptimalPreviewSize.width, this.OptimalPreviewSize.height, this.parameters.getVerticalViewAngle(), this.parameters.getHorizontalViewAngle(), this.parameters.getFocalLength(), sensorWidth);
        for (Float fl : focalLengthRelevant) {
            // This uses the lensAdapter field, whereas changeSettings passes its own argument and
            // leaves the field as set here.
            simulationDataList.add(new SimulationDataMax(camInfo, new CameraFormatSimulationInfo(camFormat, fl, this.lensAdapter), this.screenW, this.screenH, this.OptimalPreviewSize));
        }
    }

    public void changeSettings(CameraFormat camFormat, List<Float> focalLengthRelevant, int focusedFocalLenght, float lensAdapter) {
        focusedLength = focusedFocalLenght;
        // The list is cleared before refilling, so an empty focalLengthRelevant leaves it empty,
        // and duplicate lengths give duplicate entries.
        simulationDataList.clear();
        for (Float fl : focalLengthRelevant) {
            simulationDataList.add(new SimulationDataMax(camInfo, new CameraFormatSimulationInfo(camFormat, fl, lensAdapter), screenW, screenH, this.OptimalPreviewSize));
        }
    }

    public void changeFocusedFl(int simulatedFocalLength) {
        this.focusedLength = simulatedFocalLength;
    }

    public int getfocusedFL() {
        return focusedLength;
    }

    /**
     * Sorts the stored list in place by ascending focal length through
     * SimulationDataMax.compareTo, for example 50, 24, 35 becomes 24, 35, 50. It returns the live
     * list, so changes a caller makes show up here.
     */
    public List<SimulationDataMax> getSimulationData() {
        Collections.sort(this.simulationDataList);
        return this.simulationDataList;
    }
}
