/*
 * Checks app-wide view and image plumbing. Glide's loader for GlideUrl must use the shared HTTP
 * client from ClientHolder. Utf8SafeTextView rewrites its text in setText. HeightWrappingViewPager
 * measures to its tallest child, with a floor tied to screen height.
 * ProApplication.applyBottomPadding sets only the bottom padding.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.calrolin.tv.app.ProApplication;
import com.calrolin.tv.view.HeightWrappingViewPager;
import com.calrolin.tv.view.Utf8SafeTextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import sharedclient.ClientHolder;

public class ViewsTest extends AppTest {

    @Test
    public void imageLoadsGoThroughTheSharedClient() throws Exception {
        put("site.example/logo.png", "PNG-BYTES");
        // Exactly one loader may handle GlideUrl. Its fetcher's private client field is read by
        // reflection and compared by identity with the shared client.
        Registry registry = Glide.get(startApp()).getRegistry();
        GlideUrl url = new GlideUrl("https://site.example/logo.png");
        List<ModelLoader<GlideUrl, ?>> loaders = registry.getModelLoaders(url);
        assertEquals(1, loaders.size());
        DataFetcher<?> fetcher = loaders.get(0).buildLoadData(url, 1, 1, new Options()).fetcher;
        Field client = fetcher.getClass().getDeclaredField("client");
        client.setAccessible(true);
        assertSame(ClientHolder.getClient(), client.get(fetcher));

        AtomicReference<Object> loaded = new AtomicReference<>();
        // The callback stores either the stream or the failure, and the wait ends on either. A
        // failure then fails the cast below.
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Object>() {
            @Override public void onDataReady(Object data) { loaded.set(data); }
            @Override public void onLoadFailed(Exception e) { loaded.set(e); }
        });
        waitFor(() -> loaded.get() != null);
        assertEquals("PNG-BYTES", new String(((InputStream) loaded.get()).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void utf8SafeTextViewRepairsMojibakeAndKeepsAsciiSafeText() {
        Utf8SafeTextView view = new Utf8SafeTextView(startApp(), null);
        // Mis-decoded or accented text comes out as plain ASCII letters. Bullets, dashes and emoji
        // are dropped together with the extra spaces they would leave.
        view.setText("SÃ£o Paulo");
        assertEquals("Sao Paulo", view.getText().toString());
        view.setText("C\u00e2mera ao vivo");
        assertEquals("Camera ao vivo", view.getText().toString());
        view.setText("Live \u2022 India \u2014 Australia \uD83C\uDFCF 10:30");
        assertEquals("Live India Australia 10:30", view.getText().toString());
    }

    /**
     * A bare View measures to its minimum height under an unbounded or AT_MOST spec, so the
     * minimum sets the height each child asks for.
     */
    private static View child(Application app, int height) {
        View v = new View(app);
        v.setMinimumHeight(height);
        return v;
    }

    @Test
    public void heightWrappingViewPagerTakesItsTallestChildAboveTheScreenMinimum() {
        Application app = startApp();
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        HeightWrappingViewPager pager = new HeightWrappingViewPager(app, null);
        pager.addView(child(app, 10));
        pager.addView(child(app, screen));
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        // With children of 10 pixels and the screen height, under AT_MOST 5000 the pager takes the
        // taller one, the screen height.
        pager.measure(width, MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST));
        assertEquals(screen, pager.getMeasuredHeight());

        pager.removeViewAt(1);
        // With only the 10-pixel child and no bound, the height is the floor, screen * 0.3
        // truncated. For example, a 1000-pixel screen gives 300.
        pager.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals((int) (screen * 0.3f), pager.getMeasuredHeight());

        // An EXACTLY spec overrides both rules: 42 stays 42.
        pager.measure(width, MeasureSpec.makeMeasureSpec(42, MeasureSpec.EXACTLY));
        assertEquals(42, pager.getMeasuredHeight());
    }

    @Test
    public void applyBottomPaddingChangesOnlyTheBottom() {
        ProApplication app = startApp();
        RecyclerView list = new RecyclerView(app);
        list.setPadding(1, 2, 3, 4);
        app.bottomPadding = 40;
        app.applyBottomPadding(list);
        assertEquals(1, list.getPaddingLeft());
        assertEquals(2, list.getPaddingTop());
        assertEquals(3, list.getPaddingRight());
        assertEquals(40, list.getPaddingBottom());

        // A negative bottomPadding leaves the current padding alone, so the 40 applied before
        // survives.
        app.bottomPadding = -1;
        app.applyBottomPadding(list);
        assertEquals(40, list.getPaddingBottom());
    }
}
