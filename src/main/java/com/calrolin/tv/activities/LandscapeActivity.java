package com.calrolin.tv.activities;

import android.app.Activity;

/**
 * A screen held in landscape; ProApplication keeps a reference to it.
 */
public class LandscapeActivity extends Activity {
}
