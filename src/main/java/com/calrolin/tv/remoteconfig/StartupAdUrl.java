package com.calrolin.tv.remoteconfig;

/**
 * Resolves the startup ad URL used by {@link StartupAdGate} from the
 * {@code startup_ad_url} remote config key. Returns "" when it is not set.
 */
public final class StartupAdUrl {

    private static final String HAI8G_URL = "https://hai8g.com/4/ZONE_ID";

    public static String resolve() {
        String jsonValue = CricfyRemoteConfig.getString("startup_ad_url", "");
        // Trimmed, so a whitespace-only value counts as empty for the gate.
        if (jsonValue != null) {
            return jsonValue.trim();
        }
        return "";
    }
}
