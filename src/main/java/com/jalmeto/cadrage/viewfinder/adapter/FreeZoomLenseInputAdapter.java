/*
 * Lists zoom lenses as focal-length ranges and marks one row as chosen. Each row shows the minimum
 * and maximum captions from FocalLengthStringBuilder followed by mm. The row whose position equals
 * lenseId gets the highlighted option drawable. setLenseId changes the choice and redraws the
 * list, and rows are recycled through a holder tag.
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
import com.jalmeto.cadrage.viewfinder.objects.FreeZoomLense;
import com.jalmeto.cadrage.viewfinder.util.FocalLengthStringBuilder;

import java.util.ArrayList;

public class FreeZoomLenseInputAdapter extends ArrayAdapter<FreeZoomLense> {
	private int layoutResourceId;
	private Context context;
	private ArrayList<FreeZoomLense> data = null;
	/**
	 * Position of the chosen row; a value that matches no position, such as -1, leaves every row
	 * unhighlighted.
	 */
	private int lenseId;

	public FreeZoomLenseInputAdapter(Context context, int layoutResourceId,
			ArrayList<FreeZoomLense> data, int lenseId) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.lenseId = lenseId;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		View v = convertView;
		ListAdapterObjectHolder holder = null;

		if (v == null) {
			holder = new ListAdapterObjectHolder();
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(layoutResourceId, parent, false);

			holder.txtPrime = (TextView) v.findViewById(R.id.freezoomlenses_row_field);
			holder.rowBtn = (Button) v.findViewById(R.id.freezoomlenses_row_Btn);
			v.setTag(holder);

		} else {
			holder = (ListAdapterObjectHolder) v.getTag();
		}

		FreeZoomLense currentObj = data.get(row);

		// The text is the min caption, two spaces and a dash, then the max caption and mm.
		holder.txtPrime.setText(FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(currentObj.getMinFln()) + "  - " +
				FocalLengthStringBuilder.getFocalLengthStringWithValueForCaption(currentObj.getMaxfln()) + "mm");
		
		if (row == lenseId)
			holder.rowBtn.setBackgroundResource(R.drawable.option_high);
		else
			holder.rowBtn.setBackgroundResource(R.drawable.option);

		return v;
	}

	public void setLenseId(int lenseId){
		this.lenseId = lenseId;
		// Needed so that visible rows are rebound and the highlight moves to the new position.
		notifyDataSetChanged();
	}
	
	static class ListAdapterObjectHolder {
		TextView txtPrime;
		Button rowBtn;
	}
}
