/*
 * Stores and reads single values in the app's private SharedPreferences file named config,
 * choosing the typed accessor from the runtime type of the value passed in. The file is opened
 * lazily from the application instance on first use and then shared by every call. save and
 * clearAll write synchronously through commit and return its result.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

public final class ConfigUtils
{
	private static SharedPreferences mPreferences	= null;
	private static SharedPreferences.Editor	mEditor	= null;

	private static final String DEF_STR_ARRAY = "";
	private static final Charset DEF_BYTE_ARRAY = Charset.forName("ISO-8859-1");
	private static final String CONFIG_FILE_NAME = "config";
	
	private ConfigUtils()
	{
	}

	private static void init(Context context)
	{
		if (mPreferences == null)
		{
			/** 仅在首次调用时获取配置文件 */
			mPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	public static <T> boolean save(String key, T value)
	{
		init(CLibApplication.getInstance());
		// Each save opens a new editor, so one call commits one key; a value of any other type, or
		// null, commits an empty edit.
		mEditor = mPreferences.edit();
		if (value instanceof String)
		{
			mEditor.putString(key, String.valueOf(value));
		}
		else if (value instanceof Integer)
		{
			mEditor.putInt(key, (Integer)value);
		}
		else if (value instanceof Long)
		{
			mEditor.putLong(key, (Long)value);
		}
		else if (value instanceof Boolean)
		{
			mEditor.putBoolean(key, (Boolean)value);
		}
		else if (value instanceof Float)
		{
			mEditor.putFloat(key, (Float)value);
		}
		else if (value instanceof Double)
		{
			// Doubles are stored as floats, so take returns them with float precision only.
			mEditor.putFloat(key, (float) ((Double)value).doubleValue());
		}
		else if(value instanceof byte[])
		{
			// ISO-8859-1 maps each byte to one char and back, so byte arrays round-trip unchanged
			// through the string store.
			String str = new String((byte[]) value, DEF_BYTE_ARRAY);
			mEditor.putString(key, str);
		}
		return mEditor.commit();
	}

	/**
	 * The second argument is both the default and the type selector; a null default matches no
	 * branch and comes back as null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T take(String key, T value)
	{
		init(CLibApplication.getInstance());
		if (value instanceof String)
		{
			value = (T)mPreferences.getString(key, (String)value);
		}
		else if (value instanceof Integer)
		{
			value = (T) Integer.valueOf(mPreferences.getInt(key, (Integer)value));
		}
		else if (value instanceof Long)
		{
			value = (T) Long.valueOf(mPreferences.getLong(key, (Long)value));
		}
		else if (value instanceof Boolean)
		{
			value = (T) Boolean.valueOf(mPreferences.getBoolean(key, (Boolean)value));
		}
		else if (value instanceof Float)
		{
			value = (T) Float.valueOf(mPreferences.getFloat(key, (Float)value));
		}
		else if (value instanceof Double)
		{
			value = (T) Double.valueOf(mPreferences.getFloat(key, (float) ((Double)value).doubleValue()));
		}
		else if(value instanceof  byte[])
		{
			String str = mPreferences.getString(key, DEF_STR_ARRAY);
			// An absent or empty stored string leaves the caller's array as the result.
			if(!TextUtils.isEmpty(str))
			{
				value = (T) str.getBytes(DEF_BYTE_ARRAY);
			}
		}
		return value;
	}
	
	public static boolean clearAll()
	{
		init(CLibApplication.getInstance());
		return mPreferences.edit().clear().commit();
	}
}
