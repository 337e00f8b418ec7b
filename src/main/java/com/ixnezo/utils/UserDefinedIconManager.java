package com.ixnezo.utils;

public class UserDefinedIconManager {
}
