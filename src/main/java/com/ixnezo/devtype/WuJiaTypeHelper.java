/*
 * Builds the table of device descriptors this helper offers: the constructor fills the inherited
 * wuDevs collection with one descriptor object per product line, each built from an array of main
 * types and a parallel array of sub-type rows. setCommSupportTypes runs before setSpecTypes, so
 * every general entry is added ahead of the IJ_808 entry that setSpecTypes contributes. Row i of a
 * sub-type array belongs to types[i], so the IJ_101/IJ_102 entries repeat the same row twice. A
 * few entries pass only a types array, and setConfig adds nothing.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.IRTabActivity;
import com.galmevo.airplug.MainPageActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;

public class WuJiaTypeHelper extends DevTypeHelper
{
	/**
	 * The call order fixes the order of wuDevs: all entries from setCommSupportTypes first, then
	 * the single IJ_808 entry from setSpecTypes.
	 */
	public WuJiaTypeHelper()
	{
		Log.CLib.d("--debug woxter WuJiaTypeHelper");
		setCommSupportTypes();
		setSpecTypes();
	}
	
    /**
     * No extra configuration; the whole table is built in the constructor.
     */
    @Override
    public void setConfig()
	{
	}
	
	/**
	 * Public and also called from the constructor, so a second call appends another identical
	 * IJ_808 entry rather than replacing the first.
	 */
	public void setSpecTypes()
	{
    	int types[] = {Slave.IJ_808};
    	// One row because types has one element; IJ_808 sub-types 2, 50, 7 and 11 are covered by
    	// separate descriptors in setCommSupportTypes.
    	int subTypes[][] = {{1,3,4,5,6,9,49,12}};
    	WukongDev dev = new WukongDev(types, subTypes, null);
    	wuDevs.add(dev);		
    }
	
	/**
	 * Each block pairs a types array with a sub-type array of the same length, builds one
	 * descriptor and appends it. The same main type is often split across several descriptors by
	 * sub-type: IJ_808 into {2,50}, {7,11} and the specific entry, and IJ_RFGW into many
	 * single-code entries.
	 */
	private void setCommSupportTypes()
	{
		int types1[] = {Slave.IJ_808};
    	int subTypes1[][] = {{2,50}};
    	WukongBSDev dev1 = new WukongBSDev(types1, subTypes1, null);
    	wuDevs.add(dev1);
    	
    	int types2[] = {Slave.IJ_808};
    	int subTypes2[][] = {{7,11}};
    	WukongENHDev dev2 = new WukongENHDev(types2, subTypes2, null);
    	wuDevs.add(dev2);
    	
    	int types3[] = {Slave.IJ_VIRTUAL_DEV};
    	int subTypes3[][] = {{1}};
    	WuKongRcPanelDev dev3 = new WuKongRcPanelDev(types3, subTypes3, null);
    	wuDevs.add(dev3);
    	
    	int types4[] = {Slave.IJ_101,Slave.IJ_102};
    	// Two main types, so two rows; both rows are {1}, so IJ_101 and IJ_102 get the same
    	// sub-type.
    	int subTypes4[][] = {{1},{1}};
    	WunengDev dev4 = new WunengDev(types4, subTypes4, null);
    	wuDevs.add(dev4);
    	
    	int types5[] = {Slave.IJ_101,Slave.IJ_102};
    	int subTypes5[][] = {{Slave.ETYPE_IJ_101_USB},{Slave.ETYPE_IJ_101_USB}};
    	WunengUsbDev dev5 = new WunengUsbDev(types5, subTypes5, null);
    	wuDevs.add(dev5);
    	
    	int types6[] = {Slave.IJ_101,Slave.IJ_102};
    	int subTypes6[][] = {{3,7,8,9},{3,7,8,9}};
    	JnbInternationalDev dev6 = new JnbInternationalDev(types6, subTypes6, null);
    	wuDevs.add(dev6);
    	
    	// The local names are numbered out of sequence (types30 here, types31 after); only the
    	// order of the add calls matters for wuDevs.
    	int types30[] = {Slave.IJ_101,Slave.IJ_102};
    	int subTypes30[][] = {{4},{4}};
    	JnbDripDev dev30 = new JnbDripDev(types30, subTypes30, null);
    	wuDevs.add(dev30);
    	
    	int types7[] = {Slave.IJ_LEDE};
    	int subTypes7[][] = {{Slave.ETYPE_IJ_830_LEDE}};
    	LedeLightDev dev7 = new LedeLightDev(types7, subTypes7, null);
    	wuDevs.add(dev7);
    	
    	
    	// IJ_LEDE is split by sub-type: ETYPE_IJ_830_LEDE goes to LedeLightDev, ETYPE_LEDE_L5 to
    	// the L5 descriptor.
    	int types31[] = {Slave.IJ_LEDE};
    	int subTypes31[][] = {{Slave.ETYPE_LEDE_L5}};
    	LedeWunengL5LightDev dev31 = new LedeWunengL5LightDev(types31, subTypes31, null);
    	wuDevs.add(dev31);

    	int types8[] = {Slave.IJ_803};
    	int subTypes8[][] = {{2}};
    	CameraNoPTZDev dev8 = new CameraNoPTZDev(types8, subTypes8, null);
    	wuDevs.add(dev8);

    	// IJ_803 is divided between this row and the {2} row of CameraNoPTZDev above.
    	int types9[] = {Slave.IJ_803};
    	int subTypes9[][] = {{0, 1, 3, 255}};
    	CameraNewDev dev9 = new CameraNewDev(types9, subTypes9, null);
    	wuDevs.add(dev9);

    	int types10[] = {Slave.IJ_003};
    	// Built with types only and no sub-type array, unlike the IJ_803 cameras.
    	CameraDev dev10 = new CameraDev(types10, null);
    	wuDevs.add(dev10);

		// These locals are separate from the same-named arrays in setSpecTypes because each method
		// declares its own.
		int types[] = {Slave.IJ_RFGW};
    	
    	// Both gateway sub-types go to one RFGWDev; RFGW_3 and RFGW_4 get their own descriptors
    	// below.
    	int subTypes[][] = {{Slave.ETYPE_IJ_RFGW_6621, Slave.ETYPE_IJ_RFGW_2}};
		RFGWDev dev11 = new RFGWDev(types, subTypes, null);
		wuDevs.add(dev11);
		
		int types20[] = {Slave.IJ_RFGW};
    	
    	int subTypes20[][] = {{Slave.ETYPE_IJ_RFGW_3}};
		RFGWS3Dev dev20 = new RFGWS3Dev(types20, subTypes20, null);
		wuDevs.add(dev20);

        int types27[] = {Slave.IJ_RFGW};
        int subTypes27[][] = {{Slave.ETYPE_IJ_RFGW_4}};
        RFGWS4Dev dev27 = new RFGWS4Dev(types27, subTypes27, null);
        wuDevs.add(dev27);

    	int types12[] = {Slave.IJ_RFGW};
    	// From here on IJ_RFGW entries are told apart only by sub-type code, each code listed
    	// under a single descriptor.
    	int subTypes12[][] = {{34, 42, 77, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95}};
    	RFLightDev dev12 = new RFLightDev(types12, subTypes12, null);
    	wuDevs.add(dev12);
    	
    	int types13[] = {Slave.IJ_RFGW};
    	int subTypes13[][] = {{Slave.ETYPE_IJ_RFDEV_DOOR_LOCK}};
    	RFDoorLockDev dev13 = new RFDoorLockDev(types13, subTypes13, null);
    	wuDevs.add(dev13);
    	
    	int types14[] = {Slave.IJ_RFGW};
    	int subTypes14[][] = {{36, 39, 43}};
    	RFDoorMagnetDev dev14 = new RFDoorMagnetDev(types14, subTypes14, null);
    	wuDevs.add(dev14);

    	int types17[] = {Slave.IJ_RFGW};
    	int subTypes17[][] = {{Slave.ETYPE_IJ_RFDEV_DHX_SWITCH,Slave.ETYPE_IJ_RFDEV_DHXZH_SWITCH,Slave.ETYPE_IJ_RFDEV_DHXCP_SWITCH,Slave.ETYPE_IJ_RFDEV_DHXMl_SWITCH}};
    	RFDHXSwitchDev dev17 = new RFDHXSwitchDev(types17, subTypes17, null);
    	wuDevs.add(dev17);
    	
    	int types15[] = {Slave.IJ_RFGW};
    	int subTypes15[][] = {{40}};
    	RFInductionDev dev15 = new RFInductionDev(types15, subTypes15, null);
    	wuDevs.add(dev15);
    	
    	int types16[] = {Slave.IJ_RFGW};
    	int subTypes16[][] = {{41}};
    	RFTemperHumDev dev16 = new RFTemperHumDev(types16, subTypes16, null);
    	wuDevs.add(dev16);

    	int types18[] = {Slave.IJ_RFGW};
    	int subTypes18[][] = {{Slave.ETYPE_IJ_RFDEV_YT_DOOR_LOCK}};
    	RFYTDoorLockDev dev18 = new RFYTDoorLockDev(types18, subTypes18, null);
    	wuDevs.add(dev18);
    	
    	int types19[] = {Slave.IJ_RFGW};
    	int subTypes19[][] = {{53}};//气暖阀
    	RFHeatingValveDev dev19 = new RFHeatingValveDev(types19, subTypes19, null);
    	wuDevs.add(dev19);

    	int types12_48[] = {Slave.IJ_RFGW};
    	int subTypes12_48[][] = {{48}};//室内空气监测仪
    	RfWunengDev dev12_48 = new RfWunengDev(types12_48, subTypes12_48, null);
    	wuDevs.add(dev12_48);
    	
    	int types21[] = {Slave.IJ_RFGW};
    	// Sub-type 50 also appears for IJ_808 (WukongBSDev); the entries stay distinct because
    	// their main types differ.
    	int subTypes21[][] = {{50}};//燃气报警
    	RFGasDev dev21 = new RFGasDev(types21, subTypes21, null);
    	wuDevs.add(dev21);
    	
    	int types22[] = {Slave.IJ_RFGW};
    	int subTypes22[][] = {{51}};//水浸报警
    	RFWaterSensorDev dev22 = new RFWaterSensorDev(types22, subTypes22, null);
    	wuDevs.add(dev22);
    	
    	int types23[] = {Slave.IJ_RFGW};
    	int subTypes23[][] = {{64}};//遥控器
    	RFHmRemoterDev dev23 = new RFHmRemoterDev(types23, subTypes23, null);
    	wuDevs.add(dev23);
    	
    	int types24[] = {Slave.IJ_RFGW};
    	int subTypes24[][] = {{52,72}};//触摸遥控器
    	RFDWRmtUpgradeDev dev24 = new RFDWRmtUpgradeDev(types24, subTypes24, null);
    	wuDevs.add(dev24);
    	
    	int types25[] = {Slave.IJ_RFGW};
    	int subTypes25[][] = {{98}};//遥控器
    	RFYSRmtDev dev25 = new RFYSRmtDev(types25, subTypes25, null);
    	wuDevs.add(dev25);

    	// IJ_VIRTUAL_DEV is split by sub-type: 1 for WuKongRcPanelDev, 2 here, 3 for
    	// RFLampRmtCtrlDev.
    	int types26[] = {Slave.IJ_VIRTUAL_DEV};
    	int subTypes26[][] = {{2}};//网关触摸屏分组
    	RFGWGroupDev dev26 = new RFGWGroupDev(types26 , subTypes26 , null );
    	wuDevs.add( dev26 );
    	
    	int types28[] = {Slave.IJ_VIRTUAL_DEV};
    	int subTypes28[][] = {{3}};//照明部分遥控
    	RFLampRmtCtrlDev dev28 = new RFLampRmtCtrlDev(types28 , subTypes28 , null );
    	wuDevs.add( dev28 );
    	
    	int types29[] = {Slave.IJ_RFGW};
    	int subTypes29[][] = {{56}};//RF烟雾传感器
    	RFSmokeSensorDev dev29 = new RFSmokeSensorDev(types29 , subTypes29 , null );
    	wuDevs.add( dev29 );
    	
    	int types30_1[] = {Slave.IJ_RFGW};
    	int subTypes30_1[][] = {{54}};//RF一氧化碳探测器
    	RFCoSensorDev dev30_1 = new RFCoSensorDev(types30_1 , subTypes30_1 , null );
    	wuDevs.add( dev30_1 );
    	
    	int types30_2[] = {Slave.IJ_RFGW};
    	int subTypes30_2[][] = {{57}};//RF SOS紧急遥控器
    	RFSosSensorDev dev30_2 = new RFSosSensorDev(types30_2 , subTypes30_2 , null );
    	wuDevs.add( dev30_2 );
    	
    	int types30_6[] = {Slave.IJ_RFGW};
    	int subTypes30_6[][] = {{65}}; // 物空调伴侣
    	RFWuKongDev dev30_6 = new RFWuKongDev(types30_6 , subTypes30_6 , null );
    	wuDevs.add( dev30_6 );
    	
    	int types30_7[] = {Slave.IJ_RFGW};
    	int subTypes30_7[][] = {{97}}; // 物空调伴侣
    	RFWuKongGLDev dev30_7 = new RFWuKongGLDev(types30_7 , subTypes30_7 , null );
    	wuDevs.add( dev30_7 );
    	
    	int types30_3[] = {Slave.IJ_RFGW};
    	int subTypes30_3[][] = {{Slave.ETYPE_IJ_RFDEV_HUTLON}};
    	HutlonDev dev30_3 = new HutlonDev(types30_3 , subTypes30_3 , null );
    	wuDevs.add( dev30_3 );
    	
    	int types30_8[] = {Slave.IJ_RFGW};
    	int subTypes30_8[][] = {{66}}; // 窗帘
    	RFCurtainDev dev30_8 = new RFCurtainDev(types30_8 , subTypes30_8 , null );
    	wuDevs.add( dev30_8 );
    	
    	int types31_1[] = {Slave.IJ_RFGW};
    	int subTypes31_1[][] = {{55}};//RF甲醛传感器
    	RFCh2oDev dev31_1 = new RFCh2oDev(types31_1 , subTypes31_1 , null );
    	wuDevs.add( dev31_1 );

    	int types31_2[] = {Slave.IJ_RFGW};
    	int subTypes31_2[][] = {{99}};//空调遥控
    	RFCpRemoterDev dev31_2 = new RFCpRemoterDev(types31_2 , subTypes31_2 , null );
    	wuDevs.add( dev31_2 );

    	int types31_3[] = {Slave.IJ_RFGW};
    	int subTypes31_3[][] = {{100}};//灯光感应
    	RFLightSense dev31_3 = new RFLightSense(types31_3 , subTypes31_3 , null );
    	wuDevs.add( dev31_3 );

        int types32[] = {Slave.IJ_THERMOTAT};
        int subTypes32[][] = {{Slave.ETYPE_IJ_IXNEZO_THERMOSTAT}};
        ThermostDev dev32 = new ThermostDev(types32, subTypes32, null);
        wuDevs.add(dev32);

        int types33[] = {Slave.IJ_THERMOTAT};
        int subTypes33[][] = {{Slave.ETYPE_IJ_IXNEZO_THERMOSTAT_WEB}};
        // Same class and main type as the entry above, but a different sub-type and the
        // four-argument constructor with false.
        ThermostDev dev33 = new ThermostDev(types33, subTypes33, null, false);
        wuDevs.add(dev33);

        int types34[] = {Slave.IJ_THERMOTAT};
        int subTypes34[][] = {{Slave.ETYPE_IJ_IXNEZO_LINKON}};
        LinkonDev dev34 = new LinkonDev(types34, subTypes34, null);
        wuDevs.add( dev34 );
        
        int types112[] = {Slave.IJ_YINSU_WIFI_LIGHT} ;
        int subTypes112[][] = { { Slave.ETYPE_IJ_YINSU_WIFI } } ;
        YinsuLightDev dev112 = new YinsuLightDev( types112, subTypes112, null ) ;
        wuDevs.add( dev112 );

        // Types and sub-types from Slave: IJ_CHIFFO/ETYPE_IJ_CHIFFO_FlOOR_HEATER,
        // IJ_HTC_HP/ETYPE_IJ_824_HTC, IJ_PDC_JCX, IJ_THERMOTAT/ETYPE_IJ_SBT_THER, IJ_TMC_JNB,
        // IJ_TMC_YL, IJ_101_OEM/ETYPE_IJ_101_QL and _SA, IJ_ZH_CURTAIN/ETYPE_IJ_ZH_CURTAIN,
        // ETYPE_IJ_EB_FOXCONN, IJ_CZWK/ETYPE_IJ_TEST_CAR_WK.
        wuDevs.add(new ChiffoDev(new int[]{Slave.IJ_CHIFFO}, new int[][]{{Slave.ETYPE_IJ_CHIFFO_FlOOR_HEATER}}, null));
        wuDevs.add(new HtchpDev(new int[]{Slave.IJ_HTC_HP}, new int[][]{{Slave.ETYPE_IJ_824_HTC}}, null));
        // PDCJcxDev, TMCJnbDev and TMCYilinDev are given types only, with no sub-type rows.
        wuDevs.add(new PDCJcxDev(new int[]{Slave.IJ_PDC_JCX}, null));
        wuDevs.add(new SportDev(new int[]{Slave.IJ_THERMOTAT}, new int[][]{{Slave.ETYPE_IJ_SBT_THER}}, null));
        wuDevs.add(new TMCJnbDev(new int[]{Slave.IJ_TMC_JNB}, null));
        wuDevs.add(new TMCYilinDev(new int[]{Slave.IJ_TMC_YL}, null));
        wuDevs.add(new EPlugQLDev(new int[]{Slave.IJ_101_OEM}, new int[][]{{Slave.ETYPE_IJ_101_QL}}, null));
        wuDevs.add(new WunengSaudiDev(new int[]{Slave.IJ_101_OEM}, new int[][]{{Slave.ETYPE_IJ_101_SA}}, null));
        wuDevs.add(new ZhCurtainDev(new int[]{Slave.IJ_ZH_CURTAIN}, new int[][]{{Slave.ETYPE_IJ_ZH_CURTAIN}}, null));
        // With WunengDev, WunengUsbDev, JnbInternationalDev and JnbDripDev, this makes five
        // descriptors sharing IJ_101/IJ_102, each holding different sub-type rows.
        wuDevs.add(new FoxconnPlugDev(new int[]{Slave.IJ_101,Slave.IJ_102}, new int[][]{{Slave.ETYPE_IJ_EB_FOXCONN},{Slave.ETYPE_IJ_EB_FOXCONN}}, null));
        wuDevs.add(new WuKongForCar(new int[]{Slave.IJ_CZWK}, new int[][]{{Slave.ETYPE_IJ_TEST_CAR_WK}}, null));

        // The IR remote host and the health gateway: their own pages, as PhoneSlaveListActivity
        // opens them.
        wuDevs.add(new HostDev(new int[]{1}, new int[][]{{WuDev.ANY_EXTTYPE}}, null, IRTabActivity.class, R.string.slave_001, R.drawable.device_001e));
        // Each HostDev also receives the activity class, name string and icon it uses. Its
        // sub-type row holds only WuDev.ANY_EXTTYPE rather than specific codes, and the first
        // HostDev uses the literal 1 as its type.
        wuDevs.add(new HostDev(new int[]{Slave.IJ_006}, new int[][]{{WuDev.ANY_EXTTYPE}}, null, MainPageActivity.class, R.string.slave_006, R.drawable.device_006));
    }
}
