package the.explorer.quran.app;

public final class  BuildConfig{
    public static final String APPLICATION_ID = "the.explorer.quran.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.1.4";
    public static final int VERSION_CODE = 143;

}
