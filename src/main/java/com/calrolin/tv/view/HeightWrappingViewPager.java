package com.calrolin.tv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Um ViewPager que, sem altura exata, usa a altura do maior filho, com um mínimo
 * proporcional à altura da tela.
 */
public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // Altura exata (EXACTLY) é respeitada; nos demais modos a altura é calculada.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // 1. Medir os filhos para encontrar o maior
            int maxHeight = 0;
            // Every child is measured, not just the visible page, so the height stays the same
            // while paging.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child gets the pager's width but an unbounded height, so it reports its
                // natural height instead of one clipped to the parent's limit.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }

            // 2. Altura mínima: 30% da tela no retrato, 55% na paisagem
            float factor = 0.3f;
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                factor = 0.55f;
            }

            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            // The cast truncates. A 1920 px portrait screen gives 576; a 1080 px landscape screen
            // gives 594.
            int minAllowedHeight = (int) (screenHeight * factor);

            // Usa o maior entre a altura calculada e o mínimo
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(maxHeight, minAllowedHeight), MeasureSpec.EXACTLY);
        }

        // Outside EXACTLY, super receives an EXACTLY spec, so the chosen height can exceed an
        // AT_MOST bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
