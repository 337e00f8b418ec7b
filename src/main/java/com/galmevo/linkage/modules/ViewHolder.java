package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Picks the row holder for a {@link ViewType}, reusing the one a recycled row carries.
 */
public class ViewHolder {

	public static CommViewHolder getViewHolder(View convertView, LayoutInflater inflater, ViewType viewType) {
		if (convertView != null && convertView.getTag() instanceof CommViewHolder) {
			return (CommViewHolder) convertView.getTag();
		}
		switch (viewType) {
			case VIEW_TYPE_GALLERY:
				return new ViewHolderGallery(inflater);
			case VIEW_TYPE_SEEKBAR:
				return new ViewHolderSeekBar(inflater);
			case VIEW_TYPE_SELECT:
				return new ViewHolderSelect(inflater);
			case VIEW_TYPE_TIMER:
			case VIEW_TYPE_TIMER_PERIOD:
			case VIEW_TYPE_TIMER_LAST:
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
				return new ViewHolderTimer(inflater);
			case VIEW_TYPE_TEMPECURVE:
				return new ViewHolderTempecurve(inflater);
			case VIEW_TYPE_SCENCE:
				return new ViewHolderScence(inflater);
			case VIEW_TYPE_COLOR_PICK:
				return new ViewHolderColorPick(inflater);
			case VIEW_TYPE_LIGHT_GROUP:
				return new ViewHolderLightGroup(inflater);
			case VIEW_TYPE_DHX:
				return new ViewHolderDhx(inflater);
			case VIEW_TYPE_CHECKBOX:
			default:
				return new ViewHolderCheckbox(inflater);
		}
	}
}
