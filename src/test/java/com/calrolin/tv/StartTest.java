package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrolin.tv.adlink.AdLinkResolver;
import com.calrolin.tv.remoteconfig.CricfyRemoteConfig;
import com.calrolin.tv.remoteconfig.RemoteConfigFetcher;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startFetchesRemoteConfigUpdatePromoAndAdLink() throws Exception {
        put("config.example/app/remote_config.json", "{\"live_source\": \"rts\"}");
        put("backend.example/app/update.json", "{\"com.calrolin.tv\": {\"latest_version_code\": 7, \"latest_version_name\": \"1.7\"}}");
        put("backend.example/app/promo.json", "{\"promo\": {\"enabled\": true, \"id\": \"p1\", \"title\": \"Final\"}}");
        put("boostapp.me/inapp?tid=PRIMARY_TID", "{\"ptr\": \"//ads.example/a\"}");
        put("boostapp.me/inapp?tid=SECONDARY_TID", "{\"ptr\": \"//ads.example/a\"}");
        startApp();
        waitFor(() -> CricfyRemoteConfig.isLoaded() && RemoteConfigFetcher.fetched
                && RemoteConfigFetcher.promoFetched && !AdLinkResolver.resolvedUrl.isEmpty());
        assertEquals("rts", CricfyRemoteConfig.getString("live_source", ""));
        assertEquals(7, RemoteConfigFetcher.latestVersionCode);
        assertTrue(RemoteConfigFetcher.hasPromo);
        assertEquals("https://ads.example/a", AdLinkResolver.resolvedUrl);
    }
}
