/*
 * A patient search panel built on a LinearLayout: the user picks a search mode, then types text or
 * sets a date range, and a multipart POST goes to the server page through an AsyncTask. The JSON
 * reply is parsed into SimplePatient rows shown in a ListView. Tapping a row forwards the patient
 * ids to the host Context and asks it to dismiss the dialog. mFindOption carries the chosen mode
 * into each request, mSearchSeq makes sure only the latest reply is shown, and the date range is
 * kept in SharedPreferences between uses. The host Context must implement both interfaces, since
 * the constructor casts it to each.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.SimplePatient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.PatientSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both interfaces are implemented only to forward their calls to the host Context, so the panel
 * can be passed wherever either interface is expected.
 */
public class PatientSearch extends LinearLayout implements PatientSelectedInderface, QuickActionDialogInterface  {
	
	/**
	 * Tags each HttpThread request; onPostExecute parses the reply only when the request code
	 * equals this value.
	 */
	private final int REQUEST_CODE_DATA_PATIENTSEARCH = 101;
	
	Context mContext;
	AppCommonClass appCommonClass;
	PatientSelectedInderface patientSelectedInterface;
	QuickActionDialogInterface quickActionDialogInterface;
	/**
	 * Rows from the latest reply; a non-empty reply replaces it with a new list instead of reusing
	 * it, and it may be null after clearList.
	 */
	ArrayList<SimplePatient> simplePatientList;
	/**
	 * Adapter bound to the list view; it stays null until a search returns rows.
	 */
	PatientSearchRow patientSearchRow;
	
	LayoutInflater inflater;
	View viewPatientSearch;
	ListView lstView_PatientSearch;
	
	EditText edtText_PatientSearch;
	CheckBox chkBox_App;
	CheckBox chkBox_Treat;
	Button btn_ChartID;
	Button btn_Ssn;
	Button btn_CelNo;
	Button btn_Visit;
	Button btn_Crm;
	Button btn_DateFrom;
	Button btn_DateTo;
	Button btn_Search;
	LinearLayout linLayout_SetDate;
	TextView txtView_Message;
	
	/**
	 * When true, getView hides the row contents and shows the state text instead of the patient
	 * data.
	 */
	private boolean mBusy = false;
	/**
	 * Guard checked by setPatientList; only DoComplecatedJob.onPreExecute sets it true, and it is
	 * reset after a list is bound, so searches are ignored while that job runs.
	 */
	private boolean bSearching = false;
	/**
	 * Each new HttpThread increments this; a reply is applied only if its captured number still
	 * equals it, so an older reply that arrives after a newer search has started is discarded.
	 */
	private int mSearchSeq = 0;
	/**
	 * Search mode sent as findoption: C for name or chart number, S for resident number, P for
	 * phone, V for a visit date range and R for customer class, each set by its mode button. It
	 * starts as C to match the button the constructor highlights.
	 */
	String mFindOption = "C";
	DoComplecatedJob doComplecatedJob;
	/**
	 * Holds the id of the date button that opened the picker, so the shared dateSetListener knows
	 * which button to update.
	 */
	int mDatePickerCallbackID;
	ProgressDialog progressDialog;
	SharedPreferences pref;
	
	/**
	 * Each mode listener follows the same steps: bring back the text field if the date row was
	 * showing, highlight only its own button, set the hint and store its letter in mFindOption.
	 */
	private OnClickListener chartIdOnClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(edtText_PatientSearch.getVisibility() == View.GONE){
				linLayout_SetDate.setVisibility(View.GONE);
				edtText_PatientSearch.setVisibility(View.VISIBLE);
			}
			btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_Ssn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_CelNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Visit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Crm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			edtText_PatientSearch.setHint("성명 또는 차트번호를 입력하세요.");
			mFindOption = "C";
			edtText_PatientSearch.setVisibility(View.GONE);
			edtText_PatientSearch.setVisibility(View.VISIBLE);
		}
	};
	
	private OnClickListener ssnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(edtText_PatientSearch.getVisibility() == View.GONE){
				linLayout_SetDate.setVisibility(View.GONE);
				edtText_PatientSearch.setVisibility(View.VISIBLE);
			}
			btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Ssn.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_CelNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Visit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Crm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			edtText_PatientSearch.setHint("주민번호를 입력하세요.");
			mFindOption = "S";
			edtText_PatientSearch.setVisibility(View.GONE);
			edtText_PatientSearch.setVisibility(View.VISIBLE);
		}
	};
	
	private OnClickListener celNoOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(edtText_PatientSearch.getVisibility() == View.GONE){
				linLayout_SetDate.setVisibility(View.GONE);
				edtText_PatientSearch.setVisibility(View.VISIBLE);
			}
			btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Ssn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_CelNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_Visit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Crm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			edtText_PatientSearch.setHint("전화번호를 입력하세요.");
			mFindOption = "P";
			edtText_PatientSearch.setVisibility(View.GONE);
			edtText_PatientSearch.setVisibility(View.VISIBLE);
		}		
	};
	
	private OnClickListener visitOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Visit mode is the only mode that searches by date, so it shows the date row in place
			// of the text field and hides the soft keyboard.
			if(linLayout_SetDate.getVisibility() == View.GONE){
				linLayout_SetDate.setVisibility(View.VISIBLE);
				edtText_PatientSearch.setVisibility(View.GONE);
			}
			btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Ssn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_CelNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Visit.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_Crm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));	
			mFindOption = "V";
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText_PatientSearch.getWindowToken(), 0);
		}	
	};
	
	private OnClickListener crmOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(edtText_PatientSearch.getVisibility() == View.GONE){
				linLayout_SetDate.setVisibility(View.GONE);
				edtText_PatientSearch.setVisibility(View.VISIBLE);
			}
			btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Ssn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_CelNo.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Visit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Crm.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			edtText_PatientSearch.setHint("고객분류를 입력하세요.");
			mFindOption = "R";
			edtText_PatientSearch.setVisibility(View.GONE);
			edtText_PatientSearch.setVisibility(View.VISIBLE);
		}
	};
	
	private OnClickListener setDateOnClickListener = new OnClickListener() {
		DatePickerDialog dlg;
		@Override
		public void onClick(View v) {
			Button btnTmp = (Button)v;
			// Button text must be in yyyy-MM-dd form, as dateSetListener writes it; any other form
			// makes the split indexing or Integer.valueOf throw.
			String[] strDateSet = btnTmp.getText().toString().split("-");
			int year = Integer.valueOf(strDateSet[0]);
			int month = Integer.valueOf(strDateSet[1]);
			int date = Integer.valueOf(strDateSet[2]);
			
			switch (v.getId()) {
			case R.id.Button_DateFrom:
				mDatePickerCallbackID = R.id.Button_DateFrom;
				// DatePickerDialog counts months from zero, so the shown month is lowered by one
				// here and raised by one again in onDateSet.
				dlg = new DatePickerDialog(mContext, dateSetListener, year, month-1, date);				
				dlg.show();
				break;
			case R.id.Button_DateTo:
				mDatePickerCallbackID = R.id.Button_DateTo;
				dlg = new DatePickerDialog(mContext, dateSetListener, year, month-1, date);				
				dlg.show();
				break;
			default:
				break;
			}
			
		}
	};
	
	private OnClickListener searchOnClickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			// getExpress turns consonant input into character-class patterns before the text is
			// sent.
			String find = getExpress(edtText_PatientSearch.getText().toString());
			String strDateFrom = btn_DateFrom.getText().toString();
			String strDateTo = btn_DateTo.getText().toString();
			// A search needs non-empty text except in visit mode, where the date range alone is
			// enough; pressing Enter in the field skips this check.
			if(!find.equals("") && find != null || mFindOption.equals("V")){
				setPatientList(find, mFindOption, false, false, false, strDateFrom, strDateTo);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener appOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				// The two checkboxes act as a pair: checking one unchecks the other, whose
				// listener then sees false and does nothing. This search uses the raw field text
				// without getExpress, name or chart mode, and no dates.
				chkBox_Treat.setChecked(false);
				setPatientList(edtText_PatientSearch.getText().toString(), "C", true, false, false, "", "");
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener treatOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				chkBox_App.setChecked(false);
				setPatientList(edtText_PatientSearch.getText().toString(), "C", false, true, false, "", "");
			}
		}
	};
	
	private OnTouchListener editTextOnTouchListener = new OnTouchListener() {	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText edtText = (EditText) v;
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// On press the keyboard is hidden but false is returned, so normal touch handling
			// still runs; on release the field takes focus, the keyboard is shown and the event is
			// consumed.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
				return false;
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				edtText.requestFocus();
				imm.showSoftInput(edtText, 0);					
				return true;
			}
			return false;
		}
	};
	
	AdapterView.OnItemClickListener patient_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// Selection is refused while a recording is in progress, and a dialog asks the user to
			// finish the recording first.
			if(appCommonClass.isRecording()){
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle("작업실패");
				dlg.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
				dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dlg.show();
			}else{
				// The holder that getView stored as the row tag carries the patient bound to this
				// row.
				PatientViewHolder patientViewHolder = (PatientViewHolder) v.getTag();
				SimplePatient selectedSimplePatient = patientViewHolder.getSimplePatient();

				// Only patient and chart ids are known here, so the visit id is empty and the
				// doctor id is null; the dialog is closed right after.
				didSelectedPatient(selectedSimplePatient.getPatientid(), selectedSimplePatient.getChartid(), "", null);
				dialogDismiss();
			} 
			
		}
	};
	
	private View.OnKeyListener patientSearch_OnKeyListener = new OnKeyListener() {		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				// Only the key release starts a search, so one Enter press sends one request;
				// returning true on release consumes the Enter.
				if(event.getAction() == KeyEvent.ACTION_UP){
					String find = getExpress(edtText_PatientSearch.getText().toString());
					String strDateFrom = btn_DateFrom.getText().toString();
					String strDateTo = btn_DateTo.getText().toString();
					setPatientList(find, mFindOption, false, false, false, strDateFrom, strDateTo);
					return true;
				}					
			}
			return false;
		}
	};
	
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String strDate;
			
			switch (mDatePickerCallbackID) {
			case R.id.Button_DateFrom:			
				// Month and day are zero padded, so month index 2 and day 5 give -03-05 after the
				// year, the same form setDateOnClickListener parses.
				strDate = year + "-" + checkDate(monthOfYear+1) + "-" + checkDate(dayOfMonth);
				btn_DateFrom.setText(strDate);
				// Each change is saved at once, so the next panel opens with the same range.
				savePreference();
				break;
			case R.id.Button_DateTo:
				strDate = year + "-" + checkDate(monthOfYear+1) + "-" + checkDate(dayOfMonth);
				btn_DateTo.setText(strDate);
				savePreference();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Pads a single digit with a leading zero: 7 gives 07, and 12 stays 12.
	 */
	private String checkDate(int input){
		String strInput = String.valueOf(input);
		if(strInput.length() == 1){
			strInput = "0"+strInput;
		}
		return strInput;
	}

	public PatientSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The application object must be an AppCommonClass and the Context must implement both
		// interfaces, or these casts throw ClassCastException.
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		patientSelectedInterface = (PatientSelectedInderface) context;
		quickActionDialogInterface = (QuickActionDialogInterface)context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The layout is inflated without attaching and then added as a child, so the findViewById
		// calls below find its views.
		viewPatientSearch = inflater.inflate(R.layout.tx_patientsearch, this, false);
		addView(viewPatientSearch);
		
		simplePatientList = new ArrayList<SimplePatient>();
		
		lstView_PatientSearch = (ListView) findViewById(R.id.ListView_PatientSearch);
		linLayout_SetDate = (LinearLayout) findViewById(R.id.LinearLayout_SetDate);
		edtText_PatientSearch = (EditText) findViewById(R.id.EditText_PatientSearch);
		chkBox_App = (CheckBox)findViewById(R.id.CheckBox_App);
		chkBox_Treat = (CheckBox)findViewById(R.id.CheckBox_Treat);
		btn_ChartID = (Button) findViewById(R.id.Button_ChartID);
		btn_Ssn = (Button) findViewById(R.id.Button_Ssn);
		btn_CelNo = (Button) findViewById(R.id.Button_CelNo);
		btn_Visit = (Button) findViewById(R.id.Button_Visit);
		btn_Crm = (Button) findViewById(R.id.Button_Crm);
		btn_DateFrom = (Button) findViewById(R.id.Button_DateFrom);
		btn_DateTo = (Button) findViewById(R.id.Button_DateTo);
		btn_Search = (Button) findViewById(R.id.Button_Search);
		txtView_Message = (TextView) findViewById(R.id.TextView_Message);
		
		edtText_PatientSearch.setSingleLine();
		// Typed input is limited to 10 characters, but getExpress can still make the sent string
		// much longer.
		InputFilter[] inputFilter = {new InputFilter.LengthFilter(10)};
		edtText_PatientSearch.setFilters(inputFilter);
		
		lstView_PatientSearch.setOnItemClickListener(patient_OnItemClickListener);
		edtText_PatientSearch.setOnKeyListener(patientSearch_OnKeyListener);
		edtText_PatientSearch.setOnTouchListener(editTextOnTouchListener);
		edtText_PatientSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		chkBox_App.setOnCheckedChangeListener(appOnCheckedChangeListener);
		chkBox_Treat.setOnCheckedChangeListener(treatOnCheckedChangeListener);
		btn_ChartID.setOnClickListener(chartIdOnClickListener);
		btn_Ssn.setOnClickListener(ssnOnClickListener);
		btn_CelNo.setOnClickListener(celNoOnClickListener);
		btn_Visit.setOnClickListener(visitOnClickListener);
		btn_Crm.setOnClickListener(crmOnClickListener);
		btn_DateFrom.setOnClickListener(setDateOnClickListener);
		btn_DateTo.setOnClickListener(setDateOnClickListener);
		btn_Search.setOnClickListener(searchOnClickListener);		
		
		// Matches the initial C value of mFindOption.
		btn_ChartID.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
		
		pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.patientsearch", Context.MODE_PRIVATE);
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");
		Date dtNow = new Date (System.currentTimeMillis ());	
		// Both dates come from the saved range, or today's date when none is stored, and are
		// written back at once so the preferences always hold a value.
		btn_DateTo.setText(pref.getString("PatientSearchDateTo", dateformatter.format(dtNow)));
		btn_DateFrom.setText(pref.getString("PatientSearchDateFrom", dateformatter.format(dtNow)));
		savePreference();
	}
	
	/**
	 * Sends one search request and returns at once; the InputStream overload applies the reply
	 * later, when HttpThread finishes.
	 */
	private void setPatientList(String find, String findOption, boolean appFlag, boolean treatFlag, boolean chosungFlag, String strDateFrom, String strDateTo){
		// Ignored while DoComplecatedJob has set bSearching.
		if(bSearching)
			return ;
		
		// clearList can leave the list null, so it is recreated here before use.
		if(simplePatientList == null)
			simplePatientList = new ArrayList<SimplePatient>();
		
		String serverURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams mParams = new MultipartParams();
		try{
			mParams.addMultipartContent("request", "PatientSearch");
			mParams.addMultipartContent("requesttype", "json");
			mParams.addMultipartContent("tag", "Q");
			mParams.addMultipartContent("find", find);
			mParams.addMultipartContent("findoption", findOption);
			mParams.addMultipartContent("appflag", appFlag ? "Y" : "N");
			mParams.addMultipartContent("treatflag", treatFlag ? "Y" : "N");
			mParams.addMultipartContent("chosungflag", chosungFlag ? "Y" : "N");
			// Dates go to the server as digits only, so yyyy-MM-dd becomes yyyyMMdd.
			mParams.addMultipartContent("datefrom", strDateFrom.replace("-", ""));
			mParams.addMultipartContent("dateto", strDateTo.replace("-", ""));
			mParams.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
			
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool lets a new
			// request start without waiting for an older one.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PATIENTSEARCH, serverURL, mParams);
			}else{
				new HttpThread().execute(REQUEST_CODE_DATA_PATIENTSEARCH, serverURL, mParams);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Binds whatever list is held now, which comes from an earlier search, because this
		// request's reply has not arrived yet.
		if(simplePatientList.size() > 0){
			patientSearchRow = new PatientSearchRow(mContext,R.layout.tx_patientsearchrow, simplePatientList);					
		}				
		lstView_PatientSearch.setAdapter(patientSearchRow);				
		lstView_PatientSearch.setSelectionFromTop(0, 0);
		
		bSearching = false;
	}
	
	/**
	 * Reads the whole reply as a string, closes the stream and rebuilds the patient list from the
	 * JSON.
	 */
	private void setPatientList(InputStream inStream){
		String strPatient = null;
		JSONObject rObj = null;
		JSONArray cArr = null;
		JSONObject cObj = null;
		SimplePatient simplePatient = null;
		try{			
			strPatient = ConvertUtilClass.getString(inStream);
			inStream.close(); inStream = null;			
			
			// An empty reply leaves the list and the views as they were.
			if("".equals(strPatient)){
				return ;
			}
			
			rObj = new JSONObject(strPatient);
			// When Result is true but Table is empty, the previous rows are cleared from the list.
			if(rObj.getBoolean("Result")){			
				txtView_Message.setVisibility(GONE);
				lstView_PatientSearch.setVisibility(VISIBLE);				
				cArr = rObj.getJSONArray("Table");						
				
				int cArrCnt = cArr.length();
				if(cArrCnt > 0){						
					// A new list is made instead of emptying the old one in place, so the adapter
					// bound earlier keeps its own list until a new adapter replaces it.
					if((simplePatientList != null) &&  (simplePatientList.size() > 0)){
						simplePatientList.removeAll(simplePatientList);
						simplePatientList.clear();
						simplePatientList = null;
						simplePatientList = new ArrayList<SimplePatient>();
					}
							
					for(int i=0;i<cArrCnt;i++){
						// getString throws if a key is missing; the catch below then stops the
						// loop, and the rows read so far are still shown.
						cObj = cArr.getJSONObject(i);								
						simplePatient = new SimplePatient();
						simplePatient.setPatientid(cObj.getString("ID"));
						simplePatient.setName(cObj.getString("Name"));
						simplePatient.setChartid(cObj.getString("ChartID"));
						simplePatient.setDoctorname(cObj.getString("Doctor"));
						simplePatient.setSsn(cObj.getString("Ssn"));
						simplePatient.setPhone(cObj.getString("CelNo"));
						simplePatientList.add(simplePatient);								
					}
				}else if(patientSearchRow != null){
					patientSearchRow.clear();
				}
			}else{
				// A false Result empties the list and the adapter and shows the message view in
				// place of the list.
				clearList();
				simplePatientList = new ArrayList<SimplePatient>();
				txtView_Message.setVisibility(VISIBLE);
				lstView_PatientSearch.setVisibility(GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// A new adapter is made only when rows were read; otherwise the existing adapter, possibly
		// cleared above, is bound again.
		if(simplePatientList != null){
			if(simplePatientList.size() > 0){
				patientSearchRow = new PatientSearchRow(mContext,R.layout.tx_patientsearchrow, simplePatientList);					
			}
			if(patientSearchRow != null){
				lstView_PatientSearch.setAdapter(patientSearchRow);
				lstView_PatientSearch.setSelectionFromTop(0, 0);	
			}
		}
		
		
		bSearching = false;
	}
	
	/**
	 * Runs one POST off the UI thread; the parameters are the request code, the URL and the
	 * MultipartParams, in that order.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>{
		
		int mAtRequestCode;
		/**
		 * Captured when the task is created on the UI thread. For example, if search A takes 1 and
		 * search B takes 2, A's reply arriving after that fails 1 == 2 and is dropped.
		 */
		int mSeq = ++mSearchSeq;
		@Override
		protected InputStream doInBackground(Object... param) {
			// The request code is read only when parameters exist, but param[1] and param[2] are
			// read in all cases, so callers must pass all three.
			if((param != null) && (param.length > 0)) mAtRequestCode = (Integer) param[0];
			return MultipartPost.executeMultipartPost((MultipartParams) param[2], (String)param[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream inStream){
			// onPostExecute runs on the UI thread, so the parser can update views directly; a null
			// stream leaves the list unchanged.
			if((inStream != null) && (mAtRequestCode == REQUEST_CODE_DATA_PATIENTSEARCH) && (mSeq == mSearchSeq)) setPatientList(inStream);
		}
	}

	/**
	 * Detaches and empties the adapter only when the list view shows rows, then drops the patient
	 * list; a caller that keeps searching must make a new list, as the false Result branch does.
	 */
	private void clearList(){
		int cnt = lstView_PatientSearch.getChildCount();
		if(cnt > 0){
			patientSearchRow.clear();
			patientSearchRow = null;
			lstView_PatientSearch.setAdapter(patientSearchRow);
		}
		
		if((simplePatientList != null) && (simplePatientList.size() > 0)){
			simplePatientList.removeAll(simplePatientList);
			simplePatientList.clear();
			simplePatientList = null;
		}
		System.gc();
	}
	
	/**
	 * Builds the search pattern one character at a time: a consonant followed by a digit gives
	 * that consonant's bracketed range followed by the digit, and spaces vanish because the
	 * default case trims them.
	 */
	private String getExpress(String initailName){
		String exp = "";
		for(int i=0;i<initailName.length();i++){
			exp += getChosungChange(initailName.substring(i,i+1));
		}
		return exp;
	}
	
	// Maps an initial consonant to the range of syllables that start with it
	private String getChosungChange(String src){
		// Each of the 19 ranges spans 588 code points and starts right after the previous one
		// ends, so together they cover one unbroken block.
		char tmp = src.charAt(0);
		switch(tmp)
		{
			case 'ㄱ':
				return "[\uac00-\uae4b]";
			case 'ㄲ':
				return "[\uae4c-\ub097]";
			case 'ㄴ':
				return "[\ub098-\ub2e3]";
			case 'ㄷ':
				return "[\ub2e4-\ub52f]";
			case 'ㄸ':
				return "[\ub530-\ub77b]";
			case 'ㄹ':
				return "[\ub77c-\ub9c7]";
			case 'ㅁ':
				return "[\ub9c8-\ubc13]";
			case 'ㅂ':
				return "[\ubc14-\ube5f]";
			case 'ㅃ':
				return "[\ube60-\uc0ab]";
			case 'ㅅ':
				return "[\uc0ac-\uc2f7]";
			case 'ㅆ':
				return "[\uc2f8-\uc543]";
			case 'ㅇ':
				return "[\uc544-\uc78f]";
			case 'ㅈ':
				return "[\uc790-\uc9db]";
			case 'ㅉ':
				return "[\uc9dc-\ucc27]";
			case 'ㅊ':
				return "[\ucc28-\uce73]";
			case 'ㅋ':
				return "[\uce74-\ud0bf]";
			case 'ㅌ':
				return "[\ud0c0-\ud30b]";
			case 'ㅍ':
				return "[\ud30c-\ud557]";
			case 'ㅎ':
				return "[\ud558-\ud7a3]";
			default:
				// Any other character is sent as itself, except that a whitespace character trims
				// to an empty string.
				return src.trim();
		}
	}
	
	/**
	 * List Row
	 */
	public class PatientSearchRow extends ArrayAdapter<SimplePatient>{	
		
		Integer mLayoutResourceId;
		LayoutInflater inflater;					
		ArrayList<SimplePatient> mItems;		
		/**
		 * The holder of the row bound most recently; getView reassigns it on every call.
		 */
		PatientViewHolder patientViewHolder;
		
		InputStream inStream;
		
		/**
		 * Besides its own fields, the constructor also sets the outer panel's mContext,
		 * appCommonClass and patientSelectedInterface from the given Context.
		 */
		public PatientSearchRow(Context context, int layoutResourceId,	ArrayList<SimplePatient> items) {
			super(context, layoutResourceId, items);
			mContext = context;
			appCommonClass = (AppCommonClass) mContext.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems = items;
			patientSelectedInterface = (PatientSelectedInderface) context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){		
			SimplePatient simplePatient = mItems.get(position);				
			
			// A new row view gets a holder saved as its tag, and a recycled row reuses the holder
			// from its tag, so the findViewById lookups run once per row view.
			if(convertView == null){					
				patientViewHolder = new PatientViewHolder();
				inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				convertView = inflater.inflate(mLayoutResourceId, null);					

				patientViewHolder.linLayout_Contents = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Contents);

				patientViewHolder.txtView_State = (TextView) convertView.findViewById(R.id.TextView_State);
				patientViewHolder.txtView_Name = (TextView) convertView.findViewById(R.id.TextView_Name);					
				patientViewHolder.txtView_DoctorName = (TextView) convertView.findViewById(R.id.TextView_DoctorName);
				patientViewHolder.txtView_Ssn = (TextView) convertView.findViewById(R.id.TextView_Ssn);
				patientViewHolder.txtView_Phone = (TextView) convertView.findViewById(R.id.TextView_TelePhone);
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				convertView.setTag(patientViewHolder);
			} else{
				patientViewHolder = (PatientViewHolder)convertView.getTag();
			}
			
			// The holder's patient is set only in this branch, so while mBusy is true a recycled
			// row keeps the patient it held before.
			if( !mBusy ){
				patientViewHolder.setSimplePatient(simplePatient);
				patientViewHolder.txtView_Name.setText(simplePatient.getName() + " ["+ simplePatient.getChartid() + "]");
				patientViewHolder.txtView_DoctorName.setText(simplePatient.getDoctorname());
				patientViewHolder.txtView_Ssn.setText(simplePatient.getSsn());
				patientViewHolder.txtView_Phone.setText(simplePatient.getPhone());
				
				patientViewHolder.linLayout_Contents.setVisibility(View.VISIBLE); 
				patientViewHolder.txtView_State.setVisibility(View.GONE);
			} else {
				patientViewHolder.linLayout_Contents.setVisibility(View.GONE); 
				patientViewHolder.txtView_State.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Links a row view to the patient it shows, so the item click listener can recover the patient
	 * from the view tag.
	 */
	public class PatientViewHolder{
		private SimplePatient simplePatient;
		
		LinearLayout linLayout_Contents;
		TextView txtView_State;
		TextView txtView_Name;
		TextView txtView_DoctorName;
		TextView txtView_Ssn;
		TextView txtView_Phone;
		
		public void setSimplePatient(SimplePatient item){
			simplePatient = item;
		}
		
		public SimplePatient getSimplePatient(){
			return simplePatient;
		}
	}

	/**
	 * Shows a spinner while it runs; when it finishes it binds the current list and scrolls. It
	 * sets bSearching, so setPatientList ignores requests until the task ends or is cancelled.
	 */
	@SuppressWarnings("unused")
	private class DoComplecatedJob extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected void onPreExecute() {
			bSearching = true; 

			progressDialog = new ProgressDialog(mContext);  
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
			progressDialog.setTitle("Data DownLoad");
			progressDialog.setMessage("잠시 기다려주세요.");
			progressDialog.setButton("취소", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                	// Cancels through the doComplecatedJob field, so that field must reference
                	// this running task.
                	doComplecatedJob.cancel(true);  
               }  
			});
			progressDialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Passes the requested row number straight through to onPostExecute.
			return arg0[0];
		}
		
		@Override
		protected void onPostExecute(Integer selectTop) {
			if(simplePatientList.size() > 0){
				patientSearchRow = new PatientSearchRow(mContext,R.layout.tx_patientsearchrow, simplePatientList);					
			}				
			lstView_PatientSearch.setAdapter(patientSearchRow);				
			// The number is one-based: 1 scrolls to the first row, at position 0.
			lstView_PatientSearch.setSelectionFromTop(selectTop-1, 0);
			
			bSearching = false;
			if(progressDialog != null) progressDialog.dismiss();
			super.onPostExecute(selectTop);
		}
		
		@Override
		protected void onCancelled() {
			// Clears the guard and the dialog on cancel too, so later searches are not blocked.
			bSearching = false;
			if(progressDialog != null) progressDialog.dismiss();
			super.onCancelled();
		}
	}

	@Override
	public void didSelectedPatient(String patientId, String chartId,String visitId, String doctorId) {
		// Forwards to the host Context that the constructor cast.
		patientSelectedInterface.didSelectedPatient(patientId, chartId, visitId, doctorId);
	}
	
	@Override
	public void destroyDrawingCache() {
		if(patientSearchRow != null){
			patientSearchRow.patientViewHolder = null;
			patientSearchRow.inflater = null;
			patientSearchRow.mItems = null;
			patientSearchRow.mLayoutResourceId = null;
			patientSearchRow.inStream = null;
		}
		
		clearList();
		
		if(mContext != null) mContext = null;
		if(appCommonClass != null) appCommonClass = null;
		if(inflater != null) inflater = null;
		if(viewPatientSearch != null) viewPatientSearch = null;
		if(edtText_PatientSearch != null) edtText_PatientSearch = null;
		if(lstView_PatientSearch != null) lstView_PatientSearch = null;
		// clearList nulls these only when there were rows, so these checks cover the cases it
		// skipped.
		if(patientSearchRow != null) patientSearchRow = null;		
		if(simplePatientList != null) simplePatientList = null;
		
		System.gc();
		super.destroyDrawingCache();
	}	
	
	@Override
	public void dialogDismiss() {
		// Forwards the request to close the dialog to the host Context.
		quickActionDialogInterface.dialogDismiss();
	}
	
	/**
	 * Stores both button dates under the keys the constructor reads; commit writes synchronously.
	 */
	private void savePreference(){
		SharedPreferences.Editor pedit = pref.edit();
		pedit.putString("PatientSearchDateFrom", btn_DateFrom.getText().toString());
		pedit.putString("PatientSearchDateTo", btn_DateTo.getText().toString());
		pedit.commit();
	}
}
