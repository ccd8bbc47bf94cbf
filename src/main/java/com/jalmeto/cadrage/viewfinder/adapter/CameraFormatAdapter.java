/*
 * Shows camera formats from a cursor as name-and-size rows and supplies fast-scroll sections
 * through an AlphabetIndexer on the cursor's Name column. The indexer is tied to one cursor, so
 * changeCursor replaces it whenever the cursor changes and detaches it when the cursor is cleared.
 */
package com.jalmeto.cadrage.viewfinder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalmeto.cadrage.R;

public class CameraFormatAdapter extends CursorAdapter implements
		SectionIndexer {

	private AlphabetIndexer mAlphabetIndexer;

	/**
	 * The cursor must be non-null, and AlphabetIndexer expects its rows sorted by Name; the
	 * sections are space, #, and A to Z.
	 */
	public CameraFormatAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		// Make cursor into indexer
		mAlphabetIndexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex("Name"),
				" #ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		mAlphabetIndexer.setCursor(cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView t1 = (TextView) view.findViewById(R.id.text0);
		// Columns 1 and 3 are read by position and must be non-null; double quotes are stripped,
		// so a value stored inside quotes is shown without them.
		String cName = cursor.getString(1);
		String cSize = cursor.getString(3);
		cName = cName.replace("\"", "");
		cSize = cSize.replace("\"", "");
		t1.setText(cName + " - " + cSize);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View v = inflater.inflate(R.layout.camerformatlister_row, parent, false);
		return v;
	}

	// The following methods implement the SectionIndexer interface for the
	// alphabet quick-jump control.
	@Override
	public int getPositionForSection(int sectionIndex) {
		return mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer.getSections();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		if (cursor != null) {
			// New cursor available. Initialize the section indexer.
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("Name"),
					" #ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			mAlphabetIndexer.setCursor(cursor); // Reset the indexer.
			mAlphabetIndexer.onInvalidated();
			super.changeCursor(cursor);
		} else {
			// The cursor is being nulled. Stop using it to update the indexer.
			mAlphabetIndexer.setCursor(null);
			// The old indexer is kept but has no cursor, and super.changeCursor(null) releases the
			// old cursor.
			mAlphabetIndexer.onInvalidated();
			super.changeCursor(null);
		}
	}
}
