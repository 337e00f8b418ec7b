/*
 * Renders a linkage row whose value is picked from images in a horizontal list, with one entry per
 * range description. setViewHolder shows the current label plus unit in txvValue. It installs
 * ImageAdapter only when the range has descriptions and setValue holds a value. Each tap writes
 * the chosen entry's value into setValue slot 0, updates txvValue and redraws the list. Images
 * load through the BitmapUtils instance taken in setViewHolder.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderScence extends CommViewHolder {

	public  TextView txvValue;
	public  HorizontalListView listSelect;
	/**
	 * Obtained in setViewHolder; ImageAdapter.getView relies on it being set first.
	 */
	private BitmapUtils bitmapUtil;
	private ImageAdapter imageAdapter;
	public ViewHolderScence(LayoutInflater  inflater){
		 itemRoot = inflater.inflate(R.layout.list_item_scence, null);
		 txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		 txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		 listSelect = (HorizontalListView) itemRoot.findViewById(R.id.hor_list);
		 imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		 viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}
	@Override
	public void setViewHolder(Object object, final Context context, int value,
			final int isShow, final int flagVirate) {
		final LnkgConfigItemExport msg = (LnkgConfigItemExport) object;
		bitmapUtil = BitmapUtils.getInstance(context);
		setCommHolderTitle(msg.title);
		setImvIsShow(isShow);
		// Without descriptions or a current value, no adapter is set and the list keeps whatever
		// adapter it had before.
		if (msg.range != null && msg.range.desc != null && msg.range.desc.size() > 0 && msg.setValue != null && msg.setValue.size() > 0) {
			// getRangIndex() selects which description's label is shown as the current value.
			txvValue.setText(msg.range.desc.get(msg.getRangIndex()).label+msg.getConfigUnit());
			imageAdapter = new ImageAdapter(msg);
			listSelect.setAdapter(imageAdapter);
		}
	}
	public class ImageAdapter extends BaseAdapter {
		LnkgConfigItemExport msg;
		
		public ImageAdapter(LnkgConfigItemExport msg){
			this.msg = msg;
		}


		public int getCount() {
			return (msg != null && msg.range!= null && msg.range.desc != null) ? msg.range.desc.size(): 0;
		}

		public Object getItem(int position) {
			return (getCount()==0) ? null : msg.range.desc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates and fills a new item view for the description at this position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_style_scence, null, false);
				ImageView imvType = (ImageView) view.findViewById(R.id.imv_type);
				TextView txvValue = (TextView) view.findViewById(R.id.txv_name);
			}
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_style_scence, null, false);
			ImageView imvType = (ImageView) view.findViewById(R.id.imv_type);
			TextView txvName = (TextView) view.findViewById(R.id.txv_name);

			// An image is requested only when image_paths has an entry for this position.
			if (msg.image_paths != null && msg.image_paths.size() > position) {
				bitmapUtil.display(imvType, msg.image_paths.get(position));
			}
			txvName.setText(msg.range.desc.get(position).label+msg.getConfigUnit());

			// The entry at getRangIndex() gets the darker of two translucent backgrounds to mark
			// it as current.
			if (msg.getRangIndex() == position) {
				txvName.setBackgroundColor(0x9A000000);
			} else {
				txvName.setBackgroundColor(0x33000000);
			}
			imvType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// txvValue here is the holder's field, the current-value text above the list.
					// notifyDataSetChanged rebuilds the items, so each highlight is recomputed
					// from getRangIndex().
					msg.setValue.set(0, msg.range.desc.get(position).value);
					txvValue.setText(msg.range.desc.get(position).label+msg.getConfigUnit());
					imageAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
