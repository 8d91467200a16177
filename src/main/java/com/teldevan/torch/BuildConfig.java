package com.teldevan.torch;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
