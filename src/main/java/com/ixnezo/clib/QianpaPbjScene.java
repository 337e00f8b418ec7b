package com.ixnezo.clib;

/**
 * A scene of a wall-breaking blender (CLib.ClQPPbjModifyScene).
 */
public class QianpaPbjScene {
}
