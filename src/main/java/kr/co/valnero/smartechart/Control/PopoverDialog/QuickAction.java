package kr.co.valnero.smartechart.Control.PopoverDialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 팝오버 : 주어진 View(팝업 내용)를 테두리 틀에 담아 anchor View 아래(자리가 없으면 위)에 띄운다.
 * The content view closes it through its host (QuickActionDialogInterface.dialogDismiss), and a
 * touch outside or the back key closes it too. It is focusable, so EditTexts in the content get
 * the keyboard.
 */
public class QuickAction {
	private final View mAnchor;
	private final Context mContext;
	private final PopupWindow mWindow;
	// 팝오버 틀 (레이아웃 리소스 없이 코드로 구성)
	private final FrameLayout mRootView;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();

		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.WHITE);
		frame.setStroke(dp(2), Color.DKGRAY);
		frame.setCornerRadius(dp(8));

		mRootView = new FrameLayout(mContext);
		mRootView.setBackgroundDrawable(frame);
		mRootView.setPadding(dp(4), dp(4), dp(4), dp(4));

		mWindow = new PopupWindow(mContext);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is what lets an outside touch dismiss the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * 팝업 내용 설정. A later call replaces the earlier content.
	 */
	public void setActionView(View actionView) {
		mRootView.removeAllViews();
		mRootView.addView(actionView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	/**
	 * Shows the frame centred under the anchor; PopupWindow moves it above the anchor or inside
	 * the screen when it does not fit below.
	 */
	public void show() {
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int xOffset = (mAnchor.getWidth() - mRootView.getMeasuredWidth()) / 2;
		mWindow.showAsDropDown(mAnchor, xOffset, 0);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	private int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
