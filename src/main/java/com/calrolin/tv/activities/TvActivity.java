package com.calrolin.tv.activities;

/**
 * Home on a TV.
 */
public class TvActivity extends MainActivity {
}
