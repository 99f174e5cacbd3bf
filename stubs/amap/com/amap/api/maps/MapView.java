// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Holds an AMap. The map is loaded once the view has been laid out with a size; touches go to the
 * map's touch listener, and long presses and taps are passed on through a GestureDetector.
 */
public class MapView extends FrameLayout {

	private AMap mMap;
	private GestureDetector mGestureDetector;

	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (getWidth() > 0 && getHeight() > 0) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				mMap.onLaidOut();
			}
		}
	};

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMap = new AMap(this);
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mMap.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mMap.onSingleTap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public AMap getMap() {
		return mMap;
	}

	/**
	 * These lifecycle calls do nothing in this stub; AMap's MapView needs onCreate before its map
	 * works, and the other three to resume, pause and release it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.onTouch(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
