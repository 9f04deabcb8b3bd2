package hidden.camera.detector.hiddencameradetector;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
