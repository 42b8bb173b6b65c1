package com.dalritra.pool;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
