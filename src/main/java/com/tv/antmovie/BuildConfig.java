package com.tv.antmovie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
