package com.ixnezo.clib;

/**
 * One scene of a cooking pot (QianpaPanInfo.scenes, CLib.ClQpcpPotModifyScene).
 */
public class QianpaPanSenceItem {
}
