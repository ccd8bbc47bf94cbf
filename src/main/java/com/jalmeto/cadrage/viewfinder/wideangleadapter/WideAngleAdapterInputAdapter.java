/*
 * Fills a list view with adapter entries. Each row is inflated fresh from the given layout, its
 * text is set from the entry's toString, and its button gets the highlighted background when the
 * row index equals the stored selected index. The list passed in is held and edited directly, and
 * setLenseId or deleteAdapter change the highlight or the contents and then ask the view to
 * redraw.
 */
package com.jalmeto.cadrage.viewfinder.wideangleadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeto.cadrage.R;

import java.util.ArrayList;

public class WideAngleAdapterInputAdapter extends ArrayAdapter<WideAngleAdapter> {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<WideAngleAdapter> data;
	private int adapterID;
	
	public WideAngleAdapterInputAdapter(Context context, int layoutResourceId,
			ArrayList<WideAngleAdapter> data, int adapterID) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.adapterID = adapterID;
	}
	
	/**
	 * Removes the entry at index x from the shared list and moves the highlight back to row 0.
	 */
	public void deleteAdapter(int x) {
		adapterID = 0;
		data.remove(x);
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ListAdapterObjectHolder holder = null;
 
		// The cast requires the context to be an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		row = inflater.inflate(layoutResourceId, parent, false);

		holder = new ListAdapterObjectHolder();
		holder.txtPrime = (TextView) row.findViewById(R.id.wideadapter_row_field);
		holder.rowBtn = (Button) row.findViewById(R.id.wideadapter_row_Btn);
 
		WideAngleAdapter object = data.get(position);
		holder.txtPrime.setText(object.toString());

		if(position == adapterID)
			holder.rowBtn.setBackgroundResource(R.drawable.option_high);
		else
			holder.rowBtn.setBackgroundResource(R.drawable.option);
		
		return row;
	}
	
	public void setLenseId(int id) {
		adapterID = id;
		notifyDataSetChanged();
	}
	
	static class ListAdapterObjectHolder {
		TextView txtPrime;
		Button rowBtn;
	}
}
