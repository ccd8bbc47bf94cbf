/*
 * Contract for preset storage: savePreset returns the new preset's id, which deletePreset takes to
 * remove it.
 */
package com.jalmeto.cadrage.presetdb;

import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;

import java.util.ArrayList;

public interface IPresetDBHelper {

	public long savePreset(CadragePreset preset);

	public ArrayList<CadragePreset> getPresets();

	public void deletePreset(long id);

}
