/*
 * Identifies one key on a remote by remote_id and key_id. The low two bits of key_id give a 0 to 3
 * key index, and bit 2 (0x4) marks an advance key.
 */
package com.ixnezo.clib;

public class RFLampRmtCtrlInfo
{
	public static int INVALID_DATA = 0;
	
	public int  remote_id;
	public byte key_id;

	public boolean equals(RFLampRmtCtrlInfo tmp){

		if(remote_id != tmp.remote_id )
			return false;
		if(key_id != tmp.key_id)
			return false;
		return true;
	}

	public byte getABCDKeyId(){
		return (byte)(key_id & 0x3);
	}

	public boolean isAdvanceKey(){
		if((key_id & 0x4) == 0x4)
			return true;
		return false;
	}
}
