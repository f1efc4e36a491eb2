package cn.lanvenix.qianxun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
