package com.MinoLia.Maktoobat_e_Ishq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
