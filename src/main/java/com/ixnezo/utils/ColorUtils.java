/*
 * Sets a view's background or text color from a color resource id, through a shared instance that
 * holds the application context. getInstance builds that instance once and then only swaps its
 * context on later calls.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * ui 设置颜色
 */
public class ColorUtils {

	private Context context;

	public ColorUtils(Context context) {
		this(context, null);
	}

	public ColorUtils(Context context, String cacheDir) {
		// A null context fails here instead of at the first color lookup.
		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		// Holding the application context keeps the shared instance from pinning an activity.
		this.context=context.getApplicationContext();
	}
public static ColorUtils _instance;
	/**
	 * Later calls replace the stored context, so every caller shares whichever context was passed
	 * last.
	 */
	public static ColorUtils getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new ColorUtils(ctx);
		}else
		{
			_instance.setContext(ctx);
		}
		
		return _instance;
	}

	/**
	 * <b>function:设置背景颜色</b>
	 * 
	 * @param view
	 * @param mode 颜色资源id
	 */
	public <T extends View> void SetBackgroundColor(T view, int mode) {

		view.setBackgroundColor(context.getResources().getColor(mode));
	}
	/**
	 * <b>function:设置文字颜色</b>
	 * @param view
	 * @param mode 颜色资源id
	 */
	public <T extends View> void SetTextColor(T view, int mode) {

		// Views that are not a TextView or a subclass of it are left unchanged.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(context.getResources().getColor(mode));
		}else if (view instanceof Button) {
			((Button) view).setTextColor(context.getResources().getColor(mode));
		}
	}

public void setContext(Context ctx)
{
	context=ctx.getApplicationContext();
}
}
