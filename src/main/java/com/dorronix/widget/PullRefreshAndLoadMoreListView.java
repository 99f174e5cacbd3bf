/*
 * Adds a footer-driven load of more items to the pull-to-refresh list. A scroll listener notices
 * when the last item is visible. If no load is running, it marks loading, shows the footer and
 * calls the listener. The owner must call onLoadMoreComplete after adding its items, or no further
 * load starts. The footer stays attached; only its progress bar and text are hidden while idle.
 */
package com.dorronix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorronix.lvdao.R;

/**
 * PullToRefreshListView that also asks for more items when its end comes into view: the footer
 * shows and onLoadMore is called once, until onLoadMoreComplete hides the footer again.
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View mFooter;
    private boolean mLoading;
    /**
     * The end's visibility and the item count at the last scroll report: a load starts when the end
     * comes into view, or stays in view while the count changes.
     */
    private boolean mAtEnd;
    private int mTotal;
    private OnLoadMoreListener mLoadMoreListener;

    public PullRefreshAndLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The list is passed as parent without attaching, so the footer gets list-style layout
        // params; it is then added as a non-selectable footer.
        mFooter = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        ((TextView) mFooter.findViewById(R.id.load_more_tv)).setText(R.string.app_list_footer_loading);
        addFooterView(mFooter, null, false);
        setFooterVisible(false);
        // This takes the list's single scroll listener, so a later setOnScrollListener call
        // replaces the load-more detection.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counting headers and footers keeps an empty list, holding only the refresh
                // header and this footer, from counting as its end. Example: with one header, one
                // footer and 20 items the total is 22, and the end is reached once first plus
                // visible reaches 22.
                boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                // Comparing the total means a load that adds items which still fit on screen
                // triggers another load. With no listener, nothing is marked as loading.
                if (atEnd && (!mAtEnd || totalItemCount != mTotal) && !mLoading && mLoadMoreListener != null) {
                    mLoading = true;
                    setFooterVisible(true);
                    mLoadMoreListener.onLoadMore();
                }
                mAtEnd = atEnd;
                mTotal = totalItemCount;
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        mLoading = false;
        setFooterVisible(false);
    }

    private void setFooterVisible(boolean visible) {
        mFooter.findViewById(R.id.load_more_pb).setVisibility(visible ? VISIBLE : GONE);
        mFooter.findViewById(R.id.load_more_tv).setVisibility(visible ? VISIBLE : GONE);
    }
}
