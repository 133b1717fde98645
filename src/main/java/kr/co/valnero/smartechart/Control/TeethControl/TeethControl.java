/*
 * Shows a dental chart of 32 permanent and 20 primary Tooth views and lets the user toggle teeth
 * in three ways: tapping, dragging a box across them, or using buttons that select or clear a
 * whole group. Down and up touch points on any tooth or on the background are turned into one
 * screen-space box. That box is tested against every tooth in the shared teeth list, and a
 * permanent tooth and its primary partner are kept from staying selected together. Selections are
 * read out as comma-joined strings. setPatientId fetches implant, extraction and pontic flags in
 * an AsyncTask and applies them on the UI thread. After each touch or button selection change, the
 * hosting Context is notified if it implements SelectedTeethEventListener.
 */
package kr.co.valnero.smartechart.Control.TeethControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SelectedTeethEventListener only to relay: onTeethSelectListener forwards to the host
 * listener captured in the constructor.
 */
public class TeethControl extends LinearLayout implements SelectedTeethEventListener {
	View view;
	/**
	 * Quick-button flags, C and A alike. A true value means the next press of that button selects
	 * its group, and the press then flips the flag. The All flags are separate from the
	 * single-group flags.
	 */
	boolean bToothC_1;
	boolean bToothC_2;
	boolean bToothC_3;
	boolean bToothC_4;
	boolean bToothC_All;

	boolean bToothA_1;
	boolean bToothA_2;
	boolean bToothA_3;
	boolean bToothA_4;
	boolean bToothA_All;
	/**
	 * Gates touch selection and the quick buttons only. The Set button and the public setters
	 * ignore it.
	 */
	boolean bTouchable = true;
	
	ImageButton imgBtn_ToothC_1;
	ImageButton imgBtn_ToothC_2;
	ImageButton imgBtn_ToothC_3;
	ImageButton imgBtn_ToothC_4;
	ImageButton imgBtn_ToothC_All;
	
	ImageButton imgBtn_ToothA_1;
	ImageButton imgBtn_ToothA_2;
	ImageButton imgBtn_ToothA_3;
	ImageButton imgBtn_ToothA_4;
	ImageButton imgBtn_ToothA_All;

	ImageButton imgBtn_Tooth_Set;
	
	RelativeLayout relLayout_TeethControl;
	
	// 영구치 변수 
	Tooth tooth11;
	Tooth tooth12;
	Tooth tooth13;
	Tooth tooth14;
	Tooth tooth15;
	Tooth tooth16;
	Tooth tooth17;
	Tooth tooth18;
	Tooth tooth21;
	Tooth tooth22;
	Tooth tooth23;
	Tooth tooth24;
	Tooth tooth25;
	Tooth tooth26;
	Tooth tooth27;
	Tooth tooth28;
	Tooth tooth31;
	Tooth tooth32;
	Tooth tooth33;
	Tooth tooth34;
	Tooth tooth35;
	Tooth tooth36;
	Tooth tooth37;
	Tooth tooth38;
	Tooth tooth41;
	Tooth tooth42;
	Tooth tooth43;
	Tooth tooth44;
	Tooth tooth45;
	Tooth tooth46;
	Tooth tooth47;
	Tooth tooth48;

	// 유치 변수
	Tooth tooth1A;
	Tooth tooth1B;
	Tooth tooth1C;
	Tooth tooth1D;
	Tooth tooth1E;
	Tooth tooth2A;
	Tooth tooth2B;
	Tooth tooth2C;
	Tooth tooth2D;
	Tooth tooth2E;
	Tooth tooth3A;
	Tooth tooth3B;
	Tooth tooth3C;
	Tooth tooth3D;
	Tooth tooth3E;
	Tooth tooth4A;
	Tooth tooth4B;
	Tooth tooth4C;
	Tooth tooth4D;
	Tooth tooth4E;
	
	/**
	 * All 52 teeth, primary and permanent, in the fixed order built by init.
	 */
	ArrayList<Tooth> teeth;
	Context mcontext;
	Paint mPaint;
	QuickAction qa;
	
	public TeethControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so that addView below makes it a child of this layout. init's
		// findViewById calls search that child, so addView must come first.
		view = inflater.inflate(R.layout.ct_teethcontrol, this, false);
		
		mcontext = context;
		addView(view);
		
		// init must run before the other two calls, since defineEventListener uses the views it
		// looks up and setTeethNumber walks the teeth list it builds. The listener fields used
		// there have field initializers, which Java runs right after super and before this body,
		// so they are already set.
		init();
		defineEventListener();
		setTeethNumber();
		
		// If the host does not implement the interface, the cast throws and the exception is
		// swallowed. The field then stays null, and both internal callers of onTeethSelectListener
		// check for that.
		try {
			// set the listener 
			selectedTeethEventListener = (SelectedTeethEventListener) mcontext;
		} catch (Exception ex)
		{
			// do nothing 
		}
	}

	SelectedTeethEventListener selectedTeethEventListener;
	
	/**
	 * Gesture endpoints in screen coordinates, shared by every view that uses the listener below.
	 * Returning true on ACTION_DOWN makes the same view receive the matching ACTION_UP, so both
	 * ends come from one view.
	 */
	int xStart, xEnd, yStart, yEnd;
	/**
	 * Attached to every tooth and to the background layout, so a drag may start on empty space as
	 * well as on a tooth.
	 */
	private OnTouchListener onTouched_Tooth = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
    		Rect rect = new Rect();
    		// Adding the event's view-local x and y to the visible rect's left and top puts the
    		// touch in the same screen space the teeth are tested in. Example: a visible rect
    		// starting at (400, 120) touched at local (15.7, 30.2) gives (415, 150), since
    		// intValue drops the fraction.
    		v.getGlobalVisibleRect(rect);

    		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xStart = rect.left + Float.valueOf(event.getX()).intValue();
				yStart = rect.top + Float.valueOf(event.getY()).intValue();
				break;
				
			case MotionEvent.ACTION_UP:
				xEnd = rect.left + Float.valueOf(event.getX()).intValue();

				yEnd = rect.top + Float.valueOf(event.getY()).intValue();
				// Only the up event triggers selection and moves are ignored, so the box is
				// spanned by the two endpoints alone.
				setToothTouched(xStart, yStart, xEnd, yEnd);
				break;
    		}
    		
    		// Consuming every event, moves included, keeps the gesture delivered to this view
    		// until the up arrives.
    		return true;
		}
	};
	
	

	/**
	 * Toggles each tooth whose visible bounds meet the box between the gesture's endpoints, then
	 * notifies the host once. While bTouchable is false it returns at once, without selecting or
	 * notifying.
	 */
	private void setToothTouched(int x1, int y1, int x2, int y2)
	{
		if (!bTouchable) return;
		
		// Rect.intersect is used here as a test, but it also shrinks teethRect to the overlap. For
		// that reason teethRect is refilled by getGlobalVisibleRect before every test.
		Rect teethRect = new Rect();
		Rect rect = new Rect();
		
		rect = getRect(x1, y1, x2, y2);;
		
		// The teeth list holds every primary tooth before any permanent one. A primary tooth is
		// therefore handled first, and its permanent partner, if also inside the box, is reached
		// later in the same pass.
		for (Tooth item : teeth) {
			item.getGlobalVisibleRect(teethRect);
			
			if (teethRect.intersect(rect)) {
				// Permanent teeth x1 to x5 share a position with a primary partner (11 with 1A
				// through 15 with 1E, and likewise in the other groups). Clicking one also clicks
				// its partner when that partner is selected.
				if (item.equals(tooth11)) ToothClick(item, tooth1A);
				else if (item.equals(tooth12)) ToothClick(item, tooth1B);
				else if (item.equals(tooth13)) ToothClick(item, tooth1C);
				else if (item.equals(tooth14)) ToothClick(item, tooth1D);
				else if (item.equals(tooth15)) ToothClick(item, tooth1E);
				else if (item.equals(tooth21)) ToothClick(item, tooth2A);
				else if (item.equals(tooth22)) ToothClick(item, tooth2B);
				else if (item.equals(tooth23)) ToothClick(item, tooth2C);
				else if (item.equals(tooth24)) ToothClick(item, tooth2D);
				else if (item.equals(tooth25)) ToothClick(item, tooth2E);
				else if (item.equals(tooth31)) ToothClick(item, tooth3A);
				else if (item.equals(tooth32)) ToothClick(item, tooth3B);
				else if (item.equals(tooth33)) ToothClick(item, tooth3C);
				else if (item.equals(tooth34)) ToothClick(item, tooth3D);
				else if (item.equals(tooth35)) ToothClick(item, tooth3E);
				else if (item.equals(tooth41)) ToothClick(item, tooth4A);
				else if (item.equals(tooth42)) ToothClick(item, tooth4B);
				else if (item.equals(tooth43)) ToothClick(item, tooth4C);
				else if (item.equals(tooth44)) ToothClick(item, tooth4D);
				else if (item.equals(tooth45)) ToothClick(item, tooth4E);
				else if (item.equals(tooth1A)) {
					// For a primary tooth, a selected partner that is also inside the box is left
					// alone here, because the loop clicks it itself later. Otherwise a selected
					// partner is clicked now. Example: dragging over 1A and a selected 11 gives
					// ToothClick(1A, null) now and ToothClick(11, 1A) later.
					tooth11.getGlobalVisibleRect(teethRect);
					if (tooth11.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth11);
				} else if (item.equals(tooth1B)) {
					tooth12.getGlobalVisibleRect(teethRect);
					if (tooth12.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth12);
				} else if (item.equals(tooth1C)) {
					tooth13.getGlobalVisibleRect(teethRect);
					if (tooth13.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth13);
				} else if (item.equals(tooth1D)) {
					tooth14.getGlobalVisibleRect(teethRect);
					if (tooth14.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth14);
				} else if (item.equals(tooth1E)) {
					tooth15.getGlobalVisibleRect(teethRect);
					if (tooth15.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth15);
				} else if (item.equals(tooth2A)) {
					tooth21.getGlobalVisibleRect(teethRect);
					if (tooth21.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth21);
				} else if (item.equals(tooth2B)) {
					tooth22.getGlobalVisibleRect(teethRect);
					if (tooth22.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth22);
				} else if (item.equals(tooth2C)) {
					tooth23.getGlobalVisibleRect(teethRect);
					if (tooth23.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth23);
				} else if (item.equals(tooth2D)) {
					tooth24.getGlobalVisibleRect(teethRect);
					if (tooth24.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth24);
				} else if (item.equals(tooth2E)) {
					tooth25.getGlobalVisibleRect(teethRect);
					if (tooth25.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth25);
				} else if (item.equals(tooth3A)) {
					tooth31.getGlobalVisibleRect(teethRect);
					if (tooth31.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth31);
				} else if (item.equals(tooth3B)) {
					tooth32.getGlobalVisibleRect(teethRect);
					if (tooth32.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth32);
				} else if (item.equals(tooth3C)) {
					tooth33.getGlobalVisibleRect(teethRect);
					if (tooth33.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth33);
				} else if (item.equals(tooth3D)) {
					tooth34.getGlobalVisibleRect(teethRect);
					if (tooth34.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth34);
				} else if (item.equals(tooth3E)) {
					tooth35.getGlobalVisibleRect(teethRect);
					if (tooth35.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth35);
				} else if (item.equals(tooth4A)) {
					tooth41.getGlobalVisibleRect(teethRect);
					if (tooth41.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth41);
				} else if (item.equals(tooth4B)) {
					tooth42.getGlobalVisibleRect(teethRect);
					if (tooth42.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth42);
				} else if (item.equals(tooth4C)) {
					tooth43.getGlobalVisibleRect(teethRect);
					if (tooth43.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth43);
				} else if (item.equals(tooth4D)) {
					tooth44.getGlobalVisibleRect(teethRect);
					if (tooth44.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth44);
				} else if (item.equals(tooth4E)) {
					tooth45.getGlobalVisibleRect(teethRect);
					if (tooth45.isSelectedTooth() && teethRect.intersect(rect)) ToothClick(item, null);
					else ToothClick(item, tooth45);
				} else {
					// Teeth x6 to x8 in each permanent group have no primary partner, so only the
					// tooth itself is clicked.
					ToothClick(item, null);
				}
			}
		}
		
		// Sent once per gesture, even when the box met no tooth.
		if (selectedTeethEventListener != null) {
			onTeethSelectListener();
		}
	}

	/**
	 * Orders the two corners into a Rect with left <= right and top <= bottom, whatever the drag
	 * direction. Example: down (300, 200) and up (100, 50) give Rect(100, 50, 300, 200). A tap
	 * gives a zero-size Rect, which Rect.intersect still reports as meeting a tooth whose bounds
	 * strictly contain that point.
	 */
	private Rect getRect(int x1, int y1, int x2, int y2) {
		Rect rect;
		if (x1 < x2) {
			if (y1 < y2) {
				rect = new Rect(x1, y1, x2, y2);
			} else {
				rect = new Rect(x1, y2, x2, y1);
			} 
		}else {
			if (y1 < y2) {
				rect = new Rect(x2, y1, x1, y2);
			} else {
				rect = new Rect(x2, y2, x1, y1);
			} 
		}
		
		return rect;
	}
	
	/**
	 * Comma-joins the selected teeth's numbers in teeth-list order, with primary teeth first; no
	 * selection yields an empty string. Example: with 11 and 12 selected, 12's number comes before
	 * 11's, because init adds 18 down to 11.
	 */
	public String getSelectedTeeth() {
		String sResult = "";
		
		for (Tooth item : teeth) {
			if (item.isSelectedTooth()) {
				if (sResult.equals("")) sResult += item.getNumber();
				else sResult += "," + item.getNumber();
			}
		}
		return sResult;
	}

	/**
	 * Same walk as getSelectedTeeth, but each number is followed by '/' and the tooth's status,
	 * giving number/status pairs separated by commas.
	 */
	public String getSelectedTeethStatus() {
		String sResult = "";
		
		for (Tooth item : teeth) {
			if (item.isSelectedTooth()) {
				if (sResult.equals("")) sResult += item.getNumber();
				else sResult += "," + item.getNumber();
				
				sResult += "/" + item.getToothStatus();
			}
		}
		return sResult;
	}

	/**
	 * Plan-status twin of getSelectedTeethStatus. setSelectedTeethPlanStatus parses entries of
	 * this number/status shape.
	 */
	public String getSelectedPlanTeethStatus() {
		String sResult = "";
		
		for (Tooth item : teeth) {
			if (item.isSelectedTooth()) {
				if (sResult.equals("")) sResult += item.getNumber();
				else sResult += "," + item.getNumber();
				
				sResult += "/" + item.getToothPlanStatus();
			}
		}
		return sResult;
	}

	/**
	 * Replaces the selection: all teeth are cleared first, then each comma-separated entry equal
	 * to a tooth's getNumber() selects that tooth. Unknown entries are skipped, and null leaves
	 * everything cleared. The host is not notified.
	 */
	public void setSelectedTeeth(String sTeeth) {
		clearTeeth();
		
		if (sTeeth == null) return;
		String[] toothNumbers = sTeeth.split(",");
		
		for (String toothNumber : toothNumbers) {
			for(Tooth item : teeth) {
				if (item.getNumber().equals(toothNumber)) item.selectTooth();
			}
		}
	}
	
	/**
	 * Comma-joined getCanal() values of the selected teeth, in the same order as getSelectedTeeth,
	 * so the two strings line up by position.
	 */
	public String getSelectedTeethCNL() {
		String sResult = "";
		
		for (Tooth item : teeth) {
			if (item.isSelectedTooth()) {
				if (sResult.equals("")) sResult += item.getCanal();
				else sResult += "," + item.getCanal();
			}
		}
		return sResult;
	}
	
	String mPatientID;
	/**
	 * Stores the ID for the Set dialog and starts the background TxChartView request. The reply
	 * only ever adds implant, extraction and pontic flags, so a reload must clear the old flags
	 * first, as the Set dialog does.
	 */
	public void setPatientId(String patientID) {
		mPatientID = patientID;
		
		// The application object must be an AppCommonClass, because the request URL is resolved
		// through it.
		String strURL = ((AppCommonClass) mcontext.getApplicationContext()).getRealURL("RequestPage.aspx"); 
		
		String szRequest = "TxChartView";
		String szTag = "QT";
		
		MultipartParams params = new MultipartParams(); 
		try {
			params.addMultipartContent("request",szRequest);
			params.addMultipartContent("requesttype","json");
			params.addMultipartContent("tag",szTag);
			params.addMultipartContent("patientid",patientID);
			
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time. The thread-pool
			// executor lets this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 	
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL, params);
			else new HttpThread().execute(strURL, params);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the multipart form off the UI thread and applies the JSON reply on it. Expects
	 * execute(url, params), with the URL String at index 0 and the MultipartParams at index 1.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		@Override
		protected InputStream doInBackground(Object... arg0) {
			MultipartParams params = (MultipartParams) arg0[1]; 
			return MultipartPost.executeMultipartPost(params,(String)arg0[0]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// A null stream from executeMultipartPost leaves every flag as it was.
			if (result == null) return;
			
			JSONObject jsnobject;
			String szBuffer = "";
			JSONArray jsonArray;
			JSONObject jsonObject;
			int count;
			
			StringBuilder sbImplant = new StringBuilder();
			StringBuilder sbExt = new StringBuilder();
			StringBuilder sbPontic = new StringBuilder();
			
			try {
				szBuffer = ConvertUtilClass.getString(result);
				if (szBuffer == "") return;
				
				jsnobject = new JSONObject(szBuffer);

				// A false Result is handled the same as an empty Table.
				if (jsnobject.getBoolean("Result") != true) {
					setImplantYN("");
					setExtYN("");
					setPonticYN("");
					return;
				}
				
				// Each row carries TeethFlag and TeethNo. Rows are sorted into three lists by
				// flag, and any other flag value is ignored. Every entry is prefixed with a comma,
				// which substring(1) later drops. Example: rows (I, 16), (I, 26), (E, 38) give
				// implant "16,26" and extraction "38", and setPonticYN is not called.
				jsonArray = jsnobject.getJSONArray("Table");
				count = jsonArray.length();
				if (count > 0) {
				    for(int i=0;i<count;i++){
					    jsonObject = jsonArray.getJSONObject(i);
					    
				    	if (jsonObject.getString("TeethFlag").equals("I")) {
				    		sbImplant.append("," + jsonObject.getString("TeethNo"));
				    	} else if (jsonObject.getString("TeethFlag").equals("E")) {
				    		sbExt.append("," + jsonObject.getString("TeethNo"));
				    	} else if (jsonObject.getString("TeethFlag").equals("P")) {
				    		sbPontic.append("," +jsonObject.getString("TeethNo"));
				    	}
				    }
				    
				    // An empty builder means no row had that flag, and its setter is then not
				    // called at all.
				    if (sbImplant.length() > 0) 
				    	setImplantYN(sbImplant.toString().substring(1));
				    if (sbExt.length() > 0) 
				    	setExtYN(sbExt.toString().substring(1));
				    if (sbPontic.length() > 0) 
				    	setPonticYN(sbPontic.toString().substring(1));
				} else {
					setImplantYN("");
					setExtYN("");
					setPonticYN("");
				}
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally  {
				System.gc();
			}
		}
	}	
	
	/**
	 * Sets the implant flag on each tooth whose number appears in the comma-separated list,
	 * comparing every entry with all 52 teeth. Flags are only ever added here; clearTeethStatus is
	 * what removes them.
	 */
	public void setImplantYN(String sTeeth) {
		if (sTeeth == null) return;
		String[] toothNumbers = sTeeth.split(",");
		
		for (String toothNumber : toothNumbers) {
			for(Tooth item : teeth) {
				if (item.getNumber().equals(toothNumber)) item.setImplantYN(true);
			}
		}
	}

	
	/**
	 * Extraction counterpart of setImplantYN, with the same add-only rule.
	 */
	public void setExtYN(String sTeeth) {
		if (sTeeth == null) return;
		String[] toothNumbers = sTeeth.split(",");
		
		for (String toothNumber : toothNumbers) {
			for(Tooth item : teeth) {
				if (item.getNumber().equals(toothNumber)) item.setExtYN(true);
			}
		}
	}
	
	/**
	 * Pontic counterpart of setImplantYN, with the same add-only rule.
	 */
	public void setPonticYN(String sTeeth) {
		if (sTeeth == null) return;
		String[] toothNumbers = sTeeth.split(",");
		
		for (String toothNumber : toothNumbers) {
			for(Tooth item : teeth) {
				if (item.getNumber().equals(toothNumber)) item.setPonticYN(true);
			}
		}
	}
	
	/**
	 * Parses entries shaped number/status: the first two characters are compared with getNumber(),
	 * and everything from index 3 on is the status. Example: "12/X" gives tooth 12 plan status
	 * "X". A status of "N" leaves the current plan status untouched. An entry shorter than two
	 * characters, or a matching one shorter than three, throws StringIndexOutOfBoundsException.
	 */
	public void setSelectedTeethPlanStatus(String sTeethStatus) {
		if (sTeethStatus == null) return;
		if (sTeethStatus.equals("")) return;
		
		String[] toothStatuses = sTeethStatus.split(",");
		
		for (String toothStatus : toothStatuses) {
			for(Tooth item : teeth) {
				if (item.getNumber().equals(toothStatus.subSequence(0, 2))) {
					if (!toothStatus.substring(3).equals("N")) item.setToothPlanStatus(toothStatus.substring(3));
				}
			}
		}
	}
	
	/**
	 * Selecting each tooth first puts every tooth in the same state, so the click() that follows
	 * leaves them all alike, whatever they were before. setSelectedTeeth starts from this state.
	 * The host is not notified.
	 */
	public void clearTeeth() {
		for (Tooth item: teeth) {
			item.selectTooth();
			item.click();
		}
	}
	
	/**
	 * Resets the three server-loaded flags on every tooth before the Set dialog triggers a reload.
	 */
	private void clearTeethStatus() {
		for (Tooth item: teeth) {
			item.setPonticYN(false);
			item.setImplantYN(false);
			item.setExtYN(false);
		}
	}
	
	/**
	 * Takes effect from the next gesture or quick-button press; current selections are kept.
	 */
	public void setTouchable(boolean bTouchable) {
		this.bTouchable = bTouchable;
	}

	/**
	 * Hides every quick-select button and the Set button for either argument value. bProcessing
	 * itself reaches only the teeth.
	 */
	public void setStatusProcessing(boolean bProcessing){
		imgBtn_Tooth_Set.setVisibility(View.GONE);
		imgBtn_ToothA_1.setVisibility(View.GONE);
		imgBtn_ToothA_2.setVisibility(View.GONE);
		imgBtn_ToothA_3.setVisibility(View.GONE);
		imgBtn_ToothA_4.setVisibility(View.GONE);
		imgBtn_ToothA_All.setVisibility(View.GONE);

		imgBtn_ToothC_1.setVisibility(View.GONE);
		imgBtn_ToothC_2.setVisibility(View.GONE);
		imgBtn_ToothC_3.setVisibility(View.GONE);
		imgBtn_ToothC_4.setVisibility(View.GONE);
		imgBtn_ToothC_All.setVisibility(View.GONE);

		for (Tooth item: teeth) {
			item.setStatusProcessing(bProcessing);
		}
	}
	
	/**
	 * Passes the same value to every tooth; this layout keeps no copy.
	 */
	public void setConfirmStatus(String planifyLock) {
		for (Tooth item: teeth) {
			item.setConfirmStatus(planifyLock);
		}
	}
	
	/**
	 * Looks up the child views in the inflated layout. All quick-button flags start true, so each
	 * button's first press selects its group.
	 */
	private void init() {
		
		relLayout_TeethControl = (RelativeLayout) findViewById(R.id.RelativeLayout_TeethControl);
		relLayout_TeethControl.setLongClickable(true);
		relLayout_TeethControl.setClickable(true);
		
		bToothC_1 = true;
		bToothC_2 = true;
		bToothC_3 = true;
		bToothC_4 = true;
		bToothC_All = true;
		bToothA_1 = true;
		bToothA_2 = true;
		bToothA_3 = true;
		bToothA_4 = true;
		bToothA_All = true;
		
		imgBtn_ToothA_1 = (ImageButton) findViewById(R.id.ImageButton_ToothA_1);
		imgBtn_ToothA_2 = (ImageButton) findViewById(R.id.ImageButton_ToothA_2);
		imgBtn_ToothA_3 = (ImageButton) findViewById(R.id.ImageButton_ToothA_3);
		imgBtn_ToothA_4 = (ImageButton) findViewById(R.id.ImageButton_ToothA_4);
		imgBtn_ToothA_All = (ImageButton) findViewById(R.id.ImageButton_ToothA_All);
		
		imgBtn_ToothC_1 = (ImageButton) findViewById(R.id.ImageButton_ToothC_1);
		imgBtn_ToothC_2 = (ImageButton) findViewById(R.id.ImageButton_ToothC_2);
		imgBtn_ToothC_3 = (ImageButton) findViewById(R.id.ImageButton_ToothC_3);
		imgBtn_ToothC_4 = (ImageButton) findViewById(R.id.ImageButton_ToothC_4);
		imgBtn_ToothC_All = (ImageButton) findViewById(R.id.ImageButton_ToothC_All);
		
		imgBtn_Tooth_Set = (ImageButton) findViewById(R.id.Button_Set);
		
		tooth11 = (Tooth) findViewById(R.id.tooth11);
		tooth12 = (Tooth) findViewById(R.id.tooth12);
		tooth13 = (Tooth) findViewById(R.id.tooth13);
		tooth14 = (Tooth) findViewById(R.id.tooth14);
		tooth15 = (Tooth) findViewById(R.id.tooth15);
		tooth16 = (Tooth) findViewById(R.id.tooth16);
		tooth17 = (Tooth) findViewById(R.id.tooth17);
		tooth18 = (Tooth) findViewById(R.id.tooth18);
		tooth21 = (Tooth) findViewById(R.id.tooth21);
		tooth22 = (Tooth) findViewById(R.id.tooth22);
		tooth23 = (Tooth) findViewById(R.id.tooth23);
		tooth24 = (Tooth) findViewById(R.id.tooth24);
		tooth25 = (Tooth) findViewById(R.id.tooth25);
		tooth26 = (Tooth) findViewById(R.id.tooth26);
		tooth27 = (Tooth) findViewById(R.id.tooth27);
		tooth28 = (Tooth) findViewById(R.id.tooth28);
		tooth31 = (Tooth) findViewById(R.id.tooth31);
		tooth32 = (Tooth) findViewById(R.id.tooth32);
		tooth33 = (Tooth) findViewById(R.id.tooth33);
		tooth34 = (Tooth) findViewById(R.id.tooth34);
		tooth35 = (Tooth) findViewById(R.id.tooth35);
		tooth36 = (Tooth) findViewById(R.id.tooth36);
		tooth37 = (Tooth) findViewById(R.id.tooth37);
		tooth38 = (Tooth) findViewById(R.id.tooth38);
		tooth41 = (Tooth) findViewById(R.id.tooth41);
		tooth42 = (Tooth) findViewById(R.id.tooth42);
		tooth43 = (Tooth) findViewById(R.id.tooth43);
		tooth44 = (Tooth) findViewById(R.id.tooth44);
		tooth45 = (Tooth) findViewById(R.id.tooth45);
		tooth46 = (Tooth) findViewById(R.id.tooth46);
		tooth47 = (Tooth) findViewById(R.id.tooth47);
		tooth48 = (Tooth) findViewById(R.id.tooth48);

		tooth1A = (Tooth) findViewById(R.id.tooth1A);
		tooth1B = (Tooth) findViewById(R.id.tooth1B);
		tooth1C = (Tooth) findViewById(R.id.tooth1C);
		tooth1D = (Tooth) findViewById(R.id.tooth1D);
		tooth1E = (Tooth) findViewById(R.id.tooth1E);
		tooth2A = (Tooth) findViewById(R.id.tooth2A);
		tooth2B = (Tooth) findViewById(R.id.tooth2B);
		tooth2C = (Tooth) findViewById(R.id.tooth2C);
		tooth2D = (Tooth) findViewById(R.id.tooth2D);
		tooth2E = (Tooth) findViewById(R.id.tooth2E);
		tooth3A = (Tooth) findViewById(R.id.tooth3A);
		tooth3B = (Tooth) findViewById(R.id.tooth3B);
		tooth3C = (Tooth) findViewById(R.id.tooth3C);
		tooth3D = (Tooth) findViewById(R.id.tooth3D);
		tooth3E = (Tooth) findViewById(R.id.tooth3E);
		tooth4A = (Tooth) findViewById(R.id.tooth4A);
		tooth4B = (Tooth) findViewById(R.id.tooth4B);
		tooth4C = (Tooth) findViewById(R.id.tooth4C);
		tooth4D = (Tooth) findViewById(R.id.tooth4D);
		tooth4E = (Tooth) findViewById(R.id.tooth4E);

		// This order is relied on by setTeethNumber and by the output order of every getter. It
		// runs primary 1E..1A, 2A..2E, 4E..4A, 3A..3E, then permanent 18..11, 21..28, 48..41,
		// 31..38.
		teeth = new ArrayList<Tooth>();
		teeth.add(tooth1E);
		teeth.add(tooth1D);
		teeth.add(tooth1C);
		teeth.add(tooth1B);
		teeth.add(tooth1A);
		teeth.add(tooth2A);
		teeth.add(tooth2B);
		teeth.add(tooth2C);
		teeth.add(tooth2D);
		teeth.add(tooth2E);
		teeth.add(tooth4E);
		teeth.add(tooth4D);
		teeth.add(tooth4C);
		teeth.add(tooth4B);
		teeth.add(tooth4A);
		teeth.add(tooth3A);
		teeth.add(tooth3B);
		teeth.add(tooth3C);
		teeth.add(tooth3D);
		teeth.add(tooth3E);

		teeth.add(tooth18);
		teeth.add(tooth17);
		teeth.add(tooth16);
		teeth.add(tooth15);
		teeth.add(tooth14);
		teeth.add(tooth13);
		teeth.add(tooth12);
		teeth.add(tooth11);
		teeth.add(tooth21);
		teeth.add(tooth22);
		teeth.add(tooth23);
		teeth.add(tooth24);
		teeth.add(tooth25);
		teeth.add(tooth26);
		teeth.add(tooth27);
		teeth.add(tooth28);
		teeth.add(tooth48);
		teeth.add(tooth47);
		teeth.add(tooth46);
		teeth.add(tooth45);
		teeth.add(tooth44);
		teeth.add(tooth43);
		teeth.add(tooth42);
		teeth.add(tooth41);
		teeth.add(tooth31);
		teeth.add(tooth32);
		teeth.add(tooth33);
		teeth.add(tooth34);
		teeth.add(tooth35);
		teeth.add(tooth36);
		teeth.add(tooth37);
		teeth.add(tooth38);
		
	}
	
	/**
	 * Wires every button, then the background and all 52 teeth. The background and teeth share one
	 * touch listener, and with it the endpoint fields.
	 */
	private void defineEventListener() {
		imgBtn_ToothA_1.setOnClickListener(OnClickListener_ToothA_1);
		imgBtn_ToothA_2.setOnClickListener(OnClickListener_ToothA_2);
		imgBtn_ToothA_3.setOnClickListener(OnClickListener_ToothA_3);
		imgBtn_ToothA_4.setOnClickListener(OnClickListener_ToothA_4);
		imgBtn_ToothA_All.setOnClickListener(OnClickListener_ToothA_All);
		imgBtn_ToothC_1.setOnClickListener(OnClickListener_ToothC_1);
		imgBtn_ToothC_2.setOnClickListener(OnClickListener_ToothC_2);
		imgBtn_ToothC_3.setOnClickListener(OnClickListener_ToothC_3);
		imgBtn_ToothC_4.setOnClickListener(OnClickListener_ToothC_4);
		imgBtn_ToothC_All.setOnClickListener(OnClickListener_ToothC_All);
		imgBtn_Tooth_Set.setOnClickListener(OnClickListener_Tooth_Set);
		
		relLayout_TeethControl.setOnTouchListener(onTouched_Tooth);
		
		// 각 치아들 설정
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
	 * Gives each tooth a value from its list index. Indexes 0 to 19 (primary) get i + 32, so 32 to
	 * 51; indexes 20 to 51 (permanent) get i - 20, so 0 to 31. Example: tooth1E at index 0 gets
	 * 32, tooth18 at index 20 gets 0, and tooth38 at index 51 gets 31. Reordering teeth changes
	 * these values.
	 */
	private void setTeethNumber() { 
		int i=0;
		for(Tooth item:teeth) {

			if (i < 20) item.matchNumber(i + 32);
			else item.matchNumber(i - 20);
			i = i + 1;
		}


	}
	
	/**
	 * Clicks item1, and also item2 when it is given and currently selected. item2 is the partner
	 * that must not stay selected alongside item1.
	 */
	private void ToothClick(Tooth item1, Tooth item2)
	{
		item1.click();
		
		if (item2 != null) {
			if (item2.isSelectedTooth()) item2.click();
		}
	}
	// 이벤트 리스너들
	private View.OnClickListener OnClickListener_ToothA_1 = new View.OnClickListener() {
		// Passes the current flag and then flips it, so presses alternate between selecting and
		// clearing the group. The other single-group listeners below follow the same pattern.
		public void onClick(View v) {
			selectQuickTooth(bToothA_1, "A1");
			bToothA_1 = !bToothA_1;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothA_2 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothA_2, "A2");
			bToothA_2 = !bToothA_2;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothA_3 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothA_3, "A3");
			bToothA_3 = !bToothA_3;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothA_4 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothA_4, "A4");
			bToothA_4 = !bToothA_4;
		}
	};	
	
	/**
	 * Applies one direction to all four A groups, then flips only bToothA_All. The A1 to A4 flags
	 * keep their values, so a later single-group press may repeat what All just did. Each
	 * selectQuickTooth call notifies the host, so one press notifies four times.
	 */
	private View.OnClickListener OnClickListener_ToothA_All = new View.OnClickListener() {
		public void onClick(View v) {
			if (bToothA_All) {
				selectQuickTooth(true, "A1");
				selectQuickTooth(true, "A2");
				selectQuickTooth(true, "A3");
				selectQuickTooth(true, "A4");
			} else {
				selectQuickTooth(false, "A1");
				selectQuickTooth(false, "A2");
				selectQuickTooth(false, "A3");
				selectQuickTooth(false, "A4");
			}
			bToothA_All = !bToothA_All;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothC_1 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothC_1, "C1");
			bToothC_1 = !bToothC_1;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothC_2 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothC_2, "C2");
			bToothC_2 = !bToothC_2;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothC_3 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothC_3, "C3");
			bToothC_3 = !bToothC_3;
		}
	};	
	
	private View.OnClickListener OnClickListener_ToothC_4 = new View.OnClickListener() {
		public void onClick(View v) {
			selectQuickTooth(bToothC_4, "C4");
			bToothC_4 = !bToothC_4;
		}
	};	
	
	/**
	 * Same as the A version for the four primary groups C1 to C4, with its own flag.
	 */
	private View.OnClickListener OnClickListener_ToothC_All= new View.OnClickListener() {
		public void onClick(View v) {
			if (bToothC_All) {
				selectQuickTooth(true, "C1");
				selectQuickTooth(true, "C2");
				selectQuickTooth(true, "C3");
				selectQuickTooth(true, "C4");
			} else {
				selectQuickTooth(false, "C1");
				selectQuickTooth(false, "C2");
				selectQuickTooth(false, "C3");
				selectQuickTooth(false, "C4");
			}
			bToothC_All = !bToothC_All;
		}
	};	
	
	/**
	 * Selects or clears one named group, then notifies the host. Selecting an A group (eight
	 * permanent teeth) also clears that group's five primary teeth. Selecting a C group clears
	 * permanent x1 to x5 of the same group and leaves x6 to x8 as they are. Clearing touches only
	 * the named group. An unknown name changes nothing but still notifies. While bTouchable is
	 * false it returns early, without notifying.
	 */
	private void selectQuickTooth(boolean bState, String sToothGroup)
	{
		if (!bTouchable) return;
		
		if(bState){
			if(sToothGroup.equals("A1")){
				tooth11.selectTooth();
				tooth12.selectTooth();
				tooth13.selectTooth();
				tooth14.selectTooth();
				tooth15.selectTooth();
				tooth16.selectTooth();
				tooth17.selectTooth();
				tooth18.selectTooth();
				
				tooth1A.unSelectTooth();
				tooth1B.unSelectTooth();
				tooth1C.unSelectTooth();
				tooth1D.unSelectTooth();
				tooth1E.unSelectTooth();
			}else if(sToothGroup.equals("A2")){
				tooth21.selectTooth();
				tooth22.selectTooth();
				tooth23.selectTooth();
				tooth24.selectTooth();
				tooth25.selectTooth();
				tooth26.selectTooth();
				tooth27.selectTooth();
				tooth28.selectTooth();
				
				tooth2A.unSelectTooth();
				tooth2B.unSelectTooth();
				tooth2C.unSelectTooth();
				tooth2D.unSelectTooth();
				tooth2E.unSelectTooth();
			}else if(sToothGroup.equals("A3")){
				tooth31.selectTooth();
				tooth32.selectTooth();
				tooth33.selectTooth();
				tooth34.selectTooth();
				tooth35.selectTooth();
				tooth36.selectTooth();
				tooth37.selectTooth();
				tooth38.selectTooth();

				tooth3A.unSelectTooth();
				tooth3B.unSelectTooth();
				tooth3C.unSelectTooth();
				tooth3D.unSelectTooth();
				tooth3E.unSelectTooth();
			}else if(sToothGroup.equals("A4")){
				tooth41.selectTooth();
				tooth42.selectTooth();
				tooth43.selectTooth();
				tooth44.selectTooth();
				tooth45.selectTooth();
				tooth46.selectTooth();
				tooth47.selectTooth();
				tooth48.selectTooth();

				tooth4A.unSelectTooth();
				tooth4B.unSelectTooth();
				tooth4C.unSelectTooth();
				tooth4D.unSelectTooth();
				tooth4E.unSelectTooth();
			}else if(sToothGroup.equals("C1")){
				tooth11.unSelectTooth();
				tooth12.unSelectTooth();
				tooth13.unSelectTooth();
				tooth14.unSelectTooth();
				tooth15.unSelectTooth();
	
				tooth1A.selectTooth();
				tooth1B.selectTooth();
				tooth1C.selectTooth();
				tooth1D.selectTooth();
				tooth1E.selectTooth();
			}else if(sToothGroup.equals("C2")){
				tooth21.unSelectTooth();
				tooth22.unSelectTooth();
				tooth23.unSelectTooth();
				tooth24.unSelectTooth();
				tooth25.unSelectTooth();
	
				tooth2A.selectTooth();
				tooth2B.selectTooth();
				tooth2C.selectTooth();
				tooth2D.selectTooth();
				tooth2E.selectTooth();
			}else if(sToothGroup.equals("C3")){
				tooth31.unSelectTooth();
				tooth32.unSelectTooth();
				tooth33.unSelectTooth();
				tooth34.unSelectTooth();
				tooth35.unSelectTooth();
	
				tooth3A.selectTooth();
				tooth3B.selectTooth();
				tooth3C.selectTooth();
				tooth3D.selectTooth();
				tooth3E.selectTooth();
			}else if(sToothGroup.equals("C4")){
				tooth41.unSelectTooth();
				tooth42.unSelectTooth();
				tooth43.unSelectTooth();
				tooth44.unSelectTooth();
				tooth45.unSelectTooth();
	
				tooth4A.selectTooth();
				tooth4B.selectTooth();
				tooth4C.selectTooth();
				tooth4D.selectTooth();
				tooth4E.selectTooth();
			}
		}else{
			if(sToothGroup.equals("A1")){
				tooth11.unSelectTooth();
				tooth12.unSelectTooth();
				tooth13.unSelectTooth();
				tooth14.unSelectTooth();
				tooth15.unSelectTooth();
				tooth16.unSelectTooth();
				tooth17.unSelectTooth();
				tooth18.unSelectTooth();
			}else if(sToothGroup.equals("A2")){
				tooth21.unSelectTooth();
				tooth22.unSelectTooth();
				tooth23.unSelectTooth();
				tooth24.unSelectTooth();
				tooth25.unSelectTooth();
				tooth26.unSelectTooth();
				tooth27.unSelectTooth();
				tooth28.unSelectTooth();
			}else if(sToothGroup.equals("A3")){
				tooth31.unSelectTooth();
				tooth32.unSelectTooth();
				tooth33.unSelectTooth();
				tooth34.unSelectTooth();
				tooth35.unSelectTooth();
				tooth36.unSelectTooth();
				tooth37.unSelectTooth();
				tooth38.unSelectTooth();
			}else if(sToothGroup.equals("A4")){
				tooth41.unSelectTooth();
				tooth42.unSelectTooth();
				tooth43.unSelectTooth();
				tooth44.unSelectTooth();
				tooth45.unSelectTooth();
				tooth46.unSelectTooth();
				tooth47.unSelectTooth();
				tooth48.unSelectTooth();
			}else if(sToothGroup.equals("C1")){
				tooth1A.unSelectTooth();
				tooth1B.unSelectTooth();
				tooth1C.unSelectTooth();
				tooth1D.unSelectTooth();
				tooth1E.unSelectTooth();
			}else if(sToothGroup.equals("C2")){
				tooth2A.unSelectTooth();
				tooth2B.unSelectTooth();
				tooth2C.unSelectTooth();
				tooth2D.unSelectTooth();
				tooth2E.unSelectTooth();
			}else if(sToothGroup.equals("C3")){
				tooth3A.unSelectTooth();
				tooth3B.unSelectTooth();
				tooth3C.unSelectTooth();
				tooth3D.unSelectTooth();
				tooth3E.unSelectTooth();
			}else if(sToothGroup.equals("C4")){
				tooth4A.unSelectTooth();
				tooth4B.unSelectTooth();
				tooth4C.unSelectTooth();
				tooth4D.unSelectTooth();
				tooth4E.unSelectTooth();
			}
		}
		
		if (selectedTeethEventListener != null) {
			onTeethSelectListener();
		}
	}
	
	/**
	 * Opens the status editor for the current patient; pressing its button reloads the implant,
	 * extraction and pontic flags so the dialog's edits show on the chart. Nothing happens until
	 * setPatientId has stored a non-empty ID.
	 */
	private OnClickListener OnClickListener_Tooth_Set = new OnClickListener() {
		public void onClick(View v) {
			if (mPatientID == null || mPatientID.equals("")) return;
			AlertDialog.Builder dlg;
			
			dlg = new AlertDialog.Builder(mcontext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dlg.setView(new SetTeethStatusControl(mcontext, null, mPatientID));
			dlg.setTitle("치아별상태설정");
			dlg.setCancelable(true);
			dlg.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					System.gc();
					// Must run before setPatientId, because the reply only ever sets flags and
					// would leave any removed ones showing.
					clearTeethStatus(); 
					setPatientId(mPatientID);
				}
			});
			dlg.show();

		}
	};


	/**
	 * Relays to the host listener by dereferencing the field directly; the two internal callers
	 * check it for null first.
	 */
	@Override
	public void onTeethSelectListener() {
		selectedTeethEventListener.onTeethSelectListener();
	}
	
}
