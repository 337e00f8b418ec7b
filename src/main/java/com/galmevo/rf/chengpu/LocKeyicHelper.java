/*
 * Keeps a per-device list of key icon strings, stored as a JSON array in keys_icon/icon_<sn> under
 * the app's files directory. The constructor loads it into mArrList, and getArrayList returns that
 * cached list. getData rereads the file, while saveJsonToFile replaces the cache and overwrites
 * the file.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

//按设备在本地保存按键图标列表
public class LocKeyicHelper 
{
	private File mFile = null;
	private long devSn;
	private static final String DEF_DIR_NAME = "keys_icon";
	private ArrayList<String> mArrList ;
	
	public LocKeyicHelper(Context context,long sn) {
		devSn=sn;
		File dir = new File(context.getFilesDir().getAbsoluteFile(),DEF_DIR_NAME);
		// Makes the directory on first use so the file can be created later.
		if(null != dir && !dir.exists()){
			dir.mkdirs();
		}
		mFile = new File(dir,"icon_"+String.valueOf(devSn));
		String jsonData = null;
		mArrList = new ArrayList<String>();
		if (mFile.exists()) 
		{
			jsonData=getJsonFromFile(mFile);
			Log.Activity.d("DEBUG jsondata = " + jsonData);
		}
		
		parserJson(jsonData);
	}
	
	private String getJsonFromFile(File file)
	{
		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		try 
		{
			fis = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len = 0;
			while((len = fis.read(buf)) != -1)
			{
				// Each chunk is decoded with the platform default charset.
				sb.append(new String(buf, 0, len));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if (fis != null) 
			{
				try 
				{
					fis.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	private boolean parserJson(String jsonData)
	{
		boolean result = false;
		// Cleared first, so a missing, empty or unreadable file yields an empty list; on a
		// non-string element the ClassCastException leaves the entries read before it.
		mArrList.clear();
		try 
		{
			if (!TextUtils.isEmpty(jsonData)) 
			{
				JSONArray array = new JSONArray(jsonData);
				String key = null;
				for (int i = 0; i < array.length() ; i ++)
				{
					key = (String) array.get(i);		
					mArrList.add(key);
				}
				result = true;
			}
 		} catch (Exception e) 
 		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public ArrayList<String> getArrayList(){
		return mArrList;
	}
	
	public ArrayList<String> getData(){
		String jsonData = null;
		if (mFile.exists()) {
			jsonData=getJsonFromFile(mFile);
			Log.Activity.d("DEBUG jsondata = " + jsonData);
		}
		
		parserJson(jsonData);
		return mArrList;
	}
	
	public boolean saveJsonToFile(ArrayList<String> arrList){
		boolean result = false ;
		// Stores the caller's list itself, so later changes by the caller show in getArrayList.
		mArrList = arrList;
		FileOutputStream fos = null;
		try
		{
			String jsondata = JSON.toJSONString(arrList);
			// Opening the stream truncates any existing file before the new JSON is written.
			fos = new FileOutputStream(mFile);
			if (jsondata!= null) 
			{
				fos.write(jsondata.getBytes());
				fos.flush();
				result = true;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}finally
		{
			if (fos != null) 
			{
				try 
				{
					fos.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
}
