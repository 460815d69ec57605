package com.calrolin.tv.remoteconfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Channel list ka order control.
 * Remote: list_random (default ON = random; false = original order)
 */
public final class ListOrder {

    /** List ko shuffle karo ya jaisi hai waisi chhodo */
    public static void apply(ArrayList list) {
        try {
            if (list == null) return;
            // Shuffles in place unless list_random is false, and the default is random order. Any
            // failure leaves the list untouched.
            boolean random = CricfyRemoteConfig.getBoolean("list_random", true);
            if (random) Collections.shuffle(list);
        } catch (Throwable ignore) {}
    }
}
