package com.galdelin.apps.learn.adapter;

/**
 * Named by MainFragmentActivity's fields; nothing uses a member of it yet.
 */
public class OurAppsAdapter {
}
