package com.ixnezo.devtype;

import com.galmevo.airplug.IRTabActivity;
import com.galmevo.airplug.MainPageActivity;
import com.galmevo.airplug.R;
import com.ixnezo.utils.Log;

/**
 * Registry of the device descriptors this helper recognises, each keyed by a type array and a
 * parallel sub-type array, all appended to the inherited wuDevs list.
 */
public class WuJiaTypeHelper extends DevTypeHelper
{
	/**
	 * Common types are registered before the special ones, so wuDevs holds the setCommSupportTypes
	 * entries first and the setSpecTypes entry last.
	 */
	public WuJiaTypeHelper()
	{
		Log.CLib.d("--debug woxter WuJiaTypeHelper");
		setCommSupportTypes();
		setSpecTypes();
	}
	
    @Override
    public void setConfig()
	{
	}
	
	public void setSpecTypes()
	{
    	// Type 16 is also registered in setCommSupportTypes with sub-types 2, 50, 7 and 11; the
    	// sub-types here are a separate set, so each sub-type of 16 maps to one descriptor.
    	int types[] = {16};
    	// Sub-type 49 appears here under type 16 and again under type 30 for HutlonDev; the pairs
    	// differ by type, so they do not clash.
    	int subTypes[][] = {{1,3,4,5,6,9,49,12}};
    	WukongDev dev = new WukongDev(types, subTypes, null);
    	wuDevs.add(dev);		
    }
	
	/**
	 * Each entry pairs types[i] with subTypes[i], so both arrays must have the same length; for
	 * example {21,22} with {{1},{1}} covers 21/1 and 22/1.
	 */
	private void setCommSupportTypes()
	{
		int types1[] = {16};
    	int subTypes1[][] = {{2,50}};
    	WukongBSDev dev1 = new WukongBSDev(types1, subTypes1, null);
    	wuDevs.add(dev1);
    	
    	int types2[] = {16};
    	int subTypes2[][] = {{7,11}};
    	WukongENHDev dev2 = new WukongENHDev(types2, subTypes2, null);
    	wuDevs.add(dev2);
    	
    	int types3[] = {152};
    	int subTypes3[][] = {{1}};
    	WuKongRcPanelDev dev3 = new WuKongRcPanelDev(types3, subTypes3, null);
    	wuDevs.add(dev3);
    	
    	// Types 21 and 22 share one sub-type list per descriptor, so a new sub-type must be added
    	// to both rows to be matched under either type.
    	int types4[] = {21,22};
    	int subTypes4[][] = {{1},{1}};
    	WunengDev dev4 = new WunengDev(types4, subTypes4, null);
    	wuDevs.add(dev4);
    	
    	int types5[] = {21,22};
    	int subTypes5[][] = {{2},{2}};
    	WunengUsbDev dev5 = new WunengUsbDev(types5, subTypes5, null);
    	wuDevs.add(dev5);
    	
    	int types6[] = {21,22};
    	int subTypes6[][] = {{3,7,8,9},{3,7,8,9}};
    	JnbInternationalDev dev6 = new JnbInternationalDev(types6, subTypes6, null);
    	wuDevs.add(dev6);
    	
    	// Sub-type 4 of types 21 and 22 goes to JnbDripDev; it must stay out of the
    	// JnbInternationalDev list above, whose rows are 3, 7, 8 and 9.
    	int types30[] = {21,22};
    	int subTypes30[][] = {{4},{4}};
    	JnbDripDev dev30 = new JnbDripDev(types30, subTypes30, null);
    	wuDevs.add(dev30);
    	
    	int types7[] = {26};
    	int subTypes7[][] = {{1}};
    	LedeLightDev dev7 = new LedeLightDev(types7, subTypes7, null);
    	wuDevs.add(dev7);
    	
    	
    	int types31[] = {26};
    	int subTypes31[][] = {{2}};
    	LedeWunengL5LightDev dev31 = new LedeWunengL5LightDev(types31, subTypes31, null);
    	wuDevs.add(dev31);

    	int types8[] = {55};
    	int subTypes8[][] = {{2}};
    	CameraNoPTZDev dev8 = new CameraNoPTZDev(types8, subTypes8, null);
    	wuDevs.add(dev8);

    	int types9[] = {55};
    	// Sub-types 0 and 255 are listed next to 1 and 3, so this entry also accepts the lowest
    	// and highest byte values of type 55.
    	int subTypes9[][] = {{0, 1, 3, 255}};
    	CameraNewDev dev9 = new CameraNewDev(types9, subTypes9, null);
    	wuDevs.add(dev9);

    	// This is the only entry built without a sub-type array, using the types-only constructor.
    	int types10[] = {3};
    	CameraDev dev10 = new CameraDev(types10, null);
    	wuDevs.add(dev10);

		// The plain names types and subTypes are declared again in setSpecTypes; each is local to
		// its own method, so the two do not interfere.
		int types[] = {30};
    	
    	int subTypes[][] = {{1, 2}};
		RFGWDev dev11 = new RFGWDev(types, subTypes, null);
		wuDevs.add(dev11);
		
		int types20[] = {30};
    	
    	int subTypes20[][] = {{3}};
		RFGWS3Dev dev20 = new RFGWS3Dev(types20, subTypes20, null);
		wuDevs.add(dev20);

        int types27[] = {30};
        int subTypes27[][] = {{4}};
        RFGWS4Dev dev27 = new RFGWS4Dev(types27, subTypes27, null);
        wuDevs.add(dev27);

    	int types12[] = {30};
    	// One descriptor covers nineteen sub-types of type 30: 34, 42, 77 and the unbroken run 80
    	// to 95.
    	int subTypes12[][] = {{34, 42, 77, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95}};
    	RFLightDev dev12 = new RFLightDev(types12, subTypes12, null);
    	wuDevs.add(dev12);
    	
    	int types13[] = {30};
    	int subTypes13[][] = {{35}};
    	RFDoorLockDev dev13 = new RFDoorLockDev(types13, subTypes13, null);
    	wuDevs.add(dev13);
    	
    	int types14[] = {30};
    	int subTypes14[][] = {{36, 39, 43}};
    	RFDoorMagnetDev dev14 = new RFDoorMagnetDev(types14, subTypes14, null);
    	wuDevs.add(dev14);

    	int types17[] = {30};
    	int subTypes17[][] = {{37,75,76,102}};
    	RFDHXSwitchDev dev17 = new RFDHXSwitchDev(types17, subTypes17, null);
    	wuDevs.add(dev17);
    	
    	int types15[] = {30};
    	int subTypes15[][] = {{40}};
    	RFInductionDev dev15 = new RFInductionDev(types15, subTypes15, null);
    	wuDevs.add(dev15);
    	
    	int types16[] = {30};
    	int subTypes16[][] = {{41}};
    	RFTemperHumDev dev16 = new RFTemperHumDev(types16, subTypes16, null);
    	wuDevs.add(dev16);

    	int types18[] = {30};
    	int subTypes18[][] = {{38}};
    	RFYTDoorLockDev dev18 = new RFYTDoorLockDev(types18, subTypes18, null);
    	wuDevs.add(dev18);
    	
    	int types19[] = {30};
    	// Each sub-type of type 30 should appear in only one entry; check this list before adding
    	// one.
    	int subTypes19[][] = {{53}};//气暖阀
    	RFHeatingValveDev dev19 = new RFHeatingValveDev(types19, subTypes19, null);
    	wuDevs.add(dev19);

    	int types12_48[] = {30};
    	int subTypes12_48[][] = {{48}};//室内空气监测仪
    	RfWunengDev dev12_48 = new RfWunengDev(types12_48, subTypes12_48, null);
    	wuDevs.add(dev12_48);
    	
    	int types21[] = {30};
    	int subTypes21[][] = {{50}};//燃气报警
    	RFGasDev dev21 = new RFGasDev(types21, subTypes21, null);
    	wuDevs.add(dev21);
    	
    	int types22[] = {30};
    	int subTypes22[][] = {{51}};//水浸报警
    	RFWaterSensorDev dev22 = new RFWaterSensorDev(types22, subTypes22, null);
    	wuDevs.add(dev22);
    	
    	int types23[] = {30};
    	int subTypes23[][] = {{64}};//遥控器
    	RFHmRemoterDev dev23 = new RFHmRemoterDev(types23, subTypes23, null);
    	wuDevs.add(dev23);
    	
    	int types24[] = {30};
    	int subTypes24[][] = {{52,72}};//触摸遥控器
    	RFDWRmtUpgradeDev dev24 = new RFDWRmtUpgradeDev(types24, subTypes24, null);
    	wuDevs.add(dev24);
    	
    	int types25[] = {30};
    	int subTypes25[][] = {{98}};//遥控器
    	RFYSRmtDev dev25 = new RFYSRmtDev(types25, subTypes25, null);
    	wuDevs.add(dev25);

    	// Type 152 is shared with WuKongRcPanelDev (sub-type 1) in the same method; sub-types 2
    	// and 3 are separate entries.
    	int types26[] = {152};
    	int subTypes26[][] = {{2}};//网关触摸屏分组
    	RFGWGroupDev dev26 = new RFGWGroupDev(types26 , subTypes26 , null );
    	wuDevs.add( dev26 );
    	
    	int types28[] = {152};
    	int subTypes28[][] = {{3}};//照明部分遥控
    	RFLampRmtCtrlDev dev28 = new RFLampRmtCtrlDev(types28 , subTypes28 , null );
    	wuDevs.add( dev28 );
    	
    	int types29[] = {30};
    	int subTypes29[][] = {{56}};//RF烟雾传感器
    	RFSmokeSensorDev dev29 = new RFSmokeSensorDev(types29 , subTypes29 , null );
    	wuDevs.add( dev29 );
    	
    	int types30_1[] = {30};
    	int subTypes30_1[][] = {{54}};//RF一氧化碳探测器
    	RFCoSensorDev dev30_1 = new RFCoSensorDev(types30_1 , subTypes30_1 , null );
    	wuDevs.add( dev30_1 );
    	
    	int types30_2[] = {30};
    	int subTypes30_2[][] = {{57}};//RF SOS紧急遥控器
    	RFSosSensorDev dev30_2 = new RFSosSensorDev(types30_2 , subTypes30_2 , null );
    	wuDevs.add( dev30_2 );
    	
    	int types30_6[] = {30};
    	int subTypes30_6[][] = {{65}}; // 物空调伴侣
    	RFWuKongDev dev30_6 = new RFWuKongDev(types30_6 , subTypes30_6 , null );
    	wuDevs.add( dev30_6 );
    	
    	int types30_7[] = {30};
    	int subTypes30_7[][] = {{97}}; // 物空调伴侣
    	RFWuKongGLDev dev30_7 = new RFWuKongGLDev(types30_7 , subTypes30_7 , null );
    	wuDevs.add( dev30_7 );
    	
    	int types30_3[] = {30};
    	int subTypes30_3[][] = {{49}};
    	HutlonDev dev30_3 = new HutlonDev(types30_3 , subTypes30_3 , null );
    	wuDevs.add( dev30_3 );
    	
    	int types30_8[] = {30};
    	int subTypes30_8[][] = {{66}}; // 窗帘
    	RFCurtainDev dev30_8 = new RFCurtainDev(types30_8 , subTypes30_8 , null );
    	wuDevs.add( dev30_8 );
    	
    	int types31_1[] = {30};
    	int subTypes31_1[][] = {{55}};//RF甲醛传感器
    	RFCh2oDev dev31_1 = new RFCh2oDev(types31_1 , subTypes31_1 , null );
    	wuDevs.add( dev31_1 );

    	int types31_2[] = {30};
    	int subTypes31_2[][] = {{99}};//空调遥控
    	RFCpRemoterDev dev31_2 = new RFCpRemoterDev(types31_2 , subTypes31_2 , null );
    	wuDevs.add( dev31_2 );

    	int types31_3[] = {30};
    	int subTypes31_3[][] = {{100}};//灯光感应
    	RFLightSense dev31_3 = new RFLightSense(types31_3 , subTypes31_3 , null );
    	wuDevs.add( dev31_3 );

        int types32[] = {96};
        int subTypes32[][] = {{8}};
        ThermostDev dev32 = new ThermostDev(types32, subTypes32, null);
        wuDevs.add(dev32);

        int types33[] = {96};
        int subTypes33[][] = {{10}};
        // Same class and type as the entry above, with sub-type 10 and an extra false argument.
        ThermostDev dev33 = new ThermostDev(types33, subTypes33, null, false);
        wuDevs.add(dev33);

        int types34[] = {96};
        int subTypes34[][] = {{9}};
        LinkonDev dev34 = new LinkonDev(types34, subTypes34, null);
        wuDevs.add( dev34 );
        
        // The variable is named 112 but the registered type is 113.
        int types112[] = {113} ;
        int subTypes112[][] = { { 2 } } ;
        YinsuLightDev dev112 = new YinsuLightDev( types112, subTypes112, null ) ;
        wuDevs.add( dev112 );

        // Types and sub-types from Slave: IJ_CHIFFO/ETYPE_IJ_CHIFFO_FlOOR_HEATER,
        // IJ_HTC_HP/ETYPE_IJ_824_HTC, IJ_PDC_JCX, IJ_THERMOTAT/ETYPE_IJ_SBT_THER, IJ_TMC_JNB,
        // IJ_TMC_YL, IJ_101_OEM/ETYPE_IJ_101_QL and _SA, IJ_ZH_CURTAIN/ETYPE_IJ_ZH_CURTAIN,
        // ETYPE_IJ_EB_FOXCONN, IJ_CZWK/ETYPE_IJ_TEST_CAR_WK.
        wuDevs.add(new ChiffoDev(new int[]{31}, new int[][]{{1}}, null));
        wuDevs.add(new HtchpDev(new int[]{28}, new int[][]{{1}}, null));
        wuDevs.add(new PDCJcxDev(new int[]{27}, null));
        wuDevs.add(new SportDev(new int[]{96}, new int[][]{{4}}, null));
        wuDevs.add(new TMCJnbDev(new int[]{24}, null));
        wuDevs.add(new TMCYilinDev(new int[]{25}, null));
        wuDevs.add(new EPlugQLDev(new int[]{85}, new int[][]{{1}}, null));
        wuDevs.add(new WunengSaudiDev(new int[]{85}, new int[][]{{2}}, null));
        wuDevs.add(new ZhCurtainDev(new int[]{101}, new int[][]{{1}}, null));
        wuDevs.add(new FoxconnPlugDev(new int[]{21,22}, new int[][]{{5},{5}}, null));
        wuDevs.add(new WuKongForCar(new int[]{84}, new int[][]{{1}}, null));

        // The IR remote host and the health gateway: their own pages, as PhoneSlaveListActivity
        // opens them.
        wuDevs.add(new HostDev(new int[]{1}, new int[][]{{WuDev.ANY_EXTTYPE}}, null, IRTabActivity.class, R.string.slave_001, R.drawable.device_001e));
        wuDevs.add(new HostDev(new int[]{6}, new int[][]{{WuDev.ANY_EXTTYPE}}, null, MainPageActivity.class, R.string.slave_006, R.drawable.device_006));
    }
}
