/*
 * Describes one device slot in a module's "if" or "then" list, adding user-editable items,
 * selected serials and groups to LnkgDeviceConfig. checkJson screens raw JSON before parsing.
 * setConfigValues later fills the slot from the user's LnkgModuleConfigExport and records its
 * side, and getIf_sn or getThen_sn then expose the serials under that side's name.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgModuleDeviceConfig extends LnkgDeviceConfig{
	
	enum JsonKey {
		SELECT_TYPE,
		DEVICE,
		PRIORITY,
		FIXED_CONFIG,
		FOR_USER_CONFIG,
		LABEL,
		GROUP;
	}

	private static ArrayList<String> jsonkeys = initKeys(); 
	/**
	 * Nonzero allows groups: setGroup sets it from an Integer "group" value, and generateExport
	 * then gives the export an empty group list.
	 */
	int groupEnable = 1;
	private boolean isIf;
	
	public ArrayList<LnkgConfigItemDigest> for_user_config;
	private ArrayList<Object> sns;
	private ArrayList<LnkgGwGroup> group;
	
	public LnkgModuleDeviceConfig() {
	}
	
	/**
	 * User items and RfSn entries are copied one by one and Long serials are reused; any other
	 * serial type is dropped. group becomes a new list of the same LnkgGwGroup objects.
	 */
	public LnkgModuleDeviceConfig(LnkgModuleDeviceConfig other) {
		super(other);
		
		if(other.for_user_config == null) {
		    this.for_user_config = null;
		} else {
		    this.for_user_config = new ArrayList<>(other.for_user_config.size());
		    for(LnkgConfigItemDigest itemDigest : other.for_user_config) {
	            this.for_user_config.add(new LnkgConfigItemDigest(itemDigest));
	        }
		}
		
		if(other.sns != null) {
			this.sns = new ArrayList<Object>(other.sns.size());
			for (Object object : other.sns) {
				if (object instanceof Long) {
					sns.add((Long)object);
				} else if(object instanceof RfSn) {
					sns.add(new RfSn((RfSn)object));
				}
			}
		}
		
		if(other.group != null) {
			this.group = new ArrayList<LnkgGwGroup>(other.group);
		}
		
		this.groupEnable = other.groupEnable;
		this.isIf = other.isIf;
		this.label = other.label;
	}
	
	/**
	 * Rejects its own unknown keys, then whatever LnkgDeviceConfig.checkJson rejects, then any
	 * for_user_config item with an unknown key.
	 */
	static boolean checkJson(JSONObject json) {
		if (containUnknownKey(json)) {
			return false;
		}
		
		if(!LnkgDeviceConfig.checkJson(json)) {
		    return false;
		}
		
		JSONArray configs = json.getJSONArray(getKeyString(JsonKey.FOR_USER_CONFIG));
		if(null != configs) {
	    	for(int i = 0; i < configs.size(); i++) {
	    		JSONObject config = configs.getJSONObject(i);
	        	if(LnkgConfigItemDigest.containUnknownKey(config)) {
	        	    return false;
	        	}
	        }
		}

		return true;
	}
	
	static boolean containUnknownKey(JSONObject json) {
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
	
	static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}
	
	@Override
	public void addConfigItem(LnkgConfigItemDigest digest) {
		// Items the base class takes as fixed stay there; the rest go to for_user_config, which is
		// created on first use.
		if (!addFixedConfigItem(digest)) {
			if (for_user_config == null) {
				for_user_config = new ArrayList<>();
			}
			
			for_user_config.add(digest);
		}
	}

	@Override
    LnkgModuleConfigExport generateExport( LnkgManifest manifest) throws LnkgUpdateExcption {
	    LnkgModuleConfigExport configExport = super.generateExport(manifest);
	    
	    // label is held as a number, and any nonzero value exports as true.
	    configExport.label = label != 0;
        if(groupEnable != 0) {
            configExport.group = new ArrayList<>();
        }
        
		return configExport;
    }

    public ArrayList<LnkgGwGroup> getGroup() {
		return group;
	}

	/**
	 * Only one of the two getters returns the list, chosen by isIf from setConfigValues.
	 */
	public ArrayList<Object> getIf_sn() {
		return (isIf) ? sns : null;
	}
	
	public ArrayList<Object> getThen_sn() {
		return (!isIf) ? sns : null;
	}

	@Override
	boolean isGlobalConfig() {
	    return device.equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
	}
	
	/**
	 * isIf is recorded even when configurator is null. Otherwise sns is replaced, groups are
	 * rebuilt from the export or cleared when it has none, and each user item gets the export item
	 * with its primeKey, which may be null.
	 */
	void setConfigValues(LnkgModuleConfigExport configurator, boolean isIf) {
		this.isIf = isIf;
		if (configurator != null) {
			sns = configurator.getSelectSnJsonForm();
			if (configurator.group != null && configurator.group.size() > 0) {
				this.group = new ArrayList<LnkgGwGroup>();
				for(LnkgGwGroupExport gExport: configurator.group) {
				    LnkgGwGroup group = new LnkgGwGroup();
				    group.setValue(gExport);
				    this.group.add(group);
				}
			} else {
				this.group = null;
			}
			if (for_user_config == null) {
				return;
			}
			for (LnkgConfigItemDigest item : for_user_config) {
				item.setConfigValues(configurator.findConfigItem(item.primeKey()));
			}
		}
	}
	
	public void setGroup(Object value) {
		// Values of any other type leave groupEnable unchanged.
		if(value != null && value instanceof Integer) {
            groupEnable = (Integer)value;
        }
	}
	
	@Override
	public ArrayList<LnkgConfigItemDigest> userConfigItems() {
		return for_user_config;
	}
}
