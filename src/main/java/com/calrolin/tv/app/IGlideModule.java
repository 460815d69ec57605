/*
 * Plugs the client from ClientHolder.getClient into Glide, so image requests keyed by GlideUrl are
 * fetched through OkHttp instead of Glide's default network stack.
 */
package com.calrolin.tv.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import sharedclient.ClientHolder;

/**
 * Registers the shared HTTP client for Glide image loads.
 */
@GlideModule
public class IGlideModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = ClientHolder.getClient();
        // replace rather than append drops Glide's built-in GlideUrl-to-stream loaders, so URL
        // image loads go through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
