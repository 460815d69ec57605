package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.k_2;
import com.calrolin.tv.app.IGlideModule;
import com.calrolin.tv.app.ProApplication;
import com.calrolin.tv.view.HeightWrappingViewPager;
import com.calrolin.tv.view.Utf8SafeTextView;

import org.junit.Test;

import sharedclient.ClientHolder;

public class ViewsTest extends AppTest {

    @Test
    public void imageLoadsGoThroughTheSharedClient() {
        k_2 registry = new k_2();
        new IGlideModule().registerComponents(startApp(), new b_2(), registry);
        assertEquals(1, registry.networkLoaders.size());
        assertSame(ClientHolder.getClient(), registry.networkLoaders.get(0).client);
    }

    @Test
    public void utf8SafeTextViewRepairsMojibakeAndKeepsAsciiSafeText() {
        Utf8SafeTextView view = new Utf8SafeTextView(startApp(), null);
        view.setText("SÃ£o Paulo");
        assertEquals("Sao Paulo", view.getText().toString());
        view.setText("C\u00e2mera ao vivo");
        assertEquals("Camera ao vivo", view.getText().toString());
        view.setText("Live \u2022 India \u2014 Australia \uD83C\uDFCF 10:30");
        assertEquals("Live India Australia 10:30", view.getText().toString());
    }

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
        pager.measure(width, MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST));
        assertEquals(screen, pager.getMeasuredHeight());

        pager.removeViewAt(1);
        pager.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals((int) (screen * 0.3f), pager.getMeasuredHeight());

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

        app.bottomPadding = -1;
        app.applyBottomPadding(list);
        assertEquals(40, list.getPaddingBottom());
    }
}
