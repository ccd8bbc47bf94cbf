/*
 * Maps flash mode codes 0, 1 and 2 to display names through two parallel lists built from the
 * static arrays. A code's index in one list picks its name in the other, and currentFlash holds
 * the chosen code.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import java.util.ArrayList;
import java.util.Arrays;

public class CadrageFlashSettings {

    public static final Integer[] Flash_MODES = { 0, 1, 2 };
    public static final String[] FLASH_NAMES = { "Flash Off", "Flash On", "Auto Flash" };
    int currentFlash;

    ArrayList<Integer> flashList;
    ArrayList<String> flashNameList;

    public CadrageFlashSettings() {
        currentFlash = 0;
        flashList = new ArrayList<Integer>(Arrays.asList(Flash_MODES));
        flashNameList = new ArrayList(Arrays.asList(FLASH_NAMES));
    }

    public CadrageFlashSettings(int currentFlash) {
        this.currentFlash = currentFlash;

        flashList = new ArrayList<Integer>(Arrays.asList(Flash_MODES));
        flashNameList = new ArrayList(Arrays.asList(FLASH_NAMES));
    }


    public int getCurrentFlash() {
        return currentFlash;
    }

    public void setCurrentAdapter(int currentFlash) {
        this.currentFlash = currentFlash;
    }

    public String String4Adapter(int fval) {

        // The int is boxed and matched with equals, so 2 finds index 2 and returns "Auto Flash". A
        // code that is not in the list returns null.
        int j = flashList.indexOf(fval);
        if (j != -1) {
            return flashNameList.get(j);
        } else return null;
    }


    /**
     * Returns the field's own list rather than a copy, so a caller's changes show up in later
     * lookups.
     */
    public ArrayList<Integer> getAdapterList() {
        return flashList;
    }

    public ArrayList<String> getAdapterNameList() {
        return flashNameList;
    }

}
