package com.ixnezo.clib;

/**
 * Progress of a remote key learn (CLib.ClRcGetLearnStat).
 */
public class RcKeyLearnStat {
}
