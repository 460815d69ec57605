/*
 * Holds process-wide app state as a singleton reachable through the static instance field. An
 * instance initializer fills config defaults during construction. onCreate publishes instance,
 * runs startup initialization, then starts the ad-link and remote-config prefetches. The public
 * lists, settings and activity references start null and are filled in by other code.
 */
package com.calrolin.tv.app;

import android.app.Application;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.tv.activities.LandscapeActivity;
import com.calrolin.tv.adlink.AdLinkResolver;
import com.calrolin.tv.remoteconfig.AdChoiceConfig;
import com.calrolin.tv.remoteconfig.AdKillSwitch;
import com.calrolin.tv.remoteconfig.CricfyRemoteConfig;
import com.calrolin.tv.remoteconfig.RemoteConfigFetcher;

import config.AppConfig;

import host.HostActivity;

import java.util.ArrayList;
import java.util.List;

import settings.Settings;

import startup.StartupInitializer;

public class ProApplication extends Application {
    public static ProApplication instance = null;
    public HostActivity hostActivity = null;
    public final AppConfig appConfig;

    {
        // Runs during construction, before any Application callback, so appConfig is already
        // populated once instance is set.
        appConfig = new AppConfig();
        appConfig.telegramUrl = "https://t.me/example_channel";
        appConfig.websiteUrl = "https://app.example/";
        appConfig.homeUrl = "https://app.example/";
        appConfig.noticeMessage = "Example Stream, we are still working on it to provide more better result.";
        appConfig.channelUrl = "https://t.me/example_channel";
        appConfig.extraMessage = "";
        appConfig.extraUrl = "";
        appConfig.appControl = "no";
        appConfig.showAds = "no";
        appConfig.paidMode = "no";
        appConfig.hasDomain = "no";
        appConfig.contactEmail = "test@example.com";
        appConfig.apiUrl = "https://site.example";
        appConfig.baseUrl = "https://site.example";
        appConfig.gridColumns = 12;
        appConfig.featuredColumns = 12;
        appConfig.theme = 1;
    }

    public List channels = null;
    public List categories = null;

    public LandscapeActivity landscapeActivity = null;
    public String versionName = null;
    public int bottomPadding = 0;
    public Settings settings = null;
    public String aboutText = null;
    public String privacyPolicyUrl = null;
    public String shareUrl = null;
    public String contactEmail = null;
    public String termsUrl = null;

    public final void applyBottomPadding(RecyclerView recyclerView) {
        // A negative bottomPadding leaves the view untouched, while zero still applies and clears
        // any bottom padding.
        if (this.bottomPadding < 0) {
            return;
        }

        // Lets content draw into the padded area, so the last items can scroll past the bottom gap
        // instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);

        int paddingLeft = recyclerView.getPaddingLeft();
        int paddingRight = recyclerView.getPaddingRight();
        int paddingTop = recyclerView.getPaddingTop();

        // Only the bottom edge changes; left, top and right are read back first so their existing
        // values are kept.
        recyclerView.setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                bottomPadding
        );
    }

    public ArrayList favorites = null;
    public ArrayList recentChannels = null;
    public FragmentManager fragmentManager = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before StartupInitializer and the prefetches run, so anything they call can already
        // reach the singleton.
        instance = this;
        StartupInitializer.init(getApplicationContext());
        // AdLinkResolver.prefetch only starts a background thread, so its network fetch does not
        // block onCreate; the AdKillSwitch and AdChoiceConfig prefetch bodies are empty.
        AdLinkResolver.prefetch();
        RemoteConfigFetcher.prefetch();
        AdKillSwitch.prefetch();
        AdChoiceConfig.prefetch();
        CricfyRemoteConfig.prefetch();
    }
}
