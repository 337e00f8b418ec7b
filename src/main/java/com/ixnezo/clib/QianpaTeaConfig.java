package com.ixnezo.clib;

/**
 * Boil or cup-warming setting of a tea maker.
 */
public class QianpaTeaConfig {
}
