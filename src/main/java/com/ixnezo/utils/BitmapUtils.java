package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixnezo.Bitmap.BitmapDisplayConfig;
import com.ixnezo.Bitmap.BitmapGlobalConfig;
import com.ixnezo.skin.Resource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapUtils {
	private String			localuri			= "local://";
	private String		regex				= "^local://\\d*$";
	private Pattern		IDPattern			= Pattern.compile("[^0-9]");
	private BitmapGlobalConfig globalConfig;
	private BitmapDisplayConfig defaultDisplayConfig;
	private Context				context;
	private Pattern				pattern;
	private FileUtils			fileUtils;
	
	/**
	 * Created lazily by getInstance and then reused; later getInstance calls only swap its
	 * context.
	 */
	private static BitmapUtils _instance =null;
	
	private BitmapUtils(Context context){
		this(context , null);
	}
	
	/**
	 * Rejects a null context and keeps the application context, which lives as long as the process
	 * rather than as long as the caller.
	 */
	private BitmapUtils(Context context, String diskCachePath){
	    if (context == null) throw new IllegalArgumentException("context may not be null");

		this.context = context.getApplicationContext();
		
		 globalConfig = new BitmapGlobalConfig(context);
	     defaultDisplayConfig = new BitmapDisplayConfig();
	     
		pattern = Pattern.compile(regex);
		fileUtils = new FileUtils(context);
	}
	
	
	/**
	 * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
	 * upperBound is the largest factor that keeps both sides at least minSideLength; -1 turns
	 * either limit off. Example: 1000x800 with maxNumOfPixels 200000 gives sqrt(800000/200000) =
	 * 2, and with minSideLength -1 the upper bound is 128, so the result is 2.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.round(Math.sqrt(w * h / maxNumOfPixels));
		
		int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		
		// When the two limits conflict, the pixel limit wins and the side-length limit is dropped.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * Factors up to 8 are rounded up to a power of two, and larger ones up to a multiple of 8.
	 * Examples: 5 becomes 8, 3 becomes 4, and 11 becomes (11+7)/8*8 = 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}
	
	
	
	/**
	 * Returns true when there is nothing to show (null container or empty uri) or when a bitmap
	 * was set. It returns false only when a cache miss could not be decoded. An ImageView gets the
	 * bitmap as its image, and any other View gets it as a background drawable.
	 */
	private <T extends View> boolean display(T container, String uri, BitmapDisplayConfig displayConfig, DecodeBitmapSize decodeSize){
        if (container == null) {
            return true;
        }

        if (uri == null || uri.equals("")) {
            return true;
        }

        if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }

        //是否存在最近用到的bitmap
        Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
        // Cache hit: only this path plays the config's animation.
        if (bitmap != null) {
            if (container instanceof ImageView) {
            	((ImageView) container).setImageBitmap(bitmap);
            } else {
            	container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
            }

            Animation animation = displayConfig.getAnimation();
            if (animation != null) {
                try {
                    // Animation.clone is not public, so it is called by reflection to give each
                    // display its own copy; if that fails for any reason, the shared animation
                    // object is started instead.
                    Method cloneMethod = Animation.class.getDeclaredMethod("clone");
                    cloneMethod.setAccessible(true);
                    container.startAnimation((Animation) cloneMethod.invoke(animation));
                } catch (Throwable e) {
                    container.startAnimation(animation);
                }
                container.clearAnimation();
            }
        } else {
           
            // Cache miss: the bitmap is decoded and cached under uri, and no animation runs on
            // this path.
            bitmap = addBitmapToMemCache(uri, displayConfig, container, decodeSize);
            if(bitmap == null) {
            	Log.CLib.e("read file bitmap error!");
            	return false;
            }
        	
        	if (container instanceof ImageView) {
        		((ImageView) container).setImageBitmap(bitmap);
             } else {
            	 container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
             }
        }
		return true;
	}
	
	/**
	 * The first call builds the instance with that context, and later calls only store the new
	 * context's application context.
	 */
	public static BitmapUtils getInstance(Context context){
		if(_instance ==null)
			_instance = new BitmapUtils(context);
		else{
			_instance.setContext(context);
		}
		return _instance;
	}
	
	private String getResUri(int resId){
		return new StringBuffer("android.resource://")
		.append(context.getPackageName())
		.append("/")
		.append(resId).toString();
	}
	
	/**
	 * A resid of -1 means no image and returns null; otherwise the resource uri is decoded and
	 * cached as in the String overload, with no container.
	 */
	public Bitmap addBitmapToMemCache(int resid, BitmapDisplayConfig config, DecodeBitmapSize decodeSize){
        String uri = null;
        Bitmap bitmap = null;
        
        if(resid!=-1){
            uri = Resource.getResourceUri(context, resid);
            bitmap = addBitmapToMemCache(uri, config, null, decodeSize);
        }
        return bitmap;
	}
	
	/**
	 * Returns the decoded bitmap, or null when uri is null, decoding fails, or the file branch
	 * finds no external storage. The bitmap is cached only when decoding succeeds, and a null
	 * config falls back to defaultDisplayConfig.
	 */
	public Bitmap addBitmapToMemCache(String uri, BitmapDisplayConfig config, View container, DecodeBitmapSize decodeSize){
		Bitmap bitmap = null;
		 if (uri != null) {
	            if(config == null) config = defaultDisplayConfig;
	            
	            Matcher matcher = pattern.matcher(uri);
	            if(matcher.find()){
	            	int resId = Integer.parseInt(IDPattern.matcher(uri).replaceAll(""));
	            	if(decodeSize != null){
	            		bitmap =  decodeOptionBitmap(resId,decodeSize);
	            	}else {
	            		bitmap =  BitmapFactory.decodeResource(context.getResources(), resId);
					}
	            }else{
	            if(fileUtils.hasSD()){
	            	String fullpath = uri;
	            	// A relative uri gets the storage root prefixed: "a/b.png" becomes SDPATH +
	            	// "/a/b.png", while a path that already starts with the root is left as is.
	            	if(!uri.startsWith(fileUtils.getSDPATH()+File.separator)){
	            	    fullpath = fileUtils.getSDPATH() + File.separator + uri;
	            	}
	            	if(decodeSize != null){
	            		bitmap = decodeOptionBitmap(fullpath, decodeSize);
	            	}else {
	            		bitmap = BitmapFactory.decodeFile(fullpath);
	            	}
	            }
	        }
               // The cache key is the uri as passed in, not the expanded fullpath, so lookups must
               // use the same string.
               if(bitmap != null)
            	   globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, config, bitmap);
	        }
		return bitmap;
	}
	
	public void clearCache() {
        globalConfig.clearCache();
    }
	
    /**
     * Clears the image cache used internal to the view.
     */
    public void clearCache(String uri) {
        globalConfig.clearCache(uri);
    }
    
    /**
     * Clears the memory image cache used internal to the view.
     */
    public void clearMemoryCache() {
        globalConfig.clearMemoryCache();
    }

    /**
     * Clears the memory image cache used internal to the view.
     */
    public void clearMemoryCache(String uri) {
        globalConfig.clearMemoryCache(uri);
    }
    
    /**
     * 是否已缓存在内存中
     *
     * @param resourceId
     */
    public boolean containsKey(int resourceId) {
    	// Builds the key through Resource.getResourceUri, the same way display(container, resId)
    	// does, so the two agree on what is cached.
    	String resUri = Resource.getResourceUri(context, resourceId);
    	return globalConfig.getBitmapCache().containsKey(resUri);
    }
    
    public boolean containsKey(String uri) {
    	return globalConfig.getBitmapCache().containsKey(uri);
    }
    
	public Bitmap decodeBitmap(String uri){
        return addBitmapToMemCache(uri, null, null, null);
	}
	
	/**
	 * 优化图片加载
	 * @param resId
	 * @param decodeSize
	 */
	public Bitmap decodeOptionBitmap(int resId,DecodeBitmapSize decodeSize){
		// Decodes in two passes: the first reads only the bounds, and the second decodes either at
		// full size or subsampled. Nothing is cached here.
		Resources res = context.getResources();
		Bitmap bitmap = null;
			if(decodeSize != null){
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   options.inJustDecodeBounds = true;
				   BitmapFactory.decodeResource(res, resId, options);
				   
				   // Bounds that are not positive mean the resource could not be read as an image,
				   // and null is returned.
				   if(options.outWidth <=0  || options.outHeight <=0){  
                   }else{
		 try {
  				    // An image already inside the box on both sides is decoded at full size.
  				    if (decodeSize.width >=options.outWidth  && decodeSize.height >=options.outHeight) {
				        bitmap =  BitmapFactory.decodeResource(res, resId);
				    }else {
					double rate = 1;
					float scaleWidth = options.outWidth * 1.0f / decodeSize.width;
					float scaleHeight = options.outHeight * 1.0f / decodeSize.height;
					// rate is the larger overflow ratio. Example: 2000x1000 into 500x500 gives
					// scaleWidth 4 and scaleHeight 2, so rate is 4.
					if(scaleWidth >1 || scaleHeight >1){
						 rate = Math.max(scaleWidth, scaleHeight);
					}
				     
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;
					// Rounding means small overflows are not subsampled: a rate of 1.4 gives 1
					// (full size), while 1.5 gives 2.
					options.inSampleSize = (int) Math.round(rate);
				    options.inTempStorage = new byte[5 * 1024 * 1024];
				    bitmap = BitmapFactory.decodeResource(res,resId,options);
				    }
		} catch (OutOfMemoryError e) {
			Log.Bitmap.e("decode resId="+resId+" throw OOM Exception");
		}
				   }
				}
		return bitmap;
	}
	
	/**
	 * The bounds are read from one stream, and the image is decoded from a freshly opened stream of
	 * the same resource.
	 */
	public Bitmap decodeOptionBitmap2(int resId,DecodeBitmapSize decodeSize){
		Resources res = context.getResources();
		Bitmap bitmap = null;
			if(decodeSize != null){
			   // The bounds pass consumes the stream, so the resource is opened again for the real
			   // decode.
			   InputStream is = res.openRawResource(resId);
			   BitmapFactory.Options options = new BitmapFactory.Options();
			   options.inJustDecodeBounds = true;
			   BitmapFactory.decodeStream(is, null, options);
			   is = res.openRawResource(resId);
			   options.inTempStorage = new byte[5 * 1024 * 1024];
			   
			   if(options.outWidth <=0  || options.outHeight <=0){  
				   }else{
		 try {
				    if (decodeSize.width >=options.outWidth  && decodeSize.height >=options.outHeight) {
				        bitmap =  BitmapFactory.decodeStream(is);
				    }else {
					double rate = 1;
					float scaleWidth = options.outWidth * 1.0f / decodeSize.width;
					float scaleHeight = options.outHeight * 1.0f / decodeSize.height;
					if(scaleWidth >1 || scaleHeight >1){
						 rate = Math.max(scaleWidth, scaleHeight);
					}
				     
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;
					options.inSampleSize = (int) Math.round(rate);
				    bitmap = BitmapFactory.decodeStream(is,null,options);
				   }
		} catch (OutOfMemoryError e) {
			Log.Bitmap.e("decode resId="+resId+" throw OOM Exception");
		}
				 }
			}
		
		return bitmap;
	}
	
	/**
	 * Follows the same steps as the resource version, applied to a file path; a missing or
	 * unreadable file gives null.
	 */
	public Bitmap decodeOptionBitmap(String path,DecodeBitmapSize decodeSize){
		Bitmap bitmap = null;
		if(decodeSize != null){
			   BitmapFactory.Options options = new BitmapFactory.Options();
			   options.inJustDecodeBounds = true;
			   BitmapFactory.decodeFile(path, options);
			   if(options.outWidth <=0  || options.outHeight <=0){  
				 }else{
				try {
				    if (decodeSize.width >=options.outWidth  && decodeSize.height >=options.outHeight) {
					    bitmap = BitmapFactory.decodeFile(path);
					}else {
						double rate = 1;
						float scaleWidth = options.outWidth * 1.0f / decodeSize.width;
						float scaleHeight = options.outHeight * 1.0f / decodeSize.height;
						if(scaleWidth >1 || scaleHeight >1){
							 rate = Math.max(scaleWidth, scaleHeight);
						}
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inPurgeable = true;
						options.inJustDecodeBounds = false;
						options.inDither = true;
						options.inSampleSize = (int) Math.round(rate);
						bitmap = BitmapFactory.decodeFile(path,options);
					}
				} catch (OutOfMemoryError e) {
					Log.Bitmap.e("decode path="+path+" throw OOM Exception");
				}
		    }
		}
		return bitmap;
	}
	
	
	/**
	 * Each public display overload resolves to a uri and calls the private display with a null
	 * config, so the default config is used.
	 */
	public <T extends View> boolean display(T container, int resId ,DecodeBitmapSize decodeSize){
		String uri = Resource.getResourceUri(context, resId);
		return display(container, uri, decodeSize);
	}
	
	public <T extends View> boolean display(T container, int resId){
		String uri = Resource.getResourceUri(context, resId);
		return display(container, uri);
	}
	public <T extends View> boolean display(T container, String uri){
		return display(container, uri, null);
	}
	public <T extends View> boolean display(T container, String uri ,DecodeBitmapSize decodeSize){
		return display(container, uri, null,decodeSize);
	}
	
	/**
	 * Looks up uri with defaultDisplayConfig; nothing is decoded on a miss.
	 */
	public Bitmap getBitmapFromCache(String uri){
		return  globalConfig.getBitmapCache().getBitmapFromMemCache(uri, defaultDisplayConfig);
	}
	
	public Bitmap getBitmapFromMemCache(int resId,BitmapDisplayConfig config){
      if(resId == -1)return null;
      String uri = Resource.getResourceUri(context, resId);
      return getBitmapFromMemCache(uri, config);
	}
	
	/**
	 * Only reads the cache; a miss returns null without decoding.
	 */
	public Bitmap getBitmapFromMemCache(String uri,BitmapDisplayConfig config){
	if(config == null) config = defaultDisplayConfig;	
	return globalConfig.getBitmapCache().getBitmapFromMemCache(uri, config);
	}
	
	public int getMemoryCacheSize(){
		return globalConfig.getBitmapCache().getCacheSize();
	}
	
	/**
	 * 
	 * @param picName 文件名
	 */
	public boolean isPicture(String picName){
		   // Decodes only the bounds of a file under the storage root, and reports true when both
		   // dimensions are positive.
		   String fullpath = fileUtils.getSDPATH() + File.separator + picName;
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   options.inJustDecodeBounds = true;
		   BitmapFactory.decodeFile(fullpath, options);
		   if(options.outWidth <=0  || options.outHeight <=0){
			   return false;
		   }else {
			   return true;
		   }
	}
	
	public void removeOldSameNameIcon(String uri){
		if(uri == null)return;
		globalConfig.getBitmapCache().removeBimap(uri);
	}
	
	public Bitmap resBitmapCacheManager(int resId,DecodeBitmapSize decodeSize){
		String uri = getResUri(resId);
		Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, defaultDisplayConfig);
			if(bitmap == null){
			    if(decodeSize != null){
			       bitmap = decodeOptionBitmap(resId, decodeSize);
			    }
			}
			if(bitmap != null){
				globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, defaultDisplayConfig, bitmap);
			}
			return bitmap;
	}
	
	public void saveBitmapToCache(String uri,Bitmap bitmap){
		globalConfig.getBitmapCache().addBitmapToMemoryCache(uri, defaultDisplayConfig, bitmap);
	}
	
	
	/**
	 * Target box for subsampled decoding, in pixels; an image within it on both sides is decoded
	 * at full size.
	 */
	public static class DecodeBitmapSize{
		public int width;
		public int height;
	}
	
	/**
	 * Stores the application context of ctx; a null ctx throws NullPointerException.
	 */
	public void setContext(Context ctx) {
		this.context = ctx.getApplicationContext();
	}
}
