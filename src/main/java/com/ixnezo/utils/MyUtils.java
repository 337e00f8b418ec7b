/*
 * Static helpers for a device-control app: formatting 12-digit serial numbers, converting between
 * Celsius, Fahrenheit, dp, px and sp, classifying handles and looking up devices or slaves either
 * in the native CLib layer or in UserManager's cached users, matching event codes against fixed
 * lists, and probing the phone's OS, screen and permissions. Temperature helpers read the unit
 * from Config, where 1 selects Celsius. Every member is static, so nf and lastClickTime are shared
 * by all callers. Serial-number helpers depend on FormatSn, and getDevByUnkownTypeHandle picks a
 * lookup path by the handle's range.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyUtils {
    /**
     * The top byte of a handle that isSlaveHandle treats as a slave handle.
     */
    private static final int HANDLE_ID_MACBEE_SLAVE = 2;
    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted; 0 until the first
     * call.
     */
    private static long lastClickTime = 0;
    /**
     * Pads a serial number with leading zeros to twelve digits, e.g. 123 becomes "000000000123";
     * shared by all the serial-number helpers.
     */
    static DecimalFormat nf = new DecimalFormat("000000000000");
    /**
     * Events that isDevInfoRefreshEvent matches by linear scan; order does not matter.
     */
    private static final int[] devInfoRefreshEvents = new int[]{CLib.UE_INFO_MODIFY, CLib.SAE_INFO_MODIFY, CLib.SAE_DEV_POWER_NOTIFY, CLib.SAE_DEV_COMM_HISTORY_SUMMARY, CLib.SAE_DEV_COMM_HISTORY_ITEM, CLib.SAE_LEARN_KEY_DEV_READY_OK, CLib.SAE_LEARN_KEY_SUCCESSED, CLib.SAE_RF_DEV_ALARM_INFO, CLib.SAE_RF_DEV_COMM_ALARM_INFO, CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY, CLib.SAE_RF_DEV_COMM_HISTORY_ITEM,
            CLib.SAE_RF_DEV_COMM_HISTORY_ITEM_V2, CLib.SAE_RF_DEV_DOOR_LOCK_CONTROLLER, CLib.COMMON_UE_DEV_ERR_PUSH_MSG, CLib.SAE_YT_LOCK_SET_PASSWD_OK, CLib.SAE_HTLLOCK_PIN_REPLY, CLib.SAE_HTLLOCK_SET_NAME_OK, CLib.SAE_HTLLOCK_SET_NAME_FAILED, CLib.SAE_HTLLOCK_SET_PIC_OK, CLib.SAE_HTLLOCK_SET_PIC_FAILED, CLib.SAE_HTLLOCK_SET_INFO_NOTICE_OK, CLib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED, CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK, CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED,
            CLib.SAE_HTLLOCK_SET_UNBIND_OK, CLib.SAE_HTLLOCK_SET_UNBIND_FAILED,};

    /**
     * Events that isLaInfoRefreshEvent matches by linear scan.
     */
    private static final int[] laInfoRefreshEvent = new int[]{CLib.LA_PHONE_CREATE_SUCCESS, CLib.LA_USER_CHANGED, CLib.LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED, CLib.LA_HOME_CHANGED, CLib.LA_HOME_ADDDEV_FAILED, CLib.LA_HOME_REMOVEDEV_FAILED, CLib.LA_HOME_ADDDEV_CHANGED, CLib.LA_LINK_CONF_EXEC_SUCCESSED, CLib.LA_SHARE_REQ_SUCCESSED,
            CLib.LA_LABEL_ADD_SUCCESS, CLib.LA_LABEL_DEL_SUCCESS, CLib.LA_LABEL_BIND_SUCCESS, CLib.LA_SHORTCUT_ADD_SUCCESSD, CLib.LA_SHORTCUT_DEL_SUCCESSD};

    public static String FormatSn(long sn)
    {
        return nf.format(sn);
    }

    /**
     * 获取sn后四位
     */
    public static String FormatSnLastSet(long sn){
        // Characters 8 to 12 are the last four digits only when FormatSn gives exactly twelve
        // characters, that is, for sn from 0 to 999999999999.
        return FormatSn(sn).substring(8, 12);
    }

    public static boolean binaryCompl(int binary, int pos){
        // Shifts the wanted bit down to position 0, e.g. binary 5 (101) and pos 2 gives true, pos
        // 1 gives false.
        return (((binary >> pos) & 0x01) == 0x1);
    }

    public static float centi2fah(float centi){
        return (float)(centi*1.8+32);
    }

    public static int centi2fah(int centi){
        // The cast truncates rather than rounds, e.g. 21 gives 69.8 and returns 69;
        // getDisplayTemp(int) adds 0.5 to get 70.
        return (int)(centi*1.8+32);
    }

    public static boolean containPhoneNumber(String number, String[] numbers) {
        boolean ret = false;

        if (numbers != null) {
            for (int i = 0; i < numbers.length; i++) {
                // Both sides are trimmed before comparing; number and every element must be
                // non-null, or trim throws NullPointerException.
                if (numbers[i].trim().equals(number.trim())) {
                    return true;
                }
            }
        }

        return ret;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3.3dp
        // at density 1.5 gives 4.95 + 0.5 and returns 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float fah2centi(float fah){
        return (float)((fah-32)/1.8);
    }

    public static int fah2centi(int fah){
        // The int cast truncates toward zero, e.g. 70 gives 21.11 and returns 21, and 31 gives
        // -0.56 and returns 0.
        return (int)((fah-32)/1.8);
    }

    /**设置 精确后几位数<br/>
     * 范围 0~7
     * 如果后面少需要补零 否则舍入
     *
     * @param value 值
     * @param accuracy 精确位数
     * @return 设置 精确后几位数展示字符串
     */
    public static String formatFloatAccuracy(float value, int accuracy){
        if (accuracy < 0 || accuracy > 7) {
            throw new IllegalArgumentException("精确位数不能小于0");
        }
        // Builds the pattern "##0" plus a point and one zero per digit, e.g. accuracy 2 gives
        // "##0.00", so 3.14159 formats as "3.14" and 2 as "2.00"; accuracy 0 leaves no decimal
        // point.
        StringBuffer patternBuffer = new StringBuffer("##0");
        if (accuracy >= 1) {
            patternBuffer.append(".");
        }
        for (int i = 1; i <= accuracy; i++) {
            patternBuffer.append("0");
        }
        DecimalFormat format = new DecimalFormat(patternBuffer.toString());
        return format.format(value);
    }

    public static String formatSnLast4Show(Long sn) {
        String sn_str = FormatSn(sn);
        String showStr = new String();

        // Splits the padded serial into groups of four, rounding the group count up; a
        // 12-character serial gives 3 groups and the loop keeps only the last, e.g. 123456789012
        // gives "9012".
        int pairCount = sn_str.length()/4;
        if( sn_str.length()%4 > 0 ){
            pairCount++;
        }

        for (int i = 0; i < pairCount; i++) {

            if (i + 1 >= pairCount ) { // last one pair
                showStr += sn_str.substring(i*4);
            }
        }

        return showStr;
    }

    public static String formatSnShow(Long sn) {
        String sn_str = FormatSn(sn);
        String showStr = new String();

        int pairCount = sn_str.length()/4;
        if( sn_str.length()%4 > 0 ){
            pairCount++;
        }

        for (int i = 0; i < pairCount; i++) {

            // Every group but the last is followed by a space, e.g. 123456789012 gives "1234 5678
            // 9012", which isSn accepts because it strips spaces.
            if (i + 1 < pairCount ) { // not last one pair
                showStr += sn_str.substring(i*4, i*4+4) + " ";
            } else {
                showStr += sn_str.substring(i*4);
            }
        }

        return showStr;
    }


    /**从内核获取设备
     *
     * @param h 设备的句柄
     * @return 设备
     */
    public static DevInfo getDevByHandle(int h, boolean kernel){
        DevInfo di = null;
        // kernel true asks the native layer directly; otherwise the handle is matched against
        // UserManager's users and that user's master device is returned, or null when no user
        // matches.
        if (kernel) {
            di = CLib.DevLookup(h);
        } else {
            UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(h);
            if (user_info != null) {
                di = user_info.getMasterDeviceInfo();
            }
        }
        return di;
    }

    /**从内核获取设备
     *
     * @param obj_handle 对象的句柄
     * @return 设备
     */
    public static DevInfo getDevByObjHandle(int obj_handle, boolean kernel){
        DevInfo di = null;
        if (kernel) {
            di = CLib.DevLookupbyObjectHandle(obj_handle);
        }else {
            UserInfo user_info = UserManager.sharedUserManager().findUserInfoByObjectHandle(obj_handle);
            if (user_info != null) {
                di = user_info.getMasterDeviceInfo();
            }
        }
        return di;
    }
    /**从内核获取设备,不能明确句柄类型的时候使用
     *
     * @param h 设备的句柄
     * @return 设备
     */
    public static DevInfo getDevByUnkownTypeHandle(int h, boolean kernel) {
        // Handles whose value lies in the object-handle range go to the object lookup and all
        // others to the plain handle lookup.
        return isObjHandle(h) ? getDevByObjHandle(h, kernel) : getDevByHandle(h, kernel);
    }

    /**
     * 根据用户配置判断当前使用摄氏度or华氏度 获取 响应
     */
    public static float getDisplayTemp(Context ctx, float centi) {
        int tempUnit = Config.getInstance(ctx).getTempUnit();
        // Unit 1 returns the Celsius value unchanged; any other unit converts to Fahrenheit
        // without rounding.
        return tempUnit==1 ? centi : centi2fah(centi);
    }

    /**
     * 根据用户配置判断当前使用摄氏度or华氏度 获取 响应
     */
    public static int getDisplayTemp(Context ctx, int centi) {
        int tempUnit = Config.getInstance(ctx).getTempUnit();
        // Adds 0.5 before truncating so the Fahrenheit value is rounded, e.g. 21 gives 69.8 + 0.5
        // and returns 70.
        return tempUnit==1 ? centi : (int)(centi2fah((float) centi)+0.5);
    }

    public static BigDecimal getFormat(float number, int count) {
        // new BigDecimal(float) keeps the exact binary value of the float, so HALF_UP rounds that
        // value, e.g. 0.125f is exact and with count 2 becomes 0.13.
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(count, BigDecimal.ROUND_HALF_UP);
    }

    /**获取引导界面高度，引导界面是适配界面，所以只需图片尺寸就是按实际尺寸*/
    public static int getGuideScreenHeight() {
        WindowManager manager = (WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int height = manager.getDefaultDisplay().getHeight();
        return height;
    }

    /**获取引导界面宽度，引导界面是适配界面，所以只需图片尺寸就是按实际尺寸*/
    public static int getGuideScreenWidth() {
        WindowManager manager = (WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * 获取针对数字每一位分割的数组，个位在数组末尾
     * @param sourceInt 原数字
     * @param posCount  分割后长度
     * @return 每一位数字构成的数组
     */
    public static int[] getIntArry(int sourceInt, int posCount) {
        int[] array = new int[posCount];
        // Fills from the last slot backwards, one decimal digit at a time, e.g. 1234 with posCount
        // 6 gives [0,0,1,2,3,4].
        for (int i = 0; i < posCount; i++) {
            array[posCount - 1 - i] = sourceInt % 10;
            sourceInt = sourceInt / 10;
        }
        // Digits that do not fit are dropped, e.g. 1234 with posCount 2 gives [3,4] and leaves 12,
        // which is logged.
        if (sourceInt > 1)
            Log.File.e("超出显示范围");

        return array;
    }


    public static int getMiUiSysInfo(Context context) {
        // 1-V5,2-V6,3-V7,0-NotMiUi,-1-NotMIModel
        int version = -1;
        // Only the matching manufacturer reaches the property read; every other device returns -1.
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            version = 0;
            String osVersion = null;
            try {
                // Runs the getprop shell command and reads its first output line; a failure is
                // only logged and leaves the version at 0, as does any unrecognised version
                // string.
                Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()), 1024);
                osVersion = bufferedReader.readLine();
                bufferedReader.close();
            }catch(Exception e) {
                Log.Activity.e(e.toString());
            }
            if(osVersion!=null) {
                if(osVersion.equals("V5"))
                    version = 1;
                else if(osVersion.equals("V6"))
                    version = 2;
                else if(osVersion.equals("V7"))
                    version = 3;
            }
        }
        return version;
    }

    public static int getRealScreenHeight(Activity activity){
        int height = 0;
        if(activity != null){
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class<?> c;
            try {
                // Reaches Display.getRealMetrics by reflection, which reports the full display
                // size; the method returns 0 when activity is null or the call throws.
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                height = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return height;
    }

    public static int getSetBit(int binary) {
        int i = 0;
        // Scans from bit 0 upward and returns the lowest set bit, e.g. 12 (1100) gives 2; 0 has no
        // set bit and gives -1.
        for(; i<32; i++) {
            if(((1<<i)&binary)!=0) {
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<Integer> getSetBits(int binary) {
        ArrayList<Integer> bits = new ArrayList<Integer>();
        int i = 0;
        // Always produces 32 entries, entry i being 1 or 0 for bit i, lowest bit first, e.g. 5
        // gives [1,0,1,0,...].
        for(; i<32; i++) {
            if(((1<<i)&binary)!=0) {
                bits.add(1);
            } else {
                bits.add(0);
            }
        }
        return bits;
    }

    public static Slave getSlaveBySlaveHandle(int h, boolean kernel){
        Slave slave = null;
        Obj obj;
        if (kernel) {
            obj = CLib.ObjLookupByHandle(h);
        } else {
            obj = UserManager.sharedUserManager().findObjectByHandle(h);
        }
        // Returns null both when the handle is unknown and when it names an object that is not a
        // Slave.
        if (obj != null && obj instanceof Slave) {
            slave = (Slave) obj;
        }
        return slave;
    }

    /** 用于配置快照的使用华氏度时 快照的温度值 */
    private static int [] FAH_TABLE = {61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86};
    public static int getSnapshotFahTemp(int centi) {
        // Clamps the input to 16..30 so the index stays within the table's 15 entries, e.g. 35
        // reads index 14 (86) and 10 reads index 0 (61).
        centi = centi<=30?centi:30;
        centi = centi>=16?centi:16;
        if (FAH_TABLE==null)
            FAH_TABLE = new int[]{61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86};
        return FAH_TABLE[centi - 16];
    }

    public static String getTempUintString(Context context) {
        int tempUnit = Config.getInstance(context).getTempUnit();
        // Unit 1 selects the Celsius string resource; any other value selects the Fahrenheit one.
        String tempUnitString = tempUnit== 1? context.getString(R.string.temp_unit_centi) : context.getString(R.string.temp_unit_fah);
        return tempUnitString;
    }

    public static String getUUID(Context ctx) {

        String uuid = "";
        // Hash of the package name, made non-negative and placed in the low 32 bits of the UUID's
        // high half in both branches.
        long pakageStrHash = Math.abs( ctx.getPackageName().hashCode());
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String imsi = tm.getSimSerialNumber();

            byte[] iemi_bs = imei.getBytes("UTF-8");
            // 这样基本保证了前32位是唯一的
            long hight = (long) (new String(MyCrypt.encodeByMd5(iemi_bs, iemi_bs.length)).hashCode());
            hight = (hight<<32) | pakageStrHash;
            // The low half joins the device id's hash, shifted into the upper 32 bits, with the
            // SIM serial's non-negative hash.
            long lowBits = (long) (imei.hashCode()) << 32 | (long) (Math.abs(imsi.hashCode()));
            UUID deviceUuid = new UUID(hight, lowBits);
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            // Any exception in the telephony path, such as a SecurityException without permission
            // or a NullPointerException from a null device id or SIM serial, falls back to build
            // properties.
            e.printStackTrace();
            // 使用本地信息来取得唯一标示
            String tmpStr_low = "91";
            String tmpStr_high = "91";
            String[] tmpArr = new String[] { Build.BOARD, Build.BRAND, Build.CPU_ABI,
                    Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID,
                    Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS,
                    Build.TYPE, Build.USER };

            // Collects the first character of each build field into one string and the second into
            // another, writing "0" when a field is too short, so the same device always yields the
            // same strings.
            for (int i = 0; i < tmpArr.length; i++) {
                if (tmpArr[i].length() > 0) {
                    tmpStr_low += tmpArr[i].charAt(0);
                } else {
                    tmpStr_low += "0";
                }
                if (tmpArr[i].length() > 1) {
                    tmpStr_high += tmpArr[i].charAt(1);
                } else {
                    tmpStr_high += "0";
                }
            }
            long hight = (long) (tmpStr_low.hashCode()) << 32 | pakageStrHash;
            // The int hash is widened to long with sign extension, so a negative hash sets all
            // upper 32 bits of the low half.
            UUID deviceUuid = new UUID(hight, tmpStr_high.hashCode());
            uuid = deviceUuid.toString();
        }
        return uuid;
    }

    public  static boolean isAirPlug(String sn) {
        if( sn == null || sn.length()!=12 ){
            return false;
        }
        try{
            // Long.valueOf is used only to reject non-numeric text; its result is discarded.
            Long.valueOf(sn);
        }catch(NumberFormatException e){
            return false;
        }

        // Accepts 12-digit serials starting with "6" or "808", e.g. "612345678901" and
        // "808000000001".
        return sn.substring(0, 1).equals("6") ||sn.substring(0, 3).equals("808");
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean isArrayEmpty(int[] ary) {
        return null == ary || ary.length <= 0;
    }

    /**是否设备信息刷新类事件
     */
    public static boolean isDevInfoRefreshEvent(int event){
        boolean res = false;
        for (int ev : devInfoRefreshEvents) {
            if (ev == event) {
                res = true;
                break;
            }
        }
        return res;
    }

    public static boolean isEPlug(String sn)
    {
        if( sn == null || sn.length()!=12 ){
            return false;
        }

        try{
            Long.valueOf(sn);
        }catch(NumberFormatException e){
            return false;
        }

        // Same 12-digit numeric check as isAirPlug, but accepts only serials that begin with
        // "101".
        return sn.substring(0, 3).equals("101");
    }

    /**
     * 字符串为null、空或只含空白字符时返回true
     */
    public static boolean isEmpty(String strs) {
        if (strs == null || "".equals(strs)) {
            return true;
        }

        for (int i = 0; i < strs.length(); i++) {
            char ch = strs.charAt(i);
            // Only space, tab, CR and LF count as blank; any other character, including other
            // Unicode whitespace, makes the string non-empty.
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 快速点击判断
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within one second of the last accepted click returns true without updating
        // lastClickTime, so the window is measured from the first click, e.g. accepted at 1000 ms,
        // 1500 ms returns true, and 2100 ms is accepted and recorded.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFlyme() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            return true;
        } else {
            try {
                // Look up Build.hasSmartBar()
                final Method method = Build.class.getMethod("hasSmartBar");
                return method != null;
            } catch (final Exception e) {
                return false;
            }
        }
    }

    public static boolean isGwHandle(int h) {
        DevInfo devInfo = getDevByHandle(h, false);
        // Uses the cached, non-kernel lookup; a gateway is an IJ_RFGW device whose ext_type is
        // below 5.
        if (devInfo!=null && devInfo.sub_type == Slave.IJ_RFGW && devInfo.ext_type<5) {
            return true;
        }
        return false;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            // True when at least one activity resolves the intent; a null intent returns false
            // without touching the package manager.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            return list.size() > 0;
        }
        return false;
    }

    /**是否场景联动事件
     */
    public static boolean isLaEvent(int evt){
        // Both ends of the range count as scene-linkage events.
        return evt >= CLib.LA_BEGIN && evt <= CLib.LA_END;
    }

    /**是否场景联动类事件
     */
    public static boolean isLaInfoRefreshEvent(int event){
        boolean ret = false;
        for (int ev : laInfoRefreshEvent) {
            if (ev == event) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isObjHandle(int h) {
        // Object handles are those whose top byte is 0x02, i.e. 0x02000000 to 0x02FFFFFF;
        // isSlaveHandle performs the same test through a shift.
        return h >= 0x02000000 && h < 0x03000000;
    }
    /**
     * 检验一个String是否为手机号码
     */
    public static boolean isPhoneNumber(String number) {
        if (number == null) {
            return false;
        }

        if (number.length() != 11) {
            return false;
        }

        // Accepts exactly 11 ASCII digits beginning with 1; a leading plus sign, spaces or dashes
        // all fail.
        if (number.charAt(0) != '1') {
            return false;
        }

        for (int i = 0; i < number.length(); i++) {

            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                return false;
            }
        }

        return true;
    }

    public static boolean isSlaveHandle(int h){
        return ((h>>24)&0xFF) == HANDLE_ID_MACBEE_SLAVE;
    }

    public static boolean isSn(String str) {
        // Removes spaces so grouped output of formatSnShow still counts as a serial; str must not
        // be null.
        str = str.replaceAll(" ", "");
        boolean ret = false;

        if (str.length() == 12) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) > '9' || str.charAt(i) < '0') {
                    return false;
                }
            }
            ret = true;
        }
        return ret;
    }

    /** 是否支持悬浮窗*/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isSupportFloatWindow(Context context) {
        boolean res = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Object systemService = null;
            if ((systemService=context.getSystemService(Context.APP_OPS_SERVICE)) != null
                    && systemService instanceof AppOpsManager) {
                AppOpsManager appOpsManager = (AppOpsManager) systemService;
                try {
                    Class<?> clazz = AppOpsManager.class;
                    // Calls AppOpsManager.checkOp by reflection with operation code 24, the
                    // caller's uid and this package.
                    Method method = clazz.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                    method.setAccessible(true);
                    Integer result = (Integer) method.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                    // On this manufacturer a mode of 0 or 1 counts as support; elsewhere only
                    // MODE_ALLOWED does.
                    if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        // 华为手机: 0-允许 1-询问 都视为支持
                        return result == 0||result == 1;
                    }
                    res = (result == AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    // A reflection failure is logged and leaves res true, as do API levels below
                    // KITKAT and a missing service.
                    Log.Activity.e(e.toString());
                }
            }
        }
        return res;
    }

    /**
     * 判断保存的名称字节长度是否在规定长度(15)以内
     */
    public static boolean judgmentModifyNameLength(String names) {
        // getBytes uses the platform default charset, UTF-8 on Android, so five CJK characters (3
        // bytes each) fit in 15 bytes but six do not.
        return names != null && names.getBytes().length <=15 ;
    }

    public static float limitalue(float min, float max, float value) {
        // Clamps value into [min, max], e.g. min 16, max 30, value 35 returns 30.
        if(value>max) {
            value = max;
        } else if (value<min) {
            value = min;
        }
        return value;
    }

    public static void openMiuiPermissionActivity(Context context) {
        int requestCode = 2;
        try {
            int miuiInfo = MyUtils.getMiUiSysInfo(context);
            // getMiUiSysInfo returns -1 on other manufacturers, so nothing is launched there; 0
            // (version unknown) still tries the generic intent.
            if(miuiInfo>=0) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

                if (miuiInfo == 1) {
                    PackageInfo pkgInfo = null;
                    try {
                        pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.Activity.e(e.toString());
                    }
                    // Version code 1 targets an editor inside this app's own package and passes
                    // the app's uid instead of its package name.
                    intent.setClassName(context,"com.miui.securitycenter.permission.AppPermissionsEditor");
                    intent.putExtra("extra_package_uid", pkgInfo.applicationInfo.uid);
                } else if(miuiInfo == 2) {
                    intent.setClassName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                } else if(miuiInfo == 3) {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", context.getPackageName());
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", context.getPackageName());
                }
                boolean isIntentAvailable = MyUtils.isIntentAvailable(context, intent);
                if (isIntentAvailable) {
                    // The screen opens only from an Activity, whose onActivityResult receives
                    // requestCode 2; other contexts do nothing even when the intent resolves.
                    if (context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, requestCode);
                    }
                } else {
                    Log.Activity.e("Intent is not available!");
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            Log.Activity.e("open xiaomi Permission fail.");
        }
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px, with the same +0.5 rounding for positive values.
        return (int)(pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so the result varies with it.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将范围[0,99]的int型阿拉伯数字 转换为 中文数字
     * 如： 13转换为十三，90转换为九十
     */
    public static String toChinesNormalNum( String[] chineseNumberStr , int num ) {
        if( chineseNumberStr == null ||  num < 0 || num > 99 ){
            return "error";
        }

        String result = "";
        // When entry 0 is the zero word, entry 10 is read as the word for ten, giving e.g. 13 as
        // ten+three, 90 as nine+ten and 45 as four+ten+five; the array then needs at least 11
        // entries.
        if( chineseNumberStr[0].equals("零") ){
            if( num <= 10 ){
                result = chineseNumberStr[num];
            }else if( num == 10 ){
                result = chineseNumberStr[10];
            }else if( num > 10 && num < 20 ){
                result = chineseNumberStr[10] + chineseNumberStr[num%10];
            }else if( num%10 == 0 ){
                result = chineseNumberStr[num/10] + chineseNumberStr[10];
            }else{
                result = chineseNumberStr[num/10] + chineseNumberStr[10] + chineseNumberStr[num%10];
            }
        }else{
            // Otherwise values below 10 come back as Arabic digits, and larger ones join the
            // entries for the tens and units digits, e.g. 23 gives entry 2 + entry 3.
            if( num < 10 ){
                result = String.valueOf(num);
            }else{
                result = chineseNumberStr[num/10] + chineseNumberStr[num%10] ;
            }
        }
        return result;
    }

    public static String urlToUtf8(String url) {
        try {
            // Percent-encodes the text as UTF-8, with spaces becoming "+"; if the encoding is
            // rejected the input is returned unchanged.
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

}
