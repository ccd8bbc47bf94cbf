/*
 * Shows CadragePreset entries in a single row layout: the preset title, plus lens text that gains
 * a second line with the adapter string when the preset's lens adapter value is not 1. Row views
 * are cached in a holder stored as the row's tag. Row count and contents come from this class's
 * own data field. setData replaces that field without notifying the list.
 */
package com.jalmeto.cadrage.viewfinder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.CadragePreset;

import java.util.ArrayList;

public class PresetManagerAdapter extends ArrayAdapter<CadragePreset> {
	
	private int layoutResourceId;
	private Context context;
	private ArrayList<CadragePreset> data = null;
	
	public PresetManagerAdapter(Context context, int layoutResourceId, ArrayList<CadragePreset> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	public ArrayList<CadragePreset> getData() {
		return data;
	}
	public void setData(ArrayList<CadragePreset> data) {
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// Counting from the data field, not the superclass list, keeps getCount in step with
		// whatever list setData last installed.
		return data.size();
	}
	
	static class ListAdapterObjectHolder {
        TextView txtTitle;
        TextView txtField;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        ListAdapterObjectHolder holder = null;		
		
		if (row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// Inflating with the parent but attachToRoot false applies the parent's layout params;
			// the ListView attaches the row itself.
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new ListAdapterObjectHolder();
			holder.txtTitle = (TextView)row.findViewById(R.id.presetRow_title);
			holder.txtField = (TextView)row.findViewById(R.id.presetRow_field);
			
			row.setTag(holder);
		}
		else {
			holder = (ListAdapterObjectHolder)row.getTag();
		}
		
		final CadragePreset object = data.get(position);
		holder.txtTitle.setText(object.getPresetTitleString());
		String lensInfo = object.getPresetLensString();
		
		
		// This is an exact float comparison. A value of 1.4f appends the adapter string on a new
		// line, while exactly 1f leaves a single line of lens text.
		if (object.getLensAdapter().getCurrentAdapter() != 1f) {
			lensInfo = lensInfo + "\n" + object.getPresetAdapterString();
		}
		holder.txtField.setText(lensInfo);
		
		return row;
	}

}
