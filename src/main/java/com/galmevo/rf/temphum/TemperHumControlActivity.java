/*
 * Shows a radio temperature and humidity sensor's current readings, battery state and a chart of
 * its recent history, and offers a device-info menu. On create it reads the "handle" extra, looks
 * up the device object and takes the sensor data into tempHumInfo. If no sensor data is found it
 * alerts and finishes; otherwise it fills the text views, battery icon and chart, then asks CLib
 * for history. Login, logout, error and info-change callbacks repeat the lookup and redraw. A
 * reading of 127 means "no value" everywhere: it shows as blank text and is passed to the chart
 * unchanged.
 */
package com.galmevo.rf.temphum;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.views.charts.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import com.ixnezo.clib.RFDevStatu;

public class TemperHumControlActivity extends BaseActivity {
    private DevInfo devInfo = null;
    private int handle;
    /**
     * Set only when the intent carries extras; handle then stays 0 if absent.
     */
    private Bundle Extras;
    private HmTempHumInfo tempHumInfo;

    private PopMenu mMenu;
    private Obj obj;

    /**
     * Pads chart hour labels to two digits, e.g. 7 becomes "07".
     */
    private DecimalFormat nf = new DecimalFormat("00");
    private ChartTemperHum chartViewTemperHum;

    private TextView txt_temper;
    private TextView txt_hum;
    private TextView txt_temper_unit;
    private ImageView img_mid_line;
    private TextView tv_battery;
    private ImageView img_battery;
    private View rel_show;

    private static final byte CHART_TEMPER_DELTA = 1;

    /**
     * Required length of his_data; the chart arrays are two slots longer.
     */
    private static final int HISTORY_MAX_MUN = 12;
    private static final int CHART_Y_DESPS_HUM = 5;

    private static final int CHART_LINE_INDEX_TEMPER = 0;
    private static final int CHART_LINE_INDEX_HUM = 1;

    private int colorLineTemper;
    private int colorLineHum;

    /**
     * Temperature axis bounds rounded to multiples of ten; temper_range is the span in tens of
     * degrees, e.g. 20..30 gives 1.
     */
    public class TemperRange {
        byte temper_min;
        byte temper_max;
        byte temper_range;
    }

    /**
     * Widens each byte unchanged, so the 127 marker reaches the chart as 127.0.
     */
    private float[] byte2float(byte[] data) {
        float[] retValue = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            retValue[i] = data[i];
        }
        return retValue;
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();

        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    private void initRes() {
        Resources res = getResources();
        colorLineTemper = res.getColor(R.color.hm_curve_temper);
        colorLineHum = res.getColor(R.color.hm_curve_hum);
    }

    /**
     * Returns true once sensor data has been found. The title is replaced by the device name
     * whenever the object is a Slave. Sensor data is taken only when the rfdev type is
     * D_T_HM_TEMP_HM.
     */
    private boolean refreshDevInfo() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);

        if (obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            setTitle(WuDev.getWuDevName(slave));
        }

        if (null != obj && null != obj.dev_info) {
            devInfo = obj.dev_info;

            if (obj instanceof Slave) {
                Slave info = (Slave) obj;

                if (null != info && null != info.rfdev
                        && null != info.rfdev.dev_priv_data
                        && info.rfdev.dev_type == RFDevStatu.D_T_HM_TEMP_HM) {
                    tempHumInfo = (HmTempHumInfo) info.rfdev.dev_priv_data;
                }
            }
        }

        checkStatus(0, handle, devInfo);
        return (null != tempHumInfo);
    }

    private void refreshUI() {
        setTempDate();
        setHumDate();
        // Only the codes 103 and 102 get an icon; any other value hides the battery image.
        setBattery(tempHumInfo.battary);
        setChart();
    }

    private void setBattery(byte battary) {

        if (103 == battary) {
            img_battery.setImageResource(R.drawable.ds_power_0);
            img_battery.setVisibility(View.VISIBLE);

        } else if (102 == battary) {
            img_battery.setImageResource(R.drawable.ds_power_4);
            img_battery.setVisibility(View.VISIBLE);

        } else {
            img_battery.setVisibility(View.INVISIBLE);

        }
    }

    private void setChart() {

        byte[] dataTemper = new byte[HISTORY_MAX_MUN + 2];
        byte[] dataHum = new byte[HISTORY_MAX_MUN + 2];

        // Six x-axis labels two hours apart, ending at the current hour. At 03:xx, i=0 gives
        // "03:00" in the last slot, i=2 gives (-1+24)%24 = "23:00", and i=5 gives "17:00" in the
        // first slot.
        String[] mXDesps = new String[6];
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            int Hour = c.get(Calendar.HOUR_OF_DAY) - i * 2;

            mXDesps[6 - i - 1] = nf
                    .format((Hour + 24) % 24) + ":00";

        }
        // The labels are built first, but nothing reaches the chart unless the history is exactly
        // 12 entries and flagged valid.
        if (tempHumInfo.his_data == null || tempHumInfo.his_data.length != HISTORY_MAX_MUN
                || !tempHumInfo.is_history_data_valid)
            return;

        // Also sets the chart's left-axis labels as a side effect, so it must run before the data
        // is pushed.
        TemperRange tempRange = setYleftDesp();

        for (int i = 0; i < HISTORY_MAX_MUN + 2; i++) {
            // Slots 0, 12 and 13 are padding kept at 127 so the curves stay empty at the edges.
            // The loop index also skips his_data[0], matching setYleftDesp, which starts at 1.
            if (i == HISTORY_MAX_MUN + 2 - 1 || i == 0 || i == HISTORY_MAX_MUN) {
                // 第一位数据不用传，在绘画时保证第一位到坐标轴边上都是空的
                dataTemper[i] = 127;
                dataHum[i] = 127;
                continue;
            }
            HmHistory h = tempHumInfo.his_data[i];
            if (h == null) {
                continue;
            }

            if (h.temp != 127) {
                if (tempRange != null) {
                    // Entries are written reversed: his_data[1] lands in slot 11 and his_data[11]
                    // in slot 1. Temperature is scaled to 0..100 across the axis span. With min 20
                    // and range 1 the span is 10 degrees, the factor is 10, and 25 becomes 50.
                    dataTemper[HISTORY_MAX_MUN - i] = (byte) ((float) (h.temp - tempRange.temper_min)
                            * (float) (100 / ((float) (tempRange.temper_range * 10))));
                }
            } else {
                dataTemper[HISTORY_MAX_MUN - i] = h.temp;
            }

            if (h.hum != 127) {
                // Humidity is clamped to 100 so it stays on the percentage scale.
                if (h.hum > 100) {
                    dataHum[HISTORY_MAX_MUN - i] = 100;
                } else {
                    dataHum[HISTORY_MAX_MUN - i] = h.hum;
                }
            } else {
                dataHum[HISTORY_MAX_MUN - i] = h.hum;
            }
        }

        chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, byte2float(dataTemper));
        chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, byte2float(dataHum));
        chartViewTemperHum.setXMainDesps(mXDesps);
        chartViewTemperHum.setLanguage(language);

        chartViewTemperHum.invalidate();
    }

    private void setChartStyle(ChartTemperHum view) {

        view.setCurveCount(2);
    }

    private void setHumDate() {
        txt_hum.setText(tempHumInfo.cur_hum == 127 ? ""
                : tempHumInfo.cur_hum + "");
    }

    private void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams l = view.getLayoutParams();
            l.height = height;
            l.width = width;
            view.setLayoutParams(l);

        }

    }

    private void setTempDate() {
        // With support_temp100, cur_temp100 is in hundredths; 2350 becomes 23.5 after division,
        // formatted via MyUtils.getFormat with 1.
        if (tempHumInfo.support_temp100) {
            if (tempHumInfo.cur_temp100 == 127) {
                txt_temper.setText("");
            } else {

                System.out.println("----hhh tempHumInfo.cur_temp100 : "+ tempHumInfo.cur_temp100);
                String tempStr = MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempHumInfo.cur_temp100/100f),1).toString();
                txt_temper.setText(tempStr);
            }
        } else {

            txt_temper.setText(tempHumInfo.cur_temp == 127 ? ""
                    : MyUtils.getDisplayTemp(this, tempHumInfo.cur_temp) + "");
        }

        // Fills the "X" placeholder in the unit template with the current unit string.
        txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X", MyUtils
                .getTempUintString(this)));
    }

    private void setTitleMore() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is built once on the first tap and reused afterwards.
                if (mMenu == null) {
                    mMenu = new PopMenu(TemperHumControlActivity.this);
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
                            getString(R.string.dev_info_title)));

                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

                        @Override
                        public void onItemClick(String title) {
                            if (getString(R.string.dev_info_title).equals(title)) {
                                if (obj != null) {
                                    // 设备信息页面
                                    DevInfo syncDevInfo = new DevInfo();
                                    syncDevInfo.is_slave = true;
                                    syncDevInfo.sn = obj.sn;
                                    syncDevInfo.handle = obj.handle;
                                    // Falls back to the serial number when the device has no name.
                                    syncDevInfo.nickname = TextUtils.isEmpty(obj.name) ? String
                                            .valueOf(obj.sn) : obj.name;
                                    syncDevInfo.sub_type = obj.dev_info.sub_type;
                                    UIHelper.showEPlugDevInfoPage(
                                            TemperHumControlActivity.this, syncDevInfo);
                                }
                            }
                        }

                    });

                }
                mMenu.show(v);
            }
        });
    }

    private void setViewsByScreen() {
        // Text size is 28% of 40% of the usable height in pixels. For 1000 px that is 400 then 112
        // px, converted to dip for setTextSize. The divider is 1 dp wide and half the text size
        // tall, here 56 px.
        int containerHeight = SystemInfo.getInstance().containerHeight
                - SystemInfo.getInstance().actionBarHeight;
        MyUtils.getGuideScreenWidth();
        int temperHumTextSize = (int) ((int) (containerHeight * 0.4f) * 0.28f);
        txt_temper.setTextSize(MyUtils.px2dip(this, temperHumTextSize));
        txt_hum.setTextSize(MyUtils.px2dip(this, temperHumTextSize));
        setLayoutParams(MyUtils.dip2px(this, 1), (int) (temperHumTextSize * 0.5f), img_mid_line);
    }

    private TemperRange setYleftDesp() {
        // Seeds lie outside the real range so any valid reading replaces them. Readings of 127 are
        // ignored.
        byte tempTemperMin = 100;
        byte tempTemperMax = -100;
        for (int i = 1; i < tempHumInfo.his_data.length; i++) {
            if (tempHumInfo.his_data[i] != null) {
                byte temp = tempHumInfo.his_data[i].temp;
                if (tempTemperMin >= temp && temp != 127) {
                    tempTemperMin = temp;
                }
                if (tempTemperMax <= temp && temp != 127) {
                    tempTemperMax = temp;
                }
            }
        }

        // Pads by one degree, then rounds outward to tens. Readings 22..27 become 21..28, then
        // 20..30, giving range 1.
        tempTemperMax += CHART_TEMPER_DELTA;
        tempTemperMin -= CHART_TEMPER_DELTA;

        byte temperMin = (byte) (Math.floor(tempTemperMin / 10f) * 10);
        byte temperMax = (byte) (Math.ceil(tempTemperMax / 10f) * 10);
        // Seeing 90 and -90 means no valid reading was found: -99 and 99 round to -90 and 90. The
        // axis then defaults to -50..50.
        if (temperMin == 90 && temperMax == -90) {
            temperMin = -50;
            temperMax = 50;
        }
        byte temperRange = (byte) ((temperMax - temperMin) / 10);

        String[] mYDesps = new String[CHART_Y_DESPS_HUM];
        for (int i = 0; i < CHART_Y_DESPS_HUM; i++) {
            // Five labels step by 2*range above the minimum, so the top label equals temperMax.
            // For 20..30 they are 22, 24, 26, 28 and 30, each in display units with the unit
            // appended.
            mYDesps[i] = MyUtils.getDisplayTemp(this, (i + 1) * 2 * temperRange
                    + temperMin)
                    + MyUtils.getTempUintString(this);
        }

        chartViewTemperHum.setYLeftDesps(mYDesps);

        TemperRange range = new TemperRange();
        range.temper_min = temperMin;
        range.temper_max = temperMax;
        range.temper_range = temperRange;

        return range;
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format(
                "----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
                obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);

        switch (event) {
        // Any change in login state or device info re-runs the lookup. The UI is redrawn only
        // while sensor data is available.
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_LOGIN_ERROR:
            checkStatus(event, obj_handle, devInfo);
            if (refreshDevInfo()) {
                refreshUI();
            }
            break;

        // A failed control command only raises a toast; no state is refreshed.
        case CLib.SAE_COMMON_CTRL_FAILED:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            break;
        default:
            break;
        }

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        rel_show = findViewById(R.id.rel_show);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (ImageView) findViewById(R.id.img_battery);
        txt_temper = (TextView) findViewById(R.id.txt_temper);
        txt_hum = (TextView) findViewById(R.id.txt_hum);
        txt_temper_unit = (TextView) findViewById(R.id.txt_temper_unit);
        img_mid_line = (ImageView) findViewById(R.id.img_mid_line);
        chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);

        // Sizing needs the views just found, so it follows the findViewById calls.
        setChartStyle(chartViewTemperHum);
        setViewsByScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Line colors are loaded before the layout is inflated.
        initRes();

        setContentView(R.layout.page_rf_temperhum);

        // Must precede refreshDevInfo, which looks the device up by handle.
        getExtraData();

        setTitle(getString(R.string.slave_rf_temperhum));

        // finish() does not return, so the history query below still runs with the same handle.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
        } else {
            /* 刷新界面 */
            refreshUI();
        }
        CLib.ClRFDevQueryHistory(handle, 0);

        setTitleVisibility(true);
        // Adds the "more" button whose menu opens the device-info page.
        setTitleMore();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
