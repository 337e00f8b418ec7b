/*
 * Keeps a per-device record of serial number, ext type, sub type, nickname and a support flag in
 * five parallel lists. The same index in every list describes one device. The lists are loaded
 * from the JSON file local_json in the app's files path when the singleton is built. Whenever a
 * setter changes a record, saveDevTypeToJSON rewrites the whole file. setDevType(DevInfo) works in
 * both directions: it fills the DevInfo from a stored record and updates the record from the
 * DevInfo.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.CLibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 设备信息类
 * </p>
 * 获取操作APP内部记录的设备信息
 * 
 *
 */
public class DevLocalInfoUtil{

	/**
	 * Built by the first getInstance call, which fixes the file location and loads it; later calls
	 * ignore their context.
	 */
	private static DevLocalInfoUtil instance_ = null;
	
	//设备SN
	private ArrayList<Long> devSn = new ArrayList<Long>(20);
	//设备ext_type
	private ArrayList<Integer> devExtType = new ArrayList<Integer>(20);
	//设备sub_type
	private ArrayList<Integer> devSubType = new ArrayList<Integer>(20);
	//设备昵称
	private ArrayList<String> devNickName = new ArrayList<String>(20);
	//设备是否支持算法属性
	private ArrayList<Boolean> devIsSupportLa = new ArrayList<Boolean>(20);

	//存储设备信息的文件名
	private static final String DEVLOCAL_JSON_DATA_FILE_NAME = "local_json";

	/**
	 * Top-level key of the saved JSON object; its array holds one object per device, using the
	 * five keys below.
	 */
	private static final String DEVLOCAL_TYPE_JSON = "dev_local_type_info";
	private static final String DEVLOCAL_SN = "sn";
	private static final String DEVLOCAL_EXT_TYPE = "ext_type";
	private static final String DEVLOCAL_SUB_TYPE = "sub_type";
	private static final String DEVLOCAL_NICK_NAME = "dev_nick_name";
	private static final String DEVLOCAL_IS_SUPPORT_LA = "dev_is_support_la";
	private File jsonFile;

	private DevLocalInfoUtil(Context context){
		FileUtils fu = new FileUtils(context);
		jsonFile = new File(fu.getFILESPATH()
				+ "/" + DEVLOCAL_JSON_DATA_FILE_NAME);
		// Because loading happens in the constructor, the lists reflect the file from the first
		// getInstance onward.
		getLocalDevJsonData();
	}

	public static DevLocalInfoUtil getInstance(){
		return getInstance(CLibApplication.getInstance());
	}

	public static DevLocalInfoUtil getInstance(Context context){
		if (instance_ == null){
			instance_ = new DevLocalInfoUtil(context);
		}
		return instance_;
	}
	
	/**
	 * 读取存在本地文件中的设备信息（SN，devType，subType,是否支持算法属性）
	 */
	public void getLocalDevJsonData(){
		// A missing file leaves the lists empty.
		if (null != jsonFile && jsonFile.exists()){
			StringBuffer sb = new StringBuffer();
			InputStream instream = null;
			try{
				instream = new FileInputStream(jsonFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Only the bytes actually read are kept, and the whole file is decoded once
				// after the last read.
				int n;
				while ((n = instream.read(buffer)) > 0){
					bos.write(buffer, 0, n);
				}
				sb.append(new String(bos.toByteArray(), "UTF-8"));
			}catch (IOException e){
				e.printStackTrace();
			}finally{
				if (instream != null){
					try{
						instream.close();
					}catch (IOException e){
						e.printStackTrace();
					}
				}
			}
			try{
				JSONObject jsonObject = new JSONObject(sb.toString());
				JSONArray jsonArr = jsonObject.getJSONArray(DEVLOCAL_TYPE_JSON);
				int len = jsonArr.length();
				// The lists are cleared only after the top-level array is found, so unparsable
				// text or a missing key leaves the earlier contents in memory.
				devSn.clear();
				devExtType.clear();
				devSubType.clear();
				devNickName.clear();
				devIsSupportLa.clear();
				for (int i = 0; i < len; ++i){
					JSONObject j = (JSONObject) jsonArr.get(i);
					long sn = j.getLong(DEVLOCAL_SN);
					int extType = j.getInt(DEVLOCAL_EXT_TYPE);
					int subType = j.getInt(DEVLOCAL_SUB_TYPE);
					devSn.add(sn);
					devExtType.add(extType);
					devSubType.add(subType);
					// Nickname and support flag are optional in each entry and default to "" and
					// false, so records saved without them still load.
					readNickName(j);
					readIsSupportLa(j);
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	private void readNickName(JSONObject j) throws JSONException{
		if (j.has(DEVLOCAL_NICK_NAME)){
			String nickName = j.getString(DEVLOCAL_NICK_NAME);
			devNickName.add(nickName);
		}else{
			devNickName.add("");
		}
	}

	private void readIsSupportLa(JSONObject j) throws JSONException{
		if (j.has(DEVLOCAL_IS_SUPPORT_LA)){
			boolean isSupportLa = j.getBoolean(DEVLOCAL_IS_SUPPORT_LA);
			devIsSupportLa.add(isSupportLa);
		}else{
			devIsSupportLa.add(false);
		}
	}

	/**
	 * 保存设备信息到本地文件中
	 * @return
	 */
	private boolean saveDevTypeToJSON(){
		// Rebuilds the whole JSON from the five lists by index and overwrites the file. Returns
		// false if the top-level put or opening the file fails.
		JSONObject ob = new JSONObject();
		JSONObject item = null;
		JSONArray jSonArr = new JSONArray();
		int len = devSn.size();
		for (int i = 0; i < len; ++i){
			item = new JSONObject();
			try{
				item.put(DEVLOCAL_SN, devSn.get(i));
				item.put(DEVLOCAL_EXT_TYPE, devExtType.get(i));
				item.put(DEVLOCAL_SUB_TYPE, devSubType.get(i));
				item.put(DEVLOCAL_NICK_NAME, devNickName.get(i));
				item.put(DEVLOCAL_IS_SUPPORT_LA, devIsSupportLa.get(i));
			}catch (JSONException e){
				e.printStackTrace();
			}
			jSonArr.put(item);
		}
		try{
			ob.put(DEVLOCAL_TYPE_JSON, jSonArr);
		}catch (JSONException e){
			e.printStackTrace();
			return false;
		}
		PrintStream pws = null;
		try{
			pws = new PrintStream(new FileOutputStream(jsonFile));
			pws.print(ob.toString());
		}catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		}finally{
			if (null != pws){
				pws.close();
			}
		}
		return true;
	}

	/**
	 * 设置设备型号信息
	 */
	public void setDevType(DevInfo devInfo){
		// Null input is ignored.
		if (null != devInfo){
			int len = devSn.size();
			int i;
			boolean hasWrite = false;
			if (len > 0){
				for (i = 0; i < len; ++i){
					// The stored Long is unboxed, so serials are compared by value.
					if (devSn.get(i) == devInfo.sn){
						// On a match, the stored sub and ext types overwrite devInfo's, and then
						// the nickname and support flag are reconciled.
						devInfo.sub_type = devSubType.get(i);
						devInfo.ext_type = devExtType.get(i);
						// Because of ||, setIsSupportLa runs only when setNickName changed
						// nothing, so at most one of the two is updated per call.
						boolean r = setNickName(devInfo, i) || setIsSupportLa(devInfo, i);
						hasWrite = r;
						break;
					}
				}
			}else{
				i = 0;
			}

			// i equals len only when no stored serial matched, including an empty list. A new
			// device is then stored only if both types lie in 1..254.
			if (i == len){
				if (devInfo.sub_type > 0 && devInfo.sub_type < 255 && devInfo.ext_type > 0 && devInfo.ext_type < 255){
					devSn.add(devInfo.sn);
					devExtType.add(devInfo.ext_type);
					devSubType.add(devInfo.sub_type);
					devNickName.add(devInfo.nickname);
					devIsSupportLa.add(devInfo.isSupportLa());
					saveDevTypeToJSON();
				}
			}else{
				// An existing record is written back to the file only if reconciliation changed
				// it.
				if (hasWrite){
					saveDevTypeToJSON();
				}
			}

		}
	}

	private boolean setNickName(DevInfo devInfo, int i){
		boolean hasWrite = false;
		// Milliseconds since devInfo's online status last changed.
		long timgOutline = System.currentTimeMillis() - devInfo.onlineStatuChangeTime;
		// With an empty devInfo nickname: if the device is logged in and online for at least 5000
		// ms, the stored name is cleared, and this counts as a write only if it was non-empty. If
		// it has been online for less, a non-empty stored name is copied in. Otherwise the stored
		// name is copied in. A non-empty devInfo nickname replaces a differing stored one. For
		// example, stored "Kitchen", online for 6000 ms, empty name: both become "" and true is
		// returned.
		if(TextUtils.isEmpty(devInfo.nickname))
		{
			if (devInfo.is_login && devInfo.is_online)
			{
				if (timgOutline >= 5000)
				{
					devInfo.nickname = "";
					hasWrite = !TextUtils.isEmpty(devNickName.get(i));
				}else 
				{
					String name = devNickName.get(i);
					if (!TextUtils.isEmpty(name))
						devInfo.nickname = name;
				}
			}else
			{
				devInfo.nickname = devNickName.get(i);
			}
		}else{
			hasWrite = !devInfo.nickname.equals(devNickName.get(i));
		}
		if(hasWrite)
			devNickName.set(i, devInfo.nickname);
		return hasWrite;
	}

	private boolean setIsSupportLa(DevInfo devInfo, int i){
		boolean hasWrite = false;
		// The stored flag is only taken from a device that is logged in and online; otherwise the
		// stored value stands.
		if (devInfo.is_login && devInfo.is_online){
			if (devInfo.isSupportLa() != devIsSupportLa.get(i)){
				hasWrite = true;
			}
		}
		if (hasWrite)
			devIsSupportLa.set(i, devInfo.isSupportLa());
		return hasWrite;
	}

	/**
	 * 设置设备型号信息
	 * 
	 * @param sn
	 * @param subType
	 * @param extType
	 */
	public void setDevType(long sn, int subType, int extType){
		// Adds a bare record for an unknown serial, with an empty nickname and a false flag; a
		// known serial is left untouched even if its types differ.
		int len = devSn.size();
		int i = 0;
		if (len > 0){
			for (i = 0; i < len; ++i){
				if (devSn.get(i) == sn){
					break;
				}
			}
		}
		if (i == len){
			if(subType > 0 && subType < 255 && extType > 0 && extType < 255){
				devSn.add(sn);
				devExtType.add(extType);
				devSubType.add(subType);
				devNickName.add("");
				devIsSupportLa.add(false);
				saveDevTypeToJSON();
			}
		}
	}

	/**
	 * 获取设备是否支持算法属性
	 * 
	 * @param devInfo
	 */
	public boolean getDevIsSupportLa(DevInfo devInfo){
		// Falls back to the device's own flag when its serial has no record.
		if (devSn.indexOf(devInfo.sn) != -1)
			return devIsSupportLa.get(devSn.indexOf(devInfo.sn));
		else
			return devInfo.isSupportLa();
	}

	/**
	 * 设置设备是否支持算法属性
	 * 
	 * @param devInfo
	 */
	public void setDevIsSupportLa(DevInfo devInfo){
		// Only ever clears a stored true to false and saves; an unknown serial or a stored false
		// changes nothing.
		if (devSn.indexOf(devInfo.sn) != -1){
			if (devIsSupportLa.get(devSn.indexOf(devInfo.sn))){
				devIsSupportLa.set(devSn.indexOf(devInfo.sn), false);
				saveDevTypeToJSON();
			}
		}
	}

}
