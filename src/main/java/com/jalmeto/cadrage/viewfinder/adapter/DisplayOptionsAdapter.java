/*
 * Lists display options; each row shows an option's title and a checkmark drawable that is
 * highlighted when the option is set. Rows are recycled through a holder stored as the view's tag,
 * so the view lookups happen only when a row is first inflated.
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
import com.jalmeto.cadrage.viewfinder.adapter.objects.DisplayOptionsAdapterObject;

import java.util.ArrayList;

public class DisplayOptionsAdapter extends ArrayAdapter<DisplayOptionsAdapterObject> {

	private int layoutResourceId;
	private Context context;
	private ArrayList<DisplayOptionsAdapterObject> data = null;

	public DisplayOptionsAdapter(Context context, int layoutResourceId,
			ArrayList<DisplayOptionsAdapterObject> data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		View v = convertView;
		ListAdapterObjectHolder holder = null;

		if (v == null) {
			holder = new ListAdapterObjectHolder();
			// Requires an Activity context because of the cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(layoutResourceId, parent, false);

			holder.txtPrime = (TextView) v.findViewById(R.id.displayoptions_row_field);
			holder.rowBtn = (Button) v.findViewById(R.id.displayoptions_row_Btn);
			v.setTag(holder);

		} else {
			holder = (ListAdapterObjectHolder) v.getTag();
		}

		// Reads the option at this position from the list also held by ArrayAdapter.
		DisplayOptionsAdapterObject currentObj = data.get(row);

		holder.txtPrime.setText(currentObj.getTitle());
		
		// Both branches set the background, so a recycled row never keeps the checkmark of the
		// option it showed before.
		if (currentObj.getIsSet())
			holder.rowBtn.setBackgroundResource(R.drawable.checkmark_high);
		else
			holder.rowBtn.setBackgroundResource(R.drawable.checkmark);

		return v;

	}

	static class ListAdapterObjectHolder {
		TextView txtPrime;
		Button rowBtn;
	}
}
