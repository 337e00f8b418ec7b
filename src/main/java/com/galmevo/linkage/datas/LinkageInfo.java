/*
 * Mirrors the native linkage info on the app side: user IDs, user name, language, communities and
 * the rule manifest. clibDataTrans syncs from a CLibLinkageInfo snapshot, keying communities by
 * id: it removes ones missing from the snapshot, updates matches in place and appends new ones.
 * updateManifest decides whether to ask the native side for a new manifest, reuse the in-memory
 * copy held by LinkageManager, or read the disk cache through LinkageCache. LinkageCache later
 * delivers JSON through update(). A parsed manifest is marked unsupported when the app version is
 * below its min_android_version.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class LinkageInfo implements LinkageCache.CacheRegister{
    /**
     * A manifest_time of 0 or a null manifest_url means no usable manifest is known.
     */
    int manifest_time;
    String manifest_url;
    ArrayList<Integer> myUserId;
    ArrayList<LinkageCommunity> communities;
    byte language;
    LnkgManifest manifest;
    String userName;

    public LinkageInfo(CLibLinkageInfo info){
        myUserId = new ArrayList<Integer>();
        communities = new ArrayList<LinkageCommunity>();
        userName = null;
        clibDataTrans(info);
    }

    void clean(){
        myUserId.clear();
        communities.clear();
        userName = null;
        manifest = null;
        language = 0;
        manifest_time = 0;
        manifest_url = null;
    }

    void clearManifest(){
        Log.CLibService.d("xxxddd manifest clear");
        manifest_time = 0;
        manifest_url = null;
        manifest = null;
    }

    public void clibDataTrans(CLibLinkageInfo clInfo){
        // User IDs are cleared first, so a null snapshot leaves the list empty while the other
        // fields keep their values.
        myUserId.clear();
        if(clInfo == null)
            return;
        language = clInfo.language;
        // The manifest is handled before user data and communities, and it may start a native
        // query or a reload.
        updateManifest(clInfo);
        userName = clInfo.user_name;
        if(clInfo.user_id != null) {
            for (int i : clInfo.user_id) {
                myUserId.add(i);
            }
        }
        // When the community array is null, the method returns after user IDs are refilled and
        // the community list is left untouched. An empty array instead clears the list.
        if(clInfo.communities == null)
            return;
        if(clInfo.communities == null || clInfo.communities.length == 0){
            communities.clear();
        }
        else{
            // First pass: drop local communities whose id is missing from the snapshot. The index
            // steps back after each removal.
            for(int i = 0; i < communities.size(); ++i){
                boolean found = false;
                LinkageCommunity community = communities.get(i);
                for(CLibLinkageCommunity c : clInfo.communities){
                    if(c.home_id == community.id){
                        found = true;
                        break;
                    }
                }
                if (found == false){
                    communities.remove(i);
                    --i;
                }
            }
            // Second pass: existing communities are refreshed in place, so references held
            // elsewhere stay current; unknown home_ids are appended.
            for(int i = 0; i < clInfo.communities.length; ++i){
                LinkageCommunity community = findCommunityById(clInfo.communities[i].home_id);
                if(community != null){
                    community.clibDataTrans(clInfo.communities[i]);
                }
                else{
                    Log.CLib.d("xxxddd addd community " + clInfo.communities[i].home_id);
                    community = new LinkageCommunity(clInfo.communities[i]);
                    communities.add(community);
                }
            }
        }
    }

    /**
     * Returns the first community with a matching native handle, or null.
     */
    public LinkageCommunity findCommunityByHandle(int handle)
    {
        LinkageCommunity comm = null;
        Iterator<LinkageCommunity> iter = communities.iterator();
        while (iter.hasNext())
        {
            LinkageCommunity iterComm = iter.next();
            if (iterComm.handle == handle)
            {
                comm = iterComm;
                break;
            }
        }
        return comm;
    }

    public LinkageCommunity findCommunityById(int id){
        LinkageCommunity community = null;
        Iterator<LinkageCommunity> iter = communities.iterator();
        while (iter.hasNext())
        {
            LinkageCommunity _c = iter.next();
            if (_c.id == id)
            {
                community = _c;
                break;
            }
        }
        return community;
    }

    public void setUserName(String name){
        userName = name;
    }

    /**
     * A null array leaves the user ID list empty.
     */
    void updateUserId(int ids[]){
        myUserId.clear();
        if(ids != null){
            for(int i : ids){
                myUserId.add(i);
            }
        }
    }

    void updateManifest(CLibLinkageInfo clInfo){
        // Time 0 or a null URL clears the manifest and queries the native side. A newer time than
        // a non-zero old one (for example 100 to 120) clears it, flags a reload and queries again.
        // Otherwise a missing manifest is loaded from memory or the cache. Going from 0 to 120
        // takes this last branch.
        int old_manifest_time = manifest_time;
        manifest_time = clInfo.manifest_time;
        manifest_url = clInfo.manifest_url;
        if(manifest_time == 0 || manifest_url == null){
            clearManifest();
            CLib.ClLkManifestQuery();
        }else if(manifest_time > old_manifest_time && old_manifest_time != 0){
            clearManifest();
            LinkageManager.getInstance().setReloadInfo(true);
            CLib.ClLkManifestQuery();
        }else if(manifest == null){
            // The memory key is the URL string followed by the decimal time, so a new time never
            // hits an old entry.
            manifest = LinkageManager.getInstance().getManifest(manifest_url+manifest_time);
            if(manifest == null){
                // This object registers for the cache callback. A non-empty cached string is
                // parsed at once.
                String cache = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST, this, manifest_time);
                if(!TextUtils.isEmpty(cache)){
                    doUpdateManifest(cache, manifest_url, manifest_time);
                }
            }else{
                Log.CLibService.d("manifest memory");
            }
        }
    }
    
    private void doUpdateManifest(String json, final String url, int time){
        try {
            manifest = parseManifest(json);
            if(manifest != null){
                // A parsed manifest is shared through LinkageManager under the same url+time key.
                // A pending reload runs only if this manifest supports the app, and the flag is
                // then cleared.
                LinkageManager.getInstance().putManifest(url+time, manifest);
                if(LinkageManager.getInstance().isNeedReloadInfo() && manifest.isAppSupport()){
                    LinkageManager.getInstance().reloadInfo();
                    LinkageManager.getInstance().setReloadInfo(false);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // A parse failure leaves no manifest, so isManifestSupported reports false.
            manifest = null;
            Log.CLibService.e("parse manifest error, manifest = " + json); 
        }
    }

    boolean isManifestSupported(){
        return manifest != null && manifest.isAppSupport();
    }

    LnkgManifest parseManifest(String str){
        Log.CLibService.d("manifest parse");
        JSONObject json = JSONObject.parseObject(str);
        // Returns null when checkJson rejects the JSON.
        if(LnkgManifest.checkJson(json)){
            LnkgManifest lmfst = JSON.toJavaObject(json, LnkgManifest.class);
            Context context = CLibApplication.getAppContext(); 
            try {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // Version names are compared part by part as numbers, so "1.10" ranks above "1.9".
                if(lmfst.min_android_version != null && LinkageCommunity.compareVersion(version, lmfst.min_android_version) < 0){
                    lmfst.setAppSupport(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Images are downloaded only for a manifest the app version supports.
            if(lmfst.isAppSupport()){
                lmfst.downloadImage();
            }
            return lmfst;
        }
        return null;
    }

    @Override
    public boolean update(String url, String json, int param) {
        // Callbacks for any URL other than the current manifest URL are ignored. param is used as
        // the manifest time, and true is returned either way.
        if(url.equals(manifest_url))
            doUpdateManifest(json, url, param);
        return true;
    }

    @Override
    public void updateImage(String url, String fullPath) {

    }
}
