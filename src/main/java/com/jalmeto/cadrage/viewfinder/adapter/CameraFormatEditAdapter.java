/*
 * Fills list rows from ListAdapterObject items, showing each item's title and field text. A row's
 * views are looked up once, when the row is inflated, and kept in a holder set as the view's tag,
 * so recycled rows skip findViewById.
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
import com.jalmeto.cadrage.viewfinder.adapter.objects.ListAdapterObject;

import java.util.List;

public class CameraFormatEditAdapter extends
		ArrayAdapter<ListAdapterObject> {

	private int layoutResourceId;
	private Context context;
	private List<ListAdapterObject> data = null;

	public CameraFormatEditAdapter(Context context, int layoutResourceId,
			List<ListAdapterObject> data) {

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
			// The context passed in must be an Activity, since its inflater is reached through a
			// cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(layoutResourceId, parent, false);

			holder.txtTitle = (TextView) v.findViewById(R.id.camformatedit_row_title);
			holder.txtField = (TextView) v.findViewById(R.id.camformatedit_row_field);
			holder.rowBtn = (Button) v.findViewById(R.id.camformatedit_row_Btn);
			v.setTag(holder);

		} else {
			holder = (ListAdapterObjectHolder) v.getTag();
		}

		// data is the same list given to ArrayAdapter, so row indexes line up with its items.
		ListAdapterObject currentObj = data.get(row);

		holder.txtTitle.setText(currentObj.title);
		holder.txtField.setText(currentObj.field);
		// The row button is made non-clickable, so taps on it are not handled by the button.
		holder.rowBtn.setClickable(false);

		return v;

	}

	static class ListAdapterObjectHolder {
		TextView txtTitle;
		TextView txtField;
		Button rowBtn;
	}
}
