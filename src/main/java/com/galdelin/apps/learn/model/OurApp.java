package com.galdelin.apps.learn.model;

/**
 * Named by MainFragmentActivity's fields; nothing uses a member of it yet.
 */
public class OurApp {
}
