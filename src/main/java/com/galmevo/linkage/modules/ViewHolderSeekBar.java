/*
 * Renders a linkage row that sets a numeric value with a seek bar and shows it with its unit.
 * setViewHolder binds only when a range exists and setValue holds a value, and it reads and writes
 * slot 0. The bar's bounds come from range.start and range.end only for TYPE_ENDS ranges. The
 * finish listener stores the released progress back into setValue and refreshes the text.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

public class ViewHolderSeekBar extends CommViewHolder {
	
	public  TextView txvValue;
	public  HorizontalProgressTextSeekbar seekbar;
	
	public ViewHolderSeekBar(LayoutInflater  inflater){
		 itemRoot = inflater.inflate(R.layout.list_item_seekbar, null);
		 txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		 txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		 seekbar = (HorizontalProgressTextSeekbar) itemRoot.findViewById(R.id.seekbar_setting);
		 imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		 viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(Object object, Context context, int value,
			int isShow, int flagVirate) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) object;
		setCommHolderTitle(export.title);
		setImvIsShow(isShow);
		if (export.range != null && export.setValue != null && export.setValue.size() > 0) {
			txvValue.setText(String.valueOf(export.setValue.get(0))+export.getConfigUnit());
			// Other range types leave the seek bar's min and max as they were.
			if (export.range != null && export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
				seekbar.setMaxProgress(export.range.end);
				seekbar.setMinProgress(export.range.start);
			}
			seekbar.setProgress(export.setValue.get(0));
			seekbar.setIsShowProgressText(false);
			seekbar.setThumbStroke(2, 0x12000000);
			seekbar.setBarColor(AppStyleManager.getStyleRGBColor(context));
			// Fires when the user finishes dragging. Writing into setValue slot 0 changes the
			// exported config directly; for example, releasing at 40 stores 40 and shows 40
			// followed by the unit.
			seekbar.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {

	            @Override
	            public void seekBarProgressListener(int progress) {
	            	export.setValue.set(0, progress);
	            	txvValue.setText(progress+export.getConfigUnit());
	            	seekbar.setProgress(progress);
	            }
	        });
		}
	}
	
}
