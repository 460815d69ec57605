package com.calrolin.tv.remoteconfig;

/**
 * Remote switch to turn ads off without an app update.
 */
public class AdKillSwitch {
    private AdKillSwitch() {}

    public static void prefetch() {
    }

    public static boolean disableAds() {
        // Ads stay enabled unless the remote value is true.
        return CricfyRemoteConfig.getBoolean("disable_ads", false);
    }
}
