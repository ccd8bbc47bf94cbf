/*
 * Supplies a fixed 12 guide pages to a ViewPager; each page is inflated from one layout and shows
 * the GuideUtil bitmap for its 1-based page number. Only the last page's image reacts to a tap,
 * which opens the app's web page in a browser. The page view itself is the key object, which
 * isViewFromObject checks by identity.
 */
package com.jalmeto.cadrage.viewfinder.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.viewfinder.util.GuideUtil;

public class NewGuideAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private Activity act;

	public NewGuideAdapter(Context context, Activity act) {
		super();
		mContext = context;
		this.act = act;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.new_guide_page_layout,
				container, false);

		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.new_guide_view);

		// Get the bitmap for this guide page
		Bitmap tempNewBitmap = GuideUtil.getBitmap(act, position + 1);
		imageView.setImageBitmap(tempNewBitmap);

		// With 12 pages this is position 11; the earlier pages get no click listener.
		if (position == getCount() - 1) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoHomepage();
				}
			});
		}

		container.addView(itemView, 0);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The layout's root must be a LinearLayout, or this cast fails.
		container.removeView((LinearLayout) object);
	}

	private void gotoHomepage() {
		Uri webpage = Uri.parse("http://www.framing-tool.example");
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
		// The view intent is started from the stored context rather than from the activity.
		mContext.startActivity(webIntent);
	}

	@Override
	public int getCount() {
		return 12;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
