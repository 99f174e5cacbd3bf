/*
 * Builds a horizontally scrolling gallery from a list of page views and keeps every page exactly
 * as wide as the scroll view. Pages are first sized to the screen width. A layout-change listener
 * later resizes them to the pager's real width. A touch listener snaps the scroll position to the
 * nearest page boundary when the finger lifts or the gesture is cancelled. The inflated root is
 * attached to the container when one is given, and is always returned.
 */
package com.dorronix.widget;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dorronix.lvdao.R;

import java.util.ArrayList;

/**
 * A horizontal strip of pages, each as wide as the gallery, that snaps to the nearest page when a
 * swipe ends.
 */
public class GalleryOne {

    /**
     * The layout is inflated with a null parent, so its root's own layout attributes are not
     * applied; when a container is given, it supplies match-parent parameters instead.
     */
    public static View createGallery(ArrayList<View> pages, LayoutInflater inflater, ViewGroup container) {
        View gallery = inflater.inflate(R.layout.galleryone, null);
        final HorizontalScrollView pager = (HorizontalScrollView) gallery.findViewById(R.id.pager);
        final LinearLayout pageContainer = (LinearLayout) gallery.findViewById(R.id.pagecontainer);

        // Until the pager is laid out, pages take the screen's width.
        int startWidth = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        for (View page : pages) {
            pageContainer.addView(page, new LinearLayout.LayoutParams(startWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int width = right - left;
                // Nothing is done before the pager has a width, when there are no pages, or when
                // the first page already has this width. The last check ends the cycle: the resize
                // below causes another layout pass with the same width, which then returns here.
                if (width == 0 || pageContainer.getChildCount() == 0
                        || pageContainer.getChildAt(0).getLayoutParams().width == width) {
                    return;
                }
                // Layout params are changed after this layout pass, not during it.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pageContainer.getChildCount(); i++) {
                            // Every page takes the new width, while only the first page is checked
                            // above, so all pages are expected to share one width.
                            pageContainer.getChildAt(i).getLayoutParams().width = width;
                        }
                        pageContainer.requestLayout();
                    }
                });
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Posted so that it replaces the fling the scroll view starts on this event.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = pager.getWidth();
                            if (width > 0) {
                                // Adding half a width rounds to the nearest page. With width 1080
                                // and scrollX 1700, (1700 + 540) / 1080 = 2, so it scrolls to
                                // 2160. With scrollX 1500 the result is 1, so it scrolls back to
                                // 1080.
                                int page = (pager.getScrollX() + width / 2) / width;
                                pager.smoothScrollTo(page * width, 0);
                            }
                        }
                    });
                }
                // Returning false leaves the event to the scroll view, so dragging and flinging
                // still work before the snap.
                return false;
            }
        });

        if (container != null) {
            container.addView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return gallery;
    }
}
