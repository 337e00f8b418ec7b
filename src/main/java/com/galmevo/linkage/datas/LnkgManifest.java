/*
 * Checks and holds a linkage manifest read through fastjson. checkJson rejects a null object or
 * one with a key outside the lowercased JsonKey names. Otherwise it removes bad entries from the
 * three lists in place and still accepts the object. The lookup methods then find config items by
 * key and devices by prime key. setDefValues fills unset values in a module's if and then configs
 * from matching manifest items.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgManifest{

	enum JsonKey{
		FILE_VERSION,			//string 
		MIN_ANDROID_VERSION,    //string 
		MIN_IPHONE_VERSION,     //string 
		GLOBAL_CONFIG,			//LnkgConfigItem array
		DEV_COMM_CTRL_LIST,		//LnkgConfigItem array //同一设备类型的小类通用属性
		DEV_CTRL_LIST			//LnkgManifestDevice array
	}

	/**
	 * Entries are built at class load in enum order, so an entry's index equals its constant's
	 * ordinal, which getKeyString relies on.
	 */
	private static ArrayList<String> jsonkeys = initKeys();
	
	private static boolean containUnknownKey(JSONObject jo){
		// A null argument fails instanceof, so it reports no unknown key here.
		if(false==(jo instanceof JSONObject))
			return false;
		
		Set<String> keyset = jo.keySet();
		if(null==keyset)
			return false;
		
		Iterator<String> keyiterator = keyset.iterator();
		
		while(keyiterator.hasNext()){
			String key = keyiterator.next();
			if(isUnknownKey(key))
				return true;
		}
		return false;
	}
	
	/**
	 * Each removal is followed by i-- because the next element shifts into index i; removing index
	 * 2 of 5 moves old index 3 to 2, and the loop checks it next.
	 */
	private static void discardUnkownMember(JSONObject jo){
		JSONArray glb = jo.getJSONArray(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
		if(null!=glb){
			for(int i=0;i<glb.size();i++){
				JSONObject item = glb.getJSONObject(i);
				if(LnkgConfigItem.containUnknownKey(item)){
					glb.remove(i);
					i--;
				}
			}
		}
		JSONArray comm = jo.getJSONArray(LnkgManifest.getKeyString(LnkgManifest.JsonKey.DEV_COMM_CTRL_LIST));
		if(null!=comm){
			for(int i=0;i<comm.size();i++){
				JSONObject item = comm.getJSONObject(i);
				if(LnkgConfigItem.containUnknownKey(item)){
					comm.remove(i);
					i--;
				}
			}
		}
		JSONArray dev_ctrl_list = jo.getJSONArray(LnkgManifest.getKeyString(LnkgManifest.JsonKey.DEV_CTRL_LIST));
		if(null!=dev_ctrl_list){
			for(int i=0;i<dev_ctrl_list.size();i++){
				JSONObject item = dev_ctrl_list.getJSONObject(i);
				// Device entries go through the full device check, which also prunes each device's
				// own support_config list in place.
				if(false == LnkgManifestDevice.checkJson(item)){
					dev_ctrl_list.remove(i);
					i--;
				}
			}
		}

	}


	/**
	 * No manifest, or an unknown top-level key, rejects the whole manifest, while bad entries
	 * inside the lists are only removed and the manifest is still accepted.
	 */
	public static boolean checkJson(JSONObject jo){
		// Pruning runs only after the top-level keys pass.
		if(null==jo || containUnknownKey(jo))
			return false;
		discardUnkownMember(jo);
		return true;
	}
	
	public static String getKeyString(JsonKey key){
		// DEV_CTRL_LIST has its ordinal looked up and yields "dev_ctrl_list", the same spelling as
		// the public field.
		return jsonkeys.get(key.ordinal());
	}

	private static ArrayList<String> initKeys(){
		ArrayList<String> keys= new ArrayList<String>();
		JsonKey[] vkeys = JsonKey.values();
		for(int i=0;i<vkeys.length;i++){
			// Locale.ENGLISH keeps the lowercasing independent of the device locale, where rules
			// such as the Turkish dotless i would otherwise change the letter I.
			keys.add(vkeys[i].toString().toLowerCase(Locale.ENGLISH));
		}
		return keys;
	}

	public static boolean isUnknownKey(String key){
		// The match is exact and case-sensitive, so "File_Version" counts as unknown.
		return !jsonkeys.contains(key);
	}
	

	public ArrayList<LnkgConfigItem> global_config;
	public ArrayList<LnkgConfigItem> dev_comm_ctrl_list;
	public ArrayList<LnkgManifestDevice> dev_ctrl_list;
	
	public String file_version;
	public String min_android_version;
	public String min_iphone_version;
	
	/**
	 * Starts true; both accessors carry serialize = false for fastjson.
	 */
	private boolean isSupport = true;

	@JSONField(serialize = false)
	void setAppSupport(boolean isSupport){
		this.isSupport = isSupport;
	}
	@JSONField(serialize = false)
	boolean isAppSupport(){
		return this.isSupport;
	}
	
	/**
	 * Returns the first item whose sameConfig accepts the key, or null when the list is absent or
	 * nothing matches.
	 */
	LnkgConfigItem findGlobalConfig(String key){
		if(null==global_config)
			return null;
		Iterator<LnkgConfigItem> iterator = global_config.iterator();
		while(iterator.hasNext()){
			LnkgConfigItem item = (LnkgConfigItem)iterator.next();
			if(item.sameConfig(key))
				return item;
		}
		return null;
	}
	
	LnkgConfigItem findCommConfig(String key){
		if(null==dev_comm_ctrl_list)
			return null;
		Iterator<LnkgConfigItem> iterator = dev_comm_ctrl_list.iterator();
		while(iterator.hasNext()){
			LnkgConfigItem item = (LnkgConfigItem)iterator.next();
			if(item.sameConfig(key))
				return item;
		}
		return null;

	}
	
	/**
	 * Asks each global item, each common item and each device to download its images, skipping any
	 * list that is null.
	 */
	void downloadImage(){
		if(null!=global_config){
            for (LnkgConfigItem config : global_config) {
                config.downloadImage();
            }
		}
		
		if(null!=dev_comm_ctrl_list){
            for (LnkgConfigItem config : dev_comm_ctrl_list) {
                config.downloadImage();
            }
		}
		
		if(null!=dev_ctrl_list){
            for (LnkgManifestDevice device : dev_ctrl_list) {
                device.downloadImage();
            }
		}
	}
	
	LnkgManifestDevice findDeviceConfig(String primeKey){
		if(null==dev_ctrl_list)
			return null;
		Iterator<LnkgManifestDevice> iterator = dev_ctrl_list.iterator();
		while(iterator.hasNext()){
			LnkgManifestDevice item = (LnkgManifestDevice)iterator.next();
			if(item.isCorrespondDeviceConfig(primeKey))
				return item;
		}
		return null;
	}
	
	/**
	 * Both the if_config and the then lists of the module go through the per-config overload
	 * below.
	 */
	void setDefValues(LnkgModule module){
		if(null!=module.if_config){
            for (LnkgModuleDeviceConfig config : module.if_config) {
                setDefValues(config);
            }
		}
		
		if(null!=module.then){
            for (LnkgModuleDeviceConfig config : module.then) {
                setDefValues(config);
            }
		}
	}
	
	private void setDefValues(LnkgModuleDeviceConfig config){

		// Global configs are filled from global_config only. Device configs are filled from that
		// device's support_config followed by dev_comm_ctrl_list. Because the search stops at the
		// first match, a device item beats a common item with the same prime key.
		if(config.isGlobalConfig()){
			setDefValues(global_config, config.fixed_config);
			setDefValues(global_config, config.for_user_config);
		}
		else{
			LnkgManifestDevice device = findDeviceConfig(config.primeKey());
			// With no device for this prime key, the config keeps its values.
			if(null==device)
				return;
			ArrayList<LnkgConfigItem> alllist = new ArrayList<LnkgConfigItem>();
			if (device.support_config != null)
				alllist.addAll(device.support_config);
			if (dev_comm_ctrl_list != null)
				alllist.addAll(dev_comm_ctrl_list);
			setDefValues(alllist, config.fixed_config);
			setDefValues(alllist, config.for_user_config);
			
		}

	}
	

	//根据配置项列表设置缺省配置
	private void setDefValues(ArrayList<LnkgConfigItem> profiles, ArrayList<LnkgConfigItemDigest> thenConfigs){
		if(null!=thenConfigs && null!=profiles){
			Iterator<LnkgConfigItemDigest> iter = thenConfigs.iterator();
			while(iter.hasNext()){
				LnkgConfigItemDigest then = (LnkgConfigItemDigest)iter.next();
				// Entries that already have a set_value are kept; only null ones are filled from
				// the first profile with an equal prime key.
				if(null != then.set_value)
					continue;
				Iterator<LnkgConfigItem> item = profiles.iterator();
				while(item.hasNext()){
					LnkgConfigItem con = (LnkgConfigItem)item.next();
					if(then.primeKey().equals(con.primeKey())){
						then.copySetValue(con);
						break;
					}
				}
			}
		}
	}
	
    /**
     * Logs each device in the list, or logs an empty note when the list is null.
     */
    public void printDevice( ) {
        Log.CLibService.d("lnkg manifest devices");
        if (dev_ctrl_list == null) {
            Log.CLibService.d("lnkg manifest device empty");
            return;
        }
        for (LnkgManifestDevice device : dev_ctrl_list) {
            device.print();
        }
    }

}
