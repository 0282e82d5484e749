package com.brilaro.voice.changer.call;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
