package kr.co.valnero.smartechart.Control.ImageViewer.New;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.Interface.DetailViewerInterface;
import kr.co.valnero.smartechart.R;

/**
 * 상세 이미지 갤러리 : shows one adapter page at a time, filling the gallery; a horizontal fling
 * pages to the next (right to left) or previous image. Each new page is reported to the host
 * (DetailViewerInterface.setImageInformation).
 * In edit mode (mIsEditmode) a finger draws red lines over the image instead of paging;
 * resetPath() clears them. captureOpenPicControl() hands the shown picture with its lines to the
 * host's startPicControl.
 * The host forwards every touch through onGalleryTouchEvent. imageViewResId is the id of the
 * ImageView in each page: it is made to fill the page and fit its picture in.
 */
public class GHGallery extends FrameLayout {
	protected final Activity mActivity;
	private final int mImageViewResId;
	private Adapter mAdapter;
	private int mSelectedIndex;
	private View mCurrentView;

	public boolean mIsEditmode = false;
	private final Path mPath = new Path();
	private final Paint mPathPaint = new Paint();
	private final GestureDetector mGestureDetector;

	public GHGallery(Activity activity, int imageViewResId) {
		super(activity);
		mActivity = activity;
		mImageViewResId = imageViewResId;

		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.RED);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

		mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						showPage(mSelectedIndex + 1, R.anim.slide_left_in);
					} else {
						showPage(mSelectedIndex - 1, R.anim.slide_right_in);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shows page selectedIndex of the adapter; null empties the gallery.
	 */
	public void setAdapter(Adapter adapter, int selectedIndex) {
		mAdapter = adapter;
		if (adapter == null) {
			removeAllViews();
			mCurrentView = null;
			return;
		}
		removeAllViews();
		mCurrentView = null;
		mSelectedIndex = selectedIndex;
		mPath.reset();
		showPage(selectedIndex, 0);
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Takes every touch the host passes on. Returns true when the gallery used it.
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (mIsEditmode) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				mPath.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				break;
			}
			invalidate();
			return true;
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 그린 선 지우기
	 */
	public void resetPath() {
		mPath.reset();
		invalidate();
	}

	/**
	 * 화면 캡처 후 그림 편집 열기 : the picture as shown (cut to the image, lines included) goes to
	 * the host's startPicControl, which owns the bitmap from then on.
	 */
	public void captureOpenPicControl() {
		if (mCurrentView == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap screen = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(screen));

		Rect imageRect = getShownImageRect();
		Bitmap capture = screen;
		if (imageRect != null && imageRect.intersect(0, 0, getWidth(), getHeight())
				&& (imageRect.width() != getWidth() || imageRect.height() != getHeight())) {
			capture = Bitmap.createBitmap(screen, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
			screen.recycle();
		}
		if (mActivity instanceof DetailViewerInterface) {
			((DetailViewerInterface) mActivity).startPicControl(capture);
		}
	}

	/**
	 * Reports the page now shown to the host.
	 */
	protected void onPageSelected(Object item) {
		if (mActivity instanceof DetailViewerInterface) {
			((DetailViewerInterface) mActivity).setImageInformation((Image) item);
		}
	}

	/**
	 * Shows page index (ignored outside the adapter's range) with an optional enter animation.
	 * Each page is a new view, so a late download can't land on another page.
	 */
	private void showPage(int index, int animResId) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		View page = mAdapter.getView(index, null, this);
		ImageView imageView = (ImageView) page.findViewById(mImageViewResId);
		if (imageView != null) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if (params != null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		removeAllViews();
		addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		if (animResId != 0) {
			page.startAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
		}
		mCurrentView = page;
		mSelectedIndex = index;
		mPath.reset();
		onPageSelected(mAdapter.getItem(index));
	}

	/**
	 * Where the picture of the current page lies in this gallery, or null when it has none.
	 */
	private Rect getShownImageRect() {
		ImageView imageView = (ImageView) mCurrentView.findViewById(mImageViewResId);
		if (imageView == null) {
			return null;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		imageView.getImageMatrix().mapRect(shown);
		Rect rect = new Rect();
		shown.round(rect);
		rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		offsetDescendantRectToMyCoords(imageView, rect);
		return rect;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mPath.isEmpty()) {
			canvas.drawPath(mPath, mPathPaint);
		}
	}
}
