/*
 * Keeps module JSON and images fetched by URL in an in-memory map backed by storage files, loading
 * or downloading them on background threads. getCache is the entry point: on a miss it reads an
 * existing file or starts a download, records the entry state, and registers the caller's
 * CacheRegister while content is pending. Background readers and the ModuleGetter/ImageGetter
 * hooks later fill the entry, notify callbacks under the cache lock, and call finishDownTask to
 * balance each addDownTask. init should run first to create directories and load the stored module
 * timestamp.
 */
package com.galmevo.linkage.datas;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.galmevo.linkage.data.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;

public class LinkageCache {
	private final static String IMAGE_DIR = "linkage_images";
	private final static String MODULE_DIR = "linkage_modules";
	private final static String LANG_CN_DIR = "cn";
	private final static String LANG_EN_DIR = "en";
	private static LinkageCache INSTANCE = null;
	/**
	 * Module version last seen; getCache substitutes it when a caller passes 0 and persists a new
	 * value through Config when it changes.
	 */
	private int cachedModuleTime=0;

	private Context ctx; 
	private FileUtils fileUtils;
	private HashMap<String, CacheItem> cache = new HashMap<String, CacheItem>();
	
	/**
	 * Per-URL entry: content is JSON text for modules or a local file path for images, and
	 * register holds callbacks waiting for the entry to reach STAT_OK.
	 */
	class CacheItem{
		STAT stat;
		String content;
		public HashSet<CacheRegister> register = null;
		
		
	}
	
	/**
	 * INVALID forces a fresh load on the next getCache; READ means a background file read is
	 * pending; DOWN means a download is running; OK means content is usable.
	 */
	private enum STAT{
		STAT_INVALID,
		STAT_READ,
		STAT_DOWN,
		STAT_OK
	}
	
	public enum TYPE{
		TYPE_JSON_MODULE,
		TYPE_JSON_MANIFEST,
		TYPE_IMG
	}
	
	public interface CacheRegister{
		/**
		 * Returning false means the content could not be processed, which makes the cache discard
		 * the entry and, after a file read, the file.
		 */
		boolean update(String url, String content, int timestamp);//module 注册回调
		void updateImage(String url, String path);//image 注册回调
	}
	private LinkageCache(Context ctx){
		this.ctx = ctx; 
		this.fileUtils = new FileUtils(this.ctx);
	}
	
	public void init(){
		createImageDir();
		createModuleDir();
		//获得上一次存储的模组版本
		cachedModuleTime = Config.getInstance().getLnkgeModuleTime();
	}
	
	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static LinkageCache getInstance(Context ctx){
		if(INSTANCE == null){
			synchronized(LinkageCache.class){
				if(INSTANCE == null)
					INSTANCE = new LinkageCache(ctx);
			}
		}
		return INSTANCE;
	}
	
	public void createImageDir(){
		String path = imgPath("tmp");
		File f = new File(path);
		File parent = f.getParentFile();
		if(parent != null && ! parent.exists()){
			parent.mkdirs();
		}
	}
	
	public void createModuleDir(){
		String path = moduleJsonPath("tmp", 0);
		File f = new File(path);
		File parent = f.getParentFile();
		if(parent != null && ! parent.exists()){
			parent.mkdirs();
		}
	}
	public String imgPath(String url){
		// Only the last path segment is kept, so URLs ending in the same file name share one image
		// file.
		String[] segs = url.split(File.separator);

		String filename = segs[segs.length-1];

		String sdpath = fileUtils.getSDPATH() + File.separator + fileUtils.dirForApp() + File.separator;
		return (new StringBuilder(sdpath).append(IMAGE_DIR).append(File.separator).append(filename).toString());
	}
	
	public String langDir(){
		String lang;
        switch(LinkageManager.getInstance().getLanguage()) {
        	case LinkageManager.LA_LANG_CN:
        		lang = LANG_CN_DIR;
        		break;
        	case LinkageManager.LA_LANG_EN:
        		lang = LANG_EN_DIR;
        		break;
        	default://默认使用英文文件
        		lang = LANG_EN_DIR;
        		break;
        }
        return lang;
	}
	
	private String moduleJsonPath(String url, int timestamp){
		String[] segs = url.split(File.separator);
		StringBuffer buffer = new StringBuffer();
		String filename = segs[segs.length-1];
		String sdpath = fileUtils.getFILESPATH() + File.separator + fileUtils.dirForApp() + File.separator;
		buffer.append(sdpath).append(MODULE_DIR);
		buffer.append(File.separator).append(langDir());
		buffer.append(File.separator).append(timestamp);
		buffer.append('_').append(filename);
		return buffer.toString();
	}
	
	private boolean isCacheFileExist(String url, TYPE type, int timestamp){
		String path = null;
        if (type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST) {
        	path = moduleJsonPath(url, timestamp);
		}else {
			path = imgPath(url);
		}
        return (new File(path)).exists();
	}
	
	private String getCachePath(String url, TYPE type, int timestamp){
		String path = null;
		if(type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST ){
			path = moduleJsonPath(url,timestamp);
		}else {
			path = imgPath(url);
		}
		return path;
	}
	
	private void dowload(final String url, final TYPE type, final int timestamp){
		// Counted before the thread starts; the getter hooks call the matching finishDownTask when
		// the download ends.
		LinkageManager.getInstance().addDownTask(1);
		new Thread(){
			@Override
			public void run() {
				if(type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST ){
					downloadModule(url,timestamp);
				}else {
					downloadImage(url);
				}
			}
		}.start();
	}
	
	private String readCache(final String url, final String path, TYPE type,final int timestamp){
		String content = null;
		// Images are not loaded into memory: the content is the file path itself, so getCache
		// marks the entry STAT_OK at once.
		if(type == TYPE.TYPE_IMG){
			content = readImage(path);
		}else {
			LinkageManager.getInstance().addDownTask(1);
			new Thread() {
				@Override
				public void run() {
					String content = readModule(path);
					synchronized (cache) {
						// getCache holds this same lock while starting the thread and only
						// releases it after putting the item in the map, so this lookup finds it.
						CacheItem item = cache.get(url);
						if(item.register != null){
							for(CacheRegister i : item.register){
								if(!i.update(url, content,timestamp)){//表示数据解析出错，
									new File(path).delete();
									item.stat = STAT.STAT_INVALID;
									item.content = "";
									Log.CLib.e("modules download success, but proc failed, content = "+content);
									break;
								}
							}
							// Stays STAT_READ only if every callback accepted the content; a
							// rejection already set STAT_INVALID and deleted the file.
							if(item.stat == STAT.STAT_READ){
								item.stat = STAT.STAT_OK;
								item.content = content;
							}
						}
						LinkageManager.getInstance().finishDownTask();
					}
				}
			}.start();
			// An empty string tells getCache that the read is still pending, so it marks the entry
			// STAT_READ and registers the caller.
			content = "";
		}
		return content;
	}
	
	/**
	 * Downloads module JSON on the download thread; each hook updates the shared entry under the
	 * cache lock and calls finishDownTask, balancing the addDownTask made in dowload.
	 */
	private class ModuleGetter extends HttpUtil{
		private String url;
		private int timestamp;
		public ModuleGetter(String url,int timestamp) {
			super(url);
			this.url = url;
			this.timestamp=timestamp;
		}
		@Override
		public void doConnFail(HttpURLConnection conn) {
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item != null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			Log.CLib.e("down json failed");
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doException(Exception e) {
			super.doException(e);
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item != null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			Log.CLib.e("dowload "+ url+ " failed, exception is "+e.getMessage());
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doResult() {
			try {
				String fileName=moduleJsonPath(url, timestamp);
				//将获取的模组json文件存储在本地
				 File f = new File(fileName);
			        if(f!=null && f.exists()){
			            f.delete();
			        }
				// A failed write is only logged; the downloaded text is still put into the cache
				// below.
				OutputStream os = new FileOutputStream(fileName);
				os.write(getResult().getBytes());
				os.flush();
				os.close();
			} catch (Exception e) {
				Log.CLibService.e("save json to local failed, url = "+url+" json = "+getResult());
			}
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item == null){
					item = new CacheItem();
					cache.put(url, item) ;
				}
				// A rejecting callback resets the entry to STAT_INVALID and stops notifying the
				// rest.
				item.stat = STAT.STAT_OK;
				item.content = getResult();
				if(item.register != null){
					for(CacheRegister i : item.register){
						if(!i.update(url, item.content,timestamp)){
							Log.CLibService.e("parse json failed, url = "+url+" json = "+item.content);
							item.stat = STAT.STAT_INVALID;
							item.content = "";
							break;
						}
					}
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
	}
	
	private void downloadModule(String url, int timestamp){
		new ModuleGetter(url, timestamp).downloadFile();
	}
	
	private class ImageGetter extends HttpUtil{
		private String url;
		
		public ImageGetter(String url) {
			super(url);
			this.url = url;
		}
		@Override
		public void doConnFail(HttpURLConnection conn) {
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item != null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doException(Exception e) {
			super.doException(e);
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item != null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doResult(InputStream is) {
			String image = imgPath(url);
			File f = new File(image);
	        if(f!=null && f.exists()){
	            f.delete();
	            Log.CLib.e("joe module image download success. delete the file : "+f.getName());
	        }
			try {
				OutputStream os = new FileOutputStream(image);
				byte[] buf = new byte[1024];
				int l;
				while((l = is.read(buf)) >= 0){
					os.write(buf, 0, l);
				}
				os.flush();
				os.close();
				synchronized (cache) {
					CacheItem item = cache.get(url);
					if(item == null){
						item = new CacheItem();
						cache.put(url, item) ;
					}
					item.content = image;
					item.stat = STAT.STAT_OK;
					if(item.register != null){
						for(CacheRegister i : item.register){
							i.updateImage(url, item.content);
						}
					}
				}
			} catch (Exception e) {
				Log.CLib.e("write file "+image+ " failed");
				// A partly written file is removed so that a later getCache does not take it for a
				// complete image.
				f.delete();
				synchronized (cache) {
					CacheItem item = cache.get(url);
					if(item != null){
						item.stat = STAT.STAT_INVALID;
						item.content = "";
					}
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
	}
	
	private void downloadImage(String url){
		new ImageGetter(url).downloadImg();
	}
	
	private String readImage(String path){
		return path;
	}
	
	private String readModule(String path){
		StringBuffer sb = new StringBuffer();
		try {
		InputStream is = new FileInputStream(path);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(isr);
		String line;
		while ((line = reader.readLine()) != null)
        {
            sb.append(line);
        }
		reader.close();
		isr.close();
		is.close();
	} catch (Exception e) {
		Log.CLib.e("read module "+ path + " faild, msg = "+e.getMessage());
	}
		return sb.toString();
	}
	public String getCache(String url, TYPE type, CacheRegister register,int timestamp){
		//判断是否为模组json
		if(type == TYPE.TYPE_JSON_MODULE){
			if(timestamp==0){
				//如果没有传入模组时间戳则直接使用上次存储的版本
				timestamp = cachedModuleTime;
			}else if(timestamp!=cachedModuleTime){
				//模组版本更新，将新时间戳存储在本地配置表
				cachedModuleTime=timestamp;
				Config.getInstance().setLnkgModuleTime(timestamp);
			}
		}
		CacheItem item = null;
		synchronized (cache) {
				item = cache.get(url);
				// Only missing or invalidated entries are rebuilt; an entry in STAT_READ or
				// STAT_DOWN is reused, so repeated calls start no duplicate loads.
				if(item == null || item.stat == STAT.STAT_INVALID){
					item = new CacheItem();
					if(isCacheFileExist(url, type,timestamp)){//如果文件存在，将文件读到内存中
						item.content = readCache(url, getCachePath(url, type,timestamp), type,timestamp);
						// readCache returns the path for images (non-empty, so OK at once) and an
						// empty string for modules, whose background read completes the entry.
						if(item.content.length() == 0)
							item.stat = STAT.STAT_READ;
						else 
							item.stat = STAT.STAT_OK;
					}else {
						dowload(url, type,timestamp);
						item.stat = STAT.STAT_DOWN;
						item.content = "";
					}
					cache.put(url, item);
				}
				if(item != null){
					// Callers are registered only while content is pending; the HashSet ignores
					// the same register added twice.
					if(item.stat != STAT.STAT_OK){
						if(item.register == null){
							item.register = new HashSet<CacheRegister>();
						}
						item.register.add(register);
					}
				}
				
		}
		
		return item.content;
	}

}
