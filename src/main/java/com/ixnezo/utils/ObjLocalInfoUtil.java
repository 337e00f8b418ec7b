/*
 * Keeps a local, file-backed table of nicknames keyed by object serial number, so a name known
 * earlier can be handed back to an object that reports none. The single instance loads the JSON
 * file into two parallel lists when it is created. setDevAllObjType and setObjType match incoming
 * objects by serial, let setNickName decide whether the stored name or the object's name wins, and
 * append unknown named objects. When anything changes, the whole file is rewritten through
 * saveDevTypeToJSON.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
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
 * PACKAGE_NAME: com.ixnezo.utils
 * <p>
 * 说明：保存obj的昵称信息，但设备未上线，则用离线存储结构
 *
 */
public class ObjLocalInfoUtil {

	private static final String OBJLOCAL_JSON_DATA_FILE_NAME = "local_obj_json";
	private static final String OBJLOCAL_TYPE_JSON = "obj_local_type_info";
	private static final String OBJLOCAL_SN = "obj_sn";
	private static final String OBJLOCAL_NAME = "obj_name";

	private File jsonFile;
	private static ObjLocalInfoUtil instance_ ;

	/**
	 * Created on the first call with the application context; later calls return that same object.
	 */
	public static ObjLocalInfoUtil getInstance(){
		if(instance_ == null){
			instance_ = new ObjLocalInfoUtil(CLibApplication.getAppContext());
		}
		return instance_;
	}

	private ObjLocalInfoUtil(Context pContext) {
		FileUtils fUtils = new FileUtils(pContext);
		jsonFile = new File(fUtils.getFILESPATH() + "/" + OBJLOCAL_JSON_DATA_FILE_NAME);
		// Loading here means the lists already hold the saved entries before any update call.
		getLocalDevJsonData();
	}

	/**
	 * Reconciles all objects of one device in a single pass and writes the file at most once,
	 * after the loop; null objects are skipped.
	 */
	public void setDevAllObjType(DevInfo dev) {
		if (dev == null || dev.objs == null  || dev.objs.length == 0) {
			return;
		}

		int size = objSn.size();
		boolean bNeedSave = false;
		for(int i = 0; i < dev.objs.length; i++) {
			Obj obj = dev.objs[i];
			if (obj == null) {
				continue;
			}
			int index;
			if (size > 0) {
				for (index = 0; index < size; index++) {
					if (objSn.get(index) == obj.sn) {
						if (setNickName(obj, index)) {
							bNeedSave = true;
						}
						break;
					}
				}
			} else {
				index = 0;
			}

			// index equals size only when no stored serial matched, or the table was empty, so
			// only unmatched objects with a non-empty name are appended; unnamed new objects are
			// not stored.
			if (index == size && !TextUtils.isEmpty(obj.name)) {
				objSn.add(obj.sn);
				objNickName.add(obj.name);
				bNeedSave = true;
			}

		}

		if (bNeedSave) {
			saveDevTypeToJSON();
		}
	}

	// 设置该obj的昵称。
	public void setObjType(Obj obj) {
		if (obj == null) {
			return;
		}
		int size = objSn.size();
		boolean bNeedSave = false;
		int i = 0;
		if (size > 0) {
			for (i = 0; i < size; i++) {
				if (objSn.get(i) == obj.sn) {
					bNeedSave = setNickName(obj, i);
					break;
				}
			}
		}
		if (i == size) {
			if (!TextUtils.isEmpty(obj.name)) {
				objSn.add(obj.sn);
				objNickName.add(obj.name);
				saveDevTypeToJSON();
			}
		} else if (bNeedSave) {
			saveDevTypeToJSON();
		}
	}

	/**
	 * Adds an empty nickname when the key is absent, so both lists keep the same length and index
	 * pairing.
	 */
	private void readNickName(JSONObject obj) throws  JSONException{
		if (obj.has(OBJLOCAL_NAME)) {
			objNickName.add(obj.getString(OBJLOCAL_NAME));
		} else {
			objNickName.add("");
		}
	}

	/**
	 * Rewrites the whole file from the two lists and returns false when building the top-level
	 * JSON or opening the file fails; a failure on a single entry is only logged, and that entry
	 * is still written.
	 */
	private boolean saveDevTypeToJSON() { // 保存在离线存储结构中：数据格式{ "obj_local_type_info": [ { "obj_sn": 123, "obj_name": "" } ] }
		JSONObject objJson = new JSONObject();
		JSONArray objJArry = new JSONArray();
		int size = objSn.size();

		for (int i = 0; i < size; i++) {
			JSONObject obj_msg = new JSONObject();
			try {
				obj_msg.put(OBJLOCAL_SN, objSn.get(i));
				obj_msg.put(OBJLOCAL_NAME, objNickName.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			objJArry.put(obj_msg);
		}

		try {
			objJson.put(OBJLOCAL_TYPE_JSON, objJArry);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		PrintStream pStream = null;
		try {
			pStream = new PrintStream(new FileOutputStream(jsonFile));
			pStream.print(objJson.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (pStream != null) {
				pStream.close();
			}
		}
		return true;
	}

	/**
	 * Parallel lists: entry i of objSn and entry i of objNickName describe the same object; 20 is
	 * only an initial capacity.
	 */
	private ArrayList<Long> objSn = new ArrayList<Long>(20);
	private ArrayList<String> objNickName = new ArrayList<String>(20);

	/**
	 * Decides which name wins for the stored entry at index and returns true only when that entry
	 * changed and needs saving; it may also rewrite obj.name. A null name first becomes the serial
	 * as text. A real name replaces a different stored one. Without a real name, status
	 * BMS_BIND_ONLINE or 0 stores the serial text; any other status borrows the stored nickname
	 * and returns false. For example, serial 123, a null name, another status and a stored
	 * "Kitchen" leave obj.name as "Kitchen" and return false.
	 */
	private boolean setNickName(Obj obj, int index) {

		boolean result = false;
		if (obj.name == null) {
			obj.name = String.valueOf(obj.sn);
		}
		if (TextUtils.isEmpty(obj.name) || obj.name.equals(String.valueOf(obj.sn))) {
			if (obj.status == Obj.BMS_BIND_ONLINE || obj.status == 0) {
				result = !obj.name.equals(objNickName.get(index));
			} else {
				// No own name yet: take the locally stored nickname
				obj.name = objNickName.get(index);
				if (TextUtils.isEmpty(obj.name)) {
					obj.name = String.valueOf(obj.sn);
				} else {
					result = false;
				}
			}
		} else {
			result = !obj.name.equals(objNickName.get(index));
		}
		if (result)
			objNickName.set(index, obj.name);
		return result;
	}

	/**
	 * Replaces both lists with the file's contents; a missing file leaves them as they are.
	 */
	public void getLocalDevJsonData() {
		if (jsonFile == null || !jsonFile.exists()) {
			return;
		}

		InputStream inStream = null;
		StringBuffer resultJSONStr = new StringBuffer();
		try {
			inStream = new FileInputStream(jsonFile);
			byte[] b = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int len;
			// Collects every chunk first and decodes the whole buffer as UTF-8 once, so multi-byte
			// characters split across 1024-byte reads stay intact.
			while ((len = inStream.read(b)) > 0) {
				bytes.write(b, 0, len);
			}
			resultJSONStr.append(bytes.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After a read failure the string is empty or partial, and the parser rejects it; any
		// JSONException is only logged. The lists are cleared only after the top-level array is
		// found, so a bad file keeps the old entries, while a bad element stops loading at that
		// element.
		try {
			JSONObject objTypeJsonObj = new JSONObject(resultJSONStr.toString());
			JSONArray objTypeJArry = objTypeJsonObj.getJSONArray(OBJLOCAL_TYPE_JSON);
			int len = objTypeJArry.length();
			objSn.clear();
			objNickName.clear();
			for (int i = 0; i < len; i++) {
				JSONObject obj_msg = (JSONObject) objTypeJArry.get(i);
				objSn.add(obj_msg.getLong(OBJLOCAL_SN));
				readNickName(obj_msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
