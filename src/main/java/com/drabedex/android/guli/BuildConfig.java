package com.drabedex.android.guli;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
