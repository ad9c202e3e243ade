package com.example.zbclient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
