/*
 * Builds a horizontal row of tappable server buttons in the player from a JSON link array, and
 * keeps one of them marked as playing. bind fills the row through makeButton, then posts a
 * highlight for lastPlayed or, failing that, the activity's current link. onPlay records the
 * played link, aligns the PlaybackState index with the matching stream item, and posts the same
 * highlight. Buttons are matched to links through a keyed view tag holding the raw link, compared
 * after cleanLink normalisation, while the plain tag holds the unmarked label that applyStyle
 * prefixes with a check mark. Every entry point swallows exceptions, so a failure leaves the row
 * as it was.
 */
package com.calrolin.tv.remoteconfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.tv.activities.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import resources.ResourceIds;

import playback.PlaybackState;

import streams.StreamItem;

/**
 * Server link buttons shown in the player.
 */
public final class CfytopPlayerButtons {

    /**
     * Written by onPlay and read by bind, so a row rebuilt after playback started still highlights
     * the link that actually played rather than the activity's currentLink; volatile makes a write
     * from one thread visible to the next read on another.
     */
    public static volatile String lastPlayed;

    /** Apply server buttons from a JSON array of links, labelling each one as a server. */
    public static void bind(final PlayerActivity a, String jsonArr) {
        try {
            JSONArray arr = new JSONArray(jsonArr);
            // An empty array returns before the row is touched, so existing buttons stay and no
            // highlight is posted.
            if (arr.length() == 0) return;
            View scroll = a.findViewById(ResourceIds.cfytop_links_scroll);
            if (scroll != null) {
                View rowV = a.findViewById(ResourceIds.cfytop_links_row);
                if (rowV != null) {
                    final LinearLayout row = (LinearLayout) rowV;
                    // Clearing first means a repeated bind replaces the buttons instead of
                    // appending duplicates.
                    row.removeAllViews();
                    scroll.setVisibility(View.VISIBLE);

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        // Skipped entries still advance i, so the index passed to
                        // ServerNames.label is the array position, not the count of buttons added
                        // so far.
                        if (o == null) continue;
                        // The label is written back into the entry before makeButton reads "name",
                        // so the button shows the ServerNames result rather than the raw name.
                        o.put("name", ServerNames.label(o.optString("name", ""), i));
                        row.addView(makeButton(a, o, row));
                    }
                }
            }

            // Highlight the link that is currently playing.
            String played = lastPlayed;
            // The highlight is attempted even when the scroll or row view was missing;
            // postHighlight then returns early if the row is absent.
            String sel = played != null ? played : a.currentLink;
            postHighlight(a, sel);
        } catch (Exception ignored) {}
    }

    /**
     * Creates one pill-shaped button whose plain tag holds the display name, which applyStyle
     * reuses when toggling the check mark, and whose keyed tag holds the link for highlight
     * lookups; the click handler captures this entry's link, api and scheme.
     */
    private static TextView makeButton(final PlayerActivity activity, JSONObject o, final LinearLayout row) {
        final TextView self = new TextView(activity);
        final String name = o.optString("name", "");
        self.setText(name);
        self.setTag(name);
        self.setTextColor(Color.WHITE);
        self.setTextSize(12);
        // Padding and margin are given in dp and converted to pixels, e.g. at density 2.0 the 16
        // dp horizontal padding becomes 32 px and the 8 dp vertical padding becomes 16 px.
        int ph = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        int pv = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        self.setPadding(ph, pv, ph, pv);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int mg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
        lp.leftMargin = mg; lp.rightMargin = mg;
        self.setLayoutParams(lp);
        self.setClickable(true);
        // Starts unselected; the check mark and selected style come only from a click or from
        // highlight.
        applyStyle(self, activity, false);

        final String link = o.optString("link", "");
        // The resource id is reused as the tag key, and highlight reads this same key to find the
        // button.
        self.setTag(ResourceIds.cfytop_links_row, link);   // the link identifies the button

        final String api = o.optString("api", "");
        // scheme defaults to 0 when the entry has none
        final int scheme = o.optInt("scheme", 0);

        self.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // mark the choice first, then switch
                    int n = row.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View c = row.getChildAt(i);
                        // Every child is restyled, so exactly the clicked button is selected, and
                        // this happens before startPlayback, so the choice stays marked even if
                        // playback throws.
                        if (c instanceof TextView) applyStyle((TextView) c, activity, c == self);
                    }
                    // An empty api becomes null, so the activity sees no api rather than an empty
                    // one.
                    String ch = TextUtils.isEmpty(api) ? null : api;
                    // set link and api, then switch playback
                    activity.currentScheme = scheme;
                    activity.currentLink = link;
                    activity.currentApi = ch;
                    // Referer, user agent and proxy are reset, so settings from the previously
                    // played stream do not carry over to this link.
                    activity.currentReferer = null;
                    activity.currentUserAgent = null;
                    activity.useProxy = false;
                    activity.startPlayback(link, ch, null, null, null);
                } catch (Exception ignored) {}
            }
        });
        return self;
    }

    /**
     * Defers highlight with View.post so it runs on the UI thread after the row's pending layout,
     * when the child positions used for scrolling are set; a null link or an absent row skips it.
     */
    private static void postHighlight(final PlayerActivity activity, final String link) {
        if (link == null) return;
        View row = activity.findViewById(ResourceIds.cfytop_links_row);
        if (row == null) return;
        row.post(new Runnable() { @Override public void run() { highlight(activity, link); } });
    }

    /** Move the green highlight to the button for selectedLink, and scroll to it. */
    static void highlight(final PlayerActivity a, String selectedLink) {
        try {
            View rowV = a.findViewById(ResourceIds.cfytop_links_row);
            if (!(rowV instanceof LinearLayout)) return;
            LinearLayout row = (LinearLayout) rowV;
            // The selected link is normalised once and each button's link per comparison, so links
            // that differ only in stripped characters or a pipe suffix still match.
            String sel = cleanLink(selectedLink);

            View active = null;
            int n = row.getChildCount();
            for (int i = 0; i < n; i++) {
                View c = row.getChildAt(i);
                if (!(c instanceof TextView)) continue;
                TextView tv = (TextView) c;
                Object tag = tv.getTag(ResourceIds.cfytop_links_row);
                // Every matching button is styled on; active ends as the last match, which is the
                // one scrolled to.
                boolean on = tag != null && cleanLink((String) tag).equals(sel);
                applyStyle(tv, a, on);
                if (on) active = tv;
            }
            if (active != null) {
                View scroll = a.findViewById(ResourceIds.cfytop_links_scroll);
                // getLeft is the button's x within the row, so scrolling to it brings the button's
                // left edge to the start of the visible area.
                if (scroll instanceof HorizontalScrollView) {
                    ((HorizontalScrollView) scroll).smoothScrollTo(active.getLeft(), 0);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the background on every call instead of mutating it, so buttons never share a
     * drawable; selected buttons get a different fill and a 2 dp border instead of 1 dp.
     */
    public static void applyStyle(TextView tv, Context ctx, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ctx.getResources().getDisplayMetrics()));
        bg.setColor(Color.parseColor(selected ? "#FF134B3A" : "#FF2A3A4D"));
        int bw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selected ? 2 : 1, ctx.getResources().getDisplayMetrics());
        bg.setStroke(bw, Color.parseColor("#FF00C896"));
        tv.setBackground(bg);
        // The label is rebuilt from the plain tag, not from the current text, so repeated
        // selection never stacks check marks; a TextView without a tag keeps its text.
        Object tag = tv.getTag();
        if (tag != null) {
            String base = (String) tag;
            tv.setText(selected ? ("\u2713 " + base) : base);
        }
    }

    // strip backslashes, brackets, quotes and anything after a pipe, then whitespace, so links compare reliably
    private static String cleanLink(String s) { return stripPipe(s.replaceAll("\\\\", "").replaceAll("]", "").replaceAll("\"", "")); }
    /**
     * Only the first pipe matters: "a|b|c " becomes "a", and a string with no pipe is just
     * trimmed.
     */
    private static String stripPipe(String s) { int p = s.indexOf("|"); if (p >= 0) s = s.substring(0, p); return s.trim(); }

    /**
     * Sync the player's active index to the actually-playing link. Only runs when CricfyTop links
     * were resolved or the link buttons are shown.
     */
    private static void syncIndex(PlayerActivity a, String playedLink) {
        try {
            if (playedLink == null) return;
            // A non-null lastLinks means links came through the resolver; otherwise a visible
            // button row is taken as the sign that these buttons are in use.
            boolean cfyTop = CfytopStreamResolver.lastLinks != null;
            if (!cfyTop) {
                View sc = a.findViewById(ResourceIds.cfytop_links_scroll);
                if (sc == null || sc.getVisibility() != View.VISIBLE) return;   // no CricfyTop buttons
            }
            PlaybackState ps = a.playbackState;
            if (ps == null) return;
            ArrayList<?> items = a.streamItems;
            if (items == null) return;
            String sel = cleanLink(playedLink);
            int n = items.size();
            for (int i = 0; i < n; i++) {
                Object it = items.get(i);
                if (!(it instanceof StreamItem)) continue;
                String l = ((StreamItem) it).link;
                // The first stream item whose cleaned link equals the played one sets the index;
                // with duplicates the earliest wins, and with no match the index stays unchanged.
                if (l != null && cleanLink(l).equals(sel)) {
                    ps.index = i;
                    Log.i("CfytopBtn", "sync index=" + i);
                    break;
                }
            }
        } catch (Exception ignored) {}
    }

    /** Remember the played link, sync the index to it, then highlight its button. */
    public static void onPlay(PlayerActivity a, String playedLink) {
        try {
            // Stored before syncing, so a later bind uses this link even if the sync or the
            // highlight fails.
            lastPlayed = playedLink;
            syncIndex(a, playedLink);
            postHighlight(a, playedLink);
        } catch (Throwable ignored) {}
    }
}
