package com.ixnezo.clib;

/**
 * The scenes of a tea maker (QianpaTeaInfo.scene).
 */
public class QianpaTeaScenes {
}
