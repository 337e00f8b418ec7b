/*
 * Static helpers for lock user, history and portrait screens. They turn 16-bit create IDs into
 * display names, convert history records into RfCommHistoryItem objects, format times and
 * temporary-password messages, and load, save and cache portrait images. An index below
 * MAX_USER_ICON picks a bundled drawable from icons. Higher indexes map to files under the
 * external-storage icon folder, or to URLs fetched through a per-sn HTTP helper and drawn with
 * Picasso. Shared static state: mCacheProtrait holds decoded bitmaps by file path until
 * clearBitmaps recycles them, mCacheProtraitMaps holds portrait URLs by "{sn}_{index}.png", and
 * dateFormat and Weeks are reused across calls.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members and is never instantiated; all caches below live for the whole
 * process.
 */
public final class HtlHelper {
	
	/**
	 * Category codes kept in the top four bits of a create ID, with the user number in the low
	 * twelve bits. For example 0x2005 is group 2 (password) with number 5. getLockDesc,
	 * isCreateIdValid and isAdminUser all compare against these values.
	 */
	public static final int TYPE_LOCK_FINGER 		= 1;
	public static final int TYPE_LOCK_PASSWORD 		= 2;
	public static final int TYPE_LOCK_CARD 			= 3;
	public static final int TYPE_LOCK_TEMP_PWD 	= 4;		// 虚拟分类码，临时密码
	public static final int TYPE_LOCK_REMOTE_LOCK 	= 5;		// 虚拟分类码，遥控锁
	
	/**
	 * 255 and 65535, the largest values that fit in one byte and two bytes.
	 */
	public static final int NO_LIMIT_CNT 		= 0xFF;
	public static final int NO_LIMIT_TIME 		= 0xFFFF;

	/**
	 * Evaluates to 246; generateTempPwdDesc shows any use count at or above this as unlimited.
	 */
	public static final int MAX_CNT_TEMP_PWD 	= NO_LIMIT_CNT - 9;
	/**
	 * Durations of this many minutes or more are shown by generateTempPwdDesc as having no time
	 * limit.
	 */
	public static final int MAX_TIME_TEMP_PWD 	= 6060;
	
	public static final String PASSWORD_PREFIX 	= "10";
	
	public static final int EACH_PAGE_SIZE_USER	= 6;
	public static final int PIC_CHANGE_FAIL		= 0xFFFF;
	
    /**
     * Indexes below 50 select a bundled icon. Indexes of 50 and above select a custom portrait
     * whose file number is index minus 50, so index 53 reads "{sn}_3.png".
     */
    public static final int MAX_USER_ICON = 50;
    /**
     * Keyed by absolute file path. A failed decode stores null, so the next lookup decodes the
     * file again.
     */
    private static final Map<String, Bitmap> mCacheProtrait = new HashMap<String, Bitmap>();
    
    /**
     * Starts with an empty pattern; getHutlonDate applies a pattern before every format call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
    
    /**
     * Filled on the first getWeek call in Sunday-first order, so Calendar.DAY_OF_WEEK minus one
     * indexes it directly.
     */
    private static String[] Weeks = null;
    
	// 创建ID的一个比较器
	public final static Comparator<HtlUserManageStat> createIdCompator = new Comparator<HtlUserManageStat>() {
		// Sorts users by ascending create_id.
		public int compare(HtlUserManageStat item1, HtlUserManageStat item2) {
			return item1.create_id - item2.create_id;
		}
	};
	
	// 是否需要进入页面时强制更新子锁用户，优化体验
	public static boolean is_need_force_refresh_user = false;
	
    /**
     * Width is UNSPECIFIED so the view takes its natural width. Height is capped at 536,870,911
     * px, a bound large enough that the view measures to its full content height.
     */
    public static void calcViewMeasure(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
    }

    /**
     * Recycles each live bitmap, then empties the cache. Bitmaps handed out earlier by
     * getUserIcon, getUserPortrait or getLocalProtraitBitmap must not be drawn after this call.
     */
    public static void clearBitmaps() {
        for (Map.Entry<String, Bitmap> entry : mCacheProtrait.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mCacheProtrait.clear();
    }
    
	/**
	 * Re-encodes the JPEG at filePath in place: it downsamples to roughly maxWidth by maxHeight,
	 * then lowers the quality until the data is at most 180 KB. Returns false when even quality 0
	 * stays above the limit.
	 */
	private static boolean compressJPGFile(String filePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;

		int w = opts.outWidth;
		int h = opts.outHeight;
		int size = 0;
		if (w <= maxWidth && h <= maxHeight) {
			size = 1;
		} else {
			// The division is integer before widening to double. For 1000x800 with a 300 limit,
			// scale is 3, log2 is about 1.58, the ceiling is 2, and the sample size is 4. For
			// 1200x900, scale 4 gives exactly 4.
			double scale = w >= h ? w / maxWidth : h / maxHeight;
			double log = Math.log(scale) / Math.log(2);
			double logCeil = Math.ceil(log);
			size = (int) Math.pow(2.0, logCeil);
		}
		Log.Activity.i("calculate sample size = " + size);
		opts.inSampleSize = size;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		boolean ret = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.Activity.i("orignal size = " + baos.toByteArray().length);
		// The first loop pass re-encodes at quality 100, then 90, and so on down to 0. After
		// quality 0 the value becomes -10, and the next pass returns false without touching the
		// file.
		int options = 100;

		try {
			// 循环判断如果压缩后图片是否大于180kb,大于继续压缩
			while (baos.toByteArray().length > (1024 * 180)) {
				// 重置baos即清空baos
				baos.reset();
				if (options < 0) {
					return false;
				}
				// 这里压缩options%，把压缩后的数据存放到baos中
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;// 每次都减少10
				Log.Activity.i("compress size = " + baos.toByteArray().length
						+ ",next quality = " + options);

			}
			ret = true;
			// The old file is deleted and rewritten only after the size loop has finished.
			File file = new File(filePath);
			file.delete();
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.flush();
				baos.close();

			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
		}

		return ret;

	}

    /**
     * Decodes the image at path so it fits roughly within w by h, then rotates it by its EXIF
     * orientation. Returns null when decoding fails or throws.
     */
    public static final Bitmap convertToBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, opts);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            // 缩放的比例
            float widthRatio = 0.0F;
            float heightRatio = 0.0F;
            // Ratios stay 0 for an image already within bounds; the decoder treats a sample size
            // of 0 as 1, so it decodes at full size.
            if (srcWidth > w || srcHeight > h) {
                widthRatio = (float) srcWidth / w;
                heightRatio = (float) srcHeight / h;
            }
            // The larger ratio is truncated to an int. For 1200x900 into 300x300 the ratios are
            // 4.0 and 3.0, giving a sample size of 4.
            opts.inJustDecodeBounds = false;
            // 设置大小，这个一般是不准确的，是以2的次幂的值为准
            opts.inSampleSize = (int) Math.max(widthRatio, heightRatio);
            // 产生reSize后的Bitmap对象
            WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
            if (weakReference != null && weakReference.get() != null) {
                Matrix matrix = new Matrix();
                int degree = getPicatureRotateDegreee(path);
                Log.Activity.i("The image's rotate is " + degree);
                if (degree > 0) {
                    matrix.postRotate(degree);
                }

                // Copies through the matrix with filtering on. With no rotation the matrix is
                // identity and the copy keeps the decoded size.
                bitmap = Bitmap.createBitmap(weakReference.get(), 0, 0, 
                        weakReference.get().getWidth(), weakReference.get().getHeight(),
                        matrix, true);

                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Multiplies dp by screen density and rounds to nearest by adding 0.5 before truncating. For
	 * example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

    @Deprecated
	public static boolean doDownloadProtrait(final Context context, String url,
											 final long sn, final byte picIndex, final long timestamp, final ImageView imageView) {
		// Returns true when the request call reports 0. The image itself arrives later through the
		// callback.
		return HutlonHttpHelper.getInstance(sn).requestProtraitImage(url,
			new HutlonHttpHelper.Callback<Bitmap>() {

				@Override
				public void onError(int errNo, String failMsg) {
					Log.Activity.e("hutlon request protrait bitmap errNo = " + errNo + ",failMsg = " + failMsg);
				}

				@Override
				public void onStart() {
					Log.Activity.e("hutlon start request protrait bitmap.");
				}

				@Override
				public void onSuccess(Bitmap response) {
					

					// Older files for the same sn and picIndex are deleted first, so only the
					// newest timestamped file stays in the folder.
					removeAllOldProtrait(context, sn, picIndex);

					String picPath = getIconPath(context.getPackageName()) + File.separator
							+ getLocalProtraitName(sn, picIndex, timestamp);

					savePhotoToSDCard(response, picPath);

					// The bitmap is cached by its path only when there is a view to show it in.
					if (imageView != null) {
						imageView.setImageBitmap(response);
						mCacheProtrait.put(picPath, response);
					}
					Log.Activity.e("hutlon request protrait bitmap. response = " + (response == null));
				}

			}) == 0;
	}
    
	/**
	 * Fills htl_temp_pwd_sms_format with three values in order: the use-count text, the
	 * validity-time text, and the password followed by "#".
	 */
	public static String generateTempPwdDesc(Context context, int validMinutes, int validTimes, String pwd) {
		String formatString = context.getString(R.string.htl_temp_pwd_sms_format);
		String validTime = "";
		// 当超过某个值后，就认为是永久生效
		if (validMinutes >= HtlHelper.MAX_TIME_TEMP_PWD)
		{
			validTime = context.getString(R.string.htl_pwd_time_no_limit);

			// 去掉；后面的时间信息
			formatString = formatString.replaceFirst(context.getString(R.string.htl_sms_format_before), "");
		}
		else
		{
			// Compares calendar fields of now and now plus validMinutes in the default time zone.
			// Now at Mar 10 14:00 plus 1500 minutes gives Mar 11 15:00, so day 10 equals 11 - 1
			// and the tomorrow pattern applies. Adding 3000 minutes gives Mar 12, so 10 < 11 picks
			// the month pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			int currYear = calendar.get(Calendar.YEAR);
			int currMonth = calendar.get(Calendar.MONTH);
			int currDay = calendar.get(Calendar.DATE);
			calendar.add(Calendar.MINUTE, validMinutes);
			int destYear = calendar.get(Calendar.YEAR);
			int destMonth = calendar.get(Calendar.MONTH);
			int destDay = calendar.get(Calendar.DATE);

			if (currYear == destYear - 1) {
				// 跨年
				sdf.applyPattern(context.getString(R.string.htl_temp_pwd_sms_year_format));
			} else if (currMonth < destMonth || currDay < destDay - 1) {
				// 超过次日
				sdf.applyLocalizedPattern(context.getString(R.string.htl_temp_pwd_sms_month_format));
			} else {
				// 当日或次日
				if (currDay == destDay - 1) {
					sdf.applyPattern(context.getString(R.string.htl_temp_pwd_sms_tomorrow));
				} else {
					sdf.applyPattern(context.getString(R.string.htl_temp_pwd_sms_today));
				}
			}

			validTime = sdf.format(calendar.getTime());
		}

		String cntMark = null;
		if (validTimes >= HtlHelper.MAX_CNT_TEMP_PWD) {
			cntMark = context.getString(R.string.htl_pwd_count_no_limit);
		} else {
			cntMark = String.valueOf(validTimes);
		}

		return String.format(Locale.getDefault(), formatString, cntMark, validTime, pwd + "#");
	}

	/**
	 * Maps one HistoryItem to an RfCommHistoryItem by its raw type code. Unsupported codes yield
	 * null, which transferFormAlarms drops.
	 */
	private static RfCommHistoryItem getCommHisItem(HistoryItem ht){
		RfCommHistoryItem hti = new RfCommHistoryItem();
		
		long time = ht.timeStamp;
        // Timestamps below this threshold become -1, the negative value that getHutlonDate shows
        // as unsynchronized.
        if(time < 946656000){ //2000年
        	hti.timestamp = -1;
        }else{
        	hti.timestamp = ht.timeStamp;
        }
        hti.index = ht.index;
        hti.valid = true;
        
        switch (ht.type) {
			case 0x09:
				hti.type = 2;
				break;
			case 0x0a:
				hti.type = 3;
				break;
			// Codes 0x14 and 0x15 both become type 5 and differ only in ex_type. The 16-bit value
			// is split into its high and low bytes, so 0x1234 gives value 0x12 and ex_value 0x34.
			case 0x14:
				hti.type = 5;
				hti.ex_type = 1;
				hti.value = (byte) ((ht.value >> 8)& 0xff);
				hti.ex_value = (byte) (ht.value  & 0xff);
				break;
			case 0x15:
				hti.type = 5;
				hti.ex_type = 0;
				hti.value =  (byte) ((ht.value >> 8)& 0xff);
				hti.ex_value = (byte) (ht.value  & 0xff);
				break;		
			case 0x16:
				hti.type = 6;			
				break;
			case 0x17:
				hti.type = 7;				
				break;
			case 0x18:
				hti.type = 8;				
				break;
			case 0x19:
				hti.type = 9;				
				break;
			case 0x1a:
				hti.type = 10;				
				break;
			case 0x1b:
				hti.type = 11;				
				break;
			default: 
				hti = null; //不支持的报警类型,直接丢弃
				break;
		}
		return hti;
	}
	
	/**
	 * Maps a category code string "1" to "5" to an icon, with temporary passwords sharing the
	 * password icon. Any other string, including null, falls back to the card icon.
	 */
	public static int getHistoryCatagory(String code) {
		if (String.valueOf(1).equals(code)) {
			// 指纹
			return R.drawable.hutlon_opendoor_finger;
		} else if (String.valueOf(2).equals(code)) {
			// 密码
			return R.drawable.hutlon_opendoor_pwd;
		} else if (String.valueOf(3).equals(code)) {
			// 智能卡
			return R.drawable.hutlon_opendoor_card;
		} else if (String.valueOf(4).equals(code)) {
			// 临时密码
			return R.drawable.hutlon_opendoor_pwd;
		} else if (String.valueOf(5).equals(code)) {
			// 遥控锁
			return R.drawable.hutlon_opendoor_remote;
		} else {
			return R.drawable.hutlon_opendoor_card;
		}
	}
        
    /**
     * 获取Hutlon 的报警的时间
     * @param context
     * @param tSec
     * @return 
     * 			1.timestamp 小于0，返回time_unsynchronized"
     * 			2.今天的返回"v3_electric_today　ＨＨ:mm:ss"
     * 			3.昨天的返回"v3_electric_yesday　ＨＨ:mm:ss"
     * 			4.一周内返回　week HH:mm:ss
     * 			5.其他，返回"yyyy-MM-dd HH:mm:ss"
     */
	public static final String getHutlonDate(Context context, int tSec) {
		String time = null;
		if (tSec < 0) {
			time =  context.getString(R.string.time_unsynchronized);
		}else {
			// Cast to long before multiplying, because int arithmetic would overflow for any tSec
			// above 2,147,483.
			long t = (long)tSec  * 1000;
			Date date = new Date(t);
			
			Calendar rightNow = Calendar.getInstance(Locale.getDefault());
			// set时间设置成当天的23:59:59
			rightNow.set(Calendar.HOUR_OF_DAY, 23);
			rightNow.set(Calendar.MINUTE, 59);
			rightNow.set(Calendar.SECOND, 59);
			rightNow.set(Calendar.MILLISECOND, 999);
			// 计算相差的天数，3600 * 24 * 1000 Nms
			long dis = rightNow.getTimeInMillis() - t;
			
			int cur = (int) (dis / (3600 * 24 * 1000));
			switch (cur) {
			case 0:
				dateFormat.applyPattern("HH:mm:ss");
				time = context.getString(R.string.v3_electric_today) + " " + dateFormat.format(date);
				break;
			case 1:
				dateFormat.applyPattern("HH:mm:ss");
				time = context.getString(R.string.v3_electric_yesday) + " " + dateFormat.format(date);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				dateFormat.applyPattern("HH:mm:ss");
				// rightNow is still at the end of today, so stepping back cur days lands on the
				// record's day. Its DAY_OF_WEEK, from 1 (Sunday) to 7, picks the name.
				rightNow.add(Calendar.DAY_OF_MONTH, -cur);
				time = getWeek(context, rightNow.get(Calendar.DAY_OF_WEEK)) + " " + dateFormat.format(date);
				break;
			default:
				dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
				time = dateFormat.format(date);
				break;
			}
		}
		return time;
	}

    /**
     * Builds "<external storage>/<package>/icon" with no trailing separator. Returns null when
     * storage is not mounted.
     */
    public static String getIconPath(String productPackageName) {
        String iconPath = null;
        if (isSDCardAviable()) {
            
            StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append(productPackageName).append(File.separator);
            sb.append("icon");
            iconPath = sb.toString();
        }
        return iconPath;
    }
    
 
    @Deprecated
    public static Bitmap getLocalProtraitBitmap(final Context context, final long sn, final byte picIndex) {
        File iconFile = getLocalProtraitFile(context, sn, picIndex);
        Bitmap bitmap = null;
        if (iconFile != null) {
            String key = iconFile.getAbsolutePath();
            bitmap = mCacheProtrait.get(key);
            if (bitmap == null) {
                bitmap = HtlHelper.convertToBitmap(key, 300, 300);
                mCacheProtrait.put(key, bitmap);
            }
        }
        return bitmap;
    }
    
    @Deprecated
    private static File getLocalProtraitFile(final Context context, final long sn, final byte picIndex) {
        File iconFile = null;
        String productPackageName = context.getPackageName();
        String iconPath = getIconPath(productPackageName);
        if (TextUtils.isEmpty(iconPath)) {
            return iconFile;
        }
        File iconDir = new File(iconPath);
        File[] files = iconDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // The trailing underscore keeps index 3 from matching files for index 31, since
                // "1001_3_" is not a prefix of "1001_31_...".
                return filename.startsWith(String.valueOf(sn) + "_" + picIndex + "_");
            }
        });
        if (files != null && files.length > 0) {
            iconFile = files[0];
        }
        return iconFile;
    }
    
    @Deprecated
    private static String getLocalProtraitName(final long sn, final byte picIndex, final long timestemp) {
        // With sn 1001, index 3 and timestamp 1500 this gives "1001_3_1500.png", the form that the
        // prefix filters above search for.
        return String.valueOf(sn) + "_" + picIndex + "_" + timestemp + ".png";
    }

    /**
     * The high four bits pick the category label and the low twelve bits give the number. For
     * example 0x100C gives the finger label followed by " 12". English drops the leading space.
     * Remote lock shows only its label, and any other group gives the no-nickname text.
     */
    public static String getLockDesc(Context context, short ucode) {
        String sLockFmt = " %02d";
        if (Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
            sLockFmt = "%02d";
        }
        String ret = "";
        short  group = (short) (ucode >> 12);
        short code = (short) (ucode & 0xFFF);
        switch (group) {
            case TYPE_LOCK_FINGER:
                ret = context.getString(R.string.opendoor_category_finger) + String.format(sLockFmt, code);
                break;
            case TYPE_LOCK_PASSWORD:
                ret = context.getString(R.string.opendoor_category_pwd) + String.format(sLockFmt, code);
                break;
            case TYPE_LOCK_CARD:
                ret = context.getString(R.string.opendoor_category_card) + String.format(sLockFmt, code);
                break;
            case TYPE_LOCK_TEMP_PWD:
                ret = context.getString(R.string.opendoor_category_temp_pwd) + String.format(sLockFmt, code);
                break;
            case TYPE_LOCK_REMOTE_LOCK:
                ret = context.getString(R.string.opendoor_category_remote_lock);
                break;
            default:
                ret = context.getString(R.string.no_user_nickname);
                break;
        }
        return ret;

    }

    /**
     * Returns null for an invalid ID. A matched user whose pindex equals its own index is named
     * directly. Any other matched user is shown under the name of the user whose index equals its
     * pindex. Each missing or empty name falls back to getLockDesc.
     */
    public static String getNameByCreateId(Context context, HtlUserManageStat[] userList, short createId) {
    	if (!isCreateIdValid(createId)) {
			return null;
		}
        String name = null;
        if (userList == null || userList.length == 0) {
            name = HtlHelper.getLockDesc(context, createId);
        } else {
            HtlUserManageStat compItem = null;
            for (HtlUserManageStat user : userList) {
                // 创建id不可能是0
                if (0 != user.create_id && user.create_id == createId) {
                	compItem = user;
                	break;
                }
            }

            // 没有该用户管理信息
            if (null == compItem) {
                name = HtlHelper.getLockDesc(context, createId);
            } else {
                // 自身是管理员
                if(compItem.pindex == compItem.index) {
                    if (TextUtils.isEmpty(compItem.name)) {
                        name = HtlHelper.getLockDesc(context, createId);
                    } else {
                        name = compItem.name;
                    }
                } else {
                // 自身不是管理员
                    HtlUserManageStat adminItem = null;
                    for (HtlUserManageStat user : userList) {
                        if(user.index == compItem.pindex) {
                            adminItem = user;
                            break;
                        }
                    }
                    // 为了健壮，判断父管理员是否存在及名称是否为空
                    if(adminItem != null && !TextUtils.isEmpty(adminItem.name)) {
                        name = adminItem.name;
                    } else {
                        // 直接显示自身的描述
                        name = HtlHelper.getLockDesc(context, createId);
                    }
                }
            }
        }
        return name;
    }

    /**
     * Reads the EXIF orientation, defaulting to 1 (normal) when the tag is absent. Only the 90,
     * 180 and 270 rotations give a nonzero result; mirrored orientations and read errors give 0.
     */
    public static int getPicatureRotateDegreee(String picture) {
        int degree = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(picture);
            int ori = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    
    // {sn}_{pindex}.png
    public static String getProtraitFileName(final long sn, final byte picIndex) {
        return String.valueOf(sn) + "_" + picIndex + ".png";
    }
    
    /**
     * Returns the URL that setUserProtrait stored for this portrait, or null if none has been
     * fetched.
     */
    public static String getProtraitUrl(final long sn, final byte picIndex) {
        String key = getProtraitFileName(sn, picIndex);
        return mCacheProtraitMaps.get(key);

    }

    /**
     * Indexes from 0 to 12 select a bundled icon. Other indexes below 50, including negatives, use
     * icons[0]. From 50 up, reads "{sn}_{index-50}.png" under the package icon folder, decoded to
     * fit 300 by 300 and cached by path. Returns null when storage is not mounted or decoding
     * fails.
     */
    public static Bitmap getUserIcon(Context context, String productPackageName, long sn, byte index) {
        Bitmap bitmap = null;
        if (index < MAX_USER_ICON) {
            if (index >= 0 && index < icons.length) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), icons[index]);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), icons[0]);
            }
        } else {
            if (isSDCardAviable()) {

                StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator).append(productPackageName).append(File.separator);
                sb.append("icon").append(File.separator);
                sb.append(sn).append("_").append(index - HtlHelper.MAX_USER_ICON).append(".png");
                bitmap = mCacheProtrait.get(sb.toString());
                if (bitmap == null) {
                    bitmap = HtlHelper.convertToBitmap(sb.toString(), 300, 300);
                    mCacheProtrait.put(sb.toString(), bitmap);
                }
            }
        }
        return bitmap;
    }


    
	/**
	 * Selects a portrait the same way as getUserIcon but returns a drawable resource id (an
	 * Integer) for bundled icons and a Bitmap for files, or null. Callers must check the type. The
	 * folder uses the application's package name rather than the passed context's.
	 */
	public static Object getUserPortrait(Context context, long sn, byte index) {
        Object portrait = null;
		if (index < MAX_USER_ICON) {
            if (index >= 0 && index < icons.length) {
                portrait = icons[index];
            } else {
				portrait = icons[0];
			}
        } else {
            if (isSDCardAviable()) {

                StringBuffer sb = new StringBuffer(Environment
                        .getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator)
                        .append(CLibApplication.getInstance().getPackageName())
                        .append(File.separator);
				sb.append("icon").append(File.separator);
				sb.append(sn).append("_").append(index - HtlHelper.MAX_USER_ICON)
						.append(".png");
				portrait = mCacheProtrait.get(sb.toString());
				if (portrait == null) {
					portrait = HtlHelper.convertToBitmap(sb.toString(), 300, 300);
					mCacheProtrait.put(sb.toString(), (Bitmap)portrait);
				}
			}
		}
		return portrait;
	}
	
	/**
	 * Falls back to the create ID description when the user has no name.
	 */
	public static String getUserShowName(Context context, HtlUserManageStat user) {
		return TextUtils.isEmpty(user.name) ? getLockDesc(context, user.create_id) : user.name;
	}

    public static int getViewMeasuredHeight(View view) {
        // Measuring first makes the height available even for a view that has not been laid out
        // yet.
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }
    
	/**
	 * Expects week from 1 (Sunday) to 7, as Calendar.DAY_OF_WEEK returns. The names come from the
	 * first caller's context, and later calls reuse them.
	 */
	public static String getWeek(Context context, int week) {
		if (Weeks == null) {
			// 周日，周一，周二，周三，周四，周五,周六
			Weeks = new String[] {
					context.getString(R.string.htl_week_sun),
					context.getString(R.string.htl_week_mon),
					context.getString(R.string.htl_week_tues),
					context.getString(R.string.htl_week_wed),
					context.getString(R.string.htl_week_thur),
					context.getString(R.string.htl_week_fri),
					context.getString(R.string.htl_week_sat) };
		}
		return Weeks[week-1];
	}

	/**
	 * True only when the group is the password category and the number is 0, so 0x2000 is true and
	 * 0x2001 is false.
	 */
	public static boolean isAdminUser(short createId) {
		boolean ret = false;
		short group = (short) ((createId >> 12) & 0xffff);
		short code = (short) (createId & 0xFFF);
		if (group == TYPE_LOCK_PASSWORD && code == 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Zero is invalid, and so is any group outside 1 to 5. So 0x5000 is valid, 0x6001 is not, and
	 * negative shorts shift to negative groups and are invalid.
	 */
	public static boolean isCreateIdValid(short createId) {
		boolean bRet = true;
		if (0 == createId) {
			bRet = false;
		} else {
			short  group = (short) (createId >> 12);
			if (group != TYPE_LOCK_FINGER
					&& group != TYPE_LOCK_PASSWORD
					&& group != TYPE_LOCK_CARD
					&& group != TYPE_LOCK_TEMP_PWD
					&& group != TYPE_LOCK_REMOTE_LOCK) {
				bRet = false;
			}
		}
		return bRet;
	}


	/**
	 * True for the same reference, including both null. Otherwise both lists must be non-null, the
	 * same size and equal element by element in order. Elements of rhs must be non-null, since
	 * equals is called on them.
	 */
	public static <E> boolean isEquals(List<E> rhs, List<E> lhs)
	{
		boolean bRet = false;
		// 直接比较相同
		if (rhs == lhs)
			bRet = true;
		// 包括一个为空判断
		else if (lhs == null || rhs == null || lhs.size() != rhs.size())
			bRet = false;
		else
		{

			for (int i = 0; i < rhs.size(); i++)
			{
				if(!rhs.get(i).equals(lhs.get(i))) {
					bRet = false;
					return bRet;
				}
			}
			bRet = true;
		}
		return bRet;
	}
	
    public static boolean isSDCardAviable() {
        // A read-only mount does not count as available.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

	/**
	 * Starts the upload and returns true at once. The local file is deleted only when the reply's
	 * result is "true" and it carries a positive timeStamp.
	 */
	public static boolean postUserProtrait(long sn, final byte picIndex,final File file) {
	    
	    HutlonHttpHelper.getInstance(sn).uploadProtrait(file, new HutlonHttpHelper.Callback<ProtraitResponse>() {

	        @Override
	        public void onError(int errNo, String failMsg) {
	            Log.Activity.e("hutlon post protrait errNo = " + errNo + ",failMsg = " + failMsg);
			}

			@Override
			public void onStart() {
				Log.Activity.e("hutlon start post protrait bitmap.");
			}

			@Override
			public void onSuccess(ProtraitResponse response) {
				if ("true".equals(response.result)) {
					if (response.timeStamp > 0) {
						//删除文件
						file.delete();
					}
				}
				Log.Activity.e("hutlon post protrait bitmap. response"
						+ "= " + response.toString());
			}
		}, PROTRAIT_PATH_DEF);
		return true;
    }

    @Deprecated
    private static void removeAllOldProtrait(Context context, final long sn, final byte picIndex) {
        String productPackageName = context.getPackageName();
        String iconPath = getIconPath(productPackageName);
        if (TextUtils.isEmpty(iconPath)) {
            return;
        }
        File iconDir = new File(iconPath);
        File[] files = iconDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(String.valueOf(sn) + "_" + picIndex + "_");
            }
        });
        if (files != null && files.length > 0) {
            for (File iconFile : files) {
                Bitmap remove = mCacheProtrait.remove(iconFile.getAbsoluteFile());
                if (remove != null) {
                    remove.recycle();
                }
                iconFile.delete();
            }
        }

    }
    
    /**
     * True only when a URL was cached for this portrait.
     */
    public static boolean removeProtraitUrl(long sn, final byte picIndex) {
        String key = getProtraitFileName(sn, picIndex);
        return mCacheProtraitMaps.remove(key) != null;
    }
    
    @Deprecated
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {

        if (isSDCardAviable()) {
            File photoFile = new File(path);
            int options = 100;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // 压缩的数据流
                if (photoBitmap != null) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // 压缩数据，中间参数为图片的保存质量（0-100）
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, options, b);
                    // 循环判断如果压缩后图片是否大于200000字节,大于继续压缩
                    while (b.size() > 200000) {
                        b.reset(); // 重置baos即清空baos
                        options -= 10;
                        photoBitmap.compress(Bitmap.CompressFormat.PNG, options, b);
                    }
                    byte[] temp = b.toByteArray();
                    fileOutputStream.write(temp);
                    fileOutputStream.flush();
                }
            } catch (Exception e) {
               // A failed write removes the partial file so later lookups do not find it.
               photoFile.delete();
                e.printStackTrace();
            } finally {
            	try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 100, then shrinks the file with compressJPGFile to
     * about 300 by 300 pixels and at most 180 KB. Returns false for a null bitmap, unmounted
     * storage, a write error or failed compression.
     */
    public static boolean savePhotoToSDCardNew(Bitmap bitmap, String path) {
        if (bitmap != null && isSDCardAviable()) {
            try {
                FileOutputStream fos = new FileOutputStream(path);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            Log.Activity.i("write bitmap to file success. path = " + path);
            return compressJPGFile(path, 300, 300);

        }
        return false;
    }
    
	/**
	 * Shows a portrait without any network request. For custom indexes it relies on a URL already
	 * cached by setUserProtrait. Returns true when a bundled icon or a cached URL was used.
	 * Otherwise it shows icons[0] and returns false, which includes indexes 13 to 49.
	 */
	public static boolean setHistoryUserProtrait(
			final Context context, final long sn, final byte index, final ImageView imgProtrait) {
		if (index < MAX_USER_ICON) {
			if (index < icons.length && index >= 0) {
				imgProtrait.setImageResource(icons[index]);
				return true;
			}
		} else {
			String key = getProtraitFileName(sn, index);
			if (mCacheProtraitMaps.containsKey(key)) {
				// The current image is kept as placeholder while Picasso loads, and icons[0] is
				// used only when nothing is showing yet.
				Drawable drawable = imgProtrait.getDrawable();
				if (drawable == null) {
					drawable = context.getResources().getDrawable(icons[0]);
				}
				Picasso.with(context)
						.load(mCacheProtraitMaps.get(key))
						.placeholder(drawable).error(icons[0])
						.into(imgProtrait);
				return true;
			}
		}
		imgProtrait.setImageResource(icons[0]);
		return false;
	}

	private static Map<String, String>
			mCacheProtraitMaps = new HashMap<String, String>();
	/**
	 * Path segments passed to both the portrait upload and the summary request.
	 */
	private final static String[] PROTRAIT_PATH_DEF = new String[] { "hutlon",
			"icon" };

	/**
	 * Bundled indexes are set directly. For custom indexes a summary request runs. onStart shows
	 * the cached URL from Picasso's disk cache only (OFFLINE policy) or icons[0]. onSuccess loads
	 * the returned URL and records it in mCacheProtraitMaps. Always returns true.
	 */
	public static boolean setUserProtrait(final Context context, final long sn,
			final byte index, final ImageView imgProtrait) {
		if (index < MAX_USER_ICON) {
			if (index < icons.length && index >= 0) {
				imgProtrait.setImageResource(icons[index]);
			} else {
				imgProtrait.setImageResource(icons[0]);
			}
		} else {
			
			// 请求头像信息
			HutlonHttpHelper
					.getInstance(sn)
					.requestProtraitSummary(getProtraitFileName(sn, index),
						new HutlonHttpHelper.Callback<ProtraitResponse>() {

							@Override
							public void onError(int errNo, String failMsg) {
								Log.Activity.e("hutlon request protrait summary errNo = "
									+ errNo + ",failMsg = " + failMsg);
							}

							@Override
							public void onSuccess(ProtraitResponse response) {
								if ("true".equals(response.result)) {
									if (!TextUtils.isEmpty(response.url)) {
										Drawable drawable = imgProtrait.getDrawable();
										if (drawable == null) {
											drawable = context.getResources().getDrawable(icons[0]);
										}
										Picasso.with(context)
												.load(response.url)
												.placeholder(drawable)
												.error(drawable)
												.into(imgProtrait);
										mCacheProtraitMaps.put(
												getProtraitFileName(sn, index),
											response.url);
									}
								}
								Log.Activity.e("hutlon request protrait summary. response"
										+ "= " + response.toString());
							}

							@Override
							public void onStart() {
								String key = getProtraitUrl(sn, index);
								if (TextUtils.isEmpty(key)) {
									imgProtrait.setImageResource(icons[0]);
								} else {
									Picasso.with(context)
										.load(key)
										.noPlaceholder()
										.networkPolicy(NetworkPolicy.OFFLINE)
										.into(imgProtrait);
								}
								Log.Activity.e("hutlon start request protrait summary. url = " + key);
							}
						}, PROTRAIT_PATH_DEF);
		}
		

		return true;
	}

    public static final boolean is_support_service_history = false;

    /**
     * Returns null for null or empty input. Otherwise returns a list without unsupported items,
     * which can be empty.
     */
    public static List<RfCommHistoryItem> transferFormAlarms(List<HistoryItem> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>(items.size());

        RfCommHistoryItem hisItem = null;
        for (HistoryItem item : items) {
            hisItem = getCommHisItem(item);
            if(hisItem != null) {
            	list.add(hisItem);
            }
        }
        return list;
    }

    /**
     * Thirteen bundled icons. Bounds checks use icons.length, so indexes 13 to 49 fall back to
     * icons[0].
     */
    public static int[] icons = { R.drawable.hutlon_user_icon_0,
            R.drawable.hutlon_user_icon1, R.drawable.hutlon_user_icon2,
            R.drawable.hutlon_user_icon3, R.drawable.hutlon_user_icon4,
            R.drawable.hutlon_user_icon5, R.drawable.hutlon_user_icon6,
            R.drawable.hutlon_user_icon7, R.drawable.hutlon_user_icon8,
            R.drawable.hutlon_user_icon9, R.drawable.hutlon_user_icon10,
            R.drawable.hutlon_user_icon11, R.drawable.hutlon_user_icon12};
}
