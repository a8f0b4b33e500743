package net.selnoza.cdws.egame.mzw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
