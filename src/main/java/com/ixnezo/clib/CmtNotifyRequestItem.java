package com.ixnezo.clib;

/**
 * Asks for the reports of one cmt between report_id_begin and report_id_end (0: newest), at most
 * query_cnt of them.
 */
public class CmtNotifyRequestItem {
	public long cmt_sn;
	public long report_id_begin;
	public long report_id_end;
	public int is_descending;
	public int query_cnt;
}
