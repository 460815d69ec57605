package resources;

import com.calrolin.tv.R;

/**
 * Resource ids used by code outside the activities.
 */
public final class ResourceIds {
    public static final int cfytop_links_scroll = R.id.cfytop_links_scroll;
    public static final int cfytop_links_row = R.id.cfytop_links_row;

    private ResourceIds() {
    }
}
