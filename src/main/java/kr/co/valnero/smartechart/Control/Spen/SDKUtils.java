package kr.co.valnero.smartechart.Control.Spen;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * SPenDrawingView 도우미 (S펜 SDK 초기화 실패 처리, 버튼 눌림 효과).
 */
public class SDKUtils {

	/**
	 * Spen.initialize 실패 처리 : tells the user that S Pen can't be used on this device and closes
	 * the activity. Returns true (handled), so the caller stops its S Pen setup.
	 */
	public static boolean processUnsupportedException(Activity activity, SsdkUnsupportedException e) {
		e.printStackTrace();
		String message = "이 기기에서는 S펜을 사용할 수 없습니다.";
		if (e.getMessage() != null) {
			message += "\n" + e.getMessage();
		}
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		activity.finish();
		return true;
	}

	/**
	 * 눌림 효과 : wraps the view's background in a grey ripple bounded by the view (API 21 and up;
	 * older devices keep the plain background).
	 */
	public static void setRippleBackground(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(64, 0, 0, 0)),
					view.getBackground(), new ColorDrawable(Color.WHITE)));
		}
	}
}
