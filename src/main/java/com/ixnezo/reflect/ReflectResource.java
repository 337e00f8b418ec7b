package com.ixnezo.reflect;

/**
 * Resources of a loaded skin package, looked up by reflection (Resource.SkinReflect); no skin
 * package is loaded, so the app uses its own resources.
 */
public class ReflectResource {
}
