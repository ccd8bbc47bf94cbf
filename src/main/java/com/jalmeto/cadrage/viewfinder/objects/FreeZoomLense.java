/*
 * Holds a zoom lens's shortest and longest focal lengths and orders lenses by the shortest one,
 * then by the longest.
 */
package com.jalmeto.cadrage.viewfinder.objects;

public class FreeZoomLense implements Comparable<FreeZoomLense> {

    private float minFln;
    private float maxfln;

    public FreeZoomLense(float minFoc, float maxFoc) {
        this.minFln = minFoc;
        this.maxfln = maxFoc;
    }

    public float getMinFln() {
        return minFln;
    }

    public void setMinFln(float minfln) {
        this.minFln = minfln;
    }

    public float getMaxfln() {
        return maxfln;
    }

    public void setMaxfln(float maxfln) {
        this.maxfln = maxfln;
    }

    @Override
    public int compareTo(FreeZoomLense freezoomlens) {

        // Compares in hundredths, truncated to int: 24.5 against 24 gives 2450 - 2400 = 50, a
        // positive result.
        if (freezoomlens.minFln != this.minFln)
            return (int)((this.minFln)*100 - (freezoomlens.minFln)*100);
        else {
            return (int) ((this.maxfln)*100 - (freezoomlens.maxfln)*100);
        }
    }
}
