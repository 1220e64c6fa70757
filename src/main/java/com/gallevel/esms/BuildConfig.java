package com.gallevel.esms;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
