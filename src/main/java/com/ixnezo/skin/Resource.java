package com.ixnezo.skin;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.reflect.ReflectResource;

public class Resource
{
	public final static String localuri="local://";
	public static Resources SkinRes=null;
	public static ReflectResource SkinReflect=null;

	
	/**
	 * get The Resource Name from ID
	 * eg: input:R.string.app_name output:app_name
	 * @param context
	 * @param resId
	 * @return
	 */
	public static String getResourceName(Context context, int resId)
	{
		String name = context.getResources().getResourceName(resId);
          
		// Splits "package:type/entry" on "/"; a name with exactly one slash yields the entry part,
		// anything else is returned whole.
		String[] r = name.split("/");
		
		if (r != null && r.length == 2)
			return r[1];
		
		return name;
	}

	/**
	 * get The Resource URI from ID 
	 * eg: input:R.string.app_name output:local://<numeric id of R.string.app_name>
	 * @param context
	 * @param resId
	 * @return
	 */
	public static String getResourceUri(Context context, int resId)
	{
		// -1 is treated as "no resource" and gives null.
		if (resId == -1)
			return null;
		
		// The result is discarded; the call still throws Resources.NotFoundException for an
		// unknown id, so only valid ids get a URI.
		getResourceName(context,resId);
		return localuri+resId;
	}
}
