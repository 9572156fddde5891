package com.calranor.rayman.fiestarun.cn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
