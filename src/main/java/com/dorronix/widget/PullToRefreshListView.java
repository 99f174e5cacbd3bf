/*
 * Drives a pull-down header with a small state machine. The states are DONE, PULL while the header
 * is partly shown, RELEASE once it is pulled past its full height, and REFRESHING until the owner
 * calls onRefreshComplete. Touch events measure the vertical drag from where the list reached its
 * top, halve it, and turn it into the header's top padding. The header is hidden by a negative
 * padding equal to its measured height. After every state change, updateHeader sets the header's
 * indicators and text from the state.
 */
package com.dorronix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronix.lvdao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a header that is pulled down from the top of the list; releasing it past its full
 * height starts a refresh, which lasts until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private View mHeader;
    private int mHeaderHeight;
    private int mState = DONE;
    private boolean mRecording;
    private float mStartY;
    private OnRefreshListener mRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        // Measured without constraints so its natural height is known before any layout pass; that
        // height both hides the header and sets the release threshold.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);
        addHeaderView(mHeader, null, false);
        updateHeader();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Besides hiding the header, stamps it with the current time to the minute, formatted in the
     * default locale and time zone.
     */
    public void onRefreshComplete() {
        mState = DONE;
        setHeaderPadding(-mHeaderHeight);
        updateHeader();
        ((TextView) mHeader.findViewById(R.id.refresh_list_header_last_update)).setText(
                getContext().getString(R.string.app_list_header_refresh_last_update)
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only a press made while the first row is showing can start a pull. Otherwise
            // recording starts during a move once the list scrolls back to its top, and the start
            // point is taken there.
            mRecording = getFirstVisiblePosition() == 0;
            mStartY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mRecording && getFirstVisiblePosition() == 0) {
                mRecording = true;
                mStartY = ev.getY();
            }
            if (mRecording && mState != REFRESHING) {
                // Halving the drag makes the header follow at half speed. A header 120 pixels tall
                // needs a 240-pixel drag to reach RELEASE; a 100-pixel drag gives a distance of 50
                // and a padding of -70.
                int distance = (int) (ev.getY() - mStartY) / 2;
                if (distance > 0) {
                    mState = distance >= mHeaderHeight ? RELEASE : PULL;
                    setHeaderPadding(distance - mHeaderHeight);
                    updateHeader();
                } else if (mState != DONE) {
                    mState = DONE;
                    setHeaderPadding(-mHeaderHeight);
                    updateHeader();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mRecording = false;
            if (mState == RELEASE) {
                mState = REFRESHING;
                // Zero padding keeps the whole header in view while refreshing; moves are ignored
                // in this state, so a new pull cannot change it.
                setHeaderPadding(0);
                updateHeader();
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            } else if (mState == PULL) {
                mState = DONE;
                setHeaderPadding(-mHeaderHeight);
                updateHeader();
            }
            break;
        }
        // The event always goes on to ListView, so ordinary scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    private void setHeaderPadding(int top) {
        mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
    }

    /**
     * The progress bar shows only while refreshing, the pull-down indicator in DONE and PULL, and
     * the release indicator only in RELEASE.
     */
    private void updateHeader() {
        mHeader.findViewById(R.id.refresh_list_header_progressbar).setVisibility(mState == REFRESHING ? VISIBLE : GONE);
        mHeader.findViewById(R.id.refresh_list_header_pull_down).setVisibility(mState == DONE || mState == PULL ? VISIBLE : GONE);
        mHeader.findViewById(R.id.refresh_list_header_release_up).setVisibility(mState == RELEASE ? VISIBLE : GONE);
        int text = mState == RELEASE ? R.string.app_list_header_refresh_up
                : mState == REFRESHING ? R.string.app_list_header_refreshing : R.string.app_list_header_refresh_down;
        ((TextView) mHeader.findViewById(R.id.refresh_list_header_text)).setText(text);
    }
}
