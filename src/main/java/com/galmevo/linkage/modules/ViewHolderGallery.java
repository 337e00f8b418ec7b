/*
 * Binds a list row whose value is chosen on a horizontal wheel. setViewHolder turns the item's
 * range into a label array: one label per enum entry, or one per step from start to end. It then
 * shows the current value as text and places the wheel at the item's range index. Wheel callbacks
 * pass the chosen index to setValue, which writes the matching value into the first element of
 * setValue and refreshes the text. Temperature items pass their numbers through getDisplayTemp and
 * add the app's unit suffix.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

/**
 * 滑动类数据item
 */
public class ViewHolderGallery extends   CommViewHolder {

	public TextView txvValue;
	public HorizontalWheelView horizontalWheelView;

	public ViewHolderGallery(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_grally, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		horizontalWheelView = (HorizontalWheelView) itemRoot
				.findViewById(R.id.hor_wheelview);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);

	}
	
	/**
	 * 根据index值设置value值
	 */
	private void setValue(Context context, LnkgConfigItemExport export,boolean isTemp,int index) {
		// For an enum, the index maps to that entry's stored value; an index at or past the list
		// size leaves both value and text unchanged.
		if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM
				&& export.range.desc.size() > index) {
			export.setValue.set(0, export.range.desc.get(index).value);
			
			if (isTemp) {
				txvValue.setText(getDisplayTemp(context,export.setValue.get(0))+ MyUtils.getTempUintString(context));
			} else {
				txvValue.setText(export.range.desc.get(index).label+export.getConfigUnit());
			}

		} else if ((export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS)) {
			// End-point ranges derive the value arithmetically, e.g. start 16, step 2 and index 3
			// store 22.
			export.setValue.set(0, export.range.start+export.range.step*index);
			
			if (isTemp) {
				txvValue.setText(getDisplayTemp(context,export.setValue.get(0))+ MyUtils.getTempUintString(context));
			} else {
				txvValue.setText(export.setValue.get(0)+export.getConfigUnit());
			}
			
		}
		
	}
	
	/**
	 * 转换温标，只处理摄氏度-华氏度
	 */
	public int getDisplayTemp(Context context,int tmp)
	{
		// Only the Celsius setting converts; any other setting returns the number unchanged, so
		// stored temperatures are treated as Fahrenheit here.
		if(Config.getInstance(context).getTempUnit() == Config.TEMP_UINT_CENTI)
		{
			// Adding 0.5 before the int cast rounds positive results to the nearest degree, e.g.
			// 23.9 becomes 24 rather than 23.
			return (int) (MyUtils.fah2centi(tmp) + 0.5);
		}
		return tmp;
	}

	@Override
	public void setViewHolder(Object obj, final Context context,
			final int position, int down_state,int select) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		setCommHolderTitle(export.title);
		setImvIsShow(down_state);

		if (export.range == null || export.setValue == null
				|| export.setValue.size() <= 0) {
			return;
		}

		String desc[] = null;
		final boolean isTemp=export.isTemp();
		//此处设置range值的range数组，初试表现值。
		if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM
				&& export.range.desc != null) {
			desc = new String[export.range.desc.size()];
			if (isTemp) {
				// For enums, the first text shown comes from the entry at the item's range index,
				// not straight from setValue.
				txvValue.setText(getDisplayTemp(context,export.range.desc.get(
						export.getRangIndex()).value)+ MyUtils.getTempUintString(context));
			} else {
				txvValue.setText(export.range.desc.get(
						export.getRangIndex()).label+export.getConfigUnit());
			}

			//用range组装滑动界面中的desc
			for (int i = 0; i < desc.length; i++) {
				if (isTemp) {
					desc[i] = getDisplayTemp(context,export.range.desc.get(i).value)+MyUtils.getTempUintString(context);
				} else {
					desc[i] = export.range.desc.get(i).label+export.getConfigUnit();
				}
               
			}
		} else if ((export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS)) {
			// One label per step, both ends included: start 16, end 30 and step 2 give 14/2+1 = 8
			// labels, 16 through 30.
			desc = new String[(export.range.end-export.range.start)/export.range.step+1];
			if (isTemp) {
				txvValue.setText(getDisplayTemp(context,export.setValue.get(0))+ MyUtils.getTempUintString(context));
			} else {
				txvValue.setText(export.setValue.get(0)+export.getConfigUnit());
			}

			for (int i = 0; i < desc.length; i++) {
				if (isTemp) {
					desc[i] = getDisplayTemp(context,export.range.start+export.range.step*i)+MyUtils.getTempUintString(context);
				} else {
					desc[i] = (export.range.start+export.range.step*i)+export.getConfigUnit();
				}

			}
		}

		// desc stays null for any other range type or a null enum desc; the row then keeps only its
		// title and arrow state, as with no range at all.
		if (desc == null) {
			return;
		}
		// Wheel positions run from 0 to desc.length-1, matching the indices setValue expects; with
		// wrapping off, the wheel stops at both ends.
		horizontalWheelView.setMaxValue(desc.length - 1);
		horizontalWheelView.setWrapSelectorWheel(false);
		horizontalWheelView.setDisplayedValues(desc);
		horizontalWheelView.setValue(export.getRangIndex());
		horizontalWheelView
				.setNormalTextColor(AppStyleManager
						.getStyleRGBColor(context));
		horizontalWheelView.setDefaultSoundEnable(true);

		
		// Both callbacks go through setValue, so the stored value and the text follow whichever
		// one fires.
		horizontalWheelView
		.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {

			@Override
			public void onValueChange(HorizontalWheelView picker,
					int selectIndex) {
				setValue(context, export,isTemp, selectIndex);
				
			}
		});

		horizontalWheelView
				.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(HorizontalWheelView picker,
							int oldVal, int newVal) {
						
						setValue(context, export,isTemp, newVal);
				

					}
				});

	}

}
