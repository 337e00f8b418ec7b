package com.ixnezo.clib;

/**
 * One work record of an RF slave (RFDevStatu.work_list).
 */
public class RFDevWorkT {
}
