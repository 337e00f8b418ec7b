package com.ixnezo.clib;

/**
 * Scene execution parameters of a cooking pot (CLib.ClQpcpPotCtrl, ClQpcpPotExecScene).
 */
public class QianPaPanSceneparam {
}
