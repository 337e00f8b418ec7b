package com.ixnezo.clib;

/**
 * One scene of a tea maker (CLib.ClQpcpSceneModify).
 */
public class QianpaTeaSenceItem {
}
