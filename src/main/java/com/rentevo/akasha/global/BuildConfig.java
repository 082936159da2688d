package com.rentevo.akasha.global;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
