package com.ixnezo.utils;

public class Coordinates {
}
