/*
 * Describes a scene panel's key configuration and links its keys to linkage rules. isDataValid
 * accepts only key counts from KEY_NUM_TWO to KEY_NUM_NINE, and setKey writes a key name through
 * CLib. getKeyRules filters the rule ids stored for one panel key against the rules LinkageManager
 * currently holds.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

public class CpScenePanel {
	public static final int ZH_CHAR_LEN = 3;
	/**
	 * Works out to 3 * 2 = 6.
	 */
	public static final int NAME_MAX_LEN = ZH_CHAR_LEN * 2;
	public static final byte KEY_NUM_TWO = 2;
	public static final byte KEY_NUM_THREE = 3;
	public static final byte KEY_NUM_FOUR = 4;
	public static final byte KEY_NUM_FIVE = 5;
	public static final byte KEY_NUM_SIX = 6;
	public static final byte KEY_NUM_SEVEN = 7;
	public static final byte KEY_NUM_EIGHT = 8;
	public static final byte KEY_NUM_NINE = 9;
	
	/**
	 * iconsId and iconsName are parallel arrays of 24 entries each: entry n of one matches entry n
	 * of the other, so they must be edited together.
	 */
	public static int[] iconsId = {
		R.drawable.ic_chengpu_key_icon1, R.drawable.ic_chengpu_key_icon2,
		R.drawable.ic_chengpu_key_icon3, R.drawable.ic_chengpu_key_icon4,
		R.drawable.ic_chengpu_key_icon5, R.drawable.ic_chengpu_key_icon6,
		R.drawable.ic_chengpu_key_icon7, R.drawable.ic_chengpu_key_icon8,
		R.drawable.ic_chengpu_key_icon9, R.drawable.ic_chengpu_key_icon10,
		R.drawable.ic_chengpu_key_icon11, R.drawable.ic_chengpu_key_icon12,
		R.drawable.ic_chengpu_key_icon13, R.drawable.ic_chengpu_key_icon14,
		R.drawable.ic_chengpu_key_icon15, R.drawable.ic_chengpu_key_icon16,
		R.drawable.ic_chengpu_key_icon17, R.drawable.ic_chengpu_key_icon18,
		R.drawable.ic_chengpu_key_icon19, R.drawable.ic_chengpu_key_icon20,
		R.drawable.ic_chengpu_key_icon21, R.drawable.ic_chengpu_key_icon22,
		R.drawable.ic_chengpu_key_icon23, R.drawable.ic_chengpu_key_icon24
	};
	public static String[] iconsName = {
		"ic_chengpu_key_icon1", "ic_chengpu_key_icon2",
		"ic_chengpu_key_icon3", "ic_chengpu_key_icon4",
		"ic_chengpu_key_icon5", "ic_chengpu_key_icon6",
		"ic_chengpu_key_icon7", "ic_chengpu_key_icon8",
		"ic_chengpu_key_icon9", "ic_chengpu_key_icon10",
		"ic_chengpu_key_icon11", "ic_chengpu_key_icon12",
		"ic_chengpu_key_icon13", "ic_chengpu_key_icon14",
		"ic_chengpu_key_icon15", "ic_chengpu_key_icon16",
		"ic_chengpu_key_icon17", "ic_chengpu_key_icon18",
		"ic_chengpu_key_icon19", "ic_chengpu_key_icon20",
		"ic_chengpu_key_icon21", "ic_chengpu_key_icon22",
		"ic_chengpu_key_icon23", "ic_chengpu_key_icon24"
	};
	
	/**
	 * Valid only from 2 to 9 inclusive, as checked by isDataValid. For example, 1 and 10 are
	 * rejected and 4 is accepted.
	 */
	public byte key_num;
	public CpScenePanelKey key_conf[];
	public byte ice_rule_curnum;
	public byte ice_rule_maxnum;
	public int flag;
	
	public boolean isDataValid() {
		if(key_num < KEY_NUM_TWO || key_num > KEY_NUM_NINE)
			return false;
		return true;
	}
	public static int setKey(int h, byte key, String name) {return CLib.ClCpScenePanelSetKey(h, key, name);}
	
	/**
	 * Returns null when LinkageManager has no rules at all, even if ids are stored for the key.
	 * Otherwise it returns the stored id list after removing, in place, every id that matches no
	 * current rule's ruleId.
	 */
	public static ArrayList<Integer> getKeyRules(long scenePanelId, long deviceId, int keyNum) {
		ArrayList<Integer> rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(scenePanelId, deviceId, keyNum);
		List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		if(rules == null || rules.size() == 0) {
			rulesId = null;
			return rulesId;
		}
		
		if(rulesId != null && rulesId.size() != 0) {
			Log.Activity.d("CpScenePanel --> rulesId.size() = " + rulesId.size() + ", rules.size() = " + rules.size());
			// drop rule ids that no longer exist in the rule list
			for(int i = 0; i < rulesId.size(); i++) {
				boolean isDel = true;
				for(int j = 0; j < rules.size(); j++) {
					if(rulesId.get(i) == rules.get(j).ruleId) {
						isDel = false;
						break;
					}
				}
				if(isDel) {
					rulesId.remove(i);
					// Stepping i back after a removal stops the element that shifted into slot i
					// from being skipped. For example, removing index 1 of [5, 7, 9] moves 9 into
					// index 1, which is then checked next.
					i--;
				}
			}
		}
		return rulesId;
	}
}
