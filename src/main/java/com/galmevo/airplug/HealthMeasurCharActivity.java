/*
 * Shows one member's health measurements as a list of small line charts, one per kind of measure.
 * onCreate reads the device handle and member details from the intent extras, then sends a
 * HealthMeasureQuery for that member through CLib. The result comes back as an event in
 * CallbackHandler, and getMeasureData then fetches the records. setCharVal sorts the records into
 * HealthPointData series and setRange sets each chart's axis. MeasurListAdapter draws the
 * remaining series and opens HealthMeasurDataActivity when a chart is tapped. The date pickers and
 * the search button change and resend the same shared query object.
 */
package com.galmevo.airplug;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMeasureData;
import com.ixnezo.clib.HealthMeasureQuery;
import com.ixnezo.clib.HealthPointData;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Coordinates;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

public class HealthMeasurCharActivity extends BaseActivity {
	/**
	 * Shared by onCreate, both date listeners and onClickSerch; the pickers only change its time
	 * fields, and each search resends this one object.
	 */
	HealthMeasureQuery query;
	/**
	 * Holds the last record array from CLib; setCharVal clamps values inside it in place.
	 */
	HealthMeasureData measure_data[];
	private Bundle Extras;
	private ListView char_list;
	private TextView date_start;
	private TextView date_end;
	private RelativeLayout layout_no_content;
	private TextView text_no_content;

	/**
	 * Rebuilt by initChars on every result set; until setRange removes empty series, its indices
	 * are the constants below, and afterwards they are adapter positions.
	 */
	private ArrayList<HealthPointData> PointDataList;
	int dev_handle = 0;
	int member_id = 0;
	private MeasurListAdapter myCharAdapter;
	private String name;
	/**
	 * One base-point value per adapter position; -1 means none chosen yet.
	 */
	private float[] mPointBase;
	int height;
	boolean sex;
	int age;

	/**
	 * These index PointDataList in the order initChars adds entries, so they are valid only inside
	 * setCharVal, before setRange removes any entry.
	 */
	static final int WEIGHT = 0;
	static final int FAT = 1;
	static final int WATER = 2;
	static final int MUSCEL = 3;
    static final int VISUAL_FAT = 4;
    static final int PRESSUR = 5;
    static final int PLUS = 6;
    static final int BLOOD_SURGA = 7;
    static final int BLOOD_OXYGN = 8;


    /**
     * 显示/隐藏无数据页面
     * @param show
     * @param content
     */
    private void showLayoutNoContent(boolean show, String content)
    {
    	// A null content keeps whatever text the no-data view already shows.
    	if (show)
    	{
    		layout_no_content.setVisibility(View.VISIBLE);
    		if (content != null)
    			text_no_content.setText(content);
    	}
    	else
    	{
    		layout_no_content.setVisibility(View.GONE);
    	}
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
    	Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
    	super.CallbackHandler(event, obj_handle, callback_handle);
    	Log.Annotation.e("Recv a Handle  mesage, event = " + event);
    	// Only the two query results are handled here; every other event goes just to the base
    	// class.
    	switch (event)
    	{
	    	case CLib.HE_MEASURE_QUERY_OK:
	    	{
	    		// The query only reports completion, so the records must be pulled separately.
	    		getMeasureData();
	    	}
	    	break;
	    	case CLib.HE_MEASURE_QUERY_FAIL:
	    	{
	    		AlertToast.showAlert(this, getString(R.string.health_no_data));
	    	}
	    	break;
    	}
    }


    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	// DatePicker months are zero-based, hence the +1; the text has no zero padding, so it
        	// matches the "yyyy-M-d" pattern passed to Timer.getTime.
        	String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        	date_start.setText(str);
        	// Sets only the start of the range; nothing is sent until the search button is
        	// pressed.
        	query.begin_time = Timer.getTime(str, "yyyy-M-d");
        }
    };
    public DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
           	String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
           	date_end.setText(str);
        	// Sets the end of the range on the same shared query object.
        	query.end_time = Timer.getTime(str, "yyyy-M-d");
        }
    };

    public void OnClickDateSetEnd(View v)
    {
    	// 获取当前的年、月、日
        DatePickerDialog dateDlg = new DatePickerDialog(this, dateListener2,
        		Calendar.getInstance().get(Calendar.YEAR),
        		Calendar.getInstance().get(Calendar.MONTH),
        		Calendar.getInstance().get(Calendar.DATE));
			dateDlg.show();
    }

    public void OnClickDateSetStart(View v)
    {
    	// 获取当前的年、月、日
        new DatePickerDialog(this, dateListener,
        		Calendar.getInstance().get(Calendar.YEAR),
        		Calendar.getInstance().get(Calendar.MONTH),
        		Calendar.getInstance().get(Calendar.DATE))
        .show();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
    	if (v != null) {
			// Only the search button is registered through setSubViewOnClickListener, so it is the
			// only id routed here.
			switch (v.getId()) {
			case R.id.date_set_measure_page_search:
				onClickSerch(v);
				break;
			}
		}
    }

    /**
     * Returns {max, min} of the Data values, each cast to int, so the fraction is dropped: values
     * 65.4, 70.9 and 68.2 give {70, 65}; a null list gives {0, 0}.
     */
    public int[] getLimite(ArrayList<Coordinates.pointData> plist)
    {
    	int num[] = new int[2];
    	if (plist != null)
    	{
    		// The first value starts both extremes, which is why the else-if cannot miss a
    		// minimum.
    		float max = plist.get(0).Data;
    		float min = max;
    		for (int i = 0; i < plist.size(); i++)
    		{
    			if (plist.get(i).Data > max)
    			{
    				max = plist.get(i).Data;
    			}
    			else if (plist.get(i).Data < min)
    			{
    				min = plist.get(i).Data;
    			}
    		}
    		num[0] = (int) max;
    		num[1] = (int) min;
    	}
    	return num;
    }


   protected void getMeasureData() {

	   measure_data = CLib.ClMeasureListGet(dev_handle);
	   // With no records the charts and adapter are left as they were.
	   if (measure_data == null)
		   return;
	   // Rebuilds every series from scratch, including axis ranges, before the list is refreshed.
	   setCharVal(measure_data);
       if (PointDataList != null && PointDataList.size() != 0)
       {
       	showLayoutNoContent(false, getString(R.string.health_no_data));
	   }
	   // Rows are read straight from PointDataList, so the list must be refreshed after each
	   // rebuild.
	   myCharAdapter.notifyDataSetChanged();
    }


    public void initChars()
    {
    	PointDataList = new ArrayList<HealthPointData>();

    	// The first argument matches the hdt value whose records setCharVal puts in this entry: 1
    	// weight; 2 fat, water, muscle and visceral fat; 3 pressure and pulse; 5 sugar; 6 oxygen.
    	HealthPointData p0 = new HealthPointData(1, getString(R.string.health_weight_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_weight_unit), "kg"});
    	PointDataList.add(p0);
    	HealthPointData p1 = new HealthPointData(2, getString(R.string.health_fat_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_fat_unit), "%"});
    	PointDataList.add(p1);
    	HealthPointData p2 = new HealthPointData(2, getString(R.string.health_water_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_water_unit), "%"});
    	PointDataList.add(p2);
    	HealthPointData p3 = new HealthPointData(2, getString(R.string.health_mu_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_muscle_unit), "kg"});
    	PointDataList.add(p3);
    	HealthPointData p4 = new HealthPointData(2, getString(R.string.health_v_fat_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_v_fat_unit), "lev"});
    	PointDataList.add(p4);

    	HealthPointData p5 = new HealthPointData(3, getString(R.string.health_press_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_press_unit), "mmHg" });
    	PointDataList.add(p5);
    	HealthPointData p6 = new HealthPointData(3, getString(R.string.health_plus_data), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_plus_unit), getString(R.string.health_plus_num)});
    	PointDataList.add(p6);
    	HealthPointData p7 = new HealthPointData(5, getString(R.string.health_blood_sugar), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_sugar_unit), "mmol/L"});
    	PointDataList.add(p7);
    	HealthPointData p8 = new HealthPointData(6, getString(R.string.health_blood_oxygn), new String[]{getString(R.string.health_date_unit), "day", getString(R.string.health_oxygn_unit), "%"});
    	PointDataList.add(p8);

    	// Nine slots, one for each entry above; creating a new array here resets every chart's
    	// base point for each new result set.
    	mPointBase = new float[]{-1,-1,-1,-1,-1,-1,-1,-1,-1}; // 初始化坐标系的基础点位置

    }


    @Override
    protected void initSubView() {
        char_list = (ListView) findViewById(R.id.listview_measure_page);
        date_start = (TextView) findViewById(R.id.date_set_measure_page_start);
        date_end = (TextView) findViewById(R.id.date_set_measure_page_end);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
    	text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
    	View search = findViewById(R.id.date_set_measure_page_search);
    	// Routes search clicks through the base class to baseViewOnClickListerCallBack.
    	setSubViewOnClickListener(search);
    }

    public void onClickSerch(View view)
    {
    	// The toast is only a notice; the query below is still sent with whatever begin and end
    	// times it holds.
    	if (date_start.getText().toString().isEmpty() || date_end.getText().toString().isEmpty())
    	{
			AlertToast.showAlert(this, getString(R.string.health_emputy_date));
    	}
    	CLib.ClMeasureQuery(dev_handle, query);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.health_measure_data);
        setTitleVisibility(true);
    	setTitle(getString(R.string.health_measure_his));
    	Extras = getIntent().getExtras();
    	// Hidden at start; getMeasureData hides it again once data arrives.
    	showLayoutNoContent(false, getString(R.string.health_no_data));

        if (Extras != null)
        {
        	dev_handle = Extras.getInt("handle", 0);
			member_id = Extras.getInt("id", 0);
			name = Extras.getString("name");
			height = Extras.getInt("height");
			sex = Extras.getBoolean("sex");
			age = Extras.getInt("age");
			// A new query carries only the member id, so the first request has no date range set
			// by this class.
			query = new HealthMeasureQuery();
			query.fm_id = member_id;
			// The answer comes back later as an event in CallbackHandler.
			CLib.ClMeasureQuery(dev_handle, query);
			// The adapter reads PointDataList, which stays null until the first result, so
			// getCount returns 0 until then.
			myCharAdapter = new MeasurListAdapter(this);
			char_list.setAdapter(myCharAdapter);
        }


        // Overrides the title set above with the member name added in front.
        setTitle(name + "-" + getString(R.string.health_measure_his));
    }


    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
    /**
     * Turns records into chart series: values are clamped, divided by 10 and added in array order,
     * and each series keeps only its first six points. A weight of 655 becomes 65.5, and a seventh
     * weight record is dropped.
     */
    public void setCharVal(HealthMeasureData[] m_data)
    {
    	initChars();
    	for (int i = 0; i < m_data.length; i++)
    	{
    		int type = 0;
    		String date = "";
    		HealthMeasureData mdata = m_data[i];
    		// Only month and day are shown as the x label of each point.
    		date = Timer.getTime(mdata.mtime, "M-d", application);
    		type = mdata.hdt;
    		int fm_id = mdata.fm_id;
    		// 体重
    		if (mdata.hdt == 1)
    		{
    			Coordinates.pointData point = new Coordinates.pointData();
    			point.Date = date;
    			point.type = type;
    			point.fm_id = fm_id;
        		// Clamps weight to 0..3000 before scaling, so a point lies between 0 and 300.0;
        		// the clamp also changes the record in measure_data.
        		if (m_data[i].weight > 3000)
        		{
        			m_data[i].weight = 3000;
        		}
        		else if (m_data[i].weight < 0)
        		{
        			m_data[i].weight = 0;
        		}
        		point.Data = (float)(m_data[i].weight/10.0f);
        		point.name = getString(R.string.health_weight_unit);
        		if (PointDataList.get(WEIGHT).points == null)
        		{
        			PointDataList.get(WEIGHT).points = new ArrayList<Coordinates.pointData>();
        		}
        		// Six is the cap; the point is still built for a full series but is then thrown
        		// away.
        		if (PointDataList.get(WEIGHT).points.size() < 6)
        		{
        			PointDataList.get(WEIGHT).points.add(point);
        		}

    		}
    		// 体脂/水分/肌肉率/ 内脏脂肪等级
    		else if (m_data[i].hdt == 2)
    		{
    			// 体脂
    			if (PointDataList.get(FAT).points == null)
    			{
    				PointDataList.get(FAT).points = new ArrayList<Coordinates.pointData>();
    			}
        		if (PointDataList.get(FAT).points.size() < 6)
        		{
        			Coordinates.pointData point = new Coordinates.pointData();
        			point.Date = date;
        			point.type = type;
        			point.fm_id = fm_id;
            		// Fat and water are capped at 1000 raw, so at most 100.0 after scaling.
            		if (m_data[i].fat > 1000)
            		{
            			m_data[i].fat = 1000;
            		}
            		else if (m_data[i].fat < 0)
            		{
            			m_data[i].fat = 0;
            		}
            		point.Data = (float)(m_data[i].fat/10.0f);
            		point.name = getString(R.string.health_fat_unit);
        			PointDataList.get(FAT).points.add(point);
        		}
        		// 水分
        		if (PointDataList.get(WATER).points == null)
        		{
        			PointDataList.get(WATER).points = new ArrayList<Coordinates.pointData>();
        		}
        		if (PointDataList.get(WATER).points.size() < 6)
        		{
        			Coordinates.pointData p2 = new Coordinates.pointData();
        			p2.Date = date;
        			p2.type = type;
        			p2.fm_id = fm_id;
        			if (m_data[i].water > 1000)
            		{
        				m_data[i].water = 1000;
            		}
            		else if (m_data[i].water < 0)
            		{
            			m_data[i].water = 0;
            		}
            		p2.Data = (float)(m_data[i].water/10.0f);
            		p2.name = getString(R.string.health_water_unit);
            		PointDataList.get(WATER).points.add(p2);
        		}
        		// 肌肉率
        		if (PointDataList.get(MUSCEL).points == null)
        		{
        			PointDataList.get(MUSCEL).points = new ArrayList<Coordinates.pointData>();
        		}
        		if (PointDataList.get(MUSCEL).points.size() < 6)
        		{
        			Coordinates.pointData p3 = new Coordinates.pointData();
        			p3.Date = date;
        			p3.type = type;
        			p3.fm_id = fm_id;
            		// Muscle uses the same 3000 cap as weight, so at most 300.0.
            		if (m_data[i].muscle > 3000)
            		{
            			m_data[i].muscle = 3000;
            		}
            		else if (m_data[i].muscle < 0)
            		{
            			m_data[i].muscle = 0;
            		}
            		p3.Data = (float) (m_data[i].muscle/10.0f);
            		p3.name = getString(R.string.health_muscle_unit);
        			PointDataList.get(MUSCEL).points.add(p3);
        		}
        		// 内脏脂肪等级
        		if (PointDataList.get(VISUAL_FAT).points == null)
        		{
        			PointDataList.get(VISUAL_FAT).points = new ArrayList<Coordinates.pointData>();
        		}
        		if (PointDataList.get(VISUAL_FAT).points.size() < 6)
        		{
        			Coordinates.pointData p4 = new Coordinates.pointData();
        			p4.Date = date;
        			p4.type = type;
        			p4.fm_id = fm_id;
            		// Capped at 150, so the level lies between 0 and 15.0, which setRange relies
            		// on.
            		if (m_data[i].visual_fat > 150)
            		{
            			m_data[i].visual_fat = 150;
            		}
            		else if (m_data[i].visual_fat < 0)
            		{
            			m_data[i].visual_fat = 0;
            		}
            		p4.Data = (float)(m_data[i].visual_fat)/10.0f;
            		p4.name = getString(R.string.health_v_fat_unit);
        			PointDataList.get(VISUAL_FAT).points.add(p4);
        		}
    		}
    		// 血压
            else if (m_data[i].hdt == 3)
            {
            	// 高血压
            	if (PointDataList.get(PRESSUR).points == null)
            	{
            		PointDataList.get(PRESSUR).points = new ArrayList<Coordinates.pointData>();
            	}
            	if (PointDataList.get(PRESSUR).points.size() < 6)
        		{
            		Coordinates.pointData p5 = new Coordinates.pointData();
            		p5.Date = date;
            		p5.type = type;
            		p5.fm_id = fm_id;
            		// Pressure and pulse are only kept from going below zero; there is no upper
            		// cap.
            		if (m_data[i].pressure_high < 0)
            		{
            			m_data[i].pressure_high = 0;
            		}
            		p5.Data = m_data[i].pressure_high/10.0f;
            		p5.name = getString(R.string.health_l_press_unit);
            		PointDataList.get(PRESSUR).points.add(p5);
        		}
            	// 低血压
            	if (PointDataList.get(PRESSUR).points_another == null)
            	{
            		PointDataList.get(PRESSUR).points_another = new ArrayList<Coordinates.pointData>();
            	}
            	if (PointDataList.get(PRESSUR).points_another.size() < 6)
        		{
            		Coordinates.pointData p6 = new Coordinates.pointData();
            		p6.Date = date;
            		p6.type = type;
            		p6.fm_id = fm_id;
            		if (m_data[i].pressure_low < 0)
            		{
            			m_data[i].pressure_low = 0;
            		}
            		p6.Data = m_data[i].pressure_low/10.0f;
            		p6.name = getString(R.string.health_h_press_unit);
            		PointDataList.get(PRESSUR).points_another.add(p6);
        		}
            	// The same pressure record also carries the pulse, which goes into its own series.
            	if (PointDataList.get(PLUS).points == null)
            	{
            		PointDataList.get(PLUS).points = new ArrayList<Coordinates.pointData>();
            	}
            	if (PointDataList.get(PLUS).points.size() < 6)
        		{
            		Coordinates.pointData p7 = new Coordinates.pointData();
            		p7.Date = date;
            		p7.type = type;
            		p7.fm_id = fm_id;
            		if (m_data[i].plus < 0)
            		{
            			m_data[i].plus = 0;
            		}
            		p7.Data = m_data[i].plus/10;
            		p7.name = getString(R.string.health_plus_unit);
            		PointDataList.get(PLUS).points.add(p7);
        		}
            }
    		else if (m_data[i].hdt == 4)
			{

			}
            else if (m_data[i].hdt == 5)
            {
            	// 血糖
    			if (PointDataList.get(BLOOD_SURGA).points == null)
    			{
    				PointDataList.get(BLOOD_SURGA).points = new ArrayList<Coordinates.pointData>();
    			}
        		if (PointDataList.get(BLOOD_SURGA).points.size() < 6)
        		{
        			Coordinates.pointData p8 = new Coordinates.pointData();
        			p8.Date = date;
        			p8.type = type;
        			p8.fm_id = fm_id;
            		// Sugar is clamped to 0..300 raw, so the point lies between 0 and 30.0.
            		if (m_data[i].blood_sugar < 0)
            		{
            			m_data[i].blood_sugar = 0;
            		}
            		if (m_data[i].blood_sugar > 300)
            		{
            			m_data[i].blood_sugar = 300;
            		}
            		p8.Data = (float)(m_data[i].blood_sugar)/10.0f;
            		p8.name = getString(R.string.health_sugar_unit);
        			PointDataList.get(BLOOD_SURGA).points.add(p8);
        		}
            }
            // 血氧
            else if (m_data[i].hdt == 6)
            {
            	// 血氧
    			if (PointDataList.get(BLOOD_OXYGN).points == null)
    			{
    				PointDataList.get(BLOOD_OXYGN).points = new ArrayList<Coordinates.pointData>();
    			}
        		if (PointDataList.get(BLOOD_OXYGN).points.size() < 6)
        		{
        			Coordinates.pointData p7 = new Coordinates.pointData();
        			p7.Date = date;
        			p7.type = type;
        			p7.fm_id = fm_id;
            		// Oxygen uses the same 0..300 raw clamp, so at most 30.0.
            		if (m_data[i].blood_oxygen < 0)
            		{
            			m_data[i].blood_oxygen = 0;
            		}
            		if (m_data[i].blood_oxygen > 300)
            		{
            			m_data[i].blood_oxygen = 300;
            		}
            		p7.Data = m_data[i].blood_oxygen/10.0f;
            		p7.name = getString(R.string.health_oxygn_unit);
        			PointDataList.get(BLOOD_OXYGN).points.add(p7);
        		}
            }
    	}
    	// Must run after every series is filled, since it removes the empty ones and sizes each
    	// axis from the data.
    	setRange();
    }

    /**
     * Sets min, max and step on the y axis for each series, and removes series that got no points.
     */
    public void setRange()
    {
		if (PointDataList != null)
		{
			// Walks backwards so that remove(i) only shifts entries already visited.
			for (int i = PointDataList.size() - 1; i >= 0; i--)
			{
				if (PointDataList.get(i).points == null || PointDataList.get(i).points.size() == 0)
				{
					PointDataList.remove(i);
					continue;
				}

				int max = 0;
	    		int min = 0;
	    		float grap = 0.0f;

	    		ArrayList<Coordinates.pointData> Data = PointDataList.get(i).points;
	    		String name = PointDataList.get(i).char_name;
	    		// 体重
	    		if (name.equals(getString(R.string.health_weight_data)))
	    		{

	    			int[] data = getLimite(Data);
	    			max = data[0];
	    			min = data[1];
	    			// Example: min 65, max 70 becomes 71, giving a range of 6; the loop raises max
	    			// until the range ends in 0, 2 or 5, here reaching 75 (range 10), so the step
	    			// is 1.0. A range of 12 stops at once with step 1.2.
	    			max = (max + 1);
	    			while (((max - min) % 10) != 0 && ((max - min) % 10) != 2.0f && ((max -min) % 10) != 5.0f)
	    			{
	    				max++;
	    			}
	    			grap = (float)(max - min) / 10;

	    		}
	    		// 体脂 水分 血糖
	    		else if (name.equals(getString(R.string.health_fat_data)) || name.equals(getString(R.string.health_water_data)) || name.equals(getString(R.string.health_blood_sugar)))
	    		{
	    			// A fixed 0..100 scale in steps of 10 for percentages and sugar, whatever the
	    			// data.
	    			max = 100;
	    			min = 0;
	    			grap = 10.0f;
	    		}
	    		// 肌肉
	    		else if (name.equals(getString(R.string.health_mu_data)))
	    		{
	    			int[] data = getLimite(Data);
	    			max = data[0];
	    			min = data[1];
	    			// Example: max 40, min 35 gives max 41 and step 0.6, so ten steps span the
	    			// range.
	    			max = (int)(max + 1);
	    			grap = (float)(max - min)/ 10;

	    		}
	    		// 内脏脂肪
	    		else if (name.equals(getString(R.string.health_v_fat_data)))
	    		{
	    			int[] data = getLimite(Data);
	    			max = data[0];
	    			min = data[1];
	    			// Because values are at most 15.0, max is raised by one up to 15 and then to
	    			// at least 10; min is pulled down so the window is at least 10 wide, then
	    			// lowered by one more when positive. For max 9 and min 8 the result is 0..10
	    			// with step 1.
	    			if (max < 15)
	    			{
	    				max++;
	    			}
	    			if (max < 10)
	    			{
	    				max = 10;
	    			}
	    			if (min > (max - 10))
	    			{
		    			if ((max - 10) >= 0)
		    			{
		    				min = (int) (max - 10);
		    			}
		    			else
		    			{
		    				min = 0;
		    			}
	    			}
	    			if (min > 0)
	    			{
	    				min--;
	    			}
	    			grap = 1.0f;
	    		}
	    		// 血压
	    		else if (name.equals(getString(R.string.health_press_data)))
	    		{
	    			int[] data = getLimite(Data);
	    			// Both pressure series share one axis, so the window takes the larger max and
	    			// the smaller min of the two, with 10 of space above.
	    			int[] another_data = getLimite(PointDataList.get(i).points_another);
	    			max = (data[0] > another_data[0])? data[0]:another_data[0];
	    			min = (data[1] < another_data[1])? data[1]:another_data[1];
	    			max = max + 10;
	    			grap = 5.0f;
	    		}
	    		// 脉搏
	    		else if (name.equals(getString(R.string.health_plus_data)))
	    		{
	    			int[] data = getLimite(Data);
	    			max = data[0];
	    			min = data[1];
	    			max = (int) (max + 1);
	    			// Example: min 60, max 75 gives max 76 and range 16, so the step is 2.0; a
	    			// range of 10 or less uses 1.0.
	    			if ((max - min) > 10)
	    			{
	    				grap = 2.0f;
	    			}
	    			else
	    			{
	    				grap = 1.0f;
	    			}

	    		}
	    		// 血氧
	    		else if (name.equals(getString(R.string.health_blood_oxygn)))
	    		{
	    			int[] data = getLimite(Data);
	    			max = data[0];
	    			min = data[1];
	    			// Same scaling as muscle: max plus one, split into ten steps.
	    			max = max + 1;
	    			grap = (float)(max - min)/ 10;

	    		}
	    		PointDataList.get(i).max = max;
	    		PointDataList.get(i).min = min;
	    		PointDataList.get(i).grap = grap;
			}
		}

    }


    /**
     * Draws one chart row per entry left in PointDataList, so a row's position matches an index
     * into it after setRange.
     */
    private class MeasurListAdapter extends BaseAdapter
    {
    	private final Context mContext;
    	private final LayoutInflater mInflater;



    	private MeasurListAdapter(Context context) {
    		super();
    		mContext = context;
    		mInflater = LayoutInflater.from(mContext);
		}


    	private void addLongClickListener(ViewHolder cur_holder, final int position) {
		}


    	private void addClickListener(ViewHolder cur_holder, final int position) {
    		// The click handler captures position, so it reads whatever entry sits at that index
    		// when the tap happens.
    		cur_holder.coordinates.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(HealthMeasurCharActivity.this, HealthMeasurDataActivity.class);
					intent.putExtra("handle", dev_handle);
					intent.putExtra("id", member_id);
					intent.putExtra("height", height);
					// Passes the entry's hdt, so the detail screen opens on the kind of measure of
					// this chart.
					intent.putExtra("type", PointDataList.get(position).hdt);
					intent.putExtra("sex", sex);
					intent.putExtra("age", age);
					intent.putExtra("name", name + "-" + PointDataList.get(position).char_name);
					startActivity(intent);
				}
			});
    	}



		@Override
		public int getCount() {
			// Zero before the first result, when initChars has not yet run.
			return PointDataList == null ? 0: PointDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return PointDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

	        // A new row view is inflated on every call and convertView is not used, so each row's
	        // chart is set up fresh from PointDataList and mPointBase.
	        View view = mInflater.inflate(R.layout.liststyle_health_chart, null);
	        ViewHolder holder = new ViewHolder();
	        holder.initViewHolder(view);
	        view.setTag(holder);
			HealthPointData dev = PointDataList.get(position);
			holder.coordinates.addPointData(dev.points, dev.paints[0]);
			if (dev.char_name.equals(getString(R.string.health_press_data)))
			{
				// The pressure chart alone draws a second line for the low readings, in the second
				// paint.
				holder.coordinates.addPointData(dev.points_another, dev.paints[1]);
			}
			holder.coordinates.setScaleXY(1.0f, 1.0f);

			// The x axis runs 0..6 in steps of 1, which fits the six-point cap in setCharVal.
			holder.coordinates.setXAxisValue(0, 6, 1.0f);

			holder.title.setText(dev.char_name);
			holder.img.setVisibility(View.GONE);
			holder.coordinates.setYAxisValue(dev.min, dev.max, dev.grap);
			holder.coordinates.setTitleHeight(20);
			holder.coordinates.setAxisNamePrickleXY(dev.XYname[0], dev.XYname[1], dev.XYname[2], dev.XYname[3]);
			holder.coordinates.setCoordinatesPadding(0, 0, 0, 0);
			// A base point is chosen only once per position, and only for a series of more than
			// six points; it is then set to three points before the end.
			if (mPointBase[position] == -1 && dev.points != null && dev.points.size() > 6)
			{
				mPointBase[position] = dev.points.size() - 3;
			}

			holder.coordinates.setmPointBase(mPointBase[position]);

			// Passing the position lets the chart report base changes to the right slot of
			// mPointBase.
			holder.coordinates.setmPointBaseListener(mPointBaseListener, position);

			// 添加点击事件
			addClickListener(holder, position);
			addLongClickListener(holder, position);

			holder.coordinates.setmPointBase(mPointBase[position]);
			return view;
		}

    }

    /**
     * Saves each chart's new base point by adapter position, so getView restores it when the row
     * is rebuilt.
     */
    private Coordinates.mPointBaseListener mPointBaseListener = new Coordinates.mPointBaseListener()
    {


		@Override
		public void onmPointBaseChanged(int position, float mPointBase_new)
		{
			mPointBase[position] = mPointBase_new;

		}

    };

    public class ViewHolder{
        TextView title;
        ImageView img;
        RelativeLayout bar;
        Coordinates coordinates;


        /**
         * A null layout leaves every field null.
         */
        public void initViewHolder(View layout)
        {
        	if (layout != null)
        	{
            	title = (TextView) layout.findViewById(R.id.list_style7_title);
            	img = (ImageView) layout.findViewById(R.id.list_style7_title_img);
            	bar = (RelativeLayout) layout.findViewById(R.id.rel_list_defualt);
            	coordinates = (Coordinates) layout.findViewById(R.id.list_style7_coordinates);
        	}
        }
    }
}
