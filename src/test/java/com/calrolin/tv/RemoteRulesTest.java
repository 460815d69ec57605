/*
 * Checks three helpers driven by the remote config: IconFix rewrites icon URLs of one host,
 * ListOrder shuffles or keeps a list, and AdChoiceConfig picks a network name for each placement.
 * Most tests call a helper both before and after loadConfig, so the first call shows the built-in
 * behavior.
 */
package com.calrolin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.calrolin.tv.remoteconfig.AdChoiceConfig;
import com.calrolin.tv.remoteconfig.IconFix;
import com.calrolin.tv.remoteconfig.ListOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Rules that the remote config decides. Until the config is in, every key reads as unset. */
public class RemoteRulesTest extends AppTest {
    /**
     * An icon URL on the host that IconFix rewrites. Only its file name, football.png, carries
     * over to a replacement host.
     */
    private static final String DEAD = "https://casinoxroyal.net/logos/football.png";

    @Test
    public void iconsOnTheDeadHostMoveToTheReplacementOrAPlaceholder() throws Exception {
        // Before the config is in, this host maps to a fixed placeholder URL. Afterwards its host
        // part is replaced by icon_host_replace, and other URLs pass through unchanged.
        assertEquals("https://cdn.jsdelivr.net/gh/twitter/twemoji@14.0.2/assets/72x72/26bd.png", IconFix.fix(DEAD));
        loadConfig("{\"icon_host_replace\": \"https://icons.example/\"}");
        assertEquals("https://icons.example/football.png", IconFix.fix(DEAD));
        assertEquals("https://icons.example/a.png", IconFix.fix("https://icons.example/a.png"));

        Uri other = Uri.parse("https://icons.example/a.png");
        // fixObject hands back the very same Uri when nothing changes and a new Uri only when it
        // rewrites one.
        assertSame(other, IconFix.fixObject(other));
        Uri dead = Uri.parse(DEAD);
        Object fixed = IconFix.fixObject(dead);
        assertNotSame(dead, fixed);
        assertEquals(Uri.parse("https://icons.example/football.png"), fixed);
    }

    @Test
    public void theListKeepsItsOrderOnlyWhenListRandomIsFalse() throws Exception {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) items.add(i);
        ArrayList<Integer> shuffled = new ArrayList<>(items);
        ListOrder.apply(shuffled);
        // Sorting after apply shows that the shuffle only reorders: no item is lost or duplicated.
        Collections.sort(shuffled);
        assertEquals(items, shuffled);

        loadConfig("{\"list_random\": false}");
        ArrayList<Integer> kept = new ArrayList<>(items);
        ListOrder.apply(kept);
        assertEquals(items, kept);
    }

    @Test
    public void theRemoteConfigChoosesEachAdNetwork() throws Exception {
        loadConfig("{\"startup_network\": \"other\"}");
        assertTrue(AdChoiceConfig.isStartupNetwork("other"));
        // Network names compare case-sensitively. The match placement keeps its own default while
        // startup takes the configured name.
        assertFalse(AdChoiceConfig.isStartupNetwork("Other"));
        assertFalse(AdChoiceConfig.isStartupNetwork("boostapp"));
        assertTrue(AdChoiceConfig.isMatchNetwork("boostapp"));
        assertFalse(AdChoiceConfig.isMatchNetwork("other"));
    }
}
