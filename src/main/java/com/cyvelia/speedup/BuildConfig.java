package com.cyvelia.speedup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
