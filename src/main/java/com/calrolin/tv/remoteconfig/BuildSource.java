package com.calrolin.tv.remoteconfig;

/**
 * The install channel baked into this build, reported with the push registration.
 */
public final class BuildSource {
    public static final String SRC = "direct";

    private BuildSource() {
    }
}
