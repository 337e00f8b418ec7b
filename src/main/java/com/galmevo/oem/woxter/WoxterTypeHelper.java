/*
 * Builds the Woxter device type table: the constructor creates one descriptor per product family
 * and appends each to the inherited wuDevs list. Each descriptor takes a type array and a parallel
 * sub-type array with one inner array per type, so a descriptor covers the listed sub-types of its
 * matching type.
 */
package com.galmevo.oem.woxter;

import com.ixnezo.devtype.CameraNewDev;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.RFCoSensorDev;
import com.ixnezo.devtype.RFDoorMagnetDev;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGasDev;
import com.ixnezo.devtype.RFInductionDev;
import com.ixnezo.devtype.RFSmokeSensorDev;
import com.ixnezo.devtype.RFSosSensorDev;
import com.ixnezo.devtype.RFTemperHumDev;
import com.ixnezo.devtype.RFWaterSensorDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Log;

public class WoxterTypeHelper extends DevTypeHelper {

	/**
	 * Left empty, so this helper adds no configuration beyond the descriptors set up in the
	 * constructor.
	 */
	@Override
	public void setConfig() {
		
	}

	public WoxterTypeHelper() {
		Log.CLib.d("--debug woxter WoxterTypeHelper");

		//gateway
		int []gw_types = {30};
		// The gateway and the RF sensors below all use type 30 and differ only by sub-type; the
		// sub-type lists given here do not overlap.
		int [][]gw_sub_types = {{1,2}};		
		RFGWDev gw = new RFGWDev(gw_types,gw_sub_types,null);
		wuDevs.add(gw);
		
		//door magnet
		int []md_types = {30};
		int [][]md_sub_types = {{36,39,43}};	
		RFDoorMagnetDev md = new RFDoorMagnetDev(md_types,md_sub_types,null);
		wuDevs.add(md);
		
		//induction sensor
		int []bd_types = {30};
		int [][]bd_sub_types = {{40}};	
		RFInductionDev bd = new RFInductionDev(bd_types,bd_sub_types,null);
		wuDevs.add(bd);
		
		//smoke sensor
		int []ss_types = {30};
		int [][]ss_sub_types = {{56}};	
		RFSmokeSensorDev ss = new RFSmokeSensorDev(ss_types,ss_sub_types,null);
		wuDevs.add(ss);
		
		//gas sensor
		int []gs_types = {30};
		int [][]gs_sub_types = {{50}};	
		RFGasDev gs = new RFGasDev(gs_types,gs_sub_types,null);
		wuDevs.add(gs);
		
		//water sensor
		int []wt_types = {30};
		int [][]wt_sub_types = {{51}};	
		RFWaterSensorDev wt = new RFWaterSensorDev(wt_types,wt_sub_types,null);
		wuDevs.add(wt);
		
		//temperature and humidity
		int []th_types = {30};
		int [][]th_sub_types = {{41}};	
		RFTemperHumDev th = new RFTemperHumDev(th_types,th_sub_types,null);
		wuDevs.add(th);
		
		//CO sensor
		int []co_types = {30};
		int [][]co_sub_types = {{54}};
		RFCoSensorDev co = new RFCoSensorDev(co_types,co_sub_types,null);
		wuDevs.add(co);
		
		//SOS sensor
		int []sos_types = {30};
		int [][]sos_sub_types = {{57}};
		RFSosSensorDev sos = new RFSosSensorDev(sos_types,sos_sub_types,null);
		wuDevs.add(sos);
		
		//camera
		int []cm_types = {55};
		int [][]cm_sub_types = {{0,1,3,0x0ff}};	
		CameraNewDev cm = new CameraNewDev(cm_types,cm_sub_types,null);
		wuDevs.add(cm);
		
		//wuneng plug
		int []wn_types = {21,22};
		// Two types need two inner arrays, one per entry in wn_types: type 21 maps to {1} and type
		// 22 also maps to {1}.
		int [][]wn_sub_types = {{1},{1}};	
		WunengDev wn = new WunengDev(wn_types,wn_sub_types,null);
		wuDevs.add(wn);

		//jnb international plug
		int []jnb_types = {21,22};
		// Shares types 21 and 22 with the plug above but uses sub-types 3, 7, 8 and 9, so the two
		// plug descriptors do not overlap.
		int [][]jnb_sub_types = {{3,7,8,9},{3,7,8,9}};	
		JnbInternationalDev jnb = new JnbInternationalDev(jnb_types,jnb_sub_types,null);
		wuDevs.add(jnb);
	}
}
