package com.galdelin.apps.learn.russian;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
