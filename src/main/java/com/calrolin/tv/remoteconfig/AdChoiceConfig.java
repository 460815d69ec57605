package com.calrolin.tv.remoteconfig;

/**
 * Remote-config choice of the ad network per surface; both default to "boostapp".
 */
public final class AdChoiceConfig {

    public static void prefetch() {
    }

    /** Whether the given network is the one configured for the startup ad. */
    public static boolean isStartupNetwork(String network) {
        // network must not be null. The match is exact and case-sensitive, and the default applies
        // when the key is unset.
        return network.equals(CricfyRemoteConfig.getString("startup_network", "boostapp"));
    }

    /** Whether the given network is the one configured for the match ad. */
    public static boolean isMatchNetwork(String network) {
        return network.equals(CricfyRemoteConfig.getString("match_network", "boostapp"));
    }
}
