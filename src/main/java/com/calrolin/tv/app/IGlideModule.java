package com.calrolin.tv.app;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;

import glidemodule.BaseGlideModule;

import http.HttpClient;

import imageloader.HttpImageLoaderFactory;

import sharedclient.ClientHolder;

/**
 * Registers the shared HTTP client for Glide image loads.
 */
public class IGlideModule extends BaseGlideModule {
    @Override
    public final void registerComponents(Context context, b_2 glide, k_2 registry) {
        // Image requests go through the client returned by ClientHolder, so they carry whatever
        // setup that client has.
        HttpClient client = ClientHolder.getClient();
        registry.l(new HttpImageLoaderFactory(client));
    }
}
