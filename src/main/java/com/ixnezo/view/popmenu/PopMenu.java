package com.ixnezo.view.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small drop-down menu shown under a view (the title bar's "more" button): one row per item,
 * icon and title. Tapping a row closes the menu and passes the row's title to the listener.
 */
public class PopMenu {

	private final Context context;
	private final ArrayList<PopMenuItem> items = new ArrayList<PopMenuItem>();
	private PopMenuItemClickListener listener;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		this.context = context;
	}

	public void addItem(PopMenuItem item) {
		items.add(item);
		popupWindow = null;
	}

	public void setOnItemClickListener(PopMenuItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the menu below anchor, at its right edge.
	 */
	public void show(View anchor) {
		if (popupWindow == null) {
			popupWindow = build();
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	private void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private PopupWindow build() {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xF0303030);
		bg.setCornerRadius(dp(4));
		list.setBackground(bg);
		int pad = dp(4);
		list.setPadding(0, pad, 0, pad);

		for (final PopMenuItem item : items) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(12), dp(10), dp(20), dp(10));
			if (item.resId != 0) {
				ImageView icon = new ImageView(context);
				icon.setImageResource(item.resId);
				LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(dp(24), dp(24));
				ilp.rightMargin = dp(10);
				row.addView(icon, ilp);
			}
			TextView title = new TextView(context);
			title.setText(item.title);
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.addView(title, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemClick(item.title);
					}
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return window;
	}

	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
