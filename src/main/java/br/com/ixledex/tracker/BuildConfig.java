package br.com.ixledex.tracker;

/** Configurações geradas automaticamente pelo Gradle/variante Android. */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "br.com.ixledex.tracker";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 4600;
  public static final String VERSION_NAME = "4.6.0";
  // Each URL below takes the JVM system property of its own name when set (a run off the device).
  public static final String API_BASE_URL = System.getProperty("API_BASE_URL", "https://tracker.vendor.example");
  public static final String PUBLIC_MAP_BASE_URL = System.getProperty("PUBLIC_MAP_BASE_URL", "https://tracker.vendor.example/rastreio/");
  public static final String UPDATE_MANIFEST_URL = System.getProperty("UPDATE_MANIFEST_URL", "https://vendor.example/downloads/tracker-update.json");
}
