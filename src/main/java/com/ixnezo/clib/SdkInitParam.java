/*
 * Plain holder of SDK start-up values: uuid and app version bytes, phone description, directories,
 * server address, ids and time zone, plus three predefined app_id codes.
 */
package com.ixnezo.clib;

public class SdkInitParam {
    public static final int APP_ID_GWCD = 0;
    public static final int APP_ID_HTL = 1;
    public static final int APP_ID_WOXTER = 101;
    
    public byte[] uuid;
    public byte[] app_ver;
    public String phone_desc;
    public String dir;
    public String priv_dir;
    public String server_ip;
    public int vvid;
    public int app_id;
    public int app_type;
    public int timezone;
}
