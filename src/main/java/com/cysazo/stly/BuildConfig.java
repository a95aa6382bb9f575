package com.cysazo.stly;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
