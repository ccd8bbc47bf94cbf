/*
 * Keeps the list of lens adapters and the name of the active one, persisted in private
 * SharedPreferences. The list is rebuilt on every load as the seven built-in presets followed by
 * the custom entries read back from preferences, so each changing method saves and then reloads.
 * The same list instance is cleared and refilled, so a reference from getAllAdapter sees the
 * rebuilt contents. The active adapter is tracked by name, not by index.
 */
package com.jalmeto.cadrage.viewfinder.wideangleadapter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class WideAngleAdapterManager {
	private ArrayList<WideAngleAdapter> adapterList;
	private String activeAdapter;
	private Context mContext;
	private static final String APP_ADAPTER_PREFS = "jalmeto.cadrage.wideangleprefs";

	public WideAngleAdapterManager(Context context) {
		mContext = context;
		adapterList = new ArrayList<WideAngleAdapter>();
		loadListFromPrefs();
	}

	public void selectAdapter(String adaptername) {
		activeAdapter = adaptername;
		saveList2Prefs();
		loadListFromPrefs();
	}

	public boolean deleteAdapter(String adapterName) {
		Boolean isDeleted = false;
		// The no-adapter preset is never deleted, and other presets are kept too, because only
		// entries whose type is not 0 are removed. The method returns true if any match was
		// removed, and the save and reload run either way.
		if (!adapterName.equals("No Adapter")) {
			for (int x = 0; x < adapterList.size(); x++) {
				WideAngleAdapter tmp = adapterList.get(x);
				if (tmp.getAdapterName().equals(adapterName))
					if (tmp.getAdapterType() != 0) {
						adapterList.remove(x);
						isDeleted = true;
					}
			}
		}
		saveList2Prefs();
		loadListFromPrefs();
		return isDeleted;
	}

	public void newAdapter(WideAngleAdapter adapter) {
		adapterList.add(adapter);
		activeAdapter = adapter.getAdapterName();
		saveList2Prefs();
		loadListFromPrefs();
	}

	public WideAngleAdapter getActiveAdapter() {
		for (WideAngleAdapter item : adapterList) {
			if (item.getAdapterName().equals(activeAdapter))
				return item;
		}
		// Falls back to the first entry, the no-adapter preset after any load, when no name
		// matches, for example after the active custom entry was deleted.
		return adapterList.get(0);
	}
	
	public int getActiveAdapterID() {
		for (int x = 0; x < adapterList.size(); x++) {
			if (adapterList.get(x).getAdapterName().equals(activeAdapter))
				return x;
		}
		return 0;
	}

	/**
	 * True if any entry, preset or custom, already has exactly this name; the comparison is
	 * case-sensitive.
	 */
	public boolean checkName(String name) {
		for (WideAngleAdapter item : adapterList) {
			if (item.getAdapterName().equals(name))
				return true;
		}
		return false;
	}

	public ArrayList<WideAngleAdapter> getAllAdapter() {
		return adapterList;
	}

	// Factory standard presets
	private void createStandardAdapter() {
		// Clearing first keeps each reload from adding a second copy of the presets.
		adapterList.clear();

		WideAngleAdapter temp = new WideAngleAdapter("No Adapter", 1.0f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(temp);

		WideAngleAdapter moment_wide = new WideAngleAdapter(
				"Moment Lens (Wide)", 0.62f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(moment_wide);

		WideAngleAdapter moment_tele = new WideAngleAdapter(
				"Moment Lens (Tele)", 1.93f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(moment_tele);

		WideAngleAdapter olloclip = new WideAngleAdapter(
				"olloclip 4-in-1 (Wide-Angle)", 0.65f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(olloclip);

		WideAngleAdapter schneider_superWide = new WideAngleAdapter(
				"Schneider iPro (Super Wide)", 0.53f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(schneider_superWide);

		WideAngleAdapter schneider_wide = new WideAngleAdapter(
				"Schneider iPro (Wide)", 0.63f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(schneider_wide);

		WideAngleAdapter schneider_tele = new WideAngleAdapter(
				"Schneider iPro (Tele)", 1.93f,
				WideAngleAdapter.WIDEANGLEADAPTER_TYP_FACTORY);
		adapterList.add(schneider_tele);

	}

	private int countCustomAdapters() {
		int count = 0;
		for (WideAngleAdapter item : adapterList) {
			if (item.getAdapterType() == WideAngleAdapter.WIDEANGLEADAPTER_TYP_CUSTOM)
				count++;
		}
		return count;
	}

	private void saveList2Prefs() {
		Context context = mContext;
		SharedPreferences prefs = context.getSharedPreferences(APP_ADAPTER_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// set Flag for ensuring that there are preferences stored
		editor.putBoolean("Pref_Exists", true);
		// The stored count matches the indexed entries written below, since both count only type 1
		// entries. Keys left over from a longer earlier list stay in the file but are never read,
		// because loading stops at this count.
		editor.putInt("Adapter_Counter", this.countCustomAdapters());
		editor.putString("Active_Adapter", this.activeAdapter);

		// save user generated adapters to SharedPreferences
		int counter = 0;
		for (WideAngleAdapter item : adapterList) {
			if (item.getAdapterType() == WideAngleAdapter.WIDEANGLEADAPTER_TYP_CUSTOM) {
				editor.putString("AdapterName" + counter, item.getAdapterName());
				editor.putFloat("AdapterValue" + counter, item.getAdapterValue());
				counter++;
			}
		}
		editor.commit();
	}

	private void lsit2String() {
		for (WideAngleAdapter item : adapterList) {
		}
	}

	private void loadListFromPrefs() {
		createStandardAdapter();

		Context context = mContext;
		SharedPreferences prefs = context.getSharedPreferences(APP_ADAPTER_PREFS,
				Context.MODE_PRIVATE);

		// Without the flag, as on first run, only the presets are loaded and the no-adapter preset
		// becomes active.
		if (prefs.getBoolean("Pref_Exists", false)) {
			// load adapter preferences to list
			activeAdapter = prefs.getString("Active_Adapter", "No Adapter");
			int counter = prefs.getInt("Adapter_Counter", 0);
			for (int x = 0; x < counter; x++) {
				// Missing keys give a null name and a factor of 0.
				String name = prefs.getString("AdapterName" + x, null);
				Float value = prefs.getFloat("AdapterValue" + x, 0f);
				WideAngleAdapter items = new WideAngleAdapter(name, value,
						WideAngleAdapter.WIDEANGLEADAPTER_TYP_CUSTOM);
				adapterList.add(items);
			}
		} else
			activeAdapter = "No Adapter";
		lsit2String();
	}

}
