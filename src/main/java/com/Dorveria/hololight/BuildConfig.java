package com.Dorveria.hololight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
