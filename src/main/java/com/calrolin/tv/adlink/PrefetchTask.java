package com.calrolin.tv.adlink;

// Tries the two ad links in random order, falling back to the other one.
class PrefetchTask implements Runnable {

    @Override
    public void run() {
        String primary, secondary;
        // Each run picks the order with even odds, so first requests split roughly evenly between
        // the two links.
        if (Math.random() < 0.5) {
            primary = AdLinkResolver.PRIMARY_URL;
            secondary = AdLinkResolver.SECONDARY_URL;
        } else {
            primary = AdLinkResolver.SECONDARY_URL;
            secondary = AdLinkResolver.PRIMARY_URL;
        }
        // The second link is tried only when the first gives no usable ptr.
        if (!AdLinkResolver.tryFetch(primary)) {
            AdLinkResolver.tryFetch(secondary);
        }
    }
}
