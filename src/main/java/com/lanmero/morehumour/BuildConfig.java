package com.lanmero.morehumour;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
