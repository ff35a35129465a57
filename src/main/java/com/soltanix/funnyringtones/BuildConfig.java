package com.soltanix.funnyringtones;

public final class BuildConfig {

    public final static boolean DEBUG = true;

}
