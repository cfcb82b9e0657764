package com.obdetro.iptv;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obdetro.iptv";
    public static final String BUILD_TYPE = "release";
    public static final String CRASH_ENDPOINT = "https://media-portal.example/api/crash-report.php";
    public static final boolean DEBUG = false;
    public static final String PRIVACY_URL = "https://media-portal.example/privacidad";
    public static final String SUPPORT_URL = "https://media-portal.example/soporte";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.1.2";
    public static final String WEB_URL = "https://media-portal.example";
}
