/*
 * Shows a dental chart of 52 Tooth views (32 permanent and 20 primary) and lets the user mark
 * teeth with one of three flags, "I", "E" or "P", saving each change to the server. The
 * constructor inflates the layout, wires the views, numbers the teeth and then asks the server for
 * the patient's existing flags. A touch on the chart becomes a screen-space rectangle, the first
 * tooth in the teeth list that overlaps it goes to ToothClick, and ToothClick updates that tooth
 * and posts a save request. HttpThread runs both requests off the UI thread, and its result
 * handlers write the response back into the Tooth views.
 */
package kr.co.valnero.smartechart.Control.TeethControl;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetTeethStatusControl extends LinearLayout {
	/**
	 * Kept so getRealURL can be reached through the application context when a request is built.
	 */
	Context mcontext;
	
	Paint mPaint;
	RelativeLayout relLayout_TeethControl;
	ToggleButton tglBtn_I;
	ToggleButton tglBtn_E;
	ToggleButton tglBtn_P;
	/**
	 * The tooth whose save response is being handled, so the returned MasterKey lands on it;
	 * ToothClick sets it and HttpThread restores it from the request before parsing.
	 */
	Tooth selectedTooth;
	
	/**
	 * Order matters: the 20 primary teeth come first, then the 32 permanent ones. setTeethNumber
	 * numbers teeth by their position here, and the touch hit test checks teeth in this order.
	 */
	ArrayList<Tooth> teeth;
	
	Tooth tooth11, tooth12, tooth13, tooth14, tooth15, tooth16, tooth17, tooth18;
	Tooth tooth21, tooth22, tooth23, tooth24, tooth25, tooth26, tooth27, tooth28;
	Tooth tooth31, tooth32, tooth33, tooth34, tooth35, tooth36, tooth37, tooth38;
	Tooth tooth41, tooth42, tooth43, tooth44, tooth45, tooth46, tooth47, tooth48;
	Tooth tooth1A, tooth1B, tooth1C, tooth1D, tooth1E;
	Tooth tooth2A, tooth2B, tooth2C, tooth2D, tooth2E;
	Tooth tooth3A, tooth3B, tooth3C, tooth3D, tooth3E;
	Tooth tooth4A, tooth4B, tooth4C, tooth4D, tooth4E;
	
	String mPatientID;
	/**
	 * The active marking mode: "I", "E", "P", or "" when no toggle is checked. ToothClick does
	 * nothing while it is empty.
	 */
	String mStatus;

	/**
	 * Tells onPostExecute which response parser to use; the load request uses 101 and the save
	 * request uses 102.
	 */
	private final int REQUEST_CODE_DATA_TEETH = 101;
	private final int REQUEST_CODE_SAVE_TEETH = 102;

	/**
	 * Screen coordinates of the last ACTION_DOWN and ACTION_UP, written by the touch listener and
	 * passed to setToothTouched.
	 */
	int xEnd;
	int xStart;
	int yStart;
	int yEnd;
	
	LayoutInflater inflater;
	View view;	
	
	/**
	 * The patient ID is stored before any request is built, because both requests send it.
	 */
	public SetTeethStatusControl(Context context, AttributeSet attr, String patientID) {
		super(context, attr);
		mcontext = context;		
		mPatientID = patientID;
		
		inflater = (LayoutInflater)mcontext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with attachToRoot false and then added by hand, so the layout ends up as this
		// control's only child.
		view = inflater.inflate(R.layout.ct_setteethstatuscontrol, this, false);
		
		addView(view);

		// Marking starts in "I" mode, so a touch changes a tooth even before any toggle is
		// pressed.
		mStatus = "I";
		// init must run first because the other three steps use the views and the teeth list it
		// fills. getPatientTeethState runs last because its response is matched to teeth by the
		// numbers setTeethNumber assigns.
		init();
		defineEventListener();
		setTeethNumber();
		getPatientTeethState();
	}
	
	/**
	 * Shared by the chart container and every tooth. Each event position is shifted by the touched
	 * view's global left/top, so positions from different views end up in one screen coordinate
	 * space that can be compared with each tooth's global rect.
	 */
	private View.OnTouchListener onTouched_Tooth = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {			
			Rect tmpGlobalVisibleRect = new Rect();
			v.getGlobalVisibleRect(tmpGlobalVisibleRect);
			
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN : 
					xStart = Float.valueOf(e.getX()).intValue() + tmpGlobalVisibleRect.left;
					yStart = Float.valueOf(e.getY()).intValue() + tmpGlobalVisibleRect.top;
					break;
				// The drag from down to up becomes a rectangle; a plain tap gives a zero-size rect
				// that still intersects a tooth whose bounds strictly contain the point.
				case MotionEvent.ACTION_UP : 
					xEnd = Float.valueOf(e.getX()).intValue() + tmpGlobalVisibleRect.left;
					yEnd = Float.valueOf(e.getY()).intValue() + tmpGlobalVisibleRect.top;
					setToothTouched(xStart, yStart, xEnd, yEnd);					
					break;
				default :
					break;
			}
			// Returning true consumes ACTION_DOWN, which is needed for the same view to receive
			// the matching ACTION_UP.
			return true;
		}
	};	
	
	/**
	 * Hit-tests the touched rectangle against each tooth's visible screen rect, in list order.
	 * Because primary teeth come first in the list, a drag that covers a primary tooth and a
	 * permanent one is handled as a touch on the primary tooth.
	 */
	private void setToothTouched(int xStart, int yStart, int xEnd, int yEnd) {
		
		Rect touchedArea = new Rect();
		Rect tmpGlobalVisibleRect = new Rect();
		boolean isFirstSelect = false;
		
		// getRect orders the corners, so a drag in any direction gives a valid rect.
		touchedArea = getRect(xStart, yStart, xEnd, yEnd);
		
		// only the first tooth hit by the touched area is handled
		for (Tooth selectTooth : teeth) {
			if(!isFirstSelect) {
				selectTooth.getGlobalVisibleRect(tmpGlobalVisibleRect);
				// Rect.intersect overwrites tmpGlobalVisibleRect with the overlap when it returns
				// true, so the rect is fetched again before each later test.
				if(tmpGlobalVisibleRect.intersect(touchedArea)) {
					// Permanent teeth 11–15, 21–25, 31–35 and 41–45 are passed together with their
					// lettered partner, in the same position order (11 with 1A, up to 15 with 1E).
					if (selectTooth.equals(tooth11)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth1A);
					} else if (selectTooth.equals(tooth12)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth1B);
					} else if (selectTooth.equals(tooth13)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth1C);
					} else if (selectTooth.equals(tooth14)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth1D);
					} else if (selectTooth.equals(tooth15)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth1E);
					} else if (selectTooth.equals(tooth21)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth2A);
					} else if (selectTooth.equals(tooth22)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth2B);
					} else if (selectTooth.equals(tooth23)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth2C);
					} else if (selectTooth.equals(tooth24)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth2D);
					} else if (selectTooth.equals(tooth25)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth2E);
					} else if (selectTooth.equals(tooth31)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth3A);
					} else if (selectTooth.equals(tooth32)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth3B);
					} else if (selectTooth.equals(tooth33)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth3C);
					} else if (selectTooth.equals(tooth34)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth3D);
					} else if (selectTooth.equals(tooth35)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth3E);
					} else if (selectTooth.equals(tooth41)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth4A);
					} else if (selectTooth.equals(tooth42)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth4B);
					} else if (selectTooth.equals(tooth43)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth4C);
					} else if (selectTooth.equals(tooth44)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth4D);
					} else if (selectTooth.equals(tooth45)) {
						isFirstSelect = true;
						ToothClick(selectTooth, tooth4E);
					} else if (selectTooth.equals(tooth1A)) {
						isFirstSelect = true;	
						tooth11.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth11.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth11);
						}
					} else if (selectTooth.equals(tooth1B)) {
						isFirstSelect = true;						
						tooth12.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth12.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth12);
						}
					} else if (selectTooth.equals(tooth1C)) {
						isFirstSelect = true;
						tooth13.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth13.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth13);
						}
					} else if (selectTooth.equals(tooth1D)) {
						isFirstSelect = true;						
						tooth14.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth14.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth14);
						}
					} else if (selectTooth.equals(tooth1E)) {
						isFirstSelect = true;
						tooth15.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth15.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth15);
						}
					} else if (selectTooth.equals(tooth2A)) {
						isFirstSelect = true;
						tooth21.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth21.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth21);
						}
					} else if (selectTooth.equals(tooth2B)) {
						isFirstSelect = true;
						tooth22.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth22.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth22);
						}
					} else if (selectTooth.equals(tooth2C)) {
						isFirstSelect = true;
						tooth23.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth23.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth23);
						}
					} else if (selectTooth.equals(tooth2D)) {
						isFirstSelect = true;
						tooth24.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth24.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth24);
						}
					} else if (selectTooth.equals(tooth2E)) {
						isFirstSelect = true;
						tooth25.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth25.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth25);
						}
					} else if (selectTooth.equals(tooth3A)) {
						isFirstSelect = true;
						tooth31.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth31.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth31);
						}
					} else if (selectTooth.equals(tooth3B)) {
						isFirstSelect = true;
						tooth32.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth32.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth32);
						}
					} else if (selectTooth.equals(tooth3C)) {
						isFirstSelect = true;
						tooth33.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth33.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth33);
						}
					} else if (selectTooth.equals(tooth3D)) {
						isFirstSelect = true;
						tooth34.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth34.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth34);
						}
					} else if (selectTooth.equals(tooth3E)) {
						isFirstSelect = true;	
						tooth35.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth35.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth35);
						}
					} else if (selectTooth.equals(tooth4A)) {
						isFirstSelect = true;	
						tooth41.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth41.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth41);
						}
					} else if (selectTooth.equals(tooth4B)) {
						isFirstSelect = true;
						tooth42.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth42.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth42);
						}
					} else if (selectTooth.equals(tooth4C)) {
						isFirstSelect = true;
						tooth43.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth43.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth43);
						}
					} else if (selectTooth.equals(tooth4D)) {
						isFirstSelect = true;
						tooth44.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth44.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth44);
						}
					} else if (selectTooth.equals(tooth4E)) {
						isFirstSelect = true;
						tooth45.getGlobalVisibleRect(tmpGlobalVisibleRect);
						if(tooth45.isSelectedTooth() 
								&& tmpGlobalVisibleRect.intersect(touchedArea)) {
							ToothClick(selectTooth, null); 
						} else {
							ToothClick(selectTooth, tooth45);
						}
					} else {						
						isFirstSelect = true;
						ToothClick(selectTooth, null); 
					}
				}
			} else {
				// Reached on the iteration after a tooth was handled, which ends the scan.
				break;
			}
		}
	}
	
	/**
	 * Makes the three toggles act like radio buttons: checking one unchecks the other two and sets
	 * mStatus. Unchecking the active one sets mStatus to "", which turns off marking.
	 */
	private View.OnClickListener toggle_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ToggleButton btn = (ToggleButton)v;
			
			if (btn.isChecked()) {		
				switch (v.getId()) {
				
					case R.id.ToggleButton_E :
						tglBtn_I.setChecked(false);
						tglBtn_P.setChecked(false);
						mStatus = "E";
						break;
					case R.id.ToggleButton_I :
						tglBtn_E.setChecked(false);
						tglBtn_P.setChecked(false);
						mStatus = "I";
						break;
					case R.id.ToggleButton_P :
						tglBtn_I.setChecked(false);
						tglBtn_E.setChecked(false);
						mStatus = "P";
						break;
				}
				
			} else {
				mStatus = "";
			}			
		}
	};
	
	/**
	 * Builds a rect from two corners in any order. For example, start (300,200) and end (100,250)
	 * take the else/if branch and give Rect(100,200,300,250).
	 */
	private Rect getRect(int xStart, int yStart, int xEnd, int yEnd) {

		if (xStart < xEnd) {
			if (yStart < yEnd) {
				return new Rect(xStart, yStart, xEnd, yEnd);
			} else {
				return new Rect(xStart, yEnd, xEnd, yStart);
			}
		} else {
			if (yStart < yEnd) {
				return new Rect(xEnd, yStart, xStart, yEnd);
			} else {
				return new Rect(xEnd, yEnd, xStart, yStart);
			}
		}
	}
	
	/**
	 * 선택한 치아를 합친 번호들을 반환합니다.
	 * 예)11,12,13,21,22,23 등
	 */
	public String getSelectedTeeth() {
		
		// The numbers of the selected teeth are joined with commas, in teeth list order (primary
		// teeth first), so the result does not follow numeric order.
		String selectedTeethNumber = "";
		
		for(Tooth t : teeth) {
			if(t.isSelectedTooth()) {
				if(selectedTeethNumber == "") {
					selectedTeethNumber += t.getNumber();
				} else {
					selectedTeethNumber += "," + t.getNumber();
				}
			}
		}
		return selectedTeethNumber;
	}
	
	/**
	 * Same walk as getSelectedTeeth, but each number is followed by "/" and the tooth's plan
	 * status, for example "11/x,12/y" for plan statuses x and y.
	 */
	public String getSelectedTeethStatus() {
		
		String selectedTeethNumber = "";
		
		for(Tooth t : teeth) {
			if(t.isSelectedTooth()) {
				if(selectedTeethNumber == "") {
					selectedTeethNumber += t.getNumber();
				} else {
					selectedTeethNumber += "," + t.getNumber();
				}

				// The status is appended to every selected tooth, including the first one.
				selectedTeethNumber +=  "/" + t.getToothPlanStatus();
			}
		}

		return selectedTeethNumber;
	}
	
	/**
	 * 입력값으로 들어온 치아번호의 치아들을 선택된 상태로 변경합니다.
	 * 입력 형식 : 11,12,13,21,22,23 등 
	 */
	public void setSelectedTeeth(String snos) {

		// Every tooth is reset before anything else, so a null input still clears the chart.
		// Matching is an exact string compare on each comma-separated piece, so " 12" with a space
		// selects nothing.
		clearTeeth();
		if(snos == null) return;
		
		String[] sparray = snos.split(",");		
		for(String s : sparray) {			
			for(Tooth t : teeth) {
				if(t.getNumber().equals(s)) {
					t.selectTooth();
				}
			}			
		}
	}

	/**
	 * Posts one tooth's change with tag "S3". A null MasterKey is sent as "". selectedTooth goes
	 * along as the fourth task argument, so the response is applied to the tooth that was saved
	 * even if another tooth is touched before it arrives.
	 */
	private void updatePatientTeethState(String teethNo, String MasterKey, String flag) {

		if(MasterKey == null) MasterKey = "";

		String url = ((AppCommonClass) mcontext.getApplicationContext()).getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();

		try {
			params.addMultipartContent("request", "TxChartView");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "S3");
			
			params.addMultipartContent("patientid", mPatientID);
			params.addMultipartContent("userid", "");
			params.addMultipartContent("masterkey", MasterKey);
			params.addMultipartContent("teeth", teethNo);
			params.addMultipartContent("teethFlag", flag);

			// On Honeycomb and later, the thread pool executor lets this save run alongside other
			// requests instead of queuing behind them.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_SAVE_TEETH, url, params, selectedTooth);
            }else{
                new HttpThread().execute(REQUEST_CODE_SAVE_TEETH, url, params, selectedTooth);
            }

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the patient's saved flags with tag "QT". The result is parsed by
	 * getPatientTeethState(InputStream) on the UI thread.
	 */
	private void getPatientTeethState() {
		
		String url = ((AppCommonClass) mcontext.getApplicationContext()).getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();

		try {
			params.addMultipartContent("request", "TxChartView");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "QT");
			
			params.addMultipartContent("patientid", mPatientID);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TEETH, url, params);
            }else{
                new HttpThread().execute(REQUEST_CODE_DATA_TEETH, url, params);
            }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Arguments by position: [0] request code, [1] URL, [2] multipart params, [3] an optional
	 * Tooth that only the save request supplies.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		
		int mAtRequestCode;
		Tooth mAtTooth;
		
		 @Override
	     protected InputStream doInBackground(Object... obj) { 
			
			mAtRequestCode = (Integer) obj[0];
			// The load request passes three arguments, so mAtTooth stays null for it.
			if (obj.length > 3) mAtTooth = (Tooth) obj[3];
			return MultipartPost.executeMultipartPost((MultipartParams) obj[2], (String) obj[1]);
	    }
		 
	     /**
	      * Runs on the UI thread, so the handlers below can change the Tooth views. A null stream
	      * is dropped without any callback.
	      */
	     @Override
	     protected void onPostExecute(InputStream result) {	    	 
	    	 if(result != null) {
	    		 
	    		 switch (mAtRequestCode) {	    		 	
					case REQUEST_CODE_DATA_TEETH:
						getPatientTeethState(result);
						break;
					case REQUEST_CODE_SAVE_TEETH:
						// Puts back the tooth that belongs to this request before its response is
						// parsed.
						selectedTooth = mAtTooth;
						updatePatientTeethState(result);
						break;
					default :
					break;
				}
	    	}	    	 
	    }
	}

	/**
	 * Expects a JSON object whose "Result" is true and whose "Table" array holds a row with
	 * "MasterKey". That key is stored on selectedTooth, so the next change to the tooth sends it.
	 * Any parse failure is caught and ignored, which leaves the tooth without a new key.
	 */
	private void updatePatientTeethState(InputStream inputStream) {

		String buffer = "";

		try {
			buffer = ConvertUtilClass.getString(inputStream);

			if (buffer != "") {
				JSONObject jObj = new JSONObject(buffer);
				boolean Result = jObj.getBoolean("Result");
				if (Boolean.valueOf(Result)) {
					JSONArray jArray = jObj.getJSONArray("Table");
					JSONObject jValue = jArray.getJSONObject(0);

					selectedTooth.setMasterKey(jValue.getString("MasterKey"));
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Groups the rows by TeethFlag into "number/key" pairs and hands each group to its setter.
	 * Rows with any other flag are skipped. For example, rows (11,"I",k1) and (12,"I",k2) build
	 * ",11/k1,12/k2", and substring(1) strips the leading comma to give "11/k1,12/k2".
	 */
	private void getPatientTeethState(InputStream inputStream) {
		
		String buffer = "";
		
		try {
			buffer = ConvertUtilClass.getString(inputStream);
			
			if (buffer != "") {
				JSONObject jObj = new JSONObject(buffer);
				boolean Result = jObj.getBoolean("Result");
				if(Boolean.valueOf(Result)) {
					JSONArray jArray = jObj.getJSONArray("Table");
					int rowCount = jArray.length();
					
					StringBuilder sbI = new StringBuilder();
					StringBuilder sbE = new StringBuilder();
					StringBuilder sbP = new StringBuilder();
					
					if(rowCount > 0) {
						for(int i=0; i<rowCount; i++) {
							JSONObject jValue = jArray.getJSONObject(i);
							if(jValue.getString("TeethFlag").equals("I")) {
								sbI.append("," + jValue.getString("TeethNo"));
								sbI.append("/" + jValue.getString("MasterKey"));
							} else if(jValue.getString("TeethFlag").equals("E")) {
								sbE.append("," + jValue.getString("TeethNo"));
								sbE.append("/" + jValue.getString("MasterKey"));
							} else if(jValue.getString("TeethFlag").equals("P")) {
								sbP.append("," + jValue.getString("TeethNo"));
								sbP.append("/" + jValue.getString("MasterKey"));
							}
						}
						
						if (sbI.length() > 0) {
							setImplantYN(sbI.toString().substring(1));
						}
						
						if (sbE.length() > 0) {
							setExtYN(sbE.toString().substring(1));
						}
						
						if (sbP.length() > 0) {
							setPonticYN(sbP.toString().substring(1));
						}	
						
					} else {
						setImplantYN("");
						setExtYN("");
						setPonticYN("");
					}
				} else {
					setImplantYN("");
					setExtYN("");
					setPonticYN("");
				}
				
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Takes "number/key" pairs separated by commas. It sets the implant flag and master key on
	 * every tooth whose number equals the part before "/". A matching entry must include "/key",
	 * because sub[1] is read. setExtYN and setPonticYN below follow the same steps for their own
	 * flag.
	 */
	public void setImplantYN(String teethNumbers) {
		
		if(teethNumbers == null) return;
		
		String[] sparray = teethNumbers.split(",");
		
		for(String sa : sparray) {
			
			String[] sub = sa.split("/");
			
			for(Tooth t : teeth) {
				
				if (t.getNumber().equals(sub[0])) {
	    			t.setImplantYN(true);
	    			// The key from the server replaces any key the tooth already had.
	    			t.setMasterKey(sub[1]);
	    		}
			}
		}
	}
	
	public void setExtYN(String teethNumbers) {
		
		if(teethNumbers == null) return;
		
		String[] sparray = teethNumbers.split(",");	
		
		for(String sa : sparray) {
			
			String[] sub = sa.split("/");
			
			for(Tooth t : teeth) {
				
				if (t.getNumber().equals(sub[0])) {
					t.setExtYN(true);
					t.setMasterKey(sub[1]);
				}
			}
		}	
	}
	
	public void setPonticYN(String teethNumbers) {

		if(teethNumbers == null) return;
		
		String[] sparray = teethNumbers.split(",");
		
		for(String sa : sparray) {
			
			String[] sub = sa.split("/");
			
			for(Tooth t : teeth) {
				
				if (t.getNumber().equals(sub[0])) {
					t.setPonticYN(true);
					t.setMasterKey(sub[1]);
				}
			}
		}
	}
	
	/**
	 * 모든 치아를 선택되지 않은 상태로 초기화합니다.
	 */
	public void clearTeeth() {
		// Calls selectTooth and then click on every tooth and blanks its master key. A change made
		// after this is sent with an empty master key until a save response supplies a new one.
		for (Tooth selectTooth : teeth) {
			selectTooth.selectTooth();
			selectTooth.click();
			selectTooth.setMasterKey("");
		}
	}
	
	/**
	 * The casts require the layout to declare each of these ids as a Tooth view. The list built at
	 * the end fixes the index order that setTeethNumber and setToothTouched depend on.
	 */
	private void init() {
		relLayout_TeethControl = (RelativeLayout)findViewById(R.id.RelativeLayout_TeethControl);
		relLayout_TeethControl.setClickable(true);
		
		tglBtn_I = (ToggleButton)findViewById(R.id.ToggleButton_I);
		tglBtn_E = (ToggleButton)findViewById(R.id.ToggleButton_E);
		tglBtn_P = (ToggleButton)findViewById(R.id.ToggleButton_P);
		tooth11 = (Tooth)findViewById(R.id.tooth11);
		tooth12 = (Tooth)findViewById(R.id.tooth12);
		tooth13 = (Tooth)findViewById(R.id.tooth13);
		tooth14 = (Tooth)findViewById(R.id.tooth14);
		tooth15 = (Tooth)findViewById(R.id.tooth15);
		tooth16 = (Tooth)findViewById(R.id.tooth16);
		tooth17 = (Tooth)findViewById(R.id.tooth17);
		tooth18 = (Tooth)findViewById(R.id.tooth18);
		tooth21 = (Tooth)findViewById(R.id.tooth21);
		tooth22 = (Tooth)findViewById(R.id.tooth22);
		tooth23 = (Tooth)findViewById(R.id.tooth23);
		tooth24 = (Tooth)findViewById(R.id.tooth24);
		tooth25 = (Tooth)findViewById(R.id.tooth25);
		tooth26 = (Tooth)findViewById(R.id.tooth26);
		tooth27 = (Tooth)findViewById(R.id.tooth27);
		tooth28 = (Tooth)findViewById(R.id.tooth28);
		tooth31 = (Tooth)findViewById(R.id.tooth31);
		tooth32 = (Tooth)findViewById(R.id.tooth32);
		tooth33 = (Tooth)findViewById(R.id.tooth33);
		tooth34 = (Tooth)findViewById(R.id.tooth34);
		tooth35 = (Tooth)findViewById(R.id.tooth35);
		tooth36 = (Tooth)findViewById(R.id.tooth36);
		tooth37 = (Tooth)findViewById(R.id.tooth37);
		tooth38 = (Tooth)findViewById(R.id.tooth38);
		tooth41 = (Tooth)findViewById(R.id.tooth41);
		tooth42 = (Tooth)findViewById(R.id.tooth42);
		tooth43 = (Tooth)findViewById(R.id.tooth43);
		tooth44 = (Tooth)findViewById(R.id.tooth44);
		tooth45 = (Tooth)findViewById(R.id.tooth45);
		tooth46 = (Tooth)findViewById(R.id.tooth46);
		tooth47 = (Tooth)findViewById(R.id.tooth47);
		tooth48 = (Tooth)findViewById(R.id.tooth48);
		tooth1A = (Tooth)findViewById(R.id.tooth1A);
		tooth1B = (Tooth)findViewById(R.id.tooth1B);
		tooth1C = (Tooth)findViewById(R.id.tooth1C);
		tooth1D = (Tooth)findViewById(R.id.tooth1D);
		tooth1E = (Tooth)findViewById(R.id.tooth1E);
		tooth2A = (Tooth)findViewById(R.id.tooth2A);
		tooth2B = (Tooth)findViewById(R.id.tooth2B);
		tooth2C = (Tooth)findViewById(R.id.tooth2C);
		tooth2D = (Tooth)findViewById(R.id.tooth2D);
		tooth2E = (Tooth)findViewById(R.id.tooth2E);
		tooth3A = (Tooth)findViewById(R.id.tooth3A);
		tooth3B = (Tooth)findViewById(R.id.tooth3B);
		tooth3C = (Tooth)findViewById(R.id.tooth3C);
		tooth3D = (Tooth)findViewById(R.id.tooth3D);
		tooth3E = (Tooth)findViewById(R.id.tooth3E);
		tooth4A = (Tooth)findViewById(R.id.tooth4A);
		tooth4B = (Tooth)findViewById(R.id.tooth4B);
		tooth4C = (Tooth)findViewById(R.id.tooth4C);
		tooth4D = (Tooth)findViewById(R.id.tooth4D);
		tooth4E = (Tooth)findViewById(R.id.tooth4E);
		
		teeth = new ArrayList<Tooth>();
		// Primary teeth in chart order: upper row 1E to 1A then 2A to 2E, lower row 4E to 4A then
		// 3A to 3E.
		teeth.add(tooth1E); teeth.add(tooth1D); teeth.add(tooth1C); teeth.add(tooth1B); teeth.add(tooth1A);
		teeth.add(tooth2A); teeth.add(tooth2B); teeth.add(tooth2C); teeth.add(tooth2D); teeth.add(tooth2E);
		teeth.add(tooth4E); teeth.add(tooth4D); teeth.add(tooth4C); teeth.add(tooth4B); teeth.add(tooth4A);
		teeth.add(tooth3A); teeth.add(tooth3B); teeth.add(tooth3C); teeth.add(tooth3D); teeth.add(tooth3E); 
		// Permanent teeth in the same chart order: 18 to 11, 21 to 28, then 48 to 41 and 31 to 38.
		teeth.add(tooth18); teeth.add(tooth17); teeth.add(tooth16); teeth.add(tooth15); teeth.add(tooth14); teeth.add(tooth13); teeth.add(tooth12); teeth.add(tooth11);
		teeth.add(tooth21); teeth.add(tooth22); teeth.add(tooth23); teeth.add(tooth24); teeth.add(tooth25); teeth.add(tooth26); teeth.add(tooth27); teeth.add(tooth28);
		teeth.add(tooth48); teeth.add(tooth47); teeth.add(tooth46); teeth.add(tooth45); teeth.add(tooth44); teeth.add(tooth43); teeth.add(tooth42); teeth.add(tooth41);
		teeth.add(tooth31); teeth.add(tooth32); teeth.add(tooth33); teeth.add(tooth34); teeth.add(tooth35); teeth.add(tooth36); teeth.add(tooth37); teeth.add(tooth38);
	}
	
	private void defineEventListener() {
		// The container gets the touch listener too, so a drag that starts in a gap between teeth
		// still reaches setToothTouched.
		relLayout_TeethControl.setOnTouchListener(onTouched_Tooth);
		tglBtn_I.setOnClickListener(toggle_OnClickListener);
		tglBtn_E.setOnClickListener(toggle_OnClickListener);
		tglBtn_P.setOnClickListener(toggle_OnClickListener);
		tooth11.setOnTouchListener(onTouched_Tooth);
		tooth12.setOnTouchListener(onTouched_Tooth);
		tooth13.setOnTouchListener(onTouched_Tooth);
		tooth14.setOnTouchListener(onTouched_Tooth);
		tooth15.setOnTouchListener(onTouched_Tooth);
		tooth16.setOnTouchListener(onTouched_Tooth);
		tooth17.setOnTouchListener(onTouched_Tooth);
		tooth18.setOnTouchListener(onTouched_Tooth);
		tooth21.setOnTouchListener(onTouched_Tooth);
		tooth22.setOnTouchListener(onTouched_Tooth);
		tooth23.setOnTouchListener(onTouched_Tooth);
		tooth24.setOnTouchListener(onTouched_Tooth);
		tooth25.setOnTouchListener(onTouched_Tooth);
		tooth26.setOnTouchListener(onTouched_Tooth);
		tooth27.setOnTouchListener(onTouched_Tooth);
		tooth28.setOnTouchListener(onTouched_Tooth);
		tooth31.setOnTouchListener(onTouched_Tooth);
		tooth32.setOnTouchListener(onTouched_Tooth);
		tooth33.setOnTouchListener(onTouched_Tooth);
		tooth34.setOnTouchListener(onTouched_Tooth);
		tooth35.setOnTouchListener(onTouched_Tooth);
		tooth36.setOnTouchListener(onTouched_Tooth);
		tooth37.setOnTouchListener(onTouched_Tooth);
		tooth38.setOnTouchListener(onTouched_Tooth);
		tooth41.setOnTouchListener(onTouched_Tooth);
		tooth42.setOnTouchListener(onTouched_Tooth);
		tooth43.setOnTouchListener(onTouched_Tooth);
		tooth44.setOnTouchListener(onTouched_Tooth);
		tooth45.setOnTouchListener(onTouched_Tooth);
		tooth46.setOnTouchListener(onTouched_Tooth);
		tooth47.setOnTouchListener(onTouched_Tooth);
		tooth48.setOnTouchListener(onTouched_Tooth);
		tooth1A.setOnTouchListener(onTouched_Tooth);
		tooth1B.setOnTouchListener(onTouched_Tooth);
		tooth1C.setOnTouchListener(onTouched_Tooth);
		tooth1D.setOnTouchListener(onTouched_Tooth);
		tooth1E.setOnTouchListener(onTouched_Tooth);
		tooth2A.setOnTouchListener(onTouched_Tooth);
		tooth2B.setOnTouchListener(onTouched_Tooth);
		tooth2C.setOnTouchListener(onTouched_Tooth);
		tooth2D.setOnTouchListener(onTouched_Tooth);
		tooth2E.setOnTouchListener(onTouched_Tooth);
		tooth3A.setOnTouchListener(onTouched_Tooth);
		tooth3B.setOnTouchListener(onTouched_Tooth);
		tooth3C.setOnTouchListener(onTouched_Tooth);
		tooth3D.setOnTouchListener(onTouched_Tooth);
		tooth3E.setOnTouchListener(onTouched_Tooth);
		tooth4A.setOnTouchListener(onTouched_Tooth);
		tooth4B.setOnTouchListener(onTouched_Tooth);
		tooth4C.setOnTouchListener(onTouched_Tooth);
		tooth4D.setOnTouchListener(onTouched_Tooth);
		tooth4E.setOnTouchListener(onTouched_Tooth);
	}
	
	/**
	 * Passes each tooth its list index: the first 20 get index plus 32, so 32 to 51, and the rest
	 * get index minus 20, so 0 to 31. For example, tooth1E at index 0 gets 32, and tooth11 at
	 * index 27 gets 7.
	 */
	private void setTeethNumber() {
		int teethNumber = 0;
		// the first 20 entries of the list are the primary teeth
		for (Tooth selectTooth : teeth) {
			if(teethNumber < 20) {
				selectTooth.matchNumber(teethNumber + 32);
			} else {
				selectTooth.matchNumber(teethNumber-20);
			}
			teethNumber++;
		}
	}
	
	/**
	 * Sets the tooth's flag from mStatus and saves it. Touching a tooth again in the mode it
	 * already has clears it and sends "N".
	 */
	private void ToothClick(Tooth tooth, Tooth virtualTooth) {
		// 선택 값이 없다면 onClick 이벤트를 실행하지 않는다.
		if (mStatus == null || mStatus.equals(""))
			return;
		
		// This is set before the request goes out because the save response writes its MasterKey
		// into selectedTooth. Each request carries the tooth set here, so its response reaches the
		// tooth that was saved.
		selectedTooth = tooth;
		
		// 기존 값과 신규 값이 다를 경우에
		String preStatus = tooth.getToothStatus();
		
		// The cases fall through: a previous "I" clears all three flags, "E" clears extraction and
		// pontic, and "P" clears only pontic.
		if(!preStatus.equals("")) {
			switch (preStatus) {
			case "I" : 
				tooth.setImplantYN(false);
			case "E" :
				tooth.setExtYN(false);
			case "P" :
				tooth.setPonticYN(false);
			default : 
				break;
			}
		}
		
		// A different mode sets the new flag and sends it with the tooth's current master key. For
		// example, a tooth flagged "I" touched in "P" mode has all three flags cleared, pontic
		// set, and "P" sent.
		if(!preStatus.equals(mStatus)) {
			switch (mStatus) {			
			case "I" : 
				tooth.setImplantYN(true);
				break;
			case "E" :
				tooth.setExtYN(true);
				break;
			case "P" :
				tooth.setPonticYN(true);
				break;
			default : 
				break;
			}
			
			updatePatientTeethState(tooth.getNumber(), tooth.getMasterKey(), mStatus);
			
		} else {
			updatePatientTeethState(tooth.getNumber(), tooth.getMasterKey(), "N");
		}
	}	
	
	/**
	 * Drops the references to the context, inflater and root view before the base cleanup. After
	 * this, any request that builds its URL through mcontext cannot be made.
	 */
	@Override
	public void destroyDrawingCache() {
		if(mcontext != null) mcontext = null; 
		if(inflater != null) inflater = null;
		if(view != null) view = null;
		System.gc();
		super.destroyDrawingCache();
	}

	QuickActionDialogInterface quickActionDialogInterface;
}
