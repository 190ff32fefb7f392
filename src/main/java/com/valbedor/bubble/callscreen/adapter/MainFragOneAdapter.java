/*
 * Feeds a grid of tiles from a list of MainFragOneGS items, each tile showing an image, a
 * background and a title. Position 5 is an ad tile with its own layout and view type, and its
 * image is either bundled or loaded over the network with Picasso. Every other position uses the
 * item's image and background resources.
 */
package com.valbedor.bubble.callscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbedor.bubble.callscreen.R;
import com.valbedor.bubble.callscreen.gs.MainFragOneGS;
import com.valbedor.bubble.callscreen.util.AllData;

import java.util.ArrayList;

public class MainFragOneAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this list with the caller's list, kept by reference, so getCount
	 * and getView always read the caller's current contents.
	 */
	private ArrayList<MainFragOneGS> mArrayList = new ArrayList<MainFragOneGS>();

	public MainFragOneAdapter(Context context, ArrayList<MainFragOneGS> arrayList) {
		mContext = context;
		mArrayList = arrayList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two values that getItemViewType returns, 0 and 1, so that recycled
		// views keep to their own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The ad tile's layout differs, so its views are recycled apart from the others.
		return position == 5 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The layout is chosen only when a view is inflated. Reuse stays correct because a
			// type 1 view is only handed back for position 5. Both layouts must contain the three
			// ids looked up below.
			if (position == 5) {
				convertView = mInflater.inflate(R.layout.main_grid_ad_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.main_grid_item, parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.ic_image = (ImageView) convertView.findViewById(R.id.ic_grid_item_image);
			viewHolder.ic_background = (RelativeLayout) convertView.findViewById(R.id.ic_grid_item_background);
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_grid_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MainFragOneGS gs = mArrayList.get(position);
		if (position != 5) {
			// Ordinary tiles set their background from the item, while the ad tile keeps the
			// background from its own layout.
			viewHolder.ic_image.setImageResource(gs.getItem_image());
			viewHolder.ic_background.setBackgroundResource(gs.getItem_background());
		} else {
			// An icon of "offline" uses the bundled image. Any other value is appended to the ad
			// link, e.g. icon "a.png" gives AllData.getAdlink() + "ValbeDorAds/a.png".
			if(gs.getAdicon().equalsIgnoreCase("offline")){
				viewHolder.ic_image.setImageResource(gs.getItem_image());
			}else{
				Picasso.with(mContext).load(AllData.getAdlink()+"ValbeDorAds/"+gs.getAdicon()).into(viewHolder.ic_image);
			}
		}
		viewHolder.txt_title.setText(gs.getItem_text());
		return convertView;
	}

	private class ViewHolder {
		ImageView ic_image;
		RelativeLayout ic_background;
		TextView txt_title;
	}

}
