/*
 * Carries the user's choices for one device slot of a module, keyed by the device string from
 * primeKey: selected serials, groups, device types and config items. getSelectSnJsonForm regroups
 * the selected serials by master, and isRealDevice tells whether any device type other than type 0
 * with subtype 0 is present.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleConfigExport {
	public final static int SELECT_SINGLE = 1;
	public final static int SELECT_MULTI = 2;
	
	public ArrayList<LnkgConfigItemExport> configs;
	public ArrayList<LnkgGwGroupExport> group;
	public ArrayList<Long> selectDevcieSn;
	public HashMap<Integer, ArrayList<Integer>> deviceTypes;
	public String device;
	public String deviceName;
	public int selectType;
	public boolean label;
	
	/**
	 * configs and group must already be set; these methods never create the lists.
	 */
	void addConfig(LnkgConfigItemExport export) {
		configs.add(export);
	}
	
	void addGroup(LnkgGwGroupExport groupExport) {
		group.add(groupExport);
	}
	
	LnkgConfigItemExport findConfigItem(String key) {
		for (LnkgConfigItemExport item : configs) {
			if (item.isCorrepondItem(key)) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Serials that are their own master stay as Long, serials with master 0 are dropped, and the
	 * rest gather into one RfSn per master. Example: [10, 21, 22] with 21 and 22 under master 20
	 * gives [10, an RfSn for 20 holding 21 and 22].
	 */
	ArrayList<Object> getSelectSnJsonForm() {
		if (selectDevcieSn == null) {
			return null;
		}
		
		ArrayList<Object> rfSns = new ArrayList<>();
		for (Long sn : selectDevcieSn) {
			long master_sn = LinkageManager.getInstance().findMaster(sn);
			if (master_sn == sn) {
				rfSns.add(sn);
			} else if (master_sn != 0) {
				boolean bFind = false;
				
				for (int i = 0; i < rfSns.size(); i++) {
					if (rfSns.get(i) instanceof RfSn) {
						RfSn rfSn = (RfSn)rfSns.get(i);
						if (rfSn.master_sn == master_sn) {
							rfSn.addSlave(sn);
							bFind = true;
							break;
						}
						
					}
				}
				
				if (!bFind) {
					rfSns.add(new RfSn(master_sn, sn));
				}
			}
		}
		
		return rfSns;
	}

    boolean isCorrespondDeviceConfig(String device) {
        return primeKey().equals(device);
    }
    
    /**
     * {0: [0]} and {0: null} give false, while {0: [0, 1]} and {3: [0]} give true.
     */
    public boolean isRealDevice()
    {
        if (null == deviceTypes || 0 == deviceTypes.size())
        {
            return false;
        }
        
        else if (deviceTypes.containsKey(0)
                && deviceTypes.size() == 1)
        {
            ArrayList<Integer> subtypes = deviceTypes.get(0);
            if (null == subtypes 
                    || (1 == subtypes.size() && subtypes.get(0) == 0))
            {
                return false;
            }
        }
        
        return true;
    }
	
	String primeKey() {
		return device; 
	}
}
