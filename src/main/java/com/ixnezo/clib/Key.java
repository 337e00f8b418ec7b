/*
 * Represents one remote-control key and maps it to display names and icon resources. Key ids are
 * read per device kind, so the same number can mean different buttons on a plug, lamp, curtain, TV
 * or air conditioner, and the icon methods pick a branch by product id before they read key_id.
 * Air conditioner keys keep mode and temperature in a name such as M1T24: initAirData parses that
 * name into air_mod and air_temper, and getAirShowName and the icon lookups read those fields
 * back. Fetching an air conditioner icon runs that parse, so it writes to the key passed in.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class Key extends Obj{
    public  final static int ACTION_KEY_ADD = 0;
    public  final static int ACTION_KEY_MOD = 1;
    
    /**
     * Plug and lamp ids overlap, with 101 and 102 used by both sets, so which set applies depends
     * on the equipment type.
     */
    public  final static int KEY_ID_PULG_BASE = 1;
    public  final static int KEY_ID_PULG_ALL_OPEN = 101;
    public  final static int KEY_ID_PULG_ALL_CLOSE = 102;
    
    public  final static int KEY_ID_LAMP_SIMPLE_BASE = 1;
    /**
     * KeyNameShowRFLamp names ids 51 and 52, the first two ids from this base.
     */
    public  final static int KEY_ID_LAMP_MULTI_BASE = 51;
    public  final static int KEY_ID_LAMP_ALL_OPEN = 101;
    public  final static int KEY_ID_LAMP_ALL_CLOSE = 102;
    
    //curtain    
    public final static int KEY_ID_CURTAIN_OPEN = 1;
    public final static int KEY_ID_CURTAIN_CLOSE = 2;
    public final static int KEY_ID_CURTAIN_STOP = 3;
    public final static int KEY_ID_ALARM = 0x40000001 ;
    
    //通用广播铰链系列遥控器
    public final static int KEY_ID_AIR_BASE = 0x20;
    /**
     * TV and air ids share base 0x20, so KEY_ID_AIRCONDITION_POWER_OFF (0x22) has the same value
     * as KEY_ID_TV_VOICE_UP. A key id only has a meaning together with the product type.
     */
    public final static int KEY_ID_TV_BASE = 0x20;
    
    public final static int KEY_ID_TV_CHANNEL_UP = KEY_ID_TV_BASE;
    public final static int KEY_ID_TV_CHANNEL_DOWN = KEY_ID_TV_BASE + 1;
    public final static int KEY_ID_TV_VOICE_UP = KEY_ID_TV_BASE + 2;
    public final static int KEY_ID_TV_VOICE_DOWN = KEY_ID_TV_BASE + 3;
    public final static int KEY_ID_TV_MUTE = KEY_ID_TV_BASE + 4;
    public final static int KEY_ID_TV_AVTV = KEY_ID_TV_BASE + 5;
    public final static int KEY_ID_TV_POWER = KEY_ID_TV_BASE + 6;
    public final static int KEY_ID_TV_BACK = KEY_ID_TV_BASE + 7;
    public final static int KEY_ID_TV_MENU = KEY_ID_TV_BASE + 8;
    public final static int KEY_ID_TV_OK = KEY_ID_TV_BASE + 9;
    public final static int KEY_ID_TV_UP = KEY_ID_TV_BASE + 10;
    public final static int KEY_ID_TV_DOWN = KEY_ID_TV_BASE + 11;
    public final static int KEY_ID_TV_LEFT = KEY_ID_TV_BASE + 12;
    public final static int KEY_ID_TV_RIGHT = KEY_ID_TV_BASE + 13;
    
    /**
     * HEAT and COOL are 0x20 and 0x21. The icon methods test only the power-off id, and every
     * other air key goes through its name instead.
     */
    public final static int KEY_ID_AIRCONDITION_MODE_HEAT = KEY_ID_AIR_BASE ;
    public final static int KEY_ID_AIRCONDITION_MODE_COOL = KEY_ID_AIR_BASE + 1 ;
    public final static int KEY_ID_AIRCONDITION_POWER_OFF = KEY_ID_AIR_BASE + 2 ;
    
    public final static int KLM_LEARN_CODE_BY_HOST = 0;
    public final static int KLM_LEARN_CODE_BY_EQUIPMENT = 1;
    
    public static final int LEARN_TYPE_INFR = 1;
    public static final int LEARN_TYPE_RF_HOST = 2;
    public static final int LEARN_TYPE_RF_GEN = 3;
    public static final int LEARN_TYPE_ALARM = 4;
    
    
    /**
     * Mode digits used in the key name. showAirNewName and showAirNewWhiteIcon switch on these.
     */
    public static final int EQ_AIR_KEY_MODE_COLD = 0x01;
    public static final int EQ_AIR_KEY_MODE_HOT = 0x02;
    public static final int EQ_AIR_KEY_MODE_HUM = 0x03;
    public static final int EQ_AIR_KEY_MODE_WIND = 0x04;
    public static final int EQ_AIR_KEY_MODE_AUTO = 0x05;
    
    /**
     * Mode 1 and temperature 24 format as M1T24. A temperature below 10 or a mode above 9 changes
     * the digit count, and the result then no longer matches the pattern that initAirData accepts.
     */
    private static final String EQ_AIR_KEY_NAME_FORMAT = "M%dT%d";
    public  int    key_id;
    public int   equipment_handle;
    public int   eq_handle;
    public int   eq_type;
    public boolean had_learned;
    public boolean had_chosed;
    public  int   air_mod;              //用于空调面板解析显示,名字中的某些索引
    public  int   air_temper;            //用于空调面板解析显示,名字中的某些索引
    public  String   air_mod_name;
    public  String   air_show_name;
    public  int   img;
    
    public static final int DEFAULT_COLD_TEMP = 24;
    public static final int DEFAULT_HOT_TEMP = 28;
    
    /**
     * Scans the first key_count entries of eq_info.key and returns the largest key_id. With no
     * keys, or with only ids of 0 or below, it returns 0.
     */
    public static int getMaxKeyid(Equipment eq_info){
        int max = 0 ;
        for(int i=0;i<eq_info.key_count;i++){
            if(eq_info.key[i].key_id > max){
                max = eq_info.key[i].key_id ;
            }
        }
        return max;
    }
    
    /**
     * Builds the stored name from its two arguments only, and reads none of this key's fields.
     */
    public String AirName2KeyName(int air_mod, int air_temper){
        return String.format(EQ_AIR_KEY_NAME_FORMAT, air_mod, air_temper);
    }
    
    /**
     * Returns the mode label, then the temperature, then the unit string: mode 2 with 28 gives the
     * eq_air_btn_hot label, 28 and the unit. Unknown modes show the eq_air_btn_cold label.
     */
    public String KeyName2AirName(Context context,int air_mod, int air_temper){
        return  showAirNewName(context,air_mod)+ air_temper + context.getString(R.string.eq_air_temper_unit);
    }
    
    /**
     * Only ids 51 and 52 get a name, the plug_on and plug_off strings, and any other id returns an
     * empty string.
     */
    public String KeyNameShowRFLamp(Context context, int key_id){
        if(key_id  == 51){          //通用
            return context.getString(R.string.plug_on);
        }else if(key_id  == 52){
            return context.getString(R.string.plug_off);
        }
        return "";
    }
    
    /**
     * Reads the id of the key argument, not this key. Ids 1 to 3 map to the open, close and stop
     * strings, and any other id to an empty string.
     */
    public String KeyNameShowRFCurtain(Context context, Key key){
        if(key.key_id  == KEY_ID_CURTAIN_OPEN){           //窗帘
            return context.getString(R.string.eq_curtain_btn_open);
        }else if(key.key_id  == KEY_ID_CURTAIN_CLOSE){
            return context.getString(R.string.eq_curtain_btn_close);
        }else if(key.key_id  == KEY_ID_CURTAIN_STOP){
            return context.getString(R.string.eq_curtain_btn_stop);
        }
        return "";
    }
    
    /**
     * Writes into the key argument, not into this object. The name must match the form "M1T24":
     * character 1 is the mode and characters 3 and 4 are the temperature. Any other name leaves
     * the key unchanged.
     */
    public void initAirData(Context context, Key key){
        if(key.name!=null && key.name.matches("M\\dT\\d\\d.*")){
            // For M2T28 this reads 2 for the mode and 28 from the two temperature digits. The
            // pattern has already made sure both parts are ASCII digits, so parseInt cannot throw
            // here.
            key.air_mod = Integer.parseInt(key.name.substring(1, 2));
            key.air_temper = Integer.parseInt(key.name.substring(3, 5));
            key.air_mod_name = showAirNewName(context,key.air_mod);
            // Must come after the two parses, because getAirShowName reads air_mod and air_temper
            // from the key.
            key.air_show_name = getAirShowName(context,key);
        }
    }
    
    /**
     * Depends on air_mod and air_temper already being filled in by initAirData. Otherwise it shows
     * their current values, which start at 0. A name not in the form "M1T24" is returned as is.
     */
    public String getAirShowName(Context context,Key key){
        String val= key.name;
        if(key.name!=null && key.name.matches("M\\dT\\d\\d.*")){
            // Calls showAirNewName on the key argument. For mode 1 and temperature 24 the result
            // is the eq_air_btn_cold label, followed by 24 and the unit string.
            String Air_show_name = key.showAirNewName(context,key.air_mod);
            Air_show_name=Air_show_name+ key.air_temper + context.getString(R.string.eq_air_temper_unit);
            val = Air_show_name;
        }
        return val;
    }
    
    public String showAirNewName(Context context,int airMode){
        // 1:制冷 2:制热 3:除湿 4:送风 5:自动, 其他按制冷显示
        String Air_show_name =context.getString(R.string.eq_air_btn_cold);
        switch(airMode){
        case EQ_AIR_KEY_MODE_COLD:
            Air_show_name=context.getString(R.string.eq_air_btn_cold);
            break;
        case EQ_AIR_KEY_MODE_HOT:
            Air_show_name=context.getString(R.string.eq_air_btn_hot);
            break;
        case EQ_AIR_KEY_MODE_HUM:
            Air_show_name=context.getString(R.string.eq_air_btn_hum);
            break;
        case EQ_AIR_KEY_MODE_WIND:
            Air_show_name=context.getString(R.string.eq_air_btn_wind);
            break;
        case EQ_AIR_KEY_MODE_AUTO:
            Air_show_name=context.getString(R.string.eq_air_btn_auto);
            break;
        }
        return Air_show_name;
        
    }
    
    /**
     * whiteFlag selects the white icon set, and otherwise the darker set is used, which has gray
     * images for the hum, wind and auto modes. Any mode outside 1 to 5, including 0 from a name
     * that never parsed, gets key_con_diy in both sets.
     */
    public static int showAirNewWhiteIcon(int air_mod,boolean whiteFlag){
        int Air_show_img ;
        if(whiteFlag){
            switch(air_mod){
            case EQ_AIR_KEY_MODE_COLD:
                Air_show_img=R.drawable.key_broad_cold_white;
                break;
            case EQ_AIR_KEY_MODE_HOT:
                Air_show_img=R.drawable.key_broad_hot_white;
                break;
            case EQ_AIR_KEY_MODE_HUM:
                Air_show_img=R.drawable.key_broad_hum_white;
                break;
            case EQ_AIR_KEY_MODE_WIND:
                Air_show_img=R.drawable.key_broad_wind_white;
                break;
            case EQ_AIR_KEY_MODE_AUTO:
                Air_show_img=R.drawable.key_broad_auto_white;
                break;
            default :
                Air_show_img=R.drawable.key_con_diy;
                break;
            }
        }else{
            switch(air_mod){
            case EQ_AIR_KEY_MODE_COLD:
                Air_show_img=R.drawable.key_broad_cold;
                break;
            case EQ_AIR_KEY_MODE_HOT:
                Air_show_img=R.drawable.key_broad_hot;
                break;
            case EQ_AIR_KEY_MODE_HUM:
                Air_show_img=R.drawable.key_broad_hum_gray;
                break;
            case EQ_AIR_KEY_MODE_WIND:
                Air_show_img=R.drawable.key_broad_wind_gray;
                break;
            case EQ_AIR_KEY_MODE_AUTO:
                Air_show_img=R.drawable.key_broad_auto_gray;
                break;
            default :
                Air_show_img=R.drawable.key_con_diy;
                break;
            }
        }
    return Air_show_img;
    }
    
    /**
     * Covers the fourteen TV ids from 0x20 to 0x2D. Any other id gets a generic icon:
     * key_con_diy_white in the white set and key_con_diy otherwise.
     */
    private static int showTVIcon(int key_id,boolean whiteFlag){
        int tv_show_Icon ;
        if(whiteFlag){
            switch(key_id){
            case KEY_ID_TV_CHANNEL_UP :
                tv_show_Icon=R.drawable.key_broad_channelup_white;
                break;
            case KEY_ID_TV_MENU :
                tv_show_Icon=R.drawable.key_broad_menu_white;
                break;
            case KEY_ID_TV_CHANNEL_DOWN :
                tv_show_Icon=R.drawable.key_broad_channeldown_white;
                break;
            case KEY_ID_TV_VOICE_UP :
                tv_show_Icon=R.drawable.key_broad_volup_white;
                break;
            case KEY_ID_TV_MUTE :
                tv_show_Icon=R.drawable.key_broad_mute_white;
                break;
            case KEY_ID_TV_AVTV :
                tv_show_Icon=R.drawable.key_broad_avtv_white;
                break;
            case KEY_ID_TV_POWER :
                tv_show_Icon=R.drawable.key_broad_power_white;
                break;
            case KEY_ID_TV_VOICE_DOWN :
                tv_show_Icon=R.drawable.key_broad_voldown_white;
                break;
            case KEY_ID_TV_UP :
                tv_show_Icon=R.drawable.key_broad_up_white;
                break;
            case KEY_ID_TV_DOWN :
                tv_show_Icon=R.drawable.key_broad_down_white;
                break;
            case KEY_ID_TV_LEFT :
                tv_show_Icon=R.drawable.key_broad_left_white;
                break;
            case KEY_ID_TV_RIGHT :
                tv_show_Icon=R.drawable.key_broad_right_white;
                break;
            case KEY_ID_TV_BACK :
                tv_show_Icon=R.drawable.key_broad_back_white;
                break;
            case KEY_ID_TV_OK :
                tv_show_Icon=R.drawable.key_broad_ok_white;
                break;
            default :
                tv_show_Icon=R.drawable.key_con_diy_white;
                break;
            }
        }else{
            switch(key_id){
            case KEY_ID_TV_CHANNEL_UP :
                tv_show_Icon=R.drawable.key_broad_channelup;
                break;
            case KEY_ID_TV_MENU :
                tv_show_Icon=R.drawable.key_broad_menu;
                break;
            case KEY_ID_TV_CHANNEL_DOWN :
                tv_show_Icon=R.drawable.key_broad_channeldown;
                break;
            case KEY_ID_TV_VOICE_UP :
                tv_show_Icon=R.drawable.key_broad_volup;
                break;
            case KEY_ID_TV_MUTE :
                tv_show_Icon=R.drawable.key_broad_mute;
                break;
            case KEY_ID_TV_AVTV :
                tv_show_Icon=R.drawable.key_broad_avtv;
                break;
            case KEY_ID_TV_POWER :
                tv_show_Icon=R.drawable.key_broad_power;
                break;
            case KEY_ID_TV_VOICE_DOWN :
                tv_show_Icon=R.drawable.key_broad_voldown;
                break;
            case KEY_ID_TV_UP :
                tv_show_Icon=R.drawable.key_broad_up;
                break;
            case KEY_ID_TV_DOWN :
                tv_show_Icon=R.drawable.key_broad_down;
                break;
            case KEY_ID_TV_LEFT :
                tv_show_Icon=R.drawable.key_broad_left;
                break;
            case KEY_ID_TV_RIGHT :
                tv_show_Icon=R.drawable.key_broad_right;
                break;
            case KEY_ID_TV_BACK :
                tv_show_Icon=R.drawable.key_broad_back;
                break;
            case KEY_ID_TV_OK :
                tv_show_Icon=R.drawable.key_broad_ok;
                break;
            default :
                tv_show_Icon=R.drawable.key_con_diy;
                break;
            }
        }
        return tv_show_Icon;
    }

    /**
     * Chooses a drawable by product type first and only then by key. Curtain, plug and lamp
     * products get one icon for every key, both RF lamp types return eq_light_rf_line_off, and any
     * product not listed gets key_con_diy.
     */
    public int getKeyDarkIcon(Context context,int prod_id,Key key_info){
        if(prod_id == Equipment.CL_RT_CURTAIN){     
            return R.drawable.key_con_curtain;
        }else if(prod_id == Equipment.CL_RT_PLUG){     
            return R.drawable.key_con_plug;
        }else if(prod_id == Equipment.CL_RT_LAMP){     
            return R.drawable.key_con_light;            
        }else if(prod_id == Equipment.CL_RT_DB_RF_LAMP){       
           return R.drawable.eq_light_rf_line_off;  
        }else if(prod_id == Equipment.CL_RT_DB_RF_DIMMING_LAMP){     
            return R.drawable.eq_light_rf_line_off;  
        }else if(prod_id == Equipment.CL_RT_DB_RF_CURTAIN){ 
            return R.drawable.key_con_curtain;
        }else if(prod_id == Equipment.CL_RT_W_TV || 
                prod_id == Equipment.CL_RT_RF_CUSTOM_TV ||
                prod_id == Equipment.CL_RT_W_TVBOX || 
                prod_id == Equipment.CL_RT_RF_CUSTOM_TVBOX){          //红外/射频 电视
            return showTVIcon(key_info.key_id,false);
        }else if(prod_id == Equipment.CL_RT_W_AIRCONDITION ||        //红外/射频空调面板
                prod_id == Equipment.CL_RT_RF_CUSTOM_AIRCONDITION){
            // Id 0x22 in this branch is the power-off key, which gets the power icon before any
            // name parsing.
            if(key_info.key_id == KEY_ID_AIRCONDITION_POWER_OFF){   //中间 电源关闭
                return R.drawable.key_broad_power;    
            }else{      //空调
                // This parses the name and overwrites air_mod, air_temper and the name fields on
                // key_info, so fetching an icon also changes the key. A name not in the form
                // "M1T24" leaves air_mod as it is, 0 unless set, which gets the generic icon.
                initAirData(context,key_info);
                return showAirNewWhiteIcon(key_info.air_mod,false);
            }
        }else{
            return R.drawable.key_con_diy;
        }           
    }

/**
 * Same branches as getKeyDarkIcon but with the white drawables, except the two RF lamp types,
 * which return eq_light_rf_line_off here as well.
 */
public int getKeyLightIcon(Context context,int prod_id,Key key_info){
    if(prod_id == Equipment.CL_RT_CURTAIN){     
        return R.drawable.key_con_curtain_white; 
    }else if(prod_id == Equipment.CL_RT_PLUG){     
        return R.drawable.key_con_plug_white;  
    }else if(prod_id == Equipment.CL_RT_LAMP){     
        return R.drawable.key_con_light_white;  
    }else if(prod_id == Equipment.CL_RT_DB_RF_LAMP){       
       return R.drawable.eq_light_rf_line_off;  
    }else if(prod_id == Equipment.CL_RT_DB_RF_DIMMING_LAMP){     
        return R.drawable.eq_light_rf_line_off;  
    }else if(prod_id == Equipment.CL_RT_DB_RF_CURTAIN){ 
        return R.drawable.key_con_curtain_white;
    }else if(prod_id == Equipment.CL_RT_W_TV || 
            prod_id == Equipment.CL_RT_RF_CUSTOM_TV ||
            prod_id == Equipment.CL_RT_W_TVBOX || 
            prod_id == Equipment.CL_RT_RF_CUSTOM_TVBOX){          //红外/射频 电视
        return showTVIcon(key_info.key_id,true);
    }else if(prod_id == Equipment.CL_RT_W_AIRCONDITION ||        //红外/射频空调面板
            prod_id == Equipment.CL_RT_RF_CUSTOM_AIRCONDITION){
        if(key_info.key_id == KEY_ID_AIRCONDITION_POWER_OFF){   //电源关闭白色
            return R.drawable.key_broad_power_white;    
        }else{      //空调
            // As in getKeyDarkIcon, this overwrites the air fields on key_info before the white
            // icon is chosen.
            initAirData(context,key_info);
            return showAirNewWhiteIcon(key_info.air_mod,true);
        }        
    }else{
        return R.drawable.key_con_diy_white;
    }           
}

/**
 * Leaves every field declared here at its Java default: ids and air values 0, flags false, and
 * air_mod_name and air_show_name null.
 */
public Key() {

}


}
