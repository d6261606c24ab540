package br.com.ixledex.tracker;

/** Recursos do app: layouts, ícones e textos da interface. */
public final class R {
  private R() {}

  public static final class string {
    public static int app_name = 2131689501;
    public static int notification_channel_name = 2131689654;
    public static int notification_alert_channel_name = 2131689652;
    public static int notification_channel_description = 2131689653;
    public static int notification_resume_text = 2131689655;
    public static int action_stop = 2131689499;
    public static int splash_product = 2131689672;
    public static int splash_description = 2131689671;
    public static int profile_pending = 2131689663;
    public static int profile_syncing = 2131689664;
    public static int profile_connected = 2131689662;
    public static int profile_cached = 2131689661;
    public static int vessel_not_linked = 2131689675;
    public static int vessel_loading = 2131689674;

    private string() {}
  }

  public static final class layout {
    public static int activity_splash = 2131427358;
    public static int activity_main = 2131427356;
    public static int activity_qr_scanner = 2131427357;

    private layout() {}
  }

  public static final class drawable {
    public static int yande_splash = 2131165444;
    public static int yande_app_icon = 2131165443;
    public static int bg_app_gradient = 2131165305;
    public static int bg_card = 2131165306;
    public static int bg_status_online = 2131165309;
    public static int bg_status_offline = 2131165308;
    public static int bg_qr_frame = 2131165307;
    public static int ic_anchor = 2131165344;
    public static int ic_launcher_foreground = 2131165357;

    private drawable() {}
  }

  public static final class xml {
    public static int update_file_paths = 2131886084;

    private xml() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class color {
    public static int green_400 = 2131034221;
    public static int cyan_400 = 2131034171;
    public static int teal_400 = 2131035077;
    public static int text_muted = 2131035078;
    public static int amber_warn = 2131034139;
    public static int red_error = 2131035064;
    public static int gold_400 = 2131034219;
    public static int gold_300 = 2131034218;
    public static int gold_500 = 2131034220;
    public static int navy_900 = 2131035052;
    public static int navy_950 = 2131035053;
    public static int navy_800 = 2131035051;
    public static int green_500 = 2131034222;
    public static int green_ok = 2131034223;
    public static int white = 2131035081;

    private color() {}
  }

  public static final class style {
    public static int StatusLabel = 2131755449;
    public static int StatusValue = 2131755450;
    public static int Theme_YandeSplash = 2131755706;
    public static int Theme_YandeTracker = 2131755707;

    private style() {}
  }

  public static final class id {
    public static int permissionSummary = 2131231106;
    public static int permissionButton = 2131231105;
    public static int batteryButton = 2131230819;
    public static int startButton = 2131231184;
    public static int stopButton = 2131231193;
    public static int testServerButton = 2131231216;
    public static int updateButton = 2131231260;
    public static int updateStatusValue = 2131231261;
    public static int openMapButton = 2131231072;
    public static int scanQrButton = 2131231131;
    public static int deviceCodeInput = 2131230882;
    public static int deviceCodeValue = 2131230883;
    public static int activateButton = 2131230790;
    public static int tenantNameValue = 2131231215;
    public static int vesselNameValue = 2131231264;
    public static int unlinkButton = 2131231258;
    public static int intervalSpinner = 2131230970;
    public static int tokenInput = 2131231238;
    public static int statusBadge = 2131231191;
    public static int mainMessage = 2131230990;
    public static int subMessage = 2131231195;
    public static int lastSendValue = 2131230978;
    public static int queueValue = 2131231113;
    public static int gpsValue = 2131230944;
    public static int internetValue = 2131230969;
    public static int errorValue = 2131230915;
    public static int speedValue = 2131231169;
    public static int accuracyValue = 2131230768;
    public static int activationCard = 2131230791;
    public static int activationMessage = 2131230792;
    public static int trackerContent = 2131231243;
    public static int splashSyncStatus = 2131231170;
    public static int splashTenantName = 2131231171;
    public static int splashVesselName = 2131231172;
    public static int closeScannerButton = 2131230849;
    public static int flashButton = 2131230934;
    public static int retryCameraButton = 2131231119;
    public static int scannerMessage = 2131231132;
    public static int cameraPreview = 2131230831;

    private id() {}
  }
}
