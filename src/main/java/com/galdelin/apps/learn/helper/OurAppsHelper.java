package com.galdelin.apps.learn.helper;

/**
 * Named by MainFragmentActivity's fields; nothing uses a member of it yet.
 */
public class OurAppsHelper {
}
