/*
 * onLayout drives the list. Touch and fling only change the target position mNextX and request a
 * layout. Each layout clamps that position to the range 0 to mMaxX and shifts the rows by the
 * difference from mCurrentX. It removes rows that left the screen into the recycle queue, builds
 * new rows on either side and places them. While a fling runs, each layout posts the next one.
 * mLeftViewIndex, mRightViewIndex and mDisplayOffset together describe which adapter rows are
 * children and where the first child starts.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 가로 목록 (DivisionImageViewer 썸네일 줄) : an AdapterView that lays its rows out left to right
 * and scrolls them sideways with a drag or a fling. Only the rows on screen exist; rows that
 * scroll out are handed back to the adapter as convertView. A drag is taken from the rows only
 * once it moves past the touch slop, so a row's own long press (drag and drop of the image)
 * still works. With wrap_content the height is that of the first row.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * The children are exactly the adapter rows after mLeftViewIndex and before mRightViewIndex.
	 * mLeftViewIndex is -1 while row 0 is a child.
	 */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * mCurrentX is the scroll position of the last layout and mNextX is the requested one. Only
	 * onLayout makes them equal.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Stays MAX_VALUE until the last row is built, so until then scrolling has no right limit.
	 * Example: five rows 100 wide in a 300 wide list reach the last row with a right edge of 500
	 * at mCurrentX 0, which gives 500 - 300 = 200.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left of the first child in view coordinates. It is raised by each row removed on the left,
	 * lowered by each row added there, and then shifted by dx.
	 */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	/**
	 * -1 means not yet measured. setAdapter resets it but a data change does not, so rows that
	 * later change height keep the first row's height.
	 */
	private int mRowHeight = -1;
	/**
	 * Rows here go back to the adapter as convertView. poll() gives null when the queue is empty,
	 * so the adapter builds a new view.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	/**
	 * mDownX is only for the touch slop test; mLastMotionX gives the step of each move.
	 */
	private float mDownX;
	private float mLastMotionX;
	private boolean mIsBeingDragged = false;

	/**
	 * onChanged keeps the scroll position through mDataChanged. onInvalidated drops all rows and
	 * returns to the start.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistered first so the old adapter no longer triggers layouts of this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mRowHeight = -1;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// 선택 항목 없음
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 선택 항목 없음
	}

	/**
	 * Clears state but not children, so each caller also calls removeAllViewsInLayout. Stopping
	 * the scroller keeps an old fling from moving the new rows.
	 */
	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mRemovedViewQueue.clear();
		mScroller.forceFinished(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width always comes from super. Only a height that is not fixed is derived from the first
		// row.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& mAdapter != null && mAdapter.getCount() > 0) {
			if (mRowHeight < 0) {
				// Measured once per adapter: the adapter starts a download on every getView.
				View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				int heightSpec = (params != null && params.height >= 0)
						? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec(heightMeasureSpec);
				child.measure(childWidthSpec(params), heightSpec);
				// The measured row goes into the recycle queue, so the first fillListRight reuses
				// it instead of asking the adapter again.
				mRemovedViewQueue.offer(child);
				mRowHeight = child.getMeasuredHeight();
			}
			int height = mRowHeight + getPaddingTop() + getPaddingBottom();
			// Example: a 120 row with 10 top and bottom padding wants 140, but AT_MOST 100 gives
			// 100.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private int childHeightSpec(int heightMeasureSpec) {
		int size = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		// Example: AT_MOST 200 with 10 + 10 padding lets the row be at most 180. With no size left
		// the row is measured unbounded.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size <= 0) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
	}

	/**
	 * viewPos -1 appends on the right and 0 prepends on the left. The height comes from the list's
	 * current inner height, never below 0.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		int height = Math.max(getHeight() - getPaddingTop() - getPaddingBottom(), 0);
		int heightSpec;
		if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(childWidthSpec(params), heightSpec);
	}

	/**
	 * A row keeps the width its layout params give; otherwise it takes the width of its content.
	 */
	private int childWidthSpec(ViewGroup.LayoutParams params) {
		if (params != null && params.width >= 0) {
			return MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}

		if (mDataChanged) {
			// Keeps the scroll position; the rows are built again from the adapter.
			int oldCurrentX = mCurrentX;
			reset();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}

		// During a fling the scroller, not the finger, gives the position.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Reaching either end stops the fling so it does not keep asking for layouts.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// A finger moving left raises mNextX, which makes dx negative and moves the rows left.
		// Example: mCurrentX 0, mNextX 30 gives dx -30.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (mNextX > mMaxX) {
			// The rows were built again and the end came nearer: lay them out again at the end.
			mNextX = mMaxX;
			mScroller.forceFinished(true);
			dx = mCurrentX - mNextX;
			removeNonVisibleItems(dx);
			fillList(dx);
			positionItems(dx);
			mCurrentX = mNextX;
		}

		// Each posted layout reads the next scroller position. That is what animates a fling.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Edges are measured before the shift, which is why dx is added in the fill tests. With no
	 * children both edges start at 0.
	 */
	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Adds rows while the shifted right edge leaves a gap before the list's width and rows
		// remain.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			// 마지막 항목까지 오면 스크롤 끝 위치가 정해진다
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// mCurrentX is still the old position here, matching rightEdge, which is also
				// before the shift.
				mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		// A shifted left edge above 0 means a gap on the left that earlier rows must fill.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A row whose shifted right edge is at or left of 0 is fully off screen. The right-side
		// loop below uses left edge at or beyond the width.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Rows are placed side by side from mDisplayOffset, each at the top padding and its own
	 * measured size.
	 */
	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// A touch during a fling stops it and belongs to the list.
			mIsBeingDragged = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
				// Restarting from the current x means the slop distance itself does not jump the
				// list.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained on first use and recycled on up or cancel, so each gesture starts with a fresh
		// tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			mNextX += (int) (mLastMotionX - x);
			mLastMotionX = x;
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			// 1000 gives pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (Math.abs(velocityX) > mMinimumVelocity) {
				// Velocity is negated because a leftward fling scrolls toward higher positions.
				// While mMaxX is unknown the upper bound is open.
				mScroller.fling(mNextX, 0, -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always true so this view keeps getting the moves and the up of the gesture.
		return true;
	}
}
