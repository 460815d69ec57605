package com.calrolin.tv.activities;

import android.app.Activity;
import android.os.Bundle;

import com.calrolin.tv.R;
import com.calrolin.tv.remoteconfig.AdFlow;
import com.calrolin.tv.remoteconfig.AdWeb;
import com.calrolin.tv.remoteconfig.StartupAdUrl;
import com.calrolin.tv.remoteconfig.SupportFix;

/**
 * The "support us" page opened by the startup-ad gate: its button shows the timed ad.
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        findViewById(R.id.btnOpenAd).setOnClickListener(v ->
                AdWeb.show(this, StartupAdUrl.resolve(), AdFlow.waitSeconds(), true, this::finish));
        SupportFix.apply(this);
    }
}
