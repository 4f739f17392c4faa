package com.ralbedex.myBass;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
