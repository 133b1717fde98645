/*
 * Lets a user add a memo, tooth or image line to a treatment plan, or edit one, and sends it to
 * the server. onCreate reads the plan keys from the launching Intent. When the Update extra is
 * true, it prefills the fields, hides the header and the continue button, and sizes the window as
 * a dialog. Both save paths call saveTreatPlanTree, which posts a multipart form through
 * HttpThread; onPostExecute routes the reply by request code to saveTxPlanMemo, which either
 * resets the form for another entry or finishes. For the Memo kind the same thread loads quick
 * notes into a list, and tapping one appends it to the memo.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxTreatPlanMemoControl  extends Activity{
	
	/**
	 * Added after each quick note appended to the memo, so every picked note ends its own line.
	 */
	public static final String NEW_LINE = "\r\n";
	/**
	 * Request codes travel as the first AsyncTask argument and come back in onPostExecute to
	 * choose the handler; the insert code closes the screen after saving, the continue code keeps
	 * it open for another entry.
	 */
	private final int REQUEST_CODE_INSERT_MEMO = 113;
	private final int REQUEST_CODE_CONTINUE_INSERT_MEMO = 114;

	
	private Context mContext;	
	private AppCommonClass appCommonClass;

	
	// Layout -----------------------------------------------------------------------------------------------
	private LinearLayout linLayout_Header;
	private LinearLayout linLayout_Footer;
	private LinearLayout linLayout_TeethControl;

	private Button btn_PatientInfo;
	private Button btn_ContinueSave;
	
	private Button btn_Save;
	private Button btn_Close;	

	private Button btn_FSave;
	private Button btn_FClose;		

	private EditText editText_Memo;
	private EditText editText_SubMemo;
	private EditText editText_Price;
	
	private TeethControl teethControl;
	ListView lstView_Message;

	
	
	
	private Intent intentRecieved;
	/**
	 * Plan keys from the Intent; mDetailKey is replaced by the key the server returns after each
	 * successful save, and mSeq grows by one after each continue-save.
	 */
	private String mPatientID, mTreatDoctorId, mMasterKey, mDetailKey;
	private String mDetailSeq, mMemo, mSubMemo, mPrice, mToothNum, mMedicalNo;	
	private int mSeq;
	/**
	 * Stays Memo for new entries; in update mode it is taken from the Kind extra and later
	 * compared with equals, so that extra has to be present when Update is true.
	 */
	private String mKind = "Memo";
	private String mStatus = "";
	/**
	 * Switches the whole screen between add and edit mode: which extras are read, which layout
	 * parts show and which tag is sent.
	 */
	private boolean mUpdate;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		appCommonClass = (AppCommonClass)getApplicationContext();
		
		intentRecieved = getIntent();
		mPatientID = intentRecieved.getStringExtra("Patientid");
		mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		mMasterKey = intentRecieved.getStringExtra("MasterKey");
		mDetailKey = intentRecieved.getStringExtra("DetailKey");
		mSeq = intentRecieved.getIntExtra("Seq", 0);
		mUpdate = intentRecieved.getBooleanExtra("Update", false);
		
		if(mUpdate){
			mDetailSeq = intentRecieved.getStringExtra("DetailSeq");
			mMemo = intentRecieved.getStringExtra("Memo");
			mSubMemo = intentRecieved.getStringExtra("SubMemo");
			mPrice = intentRecieved.getStringExtra("Price");
			mToothNum = intentRecieved.getStringExtra("ToothNum");
			mMedicalNo = intentRecieved.getStringExtra("MedicalNo");
			mKind = intentRecieved.getStringExtra("Kind");
			mStatus = intentRecieved.getStringExtra("Status");
			// Set before setContentView so the edit screen is inflated with the dialog theme.
			setTheme(android.R.style.Theme_Dialog);	
			
		}		
		
		setContentView(R.layout.ct_txtreatplanmemocontrol);		
		
						
		if(mUpdate){
			// When kWidthPixels is at most 1280 the window takes 95% of the display width,
			// otherwise 70%; e.g. a 1920 px display above that limit gives (int)(1920 * 0.7) =
			// 1344 px.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay(); 
			int width;
			if (appCommonClass.kWidthPixels <= 1280) width = (int) (display.getWidth() * 0.95);  
			else width = (int) (display.getWidth() * 0.7);  
			
			getWindow().getAttributes().width = width;				
			
		}	

		
		linLayout_Header = (LinearLayout)findViewById(R.id.LinearLayout_Header);
		linLayout_Footer = (LinearLayout)findViewById(R.id.LinearLayout_Footer);
		linLayout_TeethControl = (LinearLayout)findViewById(R.id.LinearLayout_TeethControl);

		btn_Close = (Button)findViewById(R.id.Button_Close);		
		btn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);
		btn_ContinueSave = (Button)findViewById(R.id.Button_ContinueSave);
		
		btn_Save = (Button)findViewById(R.id.Button_Save);
		btn_FSave = (Button)findViewById(R.id.Button_FSave);
		btn_FClose = (Button)findViewById(R.id.Button_FClose);	

		editText_Memo = (EditText)findViewById(R.id.EditText_Memo);	
		editText_SubMemo = (EditText)findViewById(R.id.EditText_SubMemo);
		editText_Price = (EditText)findViewById(R.id.EditText_Price);
		
		teethControl = (TeethControl)findViewById(R.id.teethControl);		
		lstView_Message = (ListView)findViewById(R.id.ListView_Message);
		
		
		// Both close buttons return RESULT_OK without saving, the same result a finished save
		// returns.
		btn_Close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});	
		btn_FClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});		

		// Save and continue-save share saveTreatPlanTree and differ only in the request code,
		// which decides what happens once the server replies.
		btn_ContinueSave.setOnClickListener(continueSaveClickListener);
		btn_Save.setOnClickListener(saveClickListener);
		btn_FSave.setOnClickListener(saveClickListener);		
		
		teethControl.setPatientId(mPatientID);
		
		if(appCommonClass.currentPatientInfo != null)
			btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		if(mUpdate){
			linLayout_Header.setVisibility(View.GONE);
			linLayout_Footer.setVisibility(View.VISIBLE);
			btn_ContinueSave.setVisibility(View.GONE);
			
			// Marks the teeth stored with the entry so they show and are sent again on save.
			teethControl.setSelectedTeeth(mToothNum);
			
			// Image and Tablet entries lock the memo field and Image entries also hide the tooth
			// chart; other kinds get the stored memo text.
			if(mKind.equals("Image") || mKind.equals("Tablet")){
				editText_Memo.setEnabled(false);
				if(mKind.equals("Image")){
					linLayout_TeethControl.setVisibility(View.GONE);
				}
			}
			else
				editText_Memo.setText(mMemo);
			
			editText_SubMemo.setText(mSubMemo);
			// Shows the stored price with grouping, e.g. "15000" becomes "15,000" in a locale
			// using commas; a null or empty price leaves the field empty.
			editText_Price.setText(getPriceString(mPrice));
		}
		
		
		// For new entries mKind never leaves its Memo default, so add mode always loads the
		// quick-note list.
		if(mKind.equals("Memo")){
			lstView_Message.setVisibility(View.VISIBLE);
			setNoteList("0810", "");
		}
		
		
		
		
	}
	
	
	private android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			saveTreatPlanTree(REQUEST_CODE_INSERT_MEMO);			

		}
	};
	
	private android.view.View.OnClickListener continueSaveClickListener = new android.view.View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			saveTreatPlanTree(REQUEST_CODE_CONTINUE_INSERT_MEMO);			

		}
	};	
	
	
	/**
	 * Builds the form from the current field values and posts it in the background; the reply
	 * reaches saveTxPlanMemo with the same requestCode. Edits send tag U4 for Tooth (plus
	 * medicalno), U5 for Image or Tablet and U2 otherwise, each with detailseq; new entries send
	 * A2.
	 */
	private void saveTreatPlanTree(int requestCode){

    	String url = appCommonClass.getRealURL("RequestPage.aspx");
    	
    	MultipartParams params = new MultipartParams();
    	try{
	    	params.addMultipartContent("request", "TxTreatPlan");
	    	params.addMultipartContent("requesttype", "json");
	    	
	    	if(mUpdate){
	    		if(mKind.equals("Tooth")){
	    			params.addMultipartContent("tag", "U4");
	    			params.addMultipartContent("medicalno", mMedicalNo);
	    		}
	    		else if(mKind.equals("Image") || mKind.equals("Tablet"))
	    			params.addMultipartContent("tag", "U5");
	    		else
	    			params.addMultipartContent("tag", "U2");
	    		params.addMultipartContent("detailseq", mDetailSeq);
	    	}
	    	else
	    		params.addMultipartContent("tag", "A2");
	    	
	    	// The user id here is the logged-in doctor from the application object, while the note
	    	// list uses the TreatDoctorId extra.
	    	params.addMultipartContent("userid", appCommonClass.currentDoctorID);
	    	params.addMultipartContent("masterkey", mMasterKey);
	    	params.addMultipartContent("detailkey", mDetailKey);  
	    	// The price is sent as the field's text, so a value shown by getPriceString goes out
	    	// with its grouping separators.
	    	params.addMultipartContent("memo", editText_Memo.getText().toString());  
	    	params.addMultipartContent("submemno", editText_SubMemo.getText().toString());  
	    	params.addMultipartContent("price", editText_Price.getText().toString());  
	    	params.addMultipartContent("seq", String.valueOf(mSeq));
	    	params.addMultipartContent("toothnum", teethControl.getSelectedTeethStatus());
	    	params.addMultipartContent("status", mStatus);
	
	    	
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets a
			// save run alongside the note-list load started in onCreate.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestCode, url, params);
			}
			else{
				new HttpThread().execute(requestCode, url, params);
			}
	    	
	    	
    	} catch (Exception e) {  
    		e.printStackTrace();
		}
	}	
	
	
	/**
	 * Takes its arguments untyped in a fixed order: request code, URL, then the MultipartParams
	 * form.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {		                
    	private int mAtRequestCode;
    	
    	@Override                
    	protected InputStream doInBackground(Object... params) {
    		
    		if(params != null && params.length > 0){
    			mAtRequestCode = (Integer)params[0];
    		}
    		// Runs off the UI thread; the returned stream is read in onPostExecute back on the UI
    		// thread.
    		return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
    	}                
    	                
    	@Override                
    	protected void onPostExecute(InputStream instrResult) {
    		
            // A null result is dropped without any message, leaving the screen as it was.
            if (instrResult != null) {
            	// Other codes are dropped.
            	switch(mAtRequestCode){
	            	case REQUEST_CODE_INSERT_MEMO: 
	            	case REQUEST_CODE_CONTINUE_INSERT_MEMO: 
	            		// Both save codes share one handler, which checks the code again to choose
	            		// between resetting and finishing.
	            		saveTxPlanMemo(mAtRequestCode, instrResult);
	            		break;
	            	case REQUEST_CODE_DATA_NOTELIST:
	            		setNoteList(instrResult);
	            		break;
            	}            	
            }		           
    	}                
	}
	
	/**
	 * Keeps Column1 of the first returned row as mDetailKey, so later continue-saves send that
	 * key. An empty Table leaves the key unchanged and the continue or finish step below still
	 * runs. A refused save shows the server's message; it and a parse error keep the entry and
	 * the screen as they are.
	 */
	private void saveTxPlanMemo(int requestCode, InputStream inputStream){
		
		try {
			String stringResult = ConvertUtilClass.getString(inputStream);

			JSONObject jsonResult = new JSONObject(stringResult);
			
			if(jsonResult.getBoolean("Result") == false){
				new AlertDialog.Builder(mContext).setTitle("경고").setMessage(jsonResult.getString("Message"))
					.setPositiveButton("확인", null).show();
				return;
			}
			
			JSONArray jsonArryDatas = jsonResult.getJSONArray("Table");
			
			if(jsonArryDatas.length() > 0){  
				
		        JSONObject tempJsonObject = jsonArryDatas.getJSONObject(0); 
		        
		        mDetailKey = tempJsonObject.getString("Column1");

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		
		// Prepares the form for the next line with the next sequence number, empty texts, price 0
		// and no teeth, while mDetailKey keeps the key just returned; e.g. after saving seq 3 the
		// next save sends 4.
		if(requestCode == REQUEST_CODE_CONTINUE_INSERT_MEMO){
			mSeq++;
			editText_Memo.setText("");
			editText_SubMemo.setText("");
			editText_Price.setText("0");
			teethControl.clearTeeth();
		}
		else{
			// A plain save closes the screen with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}

	}
	
	
	
	/**
	 * Formats a numeric string with grouping and no decimals, rounding any fraction, e.g. "1234.6"
	 * gives "1,235"; Double.valueOf throws NumberFormatException for non-numeric text.
	 */
	private String getPriceString(String tempStringlPrice){
		
		if(tempStringlPrice == null || tempStringlPrice.equals("")) return "";
		
		double dPrice = Double.valueOf(tempStringlPrice).doubleValue();

	    DecimalFormat df = new DecimalFormat("#,##0");
	    return df.format(dPrice);
	}
	
	// Note list -----------------------------------------------------------	
	
	NoteListRow noteListRow;
	QuickAction qa;
	
	/**
	 * Requests the quick-note names (tag Q3) for the treating doctor and the given kind code. The
	 * reply comes back through HttpThread with REQUEST_CODE_DATA_NOTELIST.
	 */
	private void setNoteList(String jdocCode, String searchName){     

		String url = appCommonClass.getRealURL("RequestPage.aspx");  
		MultipartParams params = new MultipartParams(); 
    	try {  
		
			params.addMultipartContent("request", "TxChartView");  
			params.addMultipartContent("requesttype", "json");  
			params.addMultipartContent("tag", "Q3");  
			params.addMultipartContent("userid", mTreatDoctorId);    
	    	params.addMultipartContent("kind", jdocCode);  
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NOTELIST, url, params);
			}
			else{
				new HttpThread().execute(REQUEST_CODE_DATA_NOTELIST, url, params);
			}  			
			
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
		}  
	}
	
	private final int REQUEST_CODE_DATA_NOTELIST = 101;

	/**
	 * Shows each row's TxName in server order. A refused reply or unparsable JSON leaves the
	 * current adapter in place, while an empty Table clears the list.
	 */
	private void setNoteList(InputStream inputStream){

    	ArrayList<String> noteItems = new ArrayList<String>();
    	
    	
    	try {
    		String stringResult = "";
    		
    		stringResult = ConvertUtilClass.getString(inputStream);
    	
			if(stringResult == "") return;
			
			JSONObject jsonResult = new JSONObject(stringResult);
			
			if(jsonResult.getBoolean("Result") == false){
				return;
			}
			
			JSONArray jsonArryDatas = null;
			jsonArryDatas = jsonResult.getJSONArray("Table");
			int arryLength = jsonArryDatas.length();	
	        JSONObject tempJsonObject = null;
			
	        if(arryLength > 0){
				for(int i=0; i<arryLength; i++){
					// Treatment item name
			    	tempJsonObject = jsonArryDatas.getJSONObject(i);
			    	
			    	String name = tempJsonObject.getString("TxName");
			    	
			    	noteItems.add(name);
			    	
			    	
				}
				
				noteListRow = new NoteListRow(mContext, R.layout.ct_notecontrolrow, noteItems);    			
				lstView_Message.setAdapter(noteListRow);

	        }
	        else{
	        	lstView_Message.setAdapter(null);				    	
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	

	}
	
	/**
	 * Adapter for the quick-note list. Its constructor also writes the activity's mContext and
	 * appCommonClass; the call site passes the activity itself, so both end up with the same
	 * values they already had.
	 */
	public class NoteListRow extends ArrayAdapter<String>{		

		Integer mLayoutResourceId;
		ArrayList<String> mItems;
		LayoutInflater inflater;
		InputStream inStream;
		NoteViewHolder noteViewHolder;
		
		public NoteListRow(Context context, int layoutResourceId,  ArrayList<String> aItems) {
			super(context, layoutResourceId, aItems);
			mContext = context;
			appCommonClass = (AppCommonClass)context.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems = aItems;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			View view = convertView;
			
			
			String item = mItems.get(position);
			if (view == null) {				
				
				noteViewHolder = new NoteViewHolder();
				
				inflater = (LayoutInflater)mContext 
	                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE); 
				
				view = inflater.inflate(mLayoutResourceId, null);
				
		    	noteViewHolder.txtView_Contents = (TextView)view.findViewById(R.id.TextView_Contents);
		    	
		    	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				view.setOnClickListener(message_OnClickListener);
				view.setTag(noteViewHolder);	
				

			}
			else{
				noteViewHolder = (NoteViewHolder)view.getTag();
			}
			
    		noteViewHolder.txtView_Contents.setText(item);
    		
    		
			return view;
		}
	}
	

	
	
	/**
	 * Appends the tapped note and a line break to the memo, then focuses it, asks for the soft
	 * keyboard and moves the cursor to the end so typing continues after the added note.
	 */
	View.OnClickListener message_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
	    	NoteViewHolder noteViewHolder = (NoteViewHolder)v.getTag();
	    	TextView txtView_Contents = noteViewHolder.txtView_Contents;
	       	
			// Append the selected note to the memo text
			editText_Memo.setText(editText_Memo.getText().toString() + txtView_Contents.getText().toString() + NEW_LINE);
			
			editText_Memo.requestFocus();
		    InputMethodManager inputKeyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    inputKeyboard.showSoftInput(editText_Memo, InputMethodManager.SHOW_IMPLICIT);
	    	Selection.setSelection(editText_Memo.getText(), 
	    			editText_Memo.length());    		
	    	
			
		}
	};	
	
	
	/**
	 * Kept as each row's tag so rebinding and clicks reach the text view without another
	 * findViewById.
	 */
	public class NoteViewHolder{
		TextView txtView_Contents;
	}

}
