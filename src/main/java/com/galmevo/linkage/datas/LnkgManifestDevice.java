/*
 * Models one entry of the manifest's device list. checkJson rejects an entry with a key outside
 * the lowercased JsonKey names. It also strips support_config items that LnkgConfigItem reports as
 * having unknown keys. setSubtype and setExttype take loosely typed JSON values (a single int, a
 * flat array, nested arrays, "a-b" range strings) and turn them into integer lists. The device
 * string is the prime key that LnkgManifest uses to match module configs to this entry.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgManifestDevice {
    
    enum JsonKey {
        //设备的类别，string
        DEVICE, 
        //小类名称，用于在大类页面显示。可缺省，缺省时使用manifest中该小类对应的name字段.
        SHOW_NAME,
        //设备子类的属性值，int
        SUBTYPE, 
        //设备扩展属性值，int数组或者是一个二维数组
        //[1，2，3] 表示exttype=1，2，3中的任何一项
        //[[1,2,3]] 表示 exttype=1,2，3中的任何一项
        //[[1,2,3],[4,5,6]]表示exttype=1，2，3中的任何一项，并且exttype=4,5,6中的任何一项
        //[[1-3],[4-6]]表示exttype=1，2，3中的任何一项，并且exttype=4,5,6中的任何一项
        EXTTYPE, 
        SUPPORT_CONFIG
    }
    
    /**
     * The index equals the enum ordinal, the same scheme LnkgManifest uses.
     */
    private static ArrayList<String> jsonkeys = initKeys();
    
    static boolean checkJson(JSONObject jo){
        if(containUnknownKey(jo))
            return false;
        discardUnkownMember(jo);
        return true;
    }

    private static ArrayList<String> initKeys(){
        ArrayList<String> keys= new ArrayList<String>();
        JsonKey[] vkeys = JsonKey.values();
        for(int i=0;i<vkeys.length;i++){
            keys.add(vkeys[i].toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    public static boolean isUnknownKey(String key){
        return !jsonkeys.contains(key);
    }

    public static String getKeyString(JsonKey key){
        return jsonkeys.get(key.ordinal());
    }

    public static boolean containUnknownKey(JSONObject jo){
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
    
    public static void discardUnkownMember(JSONObject jo){
        JSONArray scfg = jo.getJSONArray(LnkgManifestDevice.getKeyString(LnkgManifestDevice.JsonKey.SUPPORT_CONFIG));
        if(null!=scfg){
            // i-- after each removal makes sure the element shifted into slot i is still checked.
            for(int i=0;i<scfg.size();i++){
                JSONObject item = scfg.getJSONObject(i);
                if(LnkgConfigItem.containUnknownKey(item)){
                    scfg.remove(i);
                    i--;
                }
            }
        }
    }
    
    public String device;
    public String show_name;
    ArrayList<Integer> subtype;
    ArrayList<ArrayList<Integer>> exttype;
    
    public ArrayList<LnkgConfigItem> support_config;
    
    /**
     * The device string alone identifies the entry; subtype and exttype are not part of the key.
     */
    String primeKey(){
        return device;
    }
    
    boolean isCorrespondDeviceConfig(String primeKey){
        // Exact, case-sensitive comparison, used by LnkgManifest.findDeviceConfig to pick the
        // first matching device.
        return primeKey().equals(primeKey);
    }

    boolean isRealDevice() {
        // Only the first subtype and the first value of the first exttype group are checked. A
        // missing or empty list, or a 0 there, means not real; subtype [0,5] is not real, while
        // subtype [5] with exttype [[2]] is.
        if (subtype == null || subtype.size() == 0 || subtype.get(0) == 0) {
            return false;
        }
        if (exttype == null
                || exttype.size() == 0 
                || exttype.get(0) == null
                || exttype.get(0).size() == 0
                || exttype.get(0).get(0) == 0) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Returns the first support_config item whose sameConfig accepts the key, or null.
     */
    LnkgConfigItem findConfig(String key){
        if(null==support_config)
            return null;
        Iterator<LnkgConfigItem> iterator = support_config.iterator();
        while(iterator.hasNext()){
            LnkgConfigItem item = iterator.next();
            if(item.sameConfig(key))
                return item;
        }
        return null;
    }
    
    void downloadImage(){
        if(null!=support_config){
            for (LnkgConfigItem config : support_config) {
                config.downloadImage();
            }
        }
    }
    
    /**
     * Each element is read as a string. A plain number is added as is, and "a-b" adds every value
     * from a to b inclusive, so "1-3" adds 1, 2, 3; if a is greater than b, nothing is added.
     */
    private ArrayList<Integer> parseExttype(JSONArray grp){
        ArrayList<Integer> list = new ArrayList<Integer>();
        int i = 0;
        for(i=0;i<grp.size();i++){
            String data = grp.getString(i);
            String[] sp = data.split("-");
            if(null==sp || sp.length<2){
                list.add(Integer.valueOf(data));
            }
            else{
                int start = Integer.valueOf(sp[0]);
                int end = Integer.valueOf(sp[1]);
                for(int j=start;j<=end;j++){
                    list.add(j);
                }
            }
        }
        return list;
    }
    
    @SuppressWarnings("unchecked")
    public void setExttype(Object exttype) {
        // A value that is null or not an array leaves the current exttype untouched.
        if(null==exttype || false==(exttype instanceof JSONArray)){
            Log.CLibService.d("lnkg manifest parse ext return 1");
            return;
        }
        
        JSONArray ext = (JSONArray) exttype;
        // Any earlier groups are replaced, not merged.
        this.exttype = new ArrayList<ArrayList<Integer>>();
        
        for(int i=0;i<ext.size();i++){
            // The first element that is not an array makes the whole array parse as a single flat
            // group and ends the loop, so [1,2,3] becomes [[1,2,3]], the same as [[1,2,3]].
            if(false==(ext.get(i) instanceof JSONArray)){
                this.exttype.add(parseExttype(ext));
                return;
            }
            
            // Each nested array becomes its own group, so [[1-3],[4-6]] gives [[1,2,3],[4,5,6]].
            ArrayList<Integer> list = parseExttype((JSONArray) ext.getJSONArray(i));
            this.exttype.add(list);
        }

    }
    
    @SuppressWarnings("unchecked")
    public void setSubtype(Object subtype) {
        if (null==subtype)
            return; 
        // Any non-null value resets the list. A value that is neither an Integer nor a JSONArray
        // leaves it empty, and isRealDevice treats that as not real.
        this.subtype = new ArrayList<Integer>();
        
        if(subtype instanceof Integer){
            // A single number becomes a one-element list, so 5 gives [5].
            this.subtype.add((Integer) subtype);
            return;
        }
        else if(subtype instanceof JSONArray){
            for(int i=0;i<((JSONArray) subtype).size();i++){
                this.subtype.add(((JSONArray) subtype).getInteger(i));
            }
        }
        return;
    }

    /**
     * Logs the device name, then each subtype value, then each exttype group with its values, one
     * value per log line.
     */
    public void print() {
        Log.CLibService.d("lnkg manifest device :"+device);
        if (this.subtype != null) {
            Log.CLibService.d("lnkg manifest device subtype");
            for (Integer val : this.subtype) {
                Log.CLibService.d(val + " ");
            }
        }
        if (this.exttype != null) {
            Log.CLibService.d("lnkg manifest device exttype");
            for (ArrayList<Integer> valList : this.exttype) {
                Log.CLibService.d("lnkg manifest device group");
                for (Integer val : valList) {
                    Log.CLibService.d(val + " ");
                }
            }
        }
    }

}
