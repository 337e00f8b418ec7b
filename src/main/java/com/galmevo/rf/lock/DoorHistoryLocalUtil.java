/*
 * Keeps door-lock history records and per-device last times in one JSON file in the app's files
 * directory, read whole and rewritten whole. History sits under a key equal to the device serial
 * as a decimal string, holding an array of record objects; last times sit in an array of {dev_sn,
 * last_time} objects under a fixed key of the same top-level object. Before acting, each save,
 * delete or lookup method re-reads the file into fields (getHistoryJsonData for history,
 * getAllDoorJsonData for times). The save and delete methods then edit that parsed object and
 * overwrite the file with it, so keys of other devices and of the other layout are written back
 * too. combineHistoryList is a separate static merge of two in-memory lists.
 */
package com.galmevo.rf.lock;

import android.content.Context;

import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorHistoryLocalUtil {
	//缓存的条数
	public static int DOORLOCAL_INFO_NUM = 200;
	//json 对应的数组名
	private static final String DOORHISTORY_TYPE_JSON = "door_history_type_info";
	//json对应的文件名
	private static final String DOORHISTORY_JSON_DATA_FILE_NAME = "local_door_history_json";
	//json里面对应的值
	private static final String DOORLOCAL_SN = "dev_sn";
	private static final String DOORLOCAL_LAST_TIME = "last_time";
	
	//历史记录的json
	private JSONObject getHistoryData;
	/**
	 * Array for one device's records; the save methods replace it with a freshly built array
	 * before storing it under that device's key.
	 */
	private JSONArray getHistoryArr;
	
	/**
	 * The same file as parsed by getAllDoorJsonData; getArr is its last-time array, and index i of
	 * it matches index i of devSnList and times.
	 */
	private JSONObject getData;
	private JSONArray getArr;
	
	//历史记录的json对应的文件
	private File jsonFile ;
	
	/**
	 * getHistoryJsonData returns this very instance rather than a copy, so callers share it and it
	 * is refilled on the next read.
	 */
	private List<RFDoorHistoryInfo> historyList = new ArrayList<RFDoorHistoryInfo>();
	
	
	
	/**
	 * Parallel lists rebuilt from getArr: the serial at a position pairs with the time at the same
	 * position.
	 */
	private List<Long> devSnList = new ArrayList<Long>();
	private List<Integer> times = new ArrayList<Integer>();
	
	//json里面对应的值
	private final static String DOORLOCAL_VALUE = "value";
	private final static String DOORLOCAL_EXTRA_TYPE = "extra_type";
	private final static String DOORLOCAL_EXTRA_VALUE = "extra_value";
	private final static String DOORLOCAL_INFO_TYPE = "info_type";
	
	public DoorHistoryLocalUtil(Context context){
		FileUtils fileUtil = new FileUtils(context);
		jsonFile = new File(fileUtil.getFILESPATH() + "/"+DOORHISTORY_JSON_DATA_FILE_NAME);
	}
	
	/**
	 * Reads the whole file as UTF-8 into a string, parses it into getData, and rebuilds devSnList
	 * and times from the last-time array. A missing file gives an empty getData and getArr; a
	 * parse or missing-key error is only printed.
	 */
	private void getAllDoorJsonData() {
		if (jsonFile != null && jsonFile.exists()) {
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			try {
				is = new FileInputStream(jsonFile);
				byte[] buf = new byte[1024];
				int readLen;
				while ((readLen = is.read(buf)) > 0) {
					sb.append(new String(buf, 0, readLen, "UTF-8"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				getData = new JSONObject(sb.toString());
				getArr = getData.getJSONArray(DOORHISTORY_TYPE_JSON);
				int len = getArr.length();
				devSnList.clear();
				times.clear();
				for (int i = 0; i < len; i++) {
					JSONObject typeObj=(JSONObject) getArr.get(i);
					devSnList.add(typeObj.getLong(DOORLOCAL_SN));
					times.add(typeObj.getInt(DOORLOCAL_LAST_TIME));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			getData = new JSONObject();
			getArr = new JSONArray();
		}
	}
	
	/**
	 * Replaces this device's stored history with exactly the given records, without merging the
	 * old ones. A null or empty list returns true and leaves the file untouched. The file is read
	 * first so getHistoryData holds every other key, which is written back along with the new
	 * array.
	 */
	public boolean saveNewHistoryToJSON(long devSn, List<RFDoorHistoryInfo> list){
		if (list == null || list.size() == 0) {
			return true;
		}
		//获取json数据
		getHistoryJsonData(devSn);
		getHistoryArr = new JSONArray();
		
		for (RFDoorHistoryInfo historyInfo : list) {
			JSONObject historyObj = new JSONObject();
			try {
				historyObj.put(DOORLOCAL_VALUE, historyInfo.value);
				historyObj.put(DOORLOCAL_INFO_TYPE, historyInfo.info_type);
				historyObj.put(DOORLOCAL_LAST_TIME, historyInfo.time_stamp);
				historyObj.put(DOORLOCAL_EXTRA_TYPE, historyInfo.ex_type);
				historyObj.put(DOORLOCAL_EXTRA_VALUE, historyInfo.ex_value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			getHistoryArr.put(historyObj);

		}
			
		PrintStream out = null;
		try {
			if (getHistoryData == null) {
				getHistoryData = new JSONObject();
			}
			getHistoryData.remove(Long.toString(devSn));
			getHistoryData.put(Long.toString(devSn), getHistoryArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			// FileOutputStream truncates the file, so the printed string becomes its entire new
			// content.
			out = new PrintStream(new FileOutputStream(jsonFile));
			out.print(getHistoryData.toString());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (out != null) {
				out.close();
			}
		}
		return false;
	}
	
	/**
	 * Merges stored history into the caller's list and stores the result; list is changed in
	 * place, so it must be non-null and mutable.
	 */
	public boolean saveHistoryToJSON(long devSn, List<RFDoorHistoryInfo> list){
		//获取json数据
		getHistoryJsonData(devSn);
		getHistoryArr = new JSONArray();
		//只保存200条
		for (RFDoorHistoryInfo historyList2 : historyList) {
			// Stored records are appended only while list has fewer than DOORLOCAL_INFO_NUM
			// entries, skipping any equal to an entry already in list. E.g. 150 new records and
			// 100 stored, 10 of them duplicates: stored ones are appended until size reaches 200,
			// then the loop breaks. A list that already has 200 or more gets nothing and is saved
			// as it is.
			if (list.size() < DOORLOCAL_INFO_NUM) {
				boolean isAdd = true;
				for (int i = 0; i < list.size(); i++) {
					if (historyList2.equals(list.get(i))) {
						isAdd = false;
						break;
					}
					
				}
				
				if (isAdd) {
					list.add(historyList2);
				}
			}else {
				break;
			}
		}
		
		for (RFDoorHistoryInfo historyInfo : list) {
			JSONObject historyObj = new JSONObject();
			try {
				historyObj.put(DOORLOCAL_VALUE, historyInfo.value);
				historyObj.put(DOORLOCAL_INFO_TYPE, historyInfo.info_type);
				historyObj.put(DOORLOCAL_LAST_TIME, historyInfo.time_stamp);
				historyObj.put(DOORLOCAL_EXTRA_TYPE, historyInfo.ex_type);
				historyObj.put(DOORLOCAL_EXTRA_VALUE, historyInfo.ex_value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			getHistoryArr.put(historyObj);

		}
			
		PrintStream out = null;
		try {
			if (getHistoryData == null) {
				getHistoryData = new JSONObject();
			}
			getHistoryData.remove(Long.toString(devSn));
			getHistoryData.put(Long.toString(devSn), getHistoryArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		
		try {
			out = new PrintStream(new FileOutputStream(jsonFile));
			out.print(getHistoryData.toString());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (out != null) {
				out.close();
			}
		}
		return false;
	}
	
	/**
	 * Drops this device's history key and rewrites the file; true means the file was written, even
	 * when the key was absent.
	 */
	public boolean delHistoryToJSON(long devSn){
		//获取json数据
		getHistoryJsonData(devSn);
		if (getHistoryData == null) {
			getHistoryData = new JSONObject();
		}
		getHistoryData.remove(Long.toString(devSn));
		
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(jsonFile));
			out.print(getHistoryData.toString());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (out != null) {
				out.close();
			}
		}
		return false;
	}
	
	/**
	 * Parses the file into getHistoryData and decodes this device's array into historyList.
	 */
	public List<RFDoorHistoryInfo> getHistoryJsonData(long devSn){
		if (jsonFile != null && jsonFile.exists()) {
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			try {
				is = new FileInputStream(jsonFile);
				byte[] buf = new byte[1024];
				int readLen;
				while ((readLen = is.read(buf)) > 0) {
					sb.append(new String(buf, 0, readLen, "UTF-8"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				getHistoryData = new JSONObject(sb.toString());
				// getJSONArray throws when this device has no key. historyList is cleared
				// first, so an empty list is returned then.
				historyList.clear();
				getHistoryArr = getHistoryData.getJSONArray(Long.toString(devSn));
				int len = getHistoryArr.length();
				for (int i = 0; i < len; i++) {
					RFDoorHistoryInfo rfDoorHistoryInfo = new RFDoorHistoryInfo();
					JSONObject historyObj=(JSONObject) getHistoryArr.get(i);
					rfDoorHistoryInfo.value = historyObj.getBoolean(DOORLOCAL_VALUE);
					try {
						// info_type may be stored as a number or a boolean; getInt throws on a
						// boolean, so true maps to 1 and false to 0.
						rfDoorHistoryInfo.info_type = (byte) historyObj.getInt(DOORLOCAL_INFO_TYPE);
					} catch (JSONException e) {
						if (historyObj.getBoolean(DOORLOCAL_INFO_TYPE)) {
							rfDoorHistoryInfo.info_type = 1;
						}else {
							rfDoorHistoryInfo.info_type = 0;
						}
					}
					rfDoorHistoryInfo.time_stamp = historyObj.getInt(DOORLOCAL_LAST_TIME);
					rfDoorHistoryInfo.ex_type = (byte) historyObj.getInt(DOORLOCAL_EXTRA_TYPE);
					rfDoorHistoryInfo.ex_value = (byte) historyObj.getInt(DOORLOCAL_EXTRA_VALUE);
					historyList.add(rfDoorHistoryInfo);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			getHistoryData = new JSONObject();
			getHistoryArr = new JSONArray();
			
		}
		return historyList;
	}
	
	/**
	 * Returns the stored last time for the device, or 0 when it has no entry; indexOf gives the
	 * first matching position, which also indexes times.
	 */
	public int getDoorLastTime(long devSn){
		getAllDoorJsonData();
		if (devSnList.contains(devSn)) {
			return times.get(devSnList.indexOf(devSn));
		}
		return 0;
	}
	
	/**
	 * Rewrites the last-time array without the entries whose serial equals devSn; returns false
	 * when no array was loaded or writing fails.
	 */
	public boolean delLastTimeToJSON(long devSn) {
		//获取json数据
		getAllDoorJsonData();
		if (getArr != null) {
			JSONArray newArr = new JSONArray();
			for (int i = 0; i < getArr.length(); i++) {
				//只去掉该设备对应的那一条
				if (i >= devSnList.size() || devSnList.get(i).longValue() != devSn) {
					try {
						newArr.put(getArr.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			PrintStream out = null;
			try {
				
				if (getData == null) {
					getData = new JSONObject();
				}
				getData.remove(DOORHISTORY_TYPE_JSON);
				getData.put(DOORHISTORY_TYPE_JSON, newArr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			try {
				out = new PrintStream(new FileOutputStream(jsonFile));
				out.print(getData.toString());
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Stores the device's last time, overwriting its existing entry in place or appending a new
	 * one, so each serial keeps a single position.
	 */
	public boolean saveLastTimeToJSON(long devSn, int lastTime) {
		//获取json数据
		getAllDoorJsonData();
		JSONObject subobject = new JSONObject();
		try{
			subobject.put(DOORLOCAL_SN, devSn);
			subobject.put(DOORLOCAL_LAST_TIME, lastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(getArr == null) {
			getArr = new JSONArray();
		}
		if (devSnList.contains(devSn)) {
			try {
				// JSONArray.put with an index overwrites that slot; the index lines up because
				// devSnList was built from getArr's entries in order.
				getArr.put(devSnList.indexOf(devSn), subobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			getArr.put(subobject);
		}
		PrintStream out = null;
		try {
			
			if (getData == null) {
				getData = new JSONObject();
			}
			getData.remove(DOORHISTORY_TYPE_JSON);
			getData.put(DOORHISTORY_TYPE_JSON, getArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			out = new PrintStream(new FileOutputStream(jsonFile));
			out.print(getData.toString());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (out != null) {
				out.close();
			}
		}
		return false;
	}
	
	/**
	 * Appends to reqList, in place, the records of localList it does not already end with;
	 * localList is not changed. The time check below reads both lists as running from newer to
	 * older time_stamp.
	 */
	public static void combineHistoryList(List<RFDoorHistoryInfo> localList, List<RFDoorHistoryInfo> reqList){
		if (localList == null || localList.isEmpty()) {
			return;
		}
		if (reqList == null) {
			reqList = new ArrayList<>();
		}
		if (reqList.isEmpty()) {
			reqList.addAll(localList);
		}else {
			//如果进来的数据全比本地数据的最小值要小的话就全部加
			if (localList.get(0).time_stamp < reqList.get(reqList.size()-1).time_stamp) {
				reqList.addAll(localList);
				return;
			}
			
			
			int listLen = reqList.size();
			int localLen = localList.size();
			RFDoorHistoryInfo historyLists = localList.get(0);
			int k = 1;
			// Finds where localList's first record occurs in reqList and checks that the following
			// records match localList in order until either list ends. E.g. reqList [A,B,C,D],
			// localList [C,D,E,F]: i = 2 matches C, k = 1 matches D, k stops at 2 since 2 + 2
			// reaches 4, and E, F are appended.
			for (int i = 0; i < listLen; i++) {
				if (historyLists.equals(reqList.get(i))) {//找到相同数据
					boolean allAdd = true;
					for (k = 1; (k + i) < listLen && k < localLen ; k++) {
						if (!localList.get(k).equals(reqList.get(k+i))) {//如果不是全部相同
							allAdd = false;
							break;
						}
					}
					if (allAdd) {//如果都相同
						// k is where matching stopped; if localList lies wholly inside reqList, k
						// equals localLen and nothing is added.
						reqList.addAll(localList.subList(k, localLen));
						return;
					}
				}
			}
			
			//如果没找到，应该是杂乱的，只在末尾增加
			Log.Activity.e("合并数据可能有误 k = " + k + " ,srcList = " + localList + " ,dstList = " + reqList);
			// With no alignment found, every local record is appended, which can repeat records
			// reqList already has.
			reqList.addAll(localList);
		}
	}
}
