/*
 * A catalogue of lens adapters as ratio values with full and short names matched by index, plus
 * the ratio currently selected. A ratio is turned into a name by looking up its position in the
 * ratio list and reading the same position in a name list.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import java.util.ArrayList;
import java.util.Arrays;

public class LensAdapter {
    /**
     * Ratios matched by index to ADAPTER_NAMES and ADAPTER_NAMES_SHORT, so all three arrays must
     * keep the same order and length. Entries that would share a ratio differ in the trailing
     * digits, because indexOf returns the first equal element and two equal values would map to
     * one name.
     */
    public static final Float[] ADAPTERS = new Float[]{
            (float) 1,
            (float) 0.64,
            (float) 0.58,
            (float) 0.71,
            (float) 0.71001,
            (float) 0.71002,
            (float) 0.64001,
            (float) 1.4,
            (float) 2.0};
    public static final String[] ADAPTER_NAMES = new String[]{"None", "Metabones Speed Booster (BMCC)",
            "Metabones Speed Booster (BMPCC)",
            "Metabones Speed Booster (MFT)",
            "Metabones Speed Booster (Sony NEX)",
            "Metabones Speed Booster ULTRA",
            "Metabones Speed Booster XL",
            "Generic 1.4x Tele Converter",
            "Generic 2x Tele Converter"
    };
    public static final String[] ADAPTER_NAMES_SHORT = new String[]{"None", "Speed Booster BMCC",
            "Speed Booster BMPCC",
            "Speed Booster MFT",
            "Speed Booster NEX",
            "Speed Booster ULTRA",
            "Speed Booster XL",
            "Tele 1.4x",
            "Tele 2x"
    };

    /**
     * 1 means no adapter; isInUse treats any other value as active.
     */
    float currentAdapter = 1;
    /**
     * Per-instance copies of the tables, which the lookups and getters use.
     */
    ArrayList<Float> adapterList = new ArrayList<Float>(Arrays.asList(ADAPTERS));
    ArrayList<String> adapterNameList = new ArrayList<String>(Arrays.asList(ADAPTER_NAMES));
    ArrayList<String> adapterNameList_Short = new ArrayList<String>(Arrays.asList(ADAPTER_NAMES_SHORT));


    public LensAdapter() {

    }


    public LensAdapter(float currentadapter) {
        this.currentAdapter = currentadapter;
    }

    public float getCurrentAdapter() {
        return currentAdapter;
    }

    public void setCurrentAdapter(float currentAdapter) {
        this.currentAdapter = currentAdapter;
    }

    public boolean isInUse() {
        return (currentAdapter != 1) ? true : false;
    }

    // Returns corresponding String for given adapter ratio
    public String String4Adapter(float adapter) {
        String result;
        int index = adapterList.indexOf(adapter);
        if (index != -1) {
            result = adapterNameList.get(index);
        } else {
            return null;
        }
        return result.toString();
    }

    /**
     * The same lookup as String4Adapter, but reads the short-name list.
     */
    public String String4AdapterShort(float adapter) {
        String result;
        int index = adapterList.indexOf(adapter);
        if (index != -1) {
            result = adapterNameList_Short.get(index);
        } else {
            return null;
        }
        return result.toString();
    }

    /**
     * Returns the live list, so changes made by a caller alter this instance's lookups.
     */
    public ArrayList<Float> getAdapterList() {
        return adapterList;
    }

    public ArrayList<String> getAdapterNameList() {
        return adapterNameList;
    }

    public ArrayList<String> getAdapterNameList_Short() {
        return adapterNameList_Short;
    }

}
