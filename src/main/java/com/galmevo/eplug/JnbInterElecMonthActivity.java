/*
 * Shows one month of a device's daily electricity use as a scrolling bar chart labelled by day,
 * plus the month's total in kWh. onCreate reads handle, year and month from the intent, resolves
 * the device and its ElecApi, and builds the title from the month name. onStart redraws the chart
 * each time the page becomes visible, using the days data the ElecApi holds.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.view.ScrollHistogramView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class JnbInterElecMonthActivity extends BaseActivity {
    private int handle;
    private DevInfo devInfo;
    private ElecApi elecObj;
    /**
     * Used as an index into the month_list array; a missing extra gives 0, the first entry.
     */
    private int month;
    private int year;

    private ScrollHistogramView histogramView;
    private TextView circleBgtv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_elec_month);
        setTitleVisibility(true);
        getIntentData();
        getDevInfo();
        String[] months = getResources().getStringArray(R.array.month_list); //获取月份数组
        String monthName = months[month]; //获取当前选中的月份名称
        String title;

        // For Chinese the month name comes before the title text; for other languages it follows
        // it after a space.
        if ("zh".equals(language)) {
            title = monthName + getString(R.string.page_elec_month_title_format);
        } else {
            //非中文时月份名放在标题后面
            title = getString(R.string.page_elec_month_title_format) + " " + monthName;
        }
        setTitle(title);
    }

    @Override
    protected void initSubView(){
        histogramView = (ScrollHistogramView)findViewById(R.id.histo_view);
        //柱条使用主题色
        histogramView.setHistoColor(main_color);
        circleBgtv = (TextView)findViewById(R.id.txtv_jnbinterelec_power);
    }

    @Override
    protected void onStart(){
        super.onStart();
        initViews();
    }

    private void getIntentData() {
        Bundle b = getIntent().getExtras();
        if(b != null) {
            handle = b.getInt("handle",0);
            month = b.getInt("month", 0);
            year = b.getInt("year", 0);
        }
    }

    /**
     * Phone users look up the handle as a device directly; otherwise the handle names a user whose
     * master device is used. elecObj stays null if any step yields null, and initViews then leaves
     * the chart without data.
     */
    private void getDevInfo() {
        if(isPhoneUser){
            devInfo = CLib.DevLookup(handle);
        }else{
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if(userInfo != null){
                devInfo =userInfo.getMasterDeviceInfo();
            }
        }
        if (devInfo != null) {
            WuDev wDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wDev != null) {
                elecObj = wDev.getElecApi(devInfo);
            }
            if (elecObj == null) {
                Log.Activity.e("elecObj is null!");
            }
        }
    }

    //依次把一个月的每天的用电量设置到柱状图中，并显示月总用电量
    private void initViews() {
        histogramView.setScrollQuick();
        histogramView.setYUint(getString(R.string.plug_kwh));
        histogramView.setUnitTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_bigger));
        histogramView.setTextColor(getResources().getColor(R.color.read_gray));
        histogramView.setHistoSpaceRate(0.2f);
        if (elecObj != null) {
            ElecDaysStatInfo eleDaysInfo = elecObj.getElecDaysInfo();
            if (eleDaysInfo != null) {
                //获得这个月每天的用电量数据
                int days = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
                int[] elecdata = eleDaysInfo.getMonthPower(year, month, days);
                String[] dateArray = new String[elecdata.length];
                for (int index = 0; index < dateArray.length; index++) {
                    dateArray[index] = String.format("%d", index + 1);
                }
                float[] kvhArray = new float[elecdata.length];
                for (int index = 0; index < elecdata.length; index++) {
                    kvhArray[index] = ElecDaysStatInfo.powerToKvh(elecdata[index]);
                }
                histogramView.setHistoShowNum(kvhArray.length);
                histogramView.setHistoData(kvhArray);
                histogramView.setHistoLabel(dateArray);

                //需要统计出这个月的用电量
                int count = 0;
                for (int i = 0; i < elecdata.length; i++) {
                    count += elecdata[i];
                }
                circleBgtv.setText(""+ElecDaysStatInfo.powerToKvh(count));
            }
        }

    }


}
