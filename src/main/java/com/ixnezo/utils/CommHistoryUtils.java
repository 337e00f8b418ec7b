/*
 * Keeps detector history records and each device's last recorded time in one JSON file. The
 * top-level object has a summary array under comm_history_type_info holding {dev_sn, last_time}
 * entries. Under each device sn, written in decimal, it holds an array of {value, info_type,
 * last_time} records. Each save reads the whole file into a JSONObject field, replaces its own key
 * and rewrites the whole file, so the other keys survive. Reads fill shared list fields that the
 * next read clears.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.CommDetectorHistory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用日志数据转JSONArray，并且存入文件
 */
public class CommHistoryUtils {
	/**
	 * One file under the FileUtils files path holds the data for every device.
	 */
	private File jsonFile;
	/**
	 * Cap on how many saved records saveHistoryToJSON merges into a new list.
	 */
	public static int COMMLOCAL_INFO_NUM = 100;
	private static final String COMMHISTORY_JSON_DATA_FILE_NAME = "local_comm_history_json";
	private static final String COMMHISTORY_TYPE_JSON = "comm_history_type_info";
	private static final String COMMLOCAL_LAST_TIME = "last_time";
	private static final String COMMLOCAL_SN = "dev_sn";
	private static final String COMMLOCAL_INFO_TYPE = "info_type";
	private static final String COMMLOCAL_VALUE = "value";
	/**
	 * Parsed copies of the file: getData and getArr come from getAllJsonData for the summary,
	 * getHistoryData and getHistoryArr from getHistoryJsonData for one device. Each save writes
	 * its whole object back.
	 */
	private JSONObject getData, getHistoryData;
	private JSONArray getArr, getHistoryArr;

	/**
	 * Parallel lists in summary-array order: times.get(i) is the last time of devSnList.get(i),
	 * and i is also the index into getArr.
	 */
	private List<Long> devSnList = new ArrayList<Long>();
	private List<Integer> times = new ArrayList<Integer>();
	/**
	 * The list returned by getHistoryJsonData. The next call clears and refills this same list.
	 */
	private List<CommHistory> historyList = new ArrayList<CommHistory>();

	public static class CommHistory implements
			Comparable<CommHistory> {
		public byte value;// 对应此类型的数值
		public byte info_type;// 记录的类型，0为未知
		public boolean is_valid;// 是否是有效数据
		public int time_stamp;// 时间戳，数据有效是才有值

		public CommHistory() {

		}

		/**
		 * Copies all four fields from the library record.
		 */
		public CommHistory(CommDetectorHistory history) {
			this.value = history.value;
			this.info_type = history.info_type;
			this.is_valid = history.is_valid;
			this.time_stamp = history.time_stamp;
		}

		/**
		 * Equality ignores is_valid: records with the same type, time and value are equal whatever
		 * their validity. hashCode uses the same three fields.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CommHistory other = (CommHistory) obj;
			if (info_type != other.info_type)
				return false;
			if (time_stamp != other.time_stamp)
				return false;
			if (value != other.value)
				return false;
			return true;

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + info_type;
			result = prime * result + time_stamp;
			result = prime * result + value;
			return result;
		}

		/**
		 * Orders newest first: comparing 200 with 100 gives -1, so timestamp 200 sorts before 100.
		 */
		@Override
		public int compareTo(CommHistory history) {
			return time_stamp > history.time_stamp ? -1
					: (time_stamp == history.time_stamp ? 0 : 1);
		}
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public CommHistoryUtils(Context context) {

		FileUtils fileUtils = new FileUtils(context);
		this.jsonFile = new File(fileUtils.getFILESPATH() + "/"
				+ COMMHISTORY_JSON_DATA_FILE_NAME);
	}

	/**
	 * 读取各设备的最后记录时间到 devSnList 和 times
	 */
	private void getAllJsonData() {
		// A missing file gives empty objects and leaves devSnList and times unchanged.
		if ((jsonFile == null || !jsonFile.exists())) {
			getData = new JSONObject();
			getArr = new JSONArray();
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(this.jsonFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bytes1 = new byte[1024];
				int n;
				// read returns -1 at end of file, which ends the loop. The bytes are decoded as
				// UTF-8 only after all are read, so characters split across 1024-byte chunks stay
				// whole.
				while ((n = fis.read(bytes1)) > 0) {
					bos.write(bytes1, 0, n);
				}
				stringBuffer.append(new String(bos.toByteArray(), "UTF-8"));
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				getData = new JSONObject(stringBuffer.toString());
				getArr = getData.getJSONArray(COMMHISTORY_TYPE_JSON);
				final int NodeNum = getArr.length();
				// The lists are cleared only after the summary array is found, so a parse failure
				// before this point keeps their earlier contents.
				devSnList.clear();
				times.clear();
				for (int i = 0; i < NodeNum; i++) {
					JSONObject obj = (JSONObject) getArr.get(i);
					devSnList.add(obj.getLong(COMMLOCAL_SN));
					times.add(obj.getInt(COMMLOCAL_LAST_TIME));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<CommHistory> getHistoryJsonData(long sn) {
		historyList.clear();
		if ((jsonFile == null || !jsonFile.exists())) {
			getHistoryData = new JSONObject();
			getHistoryArr = new JSONArray();
		} else {
			StringBuffer stringBuffer = new StringBuffer();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(this.jsonFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bytes1 = new byte[1024];
				int n;
				while ((n = fis.read(bytes1)) > 0) {
					bos.write(bytes1, 0, n);
				}
				stringBuffer.append(new String(bos.toByteArray(), "UTF-8"));
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				getHistoryData = new JSONObject(stringBuffer.toString());
				// A device's records sit under its sn written as a decimal string.
				getHistoryArr = getHistoryData.getJSONArray(Long.toString(sn));
				final int NodeNum = getHistoryArr.length();
				// If the device has no key, the getJSONArray exception skips the loop, and the
				// list cleared on entry is returned empty. A missing file does the same.
				for (int i = 0; i < NodeNum; i++) {
					CommHistory node = new CommHistory();
					JSONObject obj = (JSONObject) getHistoryArr.get(i);
					// Values are narrowed to byte, e.g. a stored 200 reads back as -56.
					node.value = (byte) obj.getInt(COMMLOCAL_VALUE);
					// info_type may have been stored as a boolean: true maps to 1 and false to 0.
					// Any other type throws into the outer catch, which keeps the records read so
					// far.
					try {
						node.info_type = (byte) obj.getInt(COMMLOCAL_INFO_TYPE);
					} catch (JSONException e) {
						if (obj.getBoolean(COMMLOCAL_INFO_TYPE))
							node.info_type = 1;
						else
							node.info_type = 0;
					}
					node.time_stamp = obj.getInt(COMMLOCAL_LAST_TIME);
					historyList.add(node);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return historyList;
	}

	/**
	 * get the last saved time of the device
	 * 
	 * @param sn
	 * @return
	 */
	public int getHistoryLastTime(long sn) {
		// Rereads the file on every call and returns 0 for a device with no summary entry. The
		// long sn is boxed to Long, which compares by value.
		getAllJsonData();
		if (devSnList.contains(sn))
			return times.get(devSnList.indexOf(sn));
		else
			return 0;
	}

	public boolean saveHistoryToJSON(long devSn, List<CommHistory> list) {
		// Loads the whole file so the summary and other devices' keys are still in getHistoryData
		// when it is written back.
		getHistoryJsonData(devSn);
		boolean saveHistory = false;
		boolean change = true;
		getHistoryArr = new JSONArray();
		// 将已保存的记录合并进来，跳过时间戳重复的，总数不超过COMMLOCAL_INFO_NUM

		for (CommHistory node : historyList)
		{
			if (list.size() >= COMMLOCAL_INFO_NUM)
				break;
			change = true;
			// Duplicates are found by timestamp alone. Example: new [300, 200] and stored [200,
			// 100]: 200 is skipped and 100 appended, giving [300, 200, 100]. The caller's list is
			// changed in place, and a list already at 100 or more gets nothing added.
			for (int i = 0; i < list.size(); i++) {
				if (node.time_stamp == list.get(i).time_stamp) {
					change = false;
					break;
				}
			}
			if (change)
				list.add(node);
		}

		// Written in list order, the caller's records first and then the kept saved ones, with no
		// sorting here.
		for (CommHistory commLocalInfo : list) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(COMMLOCAL_VALUE, commLocalInfo.value);
				obj.put(COMMLOCAL_INFO_TYPE, commLocalInfo.info_type);
				obj.put(COMMLOCAL_LAST_TIME, commLocalInfo.time_stamp);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			getHistoryArr.put(obj);
		}

		try {
			if (getHistoryData == null)
				getHistoryData = new JSONObject();

			getHistoryData.remove(Long.toString(devSn));
			getHistoryData.put(Long.toString(devSn), getHistoryArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		PrintStream ps = null;
		try {
			// FileOutputStream truncates the file, so the full object replaces it. PrintStream
			// does not throw IOException on writes, so true means the file opened and print
			// returned.
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(getHistoryData.toString());
			saveHistory = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saveHistory = false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return saveHistory;
	}

	/**
	 * 保存全局最新的记录
	 * 
	 * @param sn
	 * @param lastTime
	 * @return
	 */
	public boolean saveLastTimeToJSON(long sn, int lastTime) {

		// Reloads the file so device histories and other devices' times stay in getData.
		getAllJsonData();
		boolean saveHistory = false;
		JSONObject obj = new JSONObject();
		try {
			obj.put(COMMLOCAL_SN, sn);
			obj.put(COMMLOCAL_LAST_TIME, lastTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(getArr==null)
		{
			getArr=new JSONArray();
		}
		// A known device's object is replaced at the same index: with [sn 7, sn 9], saving sn 9
		// overwrites index 1. An unknown device is appended.
		if (devSnList.contains(sn))
			try {
				getArr.put(devSnList.indexOf(sn), obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else
			getArr.put(obj);

		try {
			if (getData == null)
				getData = new JSONObject();
			getData.remove(COMMHISTORY_TYPE_JSON);
			getData.put(COMMHISTORY_TYPE_JSON, getArr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		PrintStream ps = null;
		try {
			// The same whole-file rewrite as in saveHistoryToJSON, here writing getData.
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(getData.toString());
			saveHistory = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saveHistory = false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return saveHistory;
	}
}
