package com.tallatia.renjusolver;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
