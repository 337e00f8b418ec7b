/*
 * Holds one linkage module template read from JSON: trigger device slots under "if", action slots
 * under "then", images and a background colour. checkJson screens raw JSON against the lowercased
 * JsonKey names before fastjson fills the fields. downloadImage must run before updateImage can
 * take effect, because it creates the local image lists that updateImage edits.
 * addRestTriggerDevice and addRestExecutiveDevice match slots by primeKey, pickupGlobalConfig
 * pulls global slots out, and setConfigValues applies the user's export to every slot.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Passes itself to LinkageCache.getCache as the CacheRegister, and updateImage is the callback
 * that swaps an image URL for a local path.
 */
public class LnkgModule implements LinkageCache.CacheRegister{

	enum JsonKey {
		MODULE_ID,
		MIN_ANDROID_VERSION,
		MIN_IPHONE_VERSION,
		MODULE_NAME,
		DESC,
		DESC_DELIMITER,
		IF_IMAGE,
		THEN_IMAGE,
		BG_COLOR,
		IF,
		THEN;
	}
	private final static String HEX_PREFIX = "0x";
    /**
     * Built once at class load, in enum declaration order; checkJson rejects any top-level key not
     * in it.
     */
    private static ArrayList<String> jsonkeys = initKeys();
	/**
	 * Starts true and changes only through setSupport; the copy constructor does not copy it.
	 */
	private boolean isSupport = true;
	
	public int module_id;
	String min_android_version;
	String min_iphone_version;
	public String module_name;
	public String desc;
	public String desc_delimiter;
	/**
	 * if_image and then_image hold each image's local form: a cached path where LinkageCache has
	 * one, otherwise the URL taken from if_image_url or then_image_url, which fastjson fills from
	 * the keys "if_image" and "then_image".
	 */
	ArrayList<String> if_image;
	@JSONField(name="if_image")
	public ArrayList<String> if_image_url;
	ArrayList<String> then_image;
	@JSONField(name="then_image")
	public ArrayList<String> then_image_url;
	long bg_color;
	/**
	 * Trigger slots, rebuilt from the "if" array by setIf; then holds the action slots.
	 */
	ArrayList<LnkgModuleDeviceConfig> if_config;
	public ArrayList<LnkgModuleDeviceConfig> then;
	
	public LnkgModule() {
	}
	
	/**
	 * Deep copy: image lists become new lists of the same strings and each device slot goes
	 * through its own copy constructor, so editing the copy's slots leaves other untouched; null
	 * lists stay null.
	 */
	public LnkgModule(LnkgModule other) {
		this.module_id = other.module_id;
		this.min_android_version = other.min_android_version;
		this.min_iphone_version = other.min_iphone_version;
		this.module_name = other.module_name;
		this.desc = other.desc;
		this.desc_delimiter = other.desc_delimiter;
		if(other.if_image != null) {
			this.if_image = new ArrayList<String>(other.if_image.size());
			this.if_image.addAll(other.if_image);
		}
		if(other.if_image_url != null) {
			this.if_image_url = new ArrayList<String>(other.if_image_url.size());
			this.if_image_url.addAll(other.if_image_url);
		}
		if (other.then_image != null) {
			this.then_image = new ArrayList<String>(other.then_image.size());
			this.then_image.addAll(other.then_image);
		}
		if (other.then_image_url != null) {
			this.then_image_url = new ArrayList<String>(other.then_image_url.size());
			this.then_image_url.addAll(other.then_image_url);
		}
		this.bg_color = other.bg_color;
		if(other.if_config != null) {
			this.if_config = new ArrayList<LnkgModuleDeviceConfig>(other.if_config.size());
			for (LnkgModuleDeviceConfig config : other.if_config) {
	        	this.if_config.add(new LnkgModuleDeviceConfig(config));
	        }
		}
		if (other.then != null) {
			this.then = new ArrayList<LnkgModuleDeviceConfig>(other.then.size());
			for (LnkgModuleDeviceConfig config : other.then) {
	        	this.then.add(new LnkgModuleDeviceConfig(config));
	        }
		}
	}
	
	/**
	 * Fails on the first unknown top-level key or the first "if"/"then" entry that
	 * LnkgModuleDeviceConfig.checkJson rejects; absent arrays pass.
	 */
	public static boolean checkJson(JSONObject json) {
		if (containUnknownKey(json)) {
			return false;
		}
		
		JSONArray configs = json.getJSONArray(getKeyString(JsonKey.IF));
		if(null != configs) {
	    	for(int i = 0; i < configs.size(); i++) {
	    		JSONObject config = configs.getJSONObject(i);
	        	if(!LnkgModuleDeviceConfig.checkJson(config)) {
	        	    return false;
	        	}
	        }
		}
		
		configs = json.getJSONArray(getKeyString(JsonKey.THEN));
		if(null != configs) {
	    	for(int i = 0; i < configs.size(); i++) {
	    		JSONObject config = configs.getJSONObject(i);
	        	if(!LnkgModuleDeviceConfig.checkJson(config)) {
	        	    return false;
	        	}
	        }
		}

		return true;
	}
	
	private static boolean containUnknownKey(JSONObject json) {
		if (json == null) {
			return false;
		}
		Set<String> keys = json.keySet();
		if(keys == null) {
			return false;
		}
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()) {
			if (isUnknownKey(iter.next())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies the URLs into dst in order, then replaces each one LinkageCache already holds with
	 * its cached path. indexOf finds the first entry still holding the URL, so a duplicate is
	 * swapped at both positions in turn: [a, a] becomes [pathA, pathA]. Null images leave dst
	 * empty.
	 */
	private void doDownloadImage(ArrayList<String> images, ArrayList<String> dst) {
		if (null == images) {
			return;
		}
		
		for (int i = 0; i < images.size(); i++) {
			dst.add(images.get(i));
		}
		
		for(String image : images) {
		    String cache = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(image, LinkageCache.TYPE.TYPE_IMG, this, 0);
		    if(!TextUtils.isEmpty(cache)) {
		        int index = dst.indexOf(image);
		        if(index >= 0) {
		            dst.set(index, cache);
		        }
		    }
		}
	}
	
	/**
	 * Moves every slot flagged as global out of config into globalConfigs, tagging it with the
	 * side it came from; config must not be null.
	 */
	private void doPickupGlobalConfig(ArrayList<LnkgModuleDeviceConfig> config, 
	        HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalConfigs, 
	        LnkgConfigItemDigest.POS pos) {
	    for(int i = 0; i < config.size(); i++) {
	        LnkgDeviceConfig deviceConfig = config.get(i);
	        if(deviceConfig.isGlobalConfig()) {
                deviceConfig.globalTagSet(pos);
                config.remove(i);
                deviceConfig.extractConfigs(globalConfigs);
                // Steps back after the removal so the element that slid into slot i is checked;
                // without it that element would be skipped.
                --i;
            }
	    }
	}
	
	/**
	 * Positional: then slot i is copied to list index i whenever no non-null entry in list has its
	 * primeKey, overwriting whatever sits there. list must hold at least then.size() entries or
	 * set throws. Example: then [A, B] with list [A', null] keeps A' and puts a copy of B at index
	 * 1.
	 */
	void addRestExecutiveDevice(ArrayList<LnkgRuleExecutiveDeviceConfig> list) {
		if (then == null) {
			return;
		}
		for (int i = 0; i < then.size(); i++) {
			LnkgModuleDeviceConfig config = then.get(i);
			boolean bApend = false;
			for (LnkgRuleExecutiveDeviceConfig ruleConfig : list) {
				if (ruleConfig != null && ruleConfig.primeKey().equals(config.primeKey())) {
					bApend = true;
					break;
				}
			}
			if (!bApend) {
				list.set(i, new LnkgRuleExecutiveDeviceConfig(new LnkgModuleDeviceConfig(config)));
			}
		}
	}
	
	/**
	 * Same positional fill as addRestExecutiveDevice, taking trigger slots from if_config.
	 */
	void addRestTriggerDevice(ArrayList<LnkgRuleTriggerDeviceConfig> list) {
		if (if_config == null) {
			return;
		}
		
		for (int i = 0; i < if_config.size(); i++) {
			LnkgModuleDeviceConfig config = if_config.get(i);
			boolean bApend = false;
			for (LnkgRuleTriggerDeviceConfig ruleConfig : list) {
				if (ruleConfig != null && ruleConfig.primeKey().equals(config.primeKey())) {
					bApend = true;
					break;
				}
			}
			if (!bApend) {
				LnkgModuleDeviceConfig tmp = new LnkgModuleDeviceConfig(config);
				list.set(i, new LnkgRuleTriggerDeviceConfig(tmp));
			}
		}
	}
	
	/**
	 * Recreates both local lists on each call, so paths resolved earlier are dropped and looked up
	 * again.
	 */
	public void downloadImage() {
		if_image = new ArrayList<>();
		then_image = new ArrayList<>();
		doDownloadImage(if_image_url, if_image);
		doDownloadImage(then_image_url, then_image);
	}
	
	int executiveSize() {
		return (then == null) ? 0 : then.size();
	}
	
	public String getBg_color() {
		// Integer.toHexString drops leading zeros, so "0x0000ff00" read by setBg_color comes back
		// as "0xff00", while "0xff336699" round-trips.
		return HEX_PREFIX + Integer.toHexString((int) (bg_color & 0xffffffff));
	}

	public ArrayList<LnkgModuleDeviceConfig> getIf() {
		return if_config;
	}
	
	LnkgModuleDeviceConfig getIfConfig(int index) {
		return (if_config != null && if_config.size() > index) ? if_config.get(index) : null;
	}

	
	public String getMin_android_version() {
		return null;
	}

	public String getMin_iphone_version() {
		return null;
	}
	
	LnkgModuleDeviceConfig getThenConfig(int index) {
		return (then != null && then.size() > index) ? then.get(index) : null;
	}

	int indexOfExecutiveDevice(LnkgDeviceConfig device) {
		if (then == null) {
			return -1;
		}
		for (int i = 0; i < then.size(); i++) {
			if (then.get(i).primeKey().equals(device.primeKey())) {
				return i;
			}
		}
		return -1;
	}
	
	int indexOfTriggerDevice(LnkgDeviceConfig device) {
		if (if_config == null) {
			return -1;
		}
		for (int i = 0; i < if_config.size(); i++) {
			if (if_config.get(i).primeKey().equals(device.primeKey())) {
				return i;
			}
		}
		return -1;
	}
	
	boolean isSupport() {
		return isSupport;
	}
	
	/**
	 * Strips global slots from if_config first, then from then; both lists must be non-null.
	 */
	HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> pickupGlobalConfig() {
	    HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalConfigs = new HashMap<>();
	    
	    doPickupGlobalConfig(if_config, globalConfigs, LnkgConfigItemDigest.POS.POS_IF);
	    doPickupGlobalConfig(then, globalConfigs, LnkgConfigItemDigest.POS.POS_THEN);
	    
	    return globalConfigs;
	}
	
	/**
	 * Works because jsonkeys follows ordinal order, e.g. JsonKey.IF gives "if".
	 */
	public static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> list = new ArrayList<>();
		
		JsonKey[] keys = JsonKey.values();
		for (JsonKey key : keys) {
			list.add(key.toString().toLowerCase(Locale.ENGLISH));
		}
		
		return list;
	}
		
	private static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}
	

	
	/**
	 * Value must be a String; its first two characters are skipped unchecked and the rest parsed
	 * as base 16, e.g. "0xff336699" gives 4281558681.
	 */
	public void setBg_color(Object value) {
		bg_color = Long.parseLong(((String) value).substring(2), 16);
	}
	
	/**
	 * Each slot gets the export entry with the same primeKey, with "if" slots marked true and
	 * "then" slots false; a slot with no entry gets null, and then only its side is recorded.
	 */
	void setConfigValues(LnkgModuleExport configurator) throws Exception {
		this.module_name = configurator.module_name;
		
		if (if_config != null) {
			for (LnkgModuleDeviceConfig config : if_config) {
				LnkgModuleConfigExport configConfigurator = configurator.findIfDeviceConfig(config.primeKey());
				config.setConfigValues(configConfigurator, true);
			}
		}
		
		if (then != null) {
			for (LnkgModuleDeviceConfig config : then) {
				LnkgModuleConfigExport configConfigurator = configurator.findThenDeviceConfig(config.primeKey());
				config.setConfigValues(configConfigurator, false);
			}
		}
	}
	
	/**
	 * Replaces any earlier trigger list; value must be a JSONArray whose elements fastjson
	 * converts one by one.
	 */
	public void setIf(Object value) {
		JSONArray jsonConfigs = (JSONArray)value;
		if_config = new ArrayList<>();
		
		for (int i = 0; i < jsonConfigs.size(); i++) {
			JSONObject json = jsonConfigs.getJSONObject(i);
			if_config.add(JSONObject.toJavaObject(json, LnkgModuleDeviceConfig.class));
		}
	}

    public void setMin_android_version(Object min_android_version) {
		this.min_android_version = (String)min_android_version;
	}
	
	public void setMin_iphone_version(Object min_iphone_version) {
		this.min_iphone_version = (String)min_iphone_version;
	}
	
	void setSupport(boolean support) {
		isSupport = support;
	}

	int triggerSize() {
		return (if_config == null) ? 0 : if_config.size();
	}
	
	@Override
    public boolean update(String url, String path, int id) {
	    return false;
    }
	
	/**
	 * Swaps the first entry equal to url, checking if_image before then_image, so a URL present in
	 * both lists changes only in if_image on each call.
	 */
	@Override
	public void updateImage(String url, String path) {
	    if(null != if_image) {
	        int index = if_image.indexOf(url);
	        if(index >= 0 ) {
	            if_image.set(index, path);
	            return;
	        }
	    }
	    
	    if (null != then_image) {
	        int index = then_image.indexOf(url);
	        if(index >= 0 ) {
                then_image.set(index, path);
                return;
            }
	    }
    }
}
