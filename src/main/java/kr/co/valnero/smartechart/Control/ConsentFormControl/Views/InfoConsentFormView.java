/*
 * Shows a patient's personal-information consent form, either as an editable form or, for a form
 * that is already signed, as an image fetched from a file server. For an unsigned form the
 * constructor inflates the layout, binds its controls, fills the sign date with today, and posts a
 * multipart request; the JSON reply fills the patient fields on the UI thread. For a signed form a
 * background task downloads the file named by mFileName over FTP into the cache and adds it as an
 * ImageView. Callers read the entered values with getConsentFormData. To capture the form they
 * call setControlHideForCapture(true), which swaps the edit rows for plain text, then
 * getCaptureBitmap.
 */
package kr.co.valnero.smartechart.Control.ConsentFormControl.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoConsentFormView extends LinearLayout {
	
	Context mContext;
	
	AppCommonClass appCommonClass;
	
	LayoutInflater inflater;
	View viewInfoConsentFormView;
	
	/**
	 * Row containers for the edit controls. setControlHideForCapture hides or shows all eleven
	 * together, always opposite to the matching TextViews.
	 */
	LinearLayout linLayout_EditControls1;
	LinearLayout linLayout_EditControls2;
	LinearLayout linLayout_EditControls3;
	LinearLayout linLayout_EditControls4;
	LinearLayout linLayout_EditControls5;
	LinearLayout linLayout_EditControls6;
	LinearLayout linLayout_EditControls7;
	LinearLayout linLayout_EditControls8;
	LinearLayout linLayout_EditControls9;
	LinearLayout linLayout_EditControls10;
	LinearLayout linLayout_EditControls11;
	
	/**
	 * Editable inputs bound in initialize. They stay null when the view is built for a signed
	 * form, because that path never inflates the layout.
	 */
	EditText edtText_PatientName;
	EditText edtText_PatientSsn1;
	EditText edtText_PatientSsn2;
	EditText edtText_PatientAddress;
	EditText edtText_PatientCellPhone1;
	EditText edtText_PatientCellPhone2;
	EditText edtText_PatientCellPhone3;
	EditText edtText_PatientEmail1;
	EditText edtText_PatientEmail2;
	EditText edtText_Purpose;
	EditText edtText_LegalRepresentativeName;
	EditText edtText_LegalRepresentativeCellPhone1;
	EditText edtText_LegalRepresentativeCellPhone2;
	EditText edtText_LegalRepresentativeCellPhone3;
	EditText edtText_LegalRepresentativeRelation;
	EditText edtText_Year;
	EditText edtText_Month;
	EditText edtText_Day;
	EditText edtText_SignPatientName;
	
	/**
	 * Read-only mirrors of the inputs, filled by setControlHideForCapture. The first two instead
	 * take the clinic name from the server reply.
	 */
	TextView txtView_ClinicNamePlusText1;
	TextView txtView_ClinicNamePlusText2;
	TextView txtView_PatientName;
	TextView txtView_PatientSsn;
	TextView txtView_PatientAddress;
	TextView txtView_PatientCellPhone;
	TextView txtView_PatientEmail;
	TextView txtView_Purpose;
	TextView txtView_LegalRepresentativeName;
	TextView txtView_LegalRepresentativeCellPhone;
	TextView txtView_LegalRepresentativeRelation;
	TextView txtView_SignDate;
	TextView txtView_SignPatientName;	
		
	DatePickerDialog mDialog;
	/**
	 * mMonth is 1-based (January is 1), unlike Calendar.MONTH, so it is shifted by one when read
	 * from or given to Calendar or DatePickerDialog.
	 */
	int mYear;
	int mMonth;
	int mDay;
	Calendar mCalendar;
	
	/**
	 * Tags passed to the async tasks so that onPostExecute knows which result it received.
	 */
	private final int REQUEST_CODE_DATA_STATE = 101;
	private final int REQUEST_CODE_DATA_CONSENTFORM_IMAGE = 102;
	
	String mPatientId;
	
	public boolean mBolSignedConsentForm = false;
	/**
	 * Name of the signed form file to download. getFtpImageBitmap splits its first eight
	 * characters 4/2/2 into folder names.
	 */
	String mFileName;
	
	/**
	 * Suffix shown right after the clinic name from the server reply, in the first clinic text
	 * view.
	 */
	String mStrClinicNamePlusText1 = "은 수집된 고객의 개인정보를 본원폐원시까지만 보유하며 그 이후는 삭제하고 있습니다.";
	String mStrClinicNamePlusText2 = " 귀하";
	
	/**
	 * mPatientId is never set on this path, so setPatientInfo returns at once and the form keeps
	 * only today's date.
	 */
	public InfoConsentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewInfoConsentFormView = inflater.inflate(R.layout.ct_infoconsentformview, this, false);
		android.widget.LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0f);
		addView(viewInfoConsentFormView, params);
		initialize();
		setPatientInfo();
	}
	
	/**
	 * A signed form skips inflation and initialize, so every edit and text field stays null.
	 * getConsentFormData and setControlHideForCapture must only be called on an unsigned form.
	 */
	public InfoConsentFormView(Context context, AttributeSet attrs, String strPatientId, String fileName, boolean bolSignedConsentForm) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		mBolSignedConsentForm = bolSignedConsentForm;
		mFileName = fileName;
		
		if(mBolSignedConsentForm) {
			setSignedConsentFormImage();
		} else {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewInfoConsentFormView = inflater.inflate(R.layout.ct_infoconsentformview, this, false);
			this.addView(viewInfoConsentFormView);
			mPatientId = strPatientId;
			initialize();
			setPatientInfo();
		}
	}
	
	// 컨트롤 초기화
	private void initialize() {
		// Must run after viewInfoConsentFormView is inflated, because every other method here
		// reads these references without null checks.
		linLayout_EditControls1 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls1);
        linLayout_EditControls2 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls2);
        linLayout_EditControls3 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls3);
        linLayout_EditControls4 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls4);
        linLayout_EditControls5 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls5);
        linLayout_EditControls6 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls6);
        linLayout_EditControls7 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls7);
        linLayout_EditControls8 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls8);
        linLayout_EditControls9 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls9);
        linLayout_EditControls10 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls10);
        linLayout_EditControls11 = (LinearLayout) viewInfoConsentFormView.findViewById(R.id.LinearLayout_EditControls11);
        
        edtText_PatientName = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientName);
        edtText_PatientSsn1 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientSsn1);
        edtText_PatientSsn2 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientSsn2);
        edtText_PatientAddress = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientAddress);
        edtText_PatientCellPhone1 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientCellPhone1);
        edtText_PatientCellPhone2 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientCellPhone2);
        edtText_PatientCellPhone3 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientCellPhone3);
        edtText_PatientEmail1 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientEmail1);
        edtText_PatientEmail2 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_PatientEmail2);
        edtText_Purpose = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_Purpose);
        edtText_LegalRepresentativeName = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_LegalRepresentativeName);
        edtText_LegalRepresentativeCellPhone1 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_LegalRepresentativeCellPhone1);
        edtText_LegalRepresentativeCellPhone2 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_LegalRepresentativeCellPhone2);
        edtText_LegalRepresentativeCellPhone3 = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_LegalRepresentativeCellPhone3);
        edtText_LegalRepresentativeRelation = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_LegalRepresentativeRelation);
        edtText_Year = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_Year);
        edtText_Month = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_Month);
        edtText_Day = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_Day);
        edtText_SignPatientName = (EditText) viewInfoConsentFormView.findViewById(R.id.EditText_SignPatientName);

        txtView_ClinicNamePlusText1 = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_ClinicNamePlusText1);
        txtView_ClinicNamePlusText2 = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_ClinicNamePlusText2);
        txtView_PatientName = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_PatientName);
        txtView_PatientSsn = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_PatientSsn);
        txtView_PatientAddress = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_PatientAddress);
        txtView_PatientCellPhone = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_PatientCellPhone);
        txtView_PatientEmail = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_PatientEmail);
        txtView_Purpose = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_Purpose);
        txtView_LegalRepresentativeName = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_LegalRepresentativeName);
        txtView_LegalRepresentativeCellPhone = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_LegalRepresentativeCellPhone);
        txtView_LegalRepresentativeRelation = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_LegalRepresentativeRelation);
        txtView_SignDate = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_SignDate);
        txtView_SignPatientName = (TextView) viewInfoConsentFormView.findViewById(R.id.TextView_SignPatientName);
        
        // The date fields get both listeners. The touch listener returns false, so the EditText
        // still processes the touch and can fire the click listener that shows the keyboard.
        edtText_Year.setOnTouchListener(dateOnTouchListener);
    	edtText_Month.setOnTouchListener(dateOnTouchListener);
    	edtText_Day.setOnTouchListener(dateOnTouchListener);
    	
    	edtText_Year.setOnClickListener(inputKeyboardSetOnClickListener);
    	edtText_Month.setOnClickListener(inputKeyboardSetOnClickListener);
    	edtText_Day.setOnClickListener(inputKeyboardSetOnClickListener);
    	
    	// Defaults the sign date to today. For example, Calendar.MONTH 2 (March) becomes mMonth 3
    	// and is shown as 3.
    	mCalendar = Calendar.getInstance();
    	mYear = mCalendar.get(Calendar.YEAR);
    	mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        
        edtText_Year.setText(String.valueOf(mYear));
        edtText_Month.setText(String.valueOf(mMonth));
        edtText_Day.setText(String.valueOf(mDay));
	}
	
	/**
	 * Loads the patient's data for the form. A null or blank patient id sends nothing and leaves
	 * the fields empty.
	 */
	private void setPatientInfo() {
		if(mPatientId == null || mPatientId.trim().equals("")) return;
		
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams multipartParams = new MultipartParams();
		try {
			// These fields select the server-side query. The reply is read by the InputStream
			// overload of setPatientInfo.
			multipartParams.addMultipartContent("request", "RxConsentForm");
			multipartParams.addMultipartContent("requesttype", "json");
			multipartParams.addMultipartContent("tag", "Q2");
			multipartParams.addMultipartContent("patientid", mPatientId);
			multipartParams.addMultipartContent("userid", appCommonClass.currentDoctorID);
				
			// Since Honeycomb, execute() runs tasks one after another on a single thread, so the
			// thread pool is used to keep this request from waiting behind other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_STATE, strURL, multipartParams);
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_STATE, strURL, multipartParams);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		finally
		{
			System.gc();
		}	
	}
	
	/**
	 * Posts a multipart request in the background. It expects params in this order: [0] an Integer
	 * request code, [1] the URL String, [2] the MultipartParams.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		
		int mAtRequestCode;
		
		@Override
		protected InputStream doInBackground(Object... params) {
			
			if(params != null && params.length > 0)
				mAtRequestCode = (Integer)params[0];
						
			MultipartParams multipartParams = (MultipartParams)params[2];
			String url = (String)params[1];
						
			// Runs off the UI thread. The stream is handed unread to onPostExecute, which parses
			// it on the UI thread.
			return MultipartPost.executeMultipartPost(multipartParams, url);
		}
		
		@Override
		protected void onPostExecute(InputStream result) {
			
			// A null stream means the post returned nothing, and the form is left as it was.
			if(result != null) {
				if(mAtRequestCode == REQUEST_CODE_DATA_STATE) {
					setPatientInfo(result);
					InfoConsentFormView.this.invalidate();
				}
			}
		};
	}
	
	/**
	 * Starts the background FTP download for a signed form. The image is added as a child only
	 * once it arrives.
	 */
	private void setSignedConsentFormImage() {
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new FtpThread().executeOnExecutor(FtpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CONSENTFORM_IMAGE);
		} else {
			new FtpThread().execute(REQUEST_CODE_DATA_CONSENTFORM_IMAGE);
		}
	}
	
	/**
	 * Downloads and decodes the signed form image. Its only parameter is the request code; the
	 * file name comes from the mFileName field.
	 */
	private class FtpThread extends AsyncTask<Object, Void, Bitmap> {
		
		int mAtRequestCode;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			if(params != null && params.length > 0)
				mAtRequestCode = (Integer)params[0];
						
			// Files are looked up under the /Scan/ tree, both on the server and in the local
			// cache.
			return getFtpImageBitmap(mFileName, "/Scan/");
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			// A null bitmap means the connect, login, listing or decode failed, and the view then
			// stays empty.
			if(result != null) {
				if(mAtRequestCode == REQUEST_CODE_DATA_CONSENTFORM_IMAGE) {
					
					// On a signed form this ImageView is the only child, and it fills the whole
					// view.
					ImageView imageView = new ImageView(InfoConsentFormView.this.mContext, null);
					imageView.setImageBitmap(result);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT
					);
					addView(imageView, params);
				}
			}
		};
	}
		
	/**
	 * Parses the server JSON. "Result" must be true; Table2 row 0 gives the patient, Table3 row 0
	 * the purpose, and Table1 row 0 the clinic name. Any missing key or parse error is caught and
	 * ignored. Filling then stops at that point, and fields set earlier keep their values.
	 */
	private void setPatientInfo(InputStream result) {
		String avalue = "";
		try {
			avalue = ConvertUtilClass.getString(result);
			
			// An empty reply leaves the form unchanged.
			if(avalue == "") return;

			JSONObject jsonObject = new JSONObject(avalue);
			
			if (jsonObject.getBoolean("Result")) {//자료가 있을때
				
				//Table2 인식해오기
				JSONArray jsonArrayTable2 = jsonObject.getJSONArray("Table2");
				
				if (jsonArrayTable2.length() > 0) {//Table2에 자료가 있을때
					jsonObject = jsonArrayTable2.getJSONObject(0);//자료 식별
					
					// Dashes are removed, then the first six characters go to the first box and
					// the rest to the second. For example, 123456-7890123 becomes 1234567890123,
					// giving 123456 and 7890123. Fewer than six characters all go to the first
					// box.
					String strPatientSsn = jsonObject.getString("Ssn");
					
					if(strPatientSsn != null) {
						strPatientSsn = strPatientSsn.replace("-","");
						edtText_PatientSsn1.setText(strPatientSsn.length() >= 6 ? strPatientSsn.substring(0, 6) : strPatientSsn);
						edtText_PatientSsn2.setText(strPatientSsn.length() >= 7 ? strPatientSsn.substring(6, strPatientSsn.length()) : "");
					}
					
					edtText_PatientAddress.setText(jsonObject.getString("Addr1") + " " + jsonObject.getString("Addr2"));
					
					// Three parts fill all three boxes, for example 010-1234-5678. Two parts, such
					// as 1234-5678, leave the first box empty. Any other count leaves the phone
					// boxes untouched.
					String[] strArrayPatientCellPhone = jsonObject.getString("CellPhone").split("-");
			        if(strArrayPatientCellPhone != null) {
						if(strArrayPatientCellPhone.length == 3) {
				        	edtText_PatientCellPhone1.setText(strArrayPatientCellPhone[0]);
				        	edtText_PatientCellPhone2.setText(strArrayPatientCellPhone[1]);
				        	edtText_PatientCellPhone3.setText(strArrayPatientCellPhone[2]);
						} else if(strArrayPatientCellPhone.length == 2) {
				        	edtText_PatientCellPhone1.setText("");
				        	edtText_PatientCellPhone2.setText(strArrayPatientCellPhone[0]);
				        	edtText_PatientCellPhone3.setText(strArrayPatientCellPhone[1]);
				        }
					}						
					
					// Only a value split into exactly two parts by @ is used. String.split drops
					// trailing empty parts, so a value such as name@ yields one part and leaves
					// both boxes untouched.
					String[] strArrayPatientEmail = jsonObject.getString("Email").split("@");
					if(strArrayPatientEmail != null) {
						if(strArrayPatientEmail.length == 2) {
							edtText_PatientEmail1.setText(strArrayPatientEmail[0]);
				        	edtText_PatientEmail2.setText(strArrayPatientEmail[1]);
						}
					}
					
					// The patient name also prefills the name written beside the signature.
					edtText_PatientName.setText(jsonObject.getString("Name"));
					edtText_SignPatientName.setText(jsonObject.getString("Name"));
					
					// The top-level object is parsed again because jsonObject now points at the
					// Table2 row.
					JSONArray jsonArrayTable3 = new JSONObject(avalue).getJSONArray("Table3");
					
					if (jsonArrayTable3.length() > 0) {//Table3에 자료가 있을때
						jsonObject = jsonArrayTable3.getJSONObject(0);//자료 식별
						edtText_Purpose.setText(jsonObject.getString("Purpose"));
					} else {
						// When the server has no purpose row, a fixed default description of how
						// the name, address, contact and email are used is shown.
						edtText_Purpose.setText("성명, 주소, 연락처 : 병원업무와 의학정보 안내 등 서비스 이용 안내 \r\n" +
								"이메일 주소 : 소식 및 고지사항 전달, 불만처리 등을 위한 원활한 의사소통 경로의 확보 등");
					}
					
					//법정대리인 이름;전화번호;관계
					edtText_LegalRepresentativeName.setText("");
		        	// Every legal-representative field is reset to empty here, whatever the reply
		        	// holds, so these values must be entered by hand.
		        	edtText_LegalRepresentativeCellPhone1.setText("");
		        	edtText_LegalRepresentativeCellPhone2.setText("");
		        	edtText_LegalRepresentativeCellPhone3.setText("");
					edtText_LegalRepresentativeRelation.setText("");
				}
				
				// Read whenever Result is true, even when Table2 is empty, so the clinic text can
				// appear without any patient data.
				JSONArray jsonArrayTable1 = new JSONObject(avalue).getJSONArray("Table1");
				
				if (jsonArrayTable1.length() > 0) {//Table1에 자료가 있을때
					jsonObject = jsonArrayTable1.getJSONObject(0);//자료 식별
					
					txtView_ClinicNamePlusText1.setText(jsonObject.getString("ClinicName") + mStrClinicNamePlusText1);
					txtView_ClinicNamePlusText2.setText(jsonObject.getString("ClinicName") + mStrClinicNamePlusText2);
				}
			}
			
		} catch (Exception e) {
			
		}
		finally
		{
			System.gc();
		}
	}
	
	/**
	 * Returns a flat array in which keys and values alternate, 15 pairs in 30 elements, so a value
	 * sits at the odd index after its key. The date is joined as year, month and day, each
	 * followed by its Korean unit marker.
	 */
	public String[] getConsentFormData() {
		String[] results = { 
			"PatientName", edtText_PatientName.getText().toString(),
			"PatientSsn1", edtText_PatientSsn1.getText().toString(),
			"PatientSsn2", edtText_PatientSsn2.getText().toString(),
			"PatientCellPhone1", edtText_PatientCellPhone1.getText().toString(),
			"PatientCellPhone2", edtText_PatientCellPhone2.getText().toString(),
			"PatientCellPhone3", edtText_PatientCellPhone3.getText().toString(),
			"PatientEmail1", edtText_PatientEmail1.getText().toString(),
			"PatientEmail2", edtText_PatientEmail2.getText().toString(),
			"Purpose", edtText_Purpose.getText().toString(),
			"LegalRepresentativeName", edtText_LegalRepresentativeName.getText().toString(),
			"LegalRepresentativeCellPhone1", edtText_LegalRepresentativeCellPhone1.getText().toString(),
			"LegalRepresentativeCellPhone2", edtText_LegalRepresentativeCellPhone2.getText().toString(),
			"LegalRepresentativeCellPhone3", edtText_LegalRepresentativeCellPhone3.getText().toString(),
			"LegalRepresentativeRelation", edtText_LegalRepresentativeRelation.getText().toString(),
			"Date", edtText_Year.getText() + "년 " + edtText_Month.getText() + "월 " + edtText_Day.getText() + "일"
		};
		
		return results;
	}
	
	/**
	 * Builds and returns the view's drawing cache. The bitmap belongs to that cache, so a caller
	 * that needs it to last past the next rebuild should copy it. Returns null when no usable
	 * cache exists.
	 */
	public Bitmap getCaptureBitmap() {
		buildDrawingCache();
		Bitmap bitmap = getDrawingCache();
		
		if(bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		
		return bitmap;
	}
	
	/**
	 * true shows the static text for capture and false restores the edit rows. In both cases the
	 * text views are refreshed from the current inputs, so calling it again picks up new edits.
	 */
	public void setControlHideForCapture(boolean isHide) {
		if(isHide) {
			linLayout_EditControls1.setVisibility(View.GONE);
			linLayout_EditControls2.setVisibility(View.GONE);
			linLayout_EditControls3.setVisibility(View.GONE);
			linLayout_EditControls4.setVisibility(View.GONE);
			linLayout_EditControls5.setVisibility(View.GONE);
			linLayout_EditControls6.setVisibility(View.GONE);
			linLayout_EditControls7.setVisibility(View.GONE);
			linLayout_EditControls8.setVisibility(View.GONE);
			linLayout_EditControls9.setVisibility(View.GONE);
			linLayout_EditControls10.setVisibility(View.GONE);
			linLayout_EditControls11.setVisibility(View.GONE);

	        txtView_PatientName.setVisibility(View.VISIBLE);
	        txtView_PatientSsn.setVisibility(View.VISIBLE);
	        txtView_PatientAddress.setVisibility(View.VISIBLE);
	        txtView_PatientCellPhone.setVisibility(View.VISIBLE);
	        txtView_PatientEmail.setVisibility(View.VISIBLE);
	        txtView_Purpose.setVisibility(View.VISIBLE);
	        txtView_LegalRepresentativeName.setVisibility(View.VISIBLE);
	        txtView_LegalRepresentativeCellPhone.setVisibility(View.VISIBLE);
	        txtView_LegalRepresentativeRelation.setVisibility(View.VISIBLE);
	        txtView_SignDate.setVisibility(View.VISIBLE);
	        txtView_SignPatientName.setVisibility(View.VISIBLE);

		} else {
			linLayout_EditControls1.setVisibility(View.VISIBLE);
			linLayout_EditControls2.setVisibility(View.VISIBLE);
			linLayout_EditControls3.setVisibility(View.VISIBLE);
			linLayout_EditControls4.setVisibility(View.VISIBLE);
			linLayout_EditControls5.setVisibility(View.VISIBLE);
			linLayout_EditControls6.setVisibility(View.VISIBLE);
			linLayout_EditControls7.setVisibility(View.VISIBLE);
			linLayout_EditControls8.setVisibility(View.VISIBLE);
			linLayout_EditControls9.setVisibility(View.VISIBLE);
			linLayout_EditControls10.setVisibility(View.VISIBLE);
			linLayout_EditControls11.setVisibility(View.VISIBLE);

	        txtView_PatientName.setVisibility(View.GONE);
	        txtView_PatientSsn.setVisibility(View.GONE);
	        txtView_PatientAddress.setVisibility(View.GONE);
	        txtView_PatientCellPhone.setVisibility(View.GONE);
	        txtView_PatientEmail.setVisibility(View.GONE);
	        txtView_Purpose.setVisibility(View.GONE);
	        txtView_LegalRepresentativeName.setVisibility(View.GONE);
	        txtView_LegalRepresentativeCellPhone.setVisibility(View.GONE);
	        txtView_LegalRepresentativeRelation.setVisibility(View.GONE);
	        txtView_SignDate.setVisibility(View.GONE);
	        txtView_SignPatientName.setVisibility(View.GONE);
		}
		
		txtView_PatientName.setText(edtText_PatientName.getText());
		// Multi-part values are joined with their separators. For example, empty SSN boxes give
		// just "-".
		txtView_PatientSsn.setText(edtText_PatientSsn1.getText() + "-" + edtText_PatientSsn2.getText());
		txtView_PatientAddress.setText(edtText_PatientAddress.getText());
		txtView_PatientCellPhone.setText(edtText_PatientCellPhone1.getText() + "-" + edtText_PatientCellPhone2.getText() + "-" + edtText_PatientCellPhone3.getText());
		txtView_PatientEmail.setText(edtText_PatientEmail1.getText() + "@" + edtText_PatientEmail2.getText());
		txtView_Purpose.setText(edtText_Purpose.getText());
		txtView_LegalRepresentativeName.setText(edtText_LegalRepresentativeName.getText());
		txtView_LegalRepresentativeCellPhone.setText(edtText_LegalRepresentativeCellPhone1.getText() + "-" + edtText_LegalRepresentativeCellPhone2.getText() + "-" + edtText_LegalRepresentativeCellPhone3.getText());
		txtView_LegalRepresentativeRelation.setText(edtText_LegalRepresentativeRelation.getText());
		txtView_SignDate.setText(edtText_Year.getText() + "년   " + edtText_Month.getText() + "월   " + edtText_Day.getText() + "일");
		txtView_SignPatientName.setText(edtText_SignPatientName.getText());
		
		// Compares each joined text with a bare separator string and, when they match, clears it.
		// This keeps lone separators off the captured form when every part is blank.
		if(txtView_PatientSsn.getText().equals("-")) txtView_PatientSsn.setText("");
		if(txtView_PatientCellPhone.getText().equals("--")) txtView_PatientCellPhone.setText("");
		if(txtView_PatientEmail.getText().equals("@")) txtView_PatientEmail.setText("");
		if(txtView_LegalRepresentativeCellPhone.getText().equals("--")) txtView_LegalRepresentativeCellPhone.setText("");
		
		// Redraws so that the next drawing-cache build reflects the new visibility.
		invalidate();
	}
	
	//Control events
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear is 0-based. Passing it through mCalendar and adding one stores it 1-based,
		// so a picker month of 11 is stored and shown as 12.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mCalendar.set(year, monthOfYear, dayOfMonth);
	        mYear = mCalendar.get(Calendar.YEAR);
	        mMonth = mCalendar.get(Calendar.MONTH) + 1;
	        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	        edtText_Year.setText(String.valueOf(mYear));
	        edtText_Month.setText(String.valueOf(mMonth));
	        edtText_Day.setText(String.valueOf(mDay));
		}
	};
	
	/**
	 * Opens a new date picker on every finger lift over any of the three date fields, starting
	 * from the stored date.
	 */
	private View.OnTouchListener dateOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
	        case MotionEvent.ACTION_UP:
	            // mMonth-1 converts back to the 0-based month that DatePickerDialog expects.
	            new DatePickerDialog(mContext, dateSetListener, mYear, mMonth-1, mDay).show();
			}
			
			// Returning false does not consume the touch, so the EditText keeps its normal focus
			// and click handling.
			return false;
		}
	};
	
	/**
	 * Asks the input method to show the soft keyboard for the clicked field. SHOW_IMPLICIT marks
	 * the request as not made directly by the user.
	 */
	private View.OnClickListener inputKeyboardSetOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	};
	
	/**
	 * Needs a file name of at least eight characters, since characters 0-4, 4-6 and 6-8 become
	 * folders. For example, 11112233_scan maps to remote folder /Scan/1111/22/33/ and local file
	 * <cache>/Scan/1111/22/33/11112233_scan.jpg. Returns null when the name is empty or the
	 * connect, login or listing fails.
	 */
	private android.graphics.Bitmap getFtpImageBitmap(String fileName, String mPathAtDevelop) {
		
		if(fileName == null || fileName.equals("")) return null;
		
		FtpClientMgr ftpClientMgr = new FtpClientMgr();
		
		String strAtDevelopFilePath = "";
		String strAtDevelopPath = "";
		
	    // Uses the external cache when the SD card is mounted, and the internal cache otherwise.
	    // The same folder layout is used under both.
	    if(AppCommonClass.isSDCardMounted())
	    	strAtDevelopFilePath += mContext.getExternalCacheDir().getAbsolutePath();
	    else
	    	strAtDevelopFilePath += mContext.getCacheDir().getAbsolutePath();
		
		strAtDevelopFilePath += mPathAtDevelop + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		strAtDevelopPath = mPathAtDevelop + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		
		// The .jpg extension is added only when the name has no dot. The folder paths are built
		// from the name before this, so the extension never affects them.
		if(fileName.contains(".") == false) fileName += ".jpg";
		
		File file = new File(strAtDevelopFilePath + fileName);
		
		// The port is held as a string and parsed here, so a non-numeric value throws instead of
		// returning null.
		if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
			if (ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")) {

	            ftpClientMgr.setConnectMode(1);
		  		ftpClientMgr.cd(strAtDevelopPath);

	            // A null listing ends the session and returns null without looking in the local
	            // cache.
	            FTPFile[] files = ftpClientMgr.list();
	            
	            if(files == null) {
	            	ftpClientMgr.logout();
	            	ftpClientMgr.disconnect();
	            	return null;
	            }
	                
	            // Downloads into the local folder only the entry whose name matches exactly. A
	            // failed download is only logged.
	            for (FTPFile eachFile : files) {
	        		
        			if (eachFile.getName().equals(fileName)) {
        				boolean fileDownLoad = ftpClientMgr.get(strAtDevelopFilePath, fileName, FtpClientMgr.BINARY_FILE_TYPE);

        				if (!fileDownLoad)
        					Log.d("FtpDownLoader","File DownLoad Failed!!");
        				else
        					Log.d("FtpDownLoader","File DownLoad Success!!");
        			}
        		}
        		
	            ftpClientMgr.logout();
	            ftpClientMgr.disconnect();				
	            
				// Decodes from the local path even when no entry matched, so a copy cached by an
				// earlier run can still be returned.
				return ConvertUtilClass.getBitmap(mContext, strAtDevelopFilePath, fileName);
	        } else {
		    	// A failed login is followed by a disconnect, while a failed connect has no open
		    	// session to close.
		    	Log.d("FtpDownLoader","FTP Login Failed!!");
		    	ftpClientMgr.disconnect();
		    }
		} else {
			Log.d("FtpDownLoader","FTP Connect Failed!!");
		}
		return null;
	}
}
