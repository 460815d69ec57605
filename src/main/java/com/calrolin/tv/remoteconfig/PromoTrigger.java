package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PromoTrigger {

    private static final long MIN_DELAY_MS = 2000L;  // UI settle ho ke
    private static final long MAX_WAIT_MS  = 8000L;  // remote promo aaya ya nahi — sahi decision ka limit
    private static final long POLL_INTERVAL_MS = 200L;

    /**
     * Set before the first check and never reset, so later activities in the same process get no
     * promo.
     */
    private static volatile boolean armed = false;

    /** Process life me ek baar hi arm hoga — configuration change me dobara nahi */
    public static void armOnce(final Activity homeActivity) {
        if (armed) return;
        armed = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        final long startTime = System.currentTimeMillis();

        // The first check runs after 2 s, then every 200 ms until promoFetched or 8 s since
        // arming. If the fetch lands at 3.1 s, the dialog opens at about 3.2 s.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // A finishing home activity stops polling for good while armed stays true.
                if (homeActivity.isFinishing()) return;

                boolean fetched = RemoteConfigFetcher.promoFetched;
                long elapsed = System.currentTimeMillis() - startTime;

                // Jab tak remote ne answer nahi diya aur hard limit bhi nahi aaya
                if (!fetched && elapsed < MAX_WAIT_MS) {
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                    return;
                }

                // Yahan guaranteed hai: ya to fetch complete, ya timeout — ab sahi decision
                if (!PromoDialogActivity.shouldShow(homeActivity)) return;

                // Set before startActivity so the dialog's button already has a host when it
                // opens.
                PromoDialogActivity.hostActivity = homeActivity;
                Intent i = new Intent(homeActivity, PromoDialogActivity.class);
                homeActivity.startActivity(i);
                homeActivity.overridePendingTransition(android.R.anim.fade_in, 0);
            }
        }, MIN_DELAY_MS);
    }

    private PromoTrigger() {}
}
