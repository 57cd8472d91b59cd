package com.lorlazo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
