/*
 * Shows PrimeLensesObject entries one per row. Each row holds focal-length text built by
 * FocalLengthStringBuilder from the entry's primelense value, and a button whose background marks
 * whether the entry is selected. New rows are inflated from the constructor's layout and their
 * views cached in a holder tag; recycled rows reuse that holder and are rebound.
 */
package com.jalmeto.cadrage.viewfinder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.objects.PrimeLensesObject;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

import java.util.ArrayList;

public class PrimeLensesInputAdapter extends ArrayAdapter<PrimeLensesObject> {
	
	private int layoutResourceId;
	private Context context;
	private ArrayList<PrimeLensesObject> data = null;
	
	
	public PrimeLensesInputAdapter(Context context, int layoutResourceId, ArrayList<PrimeLensesObject> data) {
		super(context, layoutResourceId, data); 
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListAdapterObjectHolder holder = null;
			
			if(row == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				
				holder = new ListAdapterObjectHolder();
				holder.txtPrime = (TextView)row.findViewById(R.id.primelenses_row_field);
				holder.rowBtn = (Button)row.findViewById(R.id.primelenses_row_Btn);
				
				row.setTag(holder);
			}
			else {
				holder = (ListAdapterObjectHolder)row.getTag();
			}
			
			// The entry is read after the holder is settled, so new and recycled rows both get
			// rebound.
			final PrimeLensesObject object = data.get(position);
			// The selection check below sets a background in both branches, so a recycled row
			// never keeps the previous entry's checkmark.
			holder.txtPrime.setText(FocalLengthStringBuilder.getFocalLengthStringWithValue(object.primelense));
			
			
			//Change Button Background Image depending on the selection
			if(object.selected)
				holder.rowBtn.setBackgroundResource(R.drawable.checkmark_high);
			else
				holder.rowBtn.setBackgroundResource(R.drawable.checkmark);
			
			return row;
		}
		
		
		/**
		 * Caches the row's text view and button so findViewById runs only when a row is inflated.
		 */
		static class ListAdapterObjectHolder {
			TextView txtPrime;
			Button	 rowBtn;
		}
}
