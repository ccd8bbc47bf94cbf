/*
 * Holds one lens adapter: a display name, a Float factor and a type flag that tells built-in
 * presets (0) from user-made entries (1), and builds the text shown for it in lists.
 */
package com.jalmeto.cadrage.viewfinder.wideangleadapter;

public class WideAngleAdapter {
	// type 0 for factory default; 1 for user generated
	public static final int WIDEANGLEADAPTER_TYP_FACTORY = 0;
	public static final int WIDEANGLEADAPTER_TYP_CUSTOM = 1;
	private String adapterName;
	private Float adapterValue;
	private int adapterType;

	public int getAdapterType() {
		return this.adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public Float getAdapterValue() {
		return adapterValue;
	}

	public void setAdapterValue(Float adapterValue) {
		this.adapterValue = adapterValue;
	}

	public WideAngleAdapter(String adaptername, Float adapterFactor,
			int adapterType) {
		this.adapterName = adaptername;
		this.adapterValue = adapterFactor;
		this.adapterType = adapterType;
	}

	@Override
	public String toString() {
		String namestr = null;
		// Presets show only their name, while custom entries add the factor with two decimals, so
		// a custom "Wide" at 0.5 reads "Wide (0.50x)". The comma swap keeps a dot under locales
		// that write decimal commas.
		if (this.adapterType == 0) {
			namestr = adapterName;
		} else {
			namestr = adapterName + " ("
					+ String.format("%.2f", adapterValue).replaceAll(",", ".") + "x)";
		}
		return namestr;
	}
}
