/*
 * Builds an orthodontic chart screen: a horizontally scrolling bar of text tabs and a main area
 * that holds one detail view for the chosen kind. reLoadOrthoView stores the doctor and image
 * settings, then posts a "QO" request on a background task. Its reply adds one tab per row flagged
 * "Y", and a "Q5" request for the chosen kind follows. That reply builds a detail view from the
 * kind code and the device brand and SDK level. The memo, master key, mobile flag, file name and
 * annotation name are then pushed into it. mKind holds the selected tab's code, and every accessor
 * reads child 0 of linLayout_Main.
 */
package kr.co.valnero.smartechart.Control.OrthoControl;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Ortho;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrthoView extends LinearLayout {

	/**
	 * Passed as param[0] to HttpThread; onPostExecute uses it to treat the reply as the tab list,
	 * which then chains a detail request.
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	/**
	 * Marks a reply that carries the detail rows for one kind; onPostExecute builds the detail
	 * view and then applies the optional values.
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL_SELECTED = 102;
	private Context mContext;
	private LayoutInflater inflater;
	private View viewOrthoView;
	private HorizontalScrollView hScrollView_PatientViewr;
	private LinearLayout linLayout_TabMenu;
	private ImageButton imgBtn_MoreLeft;
	private ImageButton imgBtn_MoreRight;
	private LinearLayout linLayout_Main;
	private AppCommonClass appCommonClass;
	/**
	 * Cast from the application's kScaledDensity, so a fraction is truncated (1.5 becomes 1). Only
	 * 1 and 2 are handled by the padding switches; any other value leaves a tab's padding and text
	 * size as they were.
	 */
	private int mScaledDensity;
	/**
	 * Handed to SetSpenModify, with mOriWidth and mOriHeight, only on the non-S detail variants in
	 * setFileName.
	 */
	String mSpenOriginalFileName = "";
	/*オルソダウンロード保存値*/
	private String mOriHeight = "0", mOriWidth = "0";
	
	private String mTreatDoctorId;
	private String mAssistId;
	/**
	 * Code of the selected tab, such as "3010"; it picks the detail class and the cast used by
	 * every dispatch method below.
	 */
	private String mKind;
	private String mAnnotationFileName;

	public OrthoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		appCommonClass = ((AppCommonClass) mContext.getApplicationContext());

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by hand, so the findViewById calls below
		// search this view's own subtree.
		viewOrthoView = inflater.inflate(R.layout.ct_orthoview, this, false);
		addView(viewOrthoView);

		hScrollView_PatientViewr = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView_PatientViewer);
		linLayout_TabMenu = (LinearLayout) findViewById(R.id.LinearLayout_TabMenu);
		imgBtn_MoreLeft = (ImageButton) findViewById(R.id.ImageButton_MoreLeft);
		imgBtn_MoreRight = (ImageButton) findViewById(R.id.ImageButton_MoreRight);
		linLayout_Main = (LinearLayout) findViewById(R.id.LinearLayout_Main);

		// Recomputes the scroll arrows on every move event; returning false leaves the event to
		// the scroll view so scrolling still works.
		hScrollView_PatientViewr.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					checkViewerStates();
					break;
				}

				return false;
			}
		});
		mScaledDensity = (int) ((AppCommonClass) mContext
				.getApplicationContext()).kScaledDensity;
	}
	
	/**
	 * @메소드명 : setSttText
	 * @메소드 설명 : 자동 받아쓰기
	 */
	public void setSttText(String strText) {
		// Appends the recognized text after a space to the current memo; with no detail view shown
		// the text is dropped.
		String strResult;
		if (linLayout_Main.getChildCount() > 0) {
			strResult = ((OrthoDetail) linLayout_Main.getChildAt(0)).edtText_Memo.getText().toString();//현재 문자를 가져옴.
			((OrthoDetail) linLayout_Main.getChildAt(0)).edtText_Memo.setText(strResult + " " + strText);
		}
	}
	
	/**
	 * Entry point for loading a chart. A null or empty doctor id returns at once and stores
	 * nothing. Only the doctor id, assist id, Spen file name and the width and height are kept in
	 * fields; the other values travel through the background task and come back in onPostExecute.
	 */
	public void reLoadOrthoView(String nstrTreatDoctorId,
			String nstrAssistId, String nstrKind, String nstrOrthoNo, String nstrMemo, String nstrAnnotationFileName, String nstrMasterKey, String nstrMobileYN, String nstrFileName, String strSpenOriginalFileName, String strOriW, String strOriH) {
		
		if(nstrTreatDoctorId == null || nstrTreatDoctorId.equals("")) return;

		mTreatDoctorId = nstrTreatDoctorId;
		mAssistId = nstrAssistId;
		mSpenOriginalFileName = strSpenOriginalFileName;
		/*오러쏘 다운로드 받을 때 변수 추가하여 저장*/
		mOriWidth = strOriW;
		mOriHeight = strOriH;
		
		// Kind and the other detail values are not applied here; they wait until the tab list has
		// loaded.
		setOrthoTab(nstrKind, nstrOrthoNo, nstrMemo, nstrAnnotationFileName, nstrMasterKey, nstrMobileYN, nstrFileName);
	}

	/**
	 * Posts the tab-list request. Task parameters are positional: 0 request code, 1 URL, 2 form, 3
	 * kind, 4 ortho number, 5 memo, 6 annotation name, 7 master key, 8 mobile flag, 9 file name.
	 * HttpThread reads them by these indexes.
	 */
	private void setOrthoTab(String nstrKind, String nstrOrthoNo, String nstrMemo, String nstrAnnotationFileName, String nstrMasterKey, String nstrMobileYN, String nstrFileName) {
		
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxOrthoControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "QO");
			params.addMultipartContent("doctorid", mTreatDoctorId);
		
			// On Honeycomb and later AsyncTask.execute runs tasks one at a time, so the
			// thread-pool executor lets this request run alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, nstrKind, nstrOrthoNo, nstrMemo, nstrAnnotationFileName, nstrMasterKey, nstrMobileYN, nstrFileName);
			} else {
				// This path carries the same seven values for the follow-up request.
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, nstrKind, nstrOrthoNo, nstrMemo, nstrAnnotationFileName, nstrMasterKey, nstrMobileYN, nstrFileName);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the tab-list reply and fills the tab bar. Any exception, including JSON errors, is
	 * printed and the bar keeps whatever was added so far.
	 */
	private void setOrthoTab(InputStream stream) {

		try {
			// InputStream에서 받은 문자열 추출
			String strBuffer = ConvertUtilClass.getString(stream);
			if (strBuffer == "")
				return;

			// 문자열 파싱
			JSONObject jsonObject = new JSONObject(strBuffer);
			// Nothing is added when the server reports Result false.
			if (jsonObject.getBoolean("Result")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Table");
				int nCount = jsonArray.length();
				if (nCount > 0) {
					for (int i = 0; i < nCount; i++) {
						jsonObject = jsonArray.getJSONObject(i);

						// Only rows whose C41 is "Y" become tabs, labelled with C54 and tagged
						// with Kind. Tabs are appended to what the bar already holds; clearViewer
						// is what empties it.
						if (jsonObject.getString("C41").equals("Y")) {
							addTabMenu(jsonObject.getString("C54"),
									jsonObject.getString("Kind"));
						}
					}
					// The previous selection is kept, and mKind falls back to the first tab's tag.
					// For example, a previous "3070" with tabs "3010" and "3070" keeps "3070",
					// while a previous "3099" ends on "3010". With no tab at all, getChildAt(0) is
					// null and the exception goes to the catch below.
					String strSelectedTab = mKind;
					mKind = linLayout_TabMenu.getChildAt(0).getTag().toString();

					// Stops at the matching tab, so tabs after it are neither cleared nor
					// re-padded here; the second loop below pads them all.
					for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
						linLayout_TabMenu.getChildAt(i).setBackgroundDrawable(
								null);

						// Padding table: scaled density 1 always gives 15/10. Density 2 gives 10/6
						// on screens up to 1280 px tall and 22/15 above that.
						if (appCommonClass.kHeightPixels <= 1280.0f) {
							switch (mScaledDensity) {
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15,
										10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(10,
										6, 10, 6);
								break;
							}
						} else {
							switch (mScaledDensity) {
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15,
										10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(22,
										15, 22, 15);
								break;
							}
						}
						if (linLayout_TabMenu.getChildAt(i).getTag().toString()
								.equals(strSelectedTab)) {
							linLayout_TabMenu.getChildAt(i).setBackgroundResource(
									R.drawable.action_item_selected);
							mKind = linLayout_TabMenu.getChildAt(i).getTag()
									.toString();
							break;
						}
					}

					// Arrows are rechecked now that the bar's content has changed.
					checkViewerStates();
					
					// Reapplies padding to every tab, covering those the loop above skipped after
					// its break.
					for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
						if (appCommonClass.kHeightPixels <= 1280.0f) {
							switch (mScaledDensity) {
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15,
										10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(10,
										6, 10, 6);
								break;
							}
						} else {
							switch (mScaledDensity) {
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15,
										10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(22,
										15, 22, 15);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects a kind and requests its detail rows without annotation, key, flag or file values.
	 * The tab click handler calls it with a null ortho number and an empty memo.
	 */
	public void setSelectedOrthoData(String nstrKind, String nstrOrthoNo,
			String nstrMemo) {

		mKind = nstrKind;

		// The old detail view is removed before the request, so the accessors return "" until the
		// reply builds a new one.
		if (linLayout_Main.getChildCount() > 0)
			linLayout_Main.removeAllViews();

		// Clears every tab's background, highlights those whose tag equals mKind, and re-pads each
		// by the density table.
		for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
			linLayout_TabMenu.getChildAt(i).setBackgroundDrawable(null);

			if (linLayout_TabMenu.getChildAt(i).getTag().toString()
					.equals(mKind)) {
				linLayout_TabMenu.getChildAt(i).setBackgroundResource(
						R.drawable.action_item_selected);
			}
			if (appCommonClass.kHeightPixels <= 1280.0f) {
				switch (mScaledDensity) {
				case 1:
					linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
					break;
				case 2:
					linLayout_TabMenu.getChildAt(i).setPadding(10, 6, 10, 6);
					break;
				}
			} else {
				switch (mScaledDensity) {
				case 1:
					linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
					break;
				case 2:
					linLayout_TabMenu.getChildAt(i).setPadding(22, 15, 22, 15);
					break;
				}
			}
		}
		checkViewerStates();

		// The host must be an OrthoControl; kind "3060" shows its teeth elastic control and every
		// other kind hides it.
		if (mKind.equals("3060")) {
			((OrthoControl) mContext).setTeethElasticVisible(true);
		} else {
			((OrthoControl) mContext).setTeethElasticVisible(false);
		}

		String strURL = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxOrthoControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "Q5");
			// The server kind is "00" plus mKind from its third character on, so "3010" is sent as
			// "0010". mKind needs at least two characters, and that failure is not caught here.
			params.addMultipartContent("kind", "00"
					+ mKind.substring(2));
			params.addMultipartContent("doctorid", mTreatDoctorId);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL_SELECTED, strURL, params, nstrKind, nstrOrthoNo, nstrMemo);
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL_SELECTED, strURL, params, nstrKind, nstrOrthoNo, nstrMemo);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the three-argument form, but it forwards all seven values. It is used after the
	 * tab list loads, so the reply can fill in annotation, key, flag and file name.
	 */
	public void setSelectedOrthoData(String nstrKind, String nstrOrthoNo,
			String nstrMemo, String nstrAnnotationFileName, String nstrMasterKey, String nstrMobileYN, String nstrFileName) {

		mKind = nstrKind;

		if (linLayout_Main.getChildCount() > 0)
			linLayout_Main.removeAllViews();

		for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
			linLayout_TabMenu.getChildAt(i).setBackgroundDrawable(null);

			if (linLayout_TabMenu.getChildAt(i).getTag().toString()
					.equals(mKind)) {
				linLayout_TabMenu.getChildAt(i).setBackgroundResource(
						R.drawable.action_item_selected);
			}
			if (appCommonClass.kHeightPixels <= 1280.0f) {
				switch (mScaledDensity) {
				case 1:
					linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
					break;
				case 2:
					linLayout_TabMenu.getChildAt(i).setPadding(10, 6, 10, 6);
					break;
				}
			} else {
				switch (mScaledDensity) {
				case 1:
					linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
					break;
				case 2:
					linLayout_TabMenu.getChildAt(i).setPadding(22, 15, 22, 15);
					break;
				}
			}
		}
		checkViewerStates();

		if (mKind.equals("3060")) {
			((OrthoControl) mContext).setTeethElasticVisible(true);
		} else {
			((OrthoControl) mContext).setTeethElasticVisible(false);
		}

		String strURL = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxOrthoControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "Q5");
			params.addMultipartContent("kind", "00"
					+ mKind.substring(2));
			params.addMultipartContent("doctorid", mTreatDoctorId);

			// Positions 3 to 9 line up with the fields HttpThread reads, so this order must match
			// doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL_SELECTED, strURL, params, nstrKind, nstrOrthoNo, nstrMemo, nstrAnnotationFileName, nstrMasterKey, nstrMobileYN, nstrFileName);
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL_SELECTED, strURL, params, nstrKind, nstrOrthoNo, nstrMemo, nstrAnnotationFileName, nstrMasterKey, nstrMobileYN, nstrFileName);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the detail view from the "Q5" reply. Each row becomes an Ortho with C39 as upper key
	 * and C54 as name. The list stays null when the table is empty.
	 */
	public void setSelectedOrthoData(String nstrKind, String nstrOrthoNo,
			InputStream stream) {
		try {
			// InputStream에서 받은 문자열 추출
			String strBuffer = ConvertUtilClass.getString(stream);
			if (strBuffer == "")
				return;

			// 문자열 파싱
			JSONObject jsonObject = new JSONObject(strBuffer);
			// The host's setLoadSelectedTeeth runs after this block even when Result is false, but
			// not when parsing throws.
			if (jsonObject.getBoolean("Result")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Table");
				OrthoDetail orthoDetail = null;
				ArrayList<Ortho> alOrtho = null;
				int nCount = jsonArray.length();
				if (nCount > 0) {
					alOrtho = new ArrayList<Ortho>();
					for (int i = 0; i < nCount; i++) {
						jsonObject = jsonArray.getJSONObject(i);
						Ortho ortho = new Ortho();
						ortho.setUpperKey(jsonObject.getString("C39"));
						ortho.setOrthoName(jsonObject.getString("C54"));
						alOrtho.add(ortho);
					}
				}
				// Kind groups pick the class: 3010/3020/3090 A, 3030/3050 B, 3040/3060 C, 3070 D,
				// 3080 E, 3091/3092 F. Any other kind leaves orthoDetail null and nothing is
				// added.
				if (nstrKind.equals("3010") || nstrKind.equals("3020")
						|| nstrKind.equals("3090")) {
					// Samsung devices below Android R get the S-prefixed variant, and all others
					// get the plain one. Every later dispatch repeats this test so its casts match
					// the class built here.
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailA(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailA(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					}
				} else if (nstrKind.equals("3030") || nstrKind.equals("3050")) {
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailB(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailB(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					}
				} else if (nstrKind.equals("3040") || nstrKind.equals("3060")) {
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailC(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailC(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					}
				} else if (nstrKind.equals("3070")) {
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailD(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailD(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					}
				} else if (nstrKind.equals("3080")) {
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailE(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailE(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					}
				} else if (nstrKind.equals("3091") || nstrKind.equals("3092")) {
					if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
						orthoDetail = new SOrthoDetailF(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} else {
						orthoDetail = new OrthoDetailF(mContext, null,
								nstrKind, mTreatDoctorId, mAssistId, alOrtho,
								nstrOrthoNo);
					} 
				}
				// Fills the main area with no extra weight.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						0);
				if (orthoDetail != null)
					linLayout_Main.addView(orthoDetail, params);

			}

			((OrthoControl) mContext).setLoadSelectedTeeth(nstrKind);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the left and right arrows from the scroll state. Example: a 300 px viewport with 500
	 * px of tabs shows only the right arrow at scrollX 0. At scrollX 200 it shows only the left
	 * one, because 200 + 300 = 500. At 100 it shows both. If the tabs fit, both stay hidden.
	 */
	public void checkViewerStates() {
		int nWidth = hScrollView_PatientViewr.getWidth();
		int nChildWidth = linLayout_TabMenu.getWidth();

		// Before layout both widths are 0, so this branch hides both arrows.
		if (nWidth >= nChildWidth) {
			imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
			imgBtn_MoreRight.setVisibility(View.INVISIBLE);
		} else {
			int nScrollX = hScrollView_PatientViewr.getScrollX();
			if (nScrollX == 0) {
				imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
				imgBtn_MoreRight.setVisibility(View.VISIBLE);
			} else if (nScrollX + nWidth == nChildWidth) {
				imgBtn_MoreLeft.setVisibility(View.VISIBLE);
				imgBtn_MoreRight.setVisibility(View.INVISIBLE);
			} else {
				imgBtn_MoreLeft.setVisibility(View.VISIBLE);
				imgBtn_MoreRight.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds one clickable tab whose tag holds the kind code; the click handler reads that tag back
	 * as mKind. Text sizes are in scaled pixels, and density 2 on short screens uses 10 instead of
	 * 16.
	 */
	public void addTabMenu(String strText, String strTag) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0);

		TextView txtView = new TextView(mContext);
		txtView.setFocusable(true);
		txtView.setClickable(true);
		txtView.setBackgroundColor(Color.TRANSPARENT);
		if (appCommonClass.kHeightPixels <= 1280.0f) {
			switch (mScaledDensity) {
			case 1:
				txtView.setPadding(15, 10, 15, 10);
				txtView.setTextSize(16f);
				break;
			case 2:
				txtView.setPadding(10, 6, 10, 6);
				txtView.setTextSize(10f);
				break;
			}
		} else {
			switch (mScaledDensity) {
			case 1:
				txtView.setPadding(15, 10, 15, 10);
				txtView.setTextSize(16f);
				break;
			case 2:
				txtView.setPadding(22, 15, 22, 15);
				txtView.setTextSize(16f);
				break;
			}
		}
		txtView.setTextColor(MyColor.DarkRed);
		txtView.setText(strText);
		txtView.setTag(strTag);
		// Resets all tabs and highlights this one. It empties the detail area, tells the host the
		// new kind, and requests that kind's detail with a null ortho number and an empty memo.
		txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View tvTemp = null;
				for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
					tvTemp = linLayout_TabMenu.getChildAt(i);
					tvTemp.setBackgroundColor(Color.TRANSPARENT);
					// Fixed padding that the density switch just below overrides for densities 1
					// and 2.
					tvTemp.setPadding(15, 10, 15, 10);
					if (appCommonClass.kHeightPixels <= 1280.0f) {
						switch (mScaledDensity) {
						case 1:
							linLayout_TabMenu.getChildAt(i).setPadding(15, 10,
									15, 10);
							break;
						case 2:
							linLayout_TabMenu.getChildAt(i).setPadding(10, 6,
									10, 6);
							break;
						}
					} else {
						switch (mScaledDensity) {
						case 1:
							linLayout_TabMenu.getChildAt(i).setPadding(15, 10,
									15, 10);
							break;
						case 2:
							linLayout_TabMenu.getChildAt(i).setPadding(22, 15,
									22, 15);
							break;
						}
					}
				}
				
				txtView.setBackgroundResource(R.drawable.action_item_selected);
				if (appCommonClass.kHeightPixels <= 1280.0f) {
					switch (mScaledDensity) {
					case 1:
						txtView.setPadding(15, 10, 15, 10);
						break;
					case 2:
						txtView.setPadding(10, 6, 10, 6);
						break;
					}
				} else {
					switch (mScaledDensity) {
					case 1:
						txtView.setPadding(15, 10, 15, 10);
						break;
					case 2:
						txtView.setPadding(22, 15, 22, 15);
						break;
					}
				}
				if (linLayout_Main != null)
					linLayout_Main.removeAllViews();

				mKind = txtView.getTag().toString();
				((OrthoControl) mContext).setInsertMode(mKind);
				setSelectedOrthoData(mKind, null, "");
				// The detail area was just emptied, so this call does nothing now. The empty memo
				// passed above is applied once the reply arrives, because "" is not null in
				// onPostExecute.
				setNoteData("");
			}
		});
		txtView.setLayoutParams(params);
		linLayout_TabMenu.addView(txtView);
	}

	/**
	 * Sets the memo on the current detail view; ignored when none is shown.
	 */
	public void setNoteData(String nstrMemo) {
		if (linLayout_Main.getChildCount() > 0) {
			((OrthoDetail) linLayout_Main.getChildAt(0)).edtText_Memo
					.setText(nstrMemo);
		}
	}

	//annotation file 받아오기
	public void setAnnotationFileName(String nstrAnnotationFileName) {
		
		
		// The cast follows mKind and the brand and SDK test; both must match the class chosen in
		// setSelectedOrthoData or a ClassCastException is thrown.
		if (linLayout_Main.getChildCount() > 0) {
			OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
					
			
			if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((SOrthoDetailA)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((SOrthoDetailB)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((SOrthoDetailC)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3070")) {
					((SOrthoDetailD)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3080")) {
					((SOrthoDetailE)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((SOrthoDetailF)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				}
			} else {
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((OrthoDetailA)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((OrthoDetailB)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((OrthoDetailC)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3070")) {
					((OrthoDetailD)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3080")) {
					((OrthoDetailE)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((OrthoDetailF)orthoDetail).SetAnnotationFileName(nstrAnnotationFileName);
				}
			}
		}
	}
	
	//masterkey 받아오기
	public void setMasterKey(String nstrMasterKey) {
		

		// Same dispatch pattern as setAnnotationFileName, forwarding the master key to the detail
		// class for mKind.
		if (linLayout_Main.getChildCount() > 0) {
			OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
					
			
			if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((SOrthoDetailA)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((SOrthoDetailB)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((SOrthoDetailC)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3070")) {
					((SOrthoDetailD)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3080")) {
					((SOrthoDetailE)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((SOrthoDetailF)orthoDetail).SetMasterKey(nstrMasterKey);
				}
			} else {
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((OrthoDetailA)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((OrthoDetailB)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((OrthoDetailC)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3070")) {
					((OrthoDetailD)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3080")) {
					((OrthoDetailE)orthoDetail).SetMasterKey(nstrMasterKey);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((OrthoDetailF)orthoDetail).SetMasterKey(nstrMasterKey);
				}
			}
		}
	}
	
	//MobileYN 받아오기
	public void setMobileYN(String nstrMobileYN) {
		

		if (linLayout_Main.getChildCount() > 0) {
			OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
			
			// nstrMobileYN must not be null. An empty value becomes "S" on the Samsung-below-R
			// path and "C" otherwise, before it is passed on.
			if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
				if(nstrMobileYN.equals("")) nstrMobileYN = "S";
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((SOrthoDetailA)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((SOrthoDetailB)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((SOrthoDetailC)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3070")) {
					((SOrthoDetailD)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3080")) {
					((SOrthoDetailE)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((SOrthoDetailF)orthoDetail).SetMobileYN(nstrMobileYN);
				}
			} else {
				if(nstrMobileYN.equals("")) nstrMobileYN = "C";
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((OrthoDetailA)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((OrthoDetailB)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((OrthoDetailC)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3070")) {
					((OrthoDetailD)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3080")) {
					((OrthoDetailE)orthoDetail).SetMobileYN(nstrMobileYN);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((OrthoDetailF)orthoDetail).SetMobileYN(nstrMobileYN);
				}
			}
		}
	}
	
	//FileName 받아오기
	public void setFileName(String nstrFileName) {
		

		// Forwards the file name to the detail view for mKind.
		if (linLayout_Main.getChildCount() > 0) {
			OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
					
			
			if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((SOrthoDetailA)orthoDetail).SetFileName(nstrFileName);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((SOrthoDetailB)orthoDetail).SetFileName(nstrFileName);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((SOrthoDetailC)orthoDetail).SetFileName(nstrFileName);
				} else if (mKind.equals("3070")) {
					((SOrthoDetailD)orthoDetail).SetFileName(nstrFileName);
				} else if (mKind.equals("3080")) {
					((SOrthoDetailE)orthoDetail).SetFileName(nstrFileName);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((SOrthoDetailF)orthoDetail).SetFileName(nstrFileName);
				}
			} else {
				// Only the plain variants also receive the Spen original file name and the width
				// and height stored by reLoadOrthoView.
				if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
					((OrthoDetailA)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailA)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				} else if (mKind.equals("3030") || mKind.equals("3050")) {
					((OrthoDetailB)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailB)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				} else if (mKind.equals("3040") || mKind.equals("3060")) {
					((OrthoDetailC)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailC)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				} else if (mKind.equals("3070")) {
					((OrthoDetailD)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailD)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				} else if (mKind.equals("3080")) {
					((OrthoDetailE)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailE)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				} else if (mKind.equals("3091") || mKind.equals("3092")) {
					((OrthoDetailF)orthoDetail).SetFileName(nstrFileName);
					((OrthoDetailF)orthoDetail).SetSpenModify(mSpenOriginalFileName, mOriWidth, mOriHeight);
				}
			}
		}
	}
	
	/**
	 * Returns the memo text of the current detail view, the same value getNoteData returns, or ""
	 * when none is shown.
	 */
	public String getFtpImageName() {
		if (linLayout_Main.getChildCount() > 0)
			return ((OrthoDetail) linLayout_Main.getChildAt(0)).edtText_Memo
					.getText().toString();
		return "";
	}

	public String getNoteData() {
		if (linLayout_Main.getChildCount() > 0)
			return ((OrthoDetail) linLayout_Main.getChildAt(0)).edtText_Memo
					.getText().toString();
		return "";
	}

	/**
	 * Delegates to the current detail view; "" when the main area is empty.
	 */
	public String getMedicalNo() {
		if (linLayout_Main.getChildCount() > 0)
			return ((OrthoDetail) linLayout_Main.getChildAt(0)).getMedicalNo();
		return "";
	}

	public String getMedicalName() {
		if (linLayout_Main.getChildCount() > 0)
			return ((OrthoDetail) linLayout_Main.getChildAt(0))
					.getMedicalName();
		return "";
	}

	/**
	 * Removes only the tabs; the detail view and mKind are left as they are.
	 */
	public void clearViewer() {
		linLayout_TabMenu.removeAllViews();
	}

	public String getOrthoKind() {
		return mKind;
	}
	
	/**
	 * @메소드명 : getInsertTabletData
	 * @메소드 설명 : 오르쏘 파일을 INSERT 하기 위한 데이터를 가져옴.
	 */
	public Object[] getInsertTabletData(){
		
		// Returned unchanged, six null slots, when mKind matches no group. With no detail view
		// orthoDetail is null, so a matching kind needs a detail view already shown.
		Object[] obj = new Object[6];
		
		OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
		
		if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
			if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
				obj = ((SOrthoDetailA)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3030") || mKind.equals("3050")) {
				obj = ((SOrthoDetailB)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3040") || mKind.equals("3060")) {
				obj = ((SOrthoDetailC)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3070")) {
				obj = ((SOrthoDetailD)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3080")) {
				obj = ((SOrthoDetailE)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3091") || mKind.equals("3092")) {
				obj = ((SOrthoDetailF)orthoDetail).GetInsertTabletData();
			}
		} else {
			if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
				obj = ((OrthoDetailA)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3030") || mKind.equals("3050")) {
				obj = ((OrthoDetailB)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3040") || mKind.equals("3060")) {
				obj = ((OrthoDetailC)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3070")) {
				obj = ((OrthoDetailD)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3080")) {
				obj = ((OrthoDetailE)orthoDetail).GetInsertTabletData();
			} else if (mKind.equals("3091") || mKind.equals("3092")) {
				obj = ((OrthoDetailF)orthoDetail).GetInsertTabletData();
			}
		}
		
		return obj;
	}
	

	/**
	 * Returns false without doing anything.
	 */
	public boolean saveOrtho() {
		return false;
	}

	/**
	 * On the Samsung-below-R path it asks the detail view to close its setting view and returns
	 * true for any kind. Otherwise it returns whether the detail view has drawing data, and false
	 * for a kind outside the listed groups.
	 */
	public boolean setOrthoSpenCloseSettingView() {
		OrthoDetail orthoDetail = (OrthoDetail)linLayout_Main.getChildAt(0);
		
		if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT <  Build.VERSION_CODES.R ) {
			if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
				((SOrthoDetailA)orthoDetail).setOrthoSpenCloseSettingView();
			} else if (mKind.equals("3030") || mKind.equals("3050")) {
				((SOrthoDetailB)orthoDetail).setOrthoSpenCloseSettingView();
			} else if (mKind.equals("3040") || mKind.equals("3060")) {
				((SOrthoDetailC)orthoDetail).setOrthoSpenCloseSettingView();
			} else if (mKind.equals("3070")) {
				((SOrthoDetailD)orthoDetail).setOrthoSpenCloseSettingView();
			} else if (mKind.equals("3080")) {
				((SOrthoDetailE)orthoDetail).setOrthoSpenCloseSettingView();
			}
			return true;
		} else {
			if (mKind.equals("3010") || mKind.equals("3020") || mKind.equals("3090")) {
				return ((OrthoDetailA)orthoDetail).CheckDrawingDataExists();
			} else if (mKind.equals("3030") || mKind.equals("3050")) {
				return ((OrthoDetailB)orthoDetail).CheckDrawingDataExists();
			} else if (mKind.equals("3040") || mKind.equals("3060")) {
				return ((OrthoDetailC)orthoDetail).CheckDrawingDataExists();
			} else if (mKind.equals("3070")) {
				return ((OrthoDetailD)orthoDetail).CheckDrawingDataExists();
			} else if (mKind.equals("3080")) {
				return ((OrthoDetailE)orthoDetail).CheckDrawingDataExists();
			} else if(mKind.equals("3091") || mKind.equals("3092")){
				return ((OrthoDetailF)orthoDetail).CheckDrawingDataExists();
			}
		}
		return false;
	}

	/**
	 * Runs one multipart POST off the UI thread. doInBackground copies the positional values into
	 * fields, and onPostExecute reads them on the UI thread to route the reply.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		String mAtKind;
		String mAtOrthoNo;
		String mAtMemo;
		String mAtAnnotationFileName;
		String mAtMasterKey;
		String mAtMobileYN;
		String mAtFileName;
		
		@Override
		protected InputStream doInBackground(Object... param) {
			// Values past the end of the array stay null. A three-value selection request
			// therefore leaves the annotation, key, flag and file fields null, and onPostExecute
			// skips those setters.
			if (param != null && param.length > 0) {
				mAtRequestCode = (Integer) param[0];
				
				if (param.length > 3)
					mAtKind = (String) param[3];
				
				if (param.length > 4)
					mAtOrthoNo = (String) param[4];
				
				if (param.length > 5)
					mAtMemo = (String) param[5];
				
				if (param.length > 6)
					mAtAnnotationFileName = (String) param[6];
				
				if (param.length > 7)
					mAtMasterKey = (String) param[7];
				
				if (param.length > 8)
					mAtMobileYN = (String) param[8];
				
				if (param.length > 9)
					mAtFileName = (String) param[9];
			}

			// 받은 URL과 방식으로 접속
			return MultipartPost.executeMultipartPost(
					(MultipartParams) param[2], (String) param[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// A null stream from the POST ends the flow silently: no tabs and no detail view are
			// built.
			if (result != null) {
				switch (mAtRequestCode) {
				case REQUEST_CODE_DATA_ORTHODETAIL:
					setOrthoTab(result);
					// mAtKind is the kind the caller asked for, not a fallback mKind that
					// setOrthoTab may have picked.
					setSelectedOrthoData(mAtKind, mAtOrthoNo, mAtMemo, mAtAnnotationFileName, mAtMasterKey, mAtMobileYN, mAtFileName);
					break;
				case REQUEST_CODE_DATA_ORTHODETAIL_SELECTED:
					// The detail view must exist before the setters below, since each one works
					// only on child 0 of the main area.
					setSelectedOrthoData(mAtKind, mAtOrthoNo, result);
					
					if(mAtMemo != null) {
						setNoteData(mAtMemo);
					}
					
					if(mAtMasterKey != null){
						setMasterKey(mAtMasterKey);
					}
					
					if(mAtMobileYN != null){
						setMobileYN(mAtMobileYN);
					}
					
					if(mAtFileName != null){
						setFileName(mAtFileName);
					} 
					
					if(mAtAnnotationFileName != null){
						setAnnotationFileName(mAtAnnotationFileName);
					}
					break;
				}
			}
		}
	}
}
