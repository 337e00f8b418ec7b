/*
 * Models a scene panel with up to four keys and supplies static helpers. They provide fixed sample
 * data, localized default key names by index, a key's linkage rule IDs filtered against
 * LinkageManager's current rules, and thin CLib calls that rename a key or set the loss state by
 * device handle. getDefaultData is the only method here that fills instance fields; the others
 * take everything they need as parameters.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

public class ScenePanel {
    
    public static final byte ACT_SC_SET_LOSS = 1;//挂失
    
    public byte hw_ver;
    public byte soft_ver_rev;
    public byte soft_ver_mar;
    public byte soft_ver_min;
    public ScenePanelKey[] keys;
    public byte abc_battery;
    public boolean is_low_battery;
    public boolean is_loss;
    public int svn;
    
    public final static int ZH_CHAR_LEN = 3;//中文字符长度
    public final static int NAME_MAX_LEN = 6;//按键名最大长度(有效非特殊字符)
    public final static int SCENEPANEL_LOSS = 1;
    public final static int SCENEPANEL_RECOVER = 0;
    public final static byte BATTARY_FULL = 102;//电池充满
    public final static byte BATTARY_LOW = 103;//电池电力低
    
    /**
     * Size of the keys array built in getDefaultData.
     */
    public final static int KEY_ACCOUNT = 4;//场景面板最大按键数
    
    // 获取场景面板默认数据
    public static ScenePanel getDefaultData() {
        // Fixed sample data: key 2 is marked invalid and key 3 has an empty name, while the
        // version, loss and svn fields keep their Java defaults.
        ScenePanel s = new ScenePanel();
        
        s.is_low_battery = false;
        // The char literal 'N' fits in a byte, so abc_battery holds its character code 78.
        s.abc_battery = 'N';
        
        s.keys = new ScenePanelKey[KEY_ACCOUNT];
        s.keys[0] = new ScenePanelKey();
        s.keys[0].valid = true;
        s.keys[0].name = "开机开开机开";
        s.keys[1] = new ScenePanelKey();
        s.keys[1].valid = true;
        s.keys[1].name = "关机关机";
        s.keys[2] = new ScenePanelKey();
        s.keys[2].valid = false;
        s.keys[2].name = "开机开开机开";
        s.keys[3] = new ScenePanelKey();
        s.keys[3].valid = true;
        s.keys[3].name = "";
        
        return s;
    }
    
    
    // 根据按键序号,获取默认的按键名
    public static String getKeyDefaultName(Context context, int keyIdx) {
        int resId = 0;
        String keyName = "";
        
        // Index 0 maps to the top-key string, 1 to right, 2 to bottom and 3 to left; any other
        // index leaves resId at 0, so the empty string is returned without calling getString.
        switch (keyIdx) {
        case 3:
            resId = R.string.rf_hm_his_left_key;
            break;
        case 1:
            resId = R.string.rf_hm_his_right_key;
            break;
        case 0:
            resId = R.string.rf_hm_his_top_key;
            break;
        case 2:
            resId = R.string.rf_hm_his_bottom_key;
            break;

        default:
            break;
        }
        
        if (resId > 0) {
            keyName = context.getString(resId);
        }
        
        return keyName;
    }
    
    /**
     * @Description 获取键关联的规则
     * @param rsn
     * @param sn
     * @param keyId......按键ID
     * @return ArrayList<Integer> ......所有关联规则ID
     */
    public static ArrayList<Integer> getKeyRules(long rsn, long sn, int keyId) {
        ArrayList<Integer> rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(rsn, sn, keyId);
        
        List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
        
        // A missing or empty rule list returns null even when the key has IDs, so callers must
        // accept null as well as an empty list.
        if (rules == null || rules.size() == 0) {
            return null;
        }
        
        if(rulesId == null || rulesId.size() == 0) {
            return rulesId;
        }
        
        Log.Activity.d("ScenePanel --> rulesId.size() = " + rulesId.size() + ", rules.size() = " + rules.size());
        
        // rulesId is edited in place, dropping every ID that matches no ruleId in the full rule
        // list.
        for (int i = 0; i < rulesId.size(); i++) {
            boolean ruleExist = false;
            for (int j = 0; j < rules.size(); j++) {
                LnkgRuleExport rule = rules.get(j);
                if (rule.ruleId == rulesId.get(i).intValue()) {
                    ruleExist = true;
                    break;
                }
            }
            if (!ruleExist) {
                // With an int argument, remove deletes by index, not by value, and i-- makes the
                // loop re-check the element that shifted into slot i. For IDs [5, 7, 9] against
                // rules 5 and 9, 7 is removed at i=1, i drops to 0, and the next pass checks 9 at
                // index 1, leaving [5, 9].
                rulesId.remove(i);
                i--;
            }
        }
        
        return rulesId;
    }
    
    /**
     * 设置按键名
     * @param devHandle
     * @param keyId
     * @param keyName
     */
    public static int setKey(int devHandle, byte keyId, String keyName) {
        return CLib.ClHmScenePanelSetKey(devHandle, keyId, keyName);
    }
    
    /**
     * 子机挂失控制
     * @param devHandle
     * @param onoff
     */
    public static int setLoss(int devHandle, int onoff) {
        // Sends ACT_SC_SET_LOSS with onoff as its value for the given handle and returns CLib's
        // result unchanged.
        return CLib.ClHmScenePanelCtrl(devHandle, ScenePanel.ACT_SC_SET_LOSS, onoff);
    }

}
