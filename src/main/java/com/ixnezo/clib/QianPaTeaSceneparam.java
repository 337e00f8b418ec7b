package com.ixnezo.clib;

/**
 * Scene execution parameters of a tea maker (CLib.ClQpcpHandleCtrl, ClQpcpSceneExecute).
 */
public class QianPaTeaSceneparam {
}
