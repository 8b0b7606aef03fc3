package eu.welvilio.behobia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
