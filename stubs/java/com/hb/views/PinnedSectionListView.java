// Stand-in for the PinnedSectionListView widget: a plain ListView whose adapter marks section-header
// view types; rows show as in any ListView (section headers are not pinned while scrolling).
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Nothing is pinned here, so there is no pinned-header shadow to show or hide. */
    public void setShadowVisible(boolean visible) {
    }
}
