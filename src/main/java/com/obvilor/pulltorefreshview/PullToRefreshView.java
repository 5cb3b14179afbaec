/*
 * Wraps one list child so that a vertical drag at its top or end moves a header or footer into
 * view and, once released far enough, starts a refresh. onFinishInflate adds the header above and
 * the footer below that child and measures both. onInterceptTouchEvent asks isRefreshViewScroll
 * whether a drag should pull instead of scroll, and that check also records the direction in
 * mPullState. onTouchEvent then shifts the header's top margin through the prepare methods and, on
 * release, either calls headerRefreshing or footerRefreshing or snaps the margin back. The header
 * margin is the only position state, and the header and footer states block further pulls until
 * the caller ends a refresh with the matching complete method.
 */
package com.obvilor.pulltorefreshview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvilor.R;

/**
 * Vertical layout around a list (AdapterView or ScrollView). Pulling down at the top shows the
 * header and fires onHeaderRefresh; pulling up at the end shows the footer and fires
 * onFooterRefresh. The header sits above the top edge through a negative top margin, and the
 * footer below the list, so changing that one margin moves both into view.
 */
public class PullToRefreshView extends LinearLayout {
	// 拉动状态
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	// 拉动方向
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/**
	 * The header follows the finger at this fraction of the distance moved.
	 */
	private static final float PULL_RATIO = 0.3f;

	/**
	 * Raw Y of the last handled event, shared by both touch methods; onTouchEvent updates it on
	 * every move, so each delta there is the change since the previous move.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	/**
	 * Measured once in onFinishInflate; -mHeaderViewHeight is the header's resting top margin, and
	 * the pull-up thresholds add mFooterViewHeight to it.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	/**
	 * Header and footer each hold PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING; while either
	 * is REFRESHING, isRefreshViewScroll refuses new pulls until the matching complete method
	 * resets it.
	 */
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Direction of the current pull, written only when isRefreshViewScroll returns true and read
	 * by onTouchEvent and changingHeaderViewTopMargin.
	 */
	private int mPullState;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// 头部在最前，初始藏在上边缘之外
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured before any layout pass so the height is known for the margin; inflating with
		// this as parent but not attached gives the view LinearLayout params, which measureView
		// reads.
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to the height lifts the header just above the top edge; e.g.
		// a 60 px header rests at -60.
		params.topMargin = -mHeaderViewHeight;
		// Index 0 puts it ahead of every inflated child, so changing its margin moves everything
		// below it.
		addView(mHeaderView, 0, params);

		// The list is the first AdapterView or ScrollView among the inflated children.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
				break;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}

		// 尾部在列表之后，给定高度以便排在可见区域之下
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		// Added last with its measured height, so it sits after the list; it comes into view when
		// the header margin goes below -mHeaderViewHeight and shifts the whole column up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	/**
	 * Measures a view before it has any parent measure: the width comes from its own layout width
	 * with a zero parent spec, and the height is exact when a positive height is set and unbounded
	 * otherwise, so getMeasuredHeight gives its natural content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is kept until interception, so the slop test below uses the total
			// travel since touch-down.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Small moves stay with the list so its taps and clicks still work.
			int deltaY = y - mLastMotionY;
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				// Reset to the current point so the first delta onTouchEvent sees starts here, and
				// the slop distance itself is never added to the margin.
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header margin alone tells how far either side was pulled.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// 头部全部露出才刷新，否则收回
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// The footer counts as fully shown once the margin reaches -(header + footer
				// height); e.g. a 60 px header and a 50 px footer need -110 or lower, otherwise
				// the margin snaps back to -60.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether a move of deltaY (positive downwards) should pull the header or the footer instead
	 * of scrolling the list; sets mPullState to the direction.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// While either side is refreshing no pull starts, so the list keeps the gesture and
		// scrolls normally.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				View child = mAdapterView.getChildAt(0);
				if (child == null) {
					// 列表为空也可下拉刷新
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				// The list is at its top only when the first item is position 0 and its top sits
				// exactly at the list's top padding.
				if (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() == mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				// On an empty list the index is -1, for which getChildAt returns null, so no
				// pull-up starts.
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}
				// 最后一项完全露出时上拉加载
				if (lastChild.getBottom() <= mAdapterView.getHeight()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		// A ScrollView is at the top when scrollY is 0 and at its end when the content height is
		// no more than height plus scrollY; e.g. content 1500, height 1000, scrollY 500.
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		// The margin moves first, and the label changes only when the margin crosses a threshold,
		// so the text and image are set once per crossing instead of on every move.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// 头部全部露出：松开刷新；否则：下拉刷新
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight
				&& mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		// Tested on the absolute margin because pulling up drives it below -mHeaderViewHeight.
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// 尾部全部露出：松开加载；否则：上拉加载
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header margin by part of deltaY and returns the new margin. A pull back past the
	 * resting place stops there.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Only PULL_RATIO of the finger travel is applied, and the sum is cast to int; e.g. margin
		// -60 and deltaY 100 give -60 + 30 = -30, so showing the whole header from rest takes
		// about 200 px of drag.
		int newTopMargin = (int) (params.topMargin + deltaY * PULL_RATIO);
		// Clamping to the resting margin stops a pull that reverses direction from going past
		// rest, so it cannot reveal the other side.
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		} else if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return newTopMargin;
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so a listener that completes at once still
		// passes the REFRESHING check in onHeaderRefreshComplete.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the column shifted up by both heights so the footer stays fully visible while
		// loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * Hides the header again after a pull-down refresh. Does nothing when no refresh is running,
	 * since callers complete both directions after every request.
	 */
	public void onHeaderRefreshComplete() {
		// This check makes the call a no-op when no header refresh is running.
		if (mHeaderState != REFRESHING) {
			return;
		}
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * Same as onHeaderRefreshComplete(), and shows lastUpdated (e.g. "最近更新于：...") under the
	 * header text from now on.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The timestamp is set even when no refresh is running, because only the call below
		// returns early; it stays visible afterwards, since nothing shown here hides it again.
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		mHeaderUpdateTextView.setText(lastUpdated);
		onHeaderRefreshComplete();
	}

	/**
	 * Hides the footer again after a pull-up load; harmless when none is running.
	 */
	public void onFooterRefreshComplete() {
		if (mFooterState != REFRESHING) {
			return;
		}
		// Going back to -mHeaderViewHeight undoes the upward shift made by footerRefreshing.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
