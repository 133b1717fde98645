/*
 * Runs the login screen. onStart loads server addresses and saved credentials from shared
 * preferences. A login tap or the keyboard Done action posts a version check in HttpThread; if the
 * version is accepted, DoComplecatedJob posts the ID and password and then fetches the doctor
 * list, both in the background. On success the results go into the shared AppCommonClass object,
 * preferences are saved and TxMainView is started for a result. onActivityResult then clears the
 * task references so another login can start, and onResume uploads any audio recording still
 * running in the application object.
 */
package kr.co.valnero.smartechart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Doctor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Tx.PopoverView.LoginSetting;
import kr.co.valnero.smartechart.Tx.TxMainView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginView extends Activity { 
	Context mContext;
	
	private Intent intentRecieved;
	AppCommonClass appCommonClass;
	
	ImageButton imgBtn_Login;
	Button btn_Setting;
	EditText edtText_Id, edtText_Pw;
	CheckBox chkBox_Cookie;
	
	
	ProgressDialog progressDialog;
    /**
     * Holds the running login-and-doctor-list task; a later accepted version check cancels and
     * replaces it, and onActivityResult clears it.
     */
    DoComplecatedJob doComplecatedJob;
	
	/**
	 * These are read from preferences on every onStart, so values changed in the settings popup
	 * take effect once it closes. setAppLoginVariable copies them into the application object.
	 */
	String deviceName;
	String webServerIP, webServerPort, imageServerIP, imageServerPort;
	/**
	 * onStart sets this to an empty list. A successful login replaces it with a copy of the
	 * fetched doctors, and savePreference moves that copy into appCommonClass.doctorList and then
	 * sets this field to null.
	 */
	ArrayList<Doctor> doctors;
	String[] strCheckedDoctorid;
	/**
	 * checkLogin writes this on the background thread, with either the server's Message or a
	 * network error text, and DoComplecatedJob.onPostExecute shows it in the warning dialog.
	 */
	String mMessage;
	
	SharedPreferences pref;
	
	QuickAction qa;
    Button btn_HomePage;
    
    /**
     * Passed as the first HttpThread argument and matched in onPostExecute so the response goes to
     * the version parser.
     */
    private final int REQUEST_CODE_DATA_APPLICATION_VERSION = 100;
    private final int REQUEST_DOWNLOAD_SMARTECHAART = 101;
    
    /**
     * checkLogin sets this on the background thread; DoComplecatedJob.onPostExecute and
     * savePreference read it later on the UI thread.
     */
    boolean loginChecked = false;
    /**
     * Lets onStart fill the ID, password and checkbox only once, so later onStart calls, such as
     * the one after the settings popup closes, keep what the user typed.
     */
    boolean isFirstStart = true;
    boolean isCheckVersion = true;

    /******************************************************************************
	 * onActivityResult Method - 로그인 작업과 로그인 버튼 상태를 초기화한다.
	 ******************************************************************************/
    protected void onActivityResult (int requestCode,  int resultCode,  Intent data){
	    // Every request code falls into default, so any return from a started activity (TxMainView
	    // uses code 0) clears both task references and re-enables the button, which lets
	    // checkVersion(View) start a new login.
	    switch(requestCode){
	    default:
	    	doComplecatedJob = null;
	    	
	    	mLoginTask = null;
	    	imgBtn_Login.setEnabled(true);
	    	imgBtn_Login.setClickable(true);
	    	imgBtn_Login.setFocusable(true);
	    	break;
	    }
      super.onActivityResult(requestCode, resultCode, data);
    }
    /******************************************************************************
   	 * onCreate Method - 화면 구성과 Listener를 설정하고 화면 정보를 저장한다.
   	 ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dt_loginview);
        
        //// Common Class 생성
        appCommonClass = (AppCommonClass) getApplicationContext();
        intentRecieved = getIntent();
        mContext = this;
        
		edtText_Id = (EditText)findViewById(R.id.EditText_Login_Id);
		edtText_Pw = (EditText)findViewById(R.id.EditText_Login_Pw);
		imgBtn_Login = (ImageButton)findViewById(R.id.imgButton_Login);
		chkBox_Cookie = (CheckBox)findViewById(R.id.CheckBox_Cookie);
		btn_Setting = (Button)findViewById(R.id.Button_Setting);
		btn_HomePage = (Button)findViewById(R.id.Button_HomePage);
		
		// The underline flag is OR'd into the existing paint flags so the button looks like a link
		// without losing its other flags.
		btn_HomePage.setPaintFlags(btn_HomePage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btn_HomePage.setOnClickListener(onClickHomePage);
		// The ID and password fields share one watcher, so any edit to either field pushes the
		// current values into the application object.
		edtText_Id.addTextChangedListener(textWatcher_Id);
		edtText_Pw.addTextChangedListener(textWatcher_Id);
		edtText_Pw.setOnEditorActionListener(onEditorActionListener);
		chkBox_Cookie.setOnCheckedChangeListener(reOnCheckedChangeListener);
		
		imgBtn_Login.setOnClickListener(onClickLogin);
		btn_Setting.setOnClickListener(onClickSetting);
		
		////Get Screen Info
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        appCommonClass.kScaledDensity = metrics.scaledDensity;
        appCommonClass.kWidthPixels = metrics.widthPixels;
        appCommonClass.kHeightPixels = metrics.heightPixels;
		
        Object tmpTextView = null;
        
        // The text of the view with id Layout is stored as kLayoutKind in the application object.
        tmpTextView = (TextView)findViewById(R.id.Layout);
        appCommonClass.kLayoutKind = ((TextView)tmpTextView).getText().toString();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    ///TextView Imeaction Listener
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Done on the password field starts the same flow as the login button. Returning false
            // leaves the action unconsumed, so the default IME handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
            	checkVersion(v);
                handled = false;
            }
            return handled;
        }
    };

    ///ID, PW Text 처리
    TextWatcher textWatcher_Id = new TextWatcher() {

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			  
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every change to either field, so the application object always holds the
			// current ID and password together with the server settings.
			setAppLoginVariable();
		}

		public void afterTextChanged(Editable s) {
			
		}
    };

    ///HomePage Link Click
    View.OnClickListener onClickHomePage = new View.OnClickListener() 
    {
		public void onClick(View v)
		{
			String url = "http://www.manual.example/index.php?mid=board_Manual&document_srl=6025";
			// ACTION_VIEW hands the URL to whichever installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	};
	
	///Login
	private View.OnClickListener onClickLogin = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{

			checkVersion(v);
		}
	};

	///Login Detail Setting View
	private View.OnClickListener onClickSetting = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			onStop();
			qa = new QuickAction(v);
			qa.setActionView(new LoginSetting(LoginView.this,null));
			// When the popup closes this listener calls onStart, which reloads the server settings
			// from preferences and so picks up anything LoginSetting saved.
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onStart();
				}
			});
			qa.show();
		}
	};

	///Cookie Click
	private CompoundButton.OnCheckedChangeListener reOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		 @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
			// Toggling remember-me also refreshes the application object. The checkbox state
			// itself is only persisted by savePreference after a successful login.
			setAppLoginVariable();
        }  
    };  
	
    /**
     * Non-null from the start of a version check until a failure path, a cancellation or the
     * return from TxMainView clears it. checkVersion(View) does nothing while it is set.
     */
    private AsyncTask<Object,Void,InputStream> mLoginTask = null;
    
	/**
	 * Runs one multipart POST off the UI thread. The arguments must be, in order, an Integer
	 * request code, a URL String, a MultipartParams and the View that started the login;
	 * checkVersion(View) passes (100, url, params, v).
	 */
	private class HttpThread extends AsyncTask<Object,Void,InputStream>
    {
		int mAtRequestCode;
		View mAtView;
		
		protected void onProgressUpdate(String... progress) {
            if (progress[0].equals("progress")) {
            	progressDialog.setProgress(Integer.parseInt(progress[1]));
            	progressDialog.setMessage(progress[2]);
            }
            else if (progress[0].equals("max")) {
            	progressDialog.setMax(Integer.parseInt(progress[1]));
            }
        }
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();        
        }
		
		@Override
		protected InputStream doInBackground(Object... aurl) {
			// The casts depend on the argument order above. Any other order throws
			// ClassCastException on the background thread.
			mAtRequestCode = (Integer) aurl[0];
			mAtView = (View) aurl[3];
			return MultipartPost.executeMultipartPost((MultipartParams)aurl[2], (String)aurl[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// A null stream is treated as a network failure: an alert is shown and the guard and
			// button are reset so the user can retry.
			if(result != null){
				switch(mAtRequestCode){
				case REQUEST_CODE_DATA_APPLICATION_VERSION:
					// If the version is accepted, any earlier login job is cancelled before a new
					// one starts, so only the newest job updates the screen. The same View is
					// passed on.
					if(checkVersion(result)){
						if(doComplecatedJob != null){
							doComplecatedJob.cancel(true);
							doComplecatedJob = null;
						}
						
						// From Honeycomb on, executeOnExecutor puts the task on the thread pool
						// instead of the serial default executor; older releases only have
						// execute.
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			    	    	doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAtView);
			            }else{
			            	doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(mAtView);
			            }
					}
					else{
						// Reached when the server requires a newer build (the download page has
						// already been opened) or the response could not be read. This login
						// screen then closes.
						mLoginTask = null;
						imgBtn_Login.setClickable(true);
						imgBtn_Login.setFocusable(true);
						((Activity) mContext).finish();
					}
					break;
				}
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginView.this);
				builder.setTitle("로그인 실패");
				builder.setMessage("네트워크 연결 정보가 잘못되었습니다.");
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss();
				    }
				});
				builder.show();
				mLoginTask = null;
				imgBtn_Login.setClickable(true);
				imgBtn_Login.setFocusable(true);
			}
		}
    }
	
	/**
	 * Entry point for a login attempt. When the image server IP is still the default address and
	 * the web server IP is something else, no request is sent; instead the alert at the bottom
	 * shows, and its OK button opens the settings popup.
	 */
	private void checkVersion(View v){
		if(mLoginTask != null)
			return;
		
		if(webServerIP.equals("203.0.113.10") || !imageServerIP.equals("203.0.113.10")){
			
			// The button stays unclickable until a failure path, a cancellation or
			// onActivityResult makes it clickable again.
			imgBtn_Login.setClickable(false);
			imgBtn_Login.setFocusable(false);
			
			String appPackageName = getPackageName();
			String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
			
			MultipartParams params = new MultipartParams();
			
			try{
				params.addMultipartContent("request", "LoginView");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "V1");
				params.addMultipartContent("applicationname", "스마트 이차트");
				params.addMultipartContent("packagename", appPackageName);
				// Sends whatever mobileVersion the application object holds now. An accepted
				// response overwrites it with the server's value.
				params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
				
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    	    	mLoginTask = new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_APPLICATION_VERSION, requestURL, params, v);
	            }else{
	            	mLoginTask = new HttpThread().execute(REQUEST_CODE_DATA_APPLICATION_VERSION, requestURL, params, v);
	            }
			}
			catch(UnsupportedEncodingException e){
				// If adding a part fails, no task is started, so mLoginTask stays null and the
				// button is made clickable again for a retry.
				e.printStackTrace();
				imgBtn_Login.setClickable(true);
				imgBtn_Login.setFocusable(true);
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginView.this);
			builder.setTitle("로그인 실패");
			builder.setMessage("이미지 서버 IP 정보가  잘못되었습니다.");
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	// performClick runs onClickSetting, so the user goes straight to the settings
			    	// popup to fix the address.
			    	btn_Setting.performClick();
			    	dialog.dismiss();
			    }
			});
			builder.show();
		}
	}

	/**
	 * Checks the login and then loads the doctor list, with a horizontal progress dialog whose
	 * cancel button stops the task.
	 */
	private class DoComplecatedJob extends AsyncTask<View, Void, ArrayList<Doctor>> {

		protected void onPreExecute(){
			progressDialog = new ProgressDialog(LoginView.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Login");
			progressDialog.setMessage("정보 확인중입니다.");
			progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// cancel(true) makes the framework call onCancelled instead of onPostExecute,
					// which dismisses the dialog and resets the login guard.
					DoComplecatedJob.this.cancel(true);
					return;
				}
			});
			progressDialog.show();
			super.onPreExecute();
		};
		
		@Override
		protected ArrayList<Doctor> doInBackground(View... v) {
			loginChecked = checkLogin();
			// The doctor list is fetched even when the login fails; onPostExecute discards the
			// result unless loginChecked is true.
			return setDoctorList();
		}

		@Override
		protected void onPostExecute(ArrayList<Doctor> result) {
			progressDialog.dismiss();

			if(loginChecked){
				// Copies the result. savePreference then moves this list into the application
				// object and clears the doctors field.
				doctors = new ArrayList<Doctor>(result);
				setAppLoginVariable();
				savePreference();

			    Intent txMainView = new Intent(LoginView.this, TxMainView.class); // 대상 Activity 선언
			    // TxMainView is started for a result so that its return reaches onActivityResult,
			    // which re-enables the login.
			    startActivityForResult(txMainView,0);
			    
			}
			else{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginView.this);
				builder.setTitle("경고");
				builder.setMessage(mMessage);
				builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss();
				    }
				});
				builder.show();
				// The failure path resets the guard here because onActivityResult will not run.
				mLoginTask = null;
				imgBtn_Login.setClickable(true);
				imgBtn_Login.setFocusable(true);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled(){
			progressDialog.dismiss();
			mLoginTask = null;
			imgBtn_Login.setClickable(true);
			imgBtn_Login.setFocusable(true);
			super.onCancelled();
		}

	}

	// 로그인 버전 확인
	private boolean checkVersion(InputStream inputStream) {
		// 버전기호 설정
		try {
			// Parses the version response, whose Table[0] holds VersionCode, SystemVersion,
			// MobileVersion, FileServerIP and Port. It returns true only when the installed
			// versionCode is at least the server's VersionCode. For example, installed 12 against
			// server 13 opens the download page and returns false, while installed 12 against
			// server 12 stores the server values and returns true.
			String versionCodeStr = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			String packageStr = getPackageName();

			try {
				// Runs from HttpThread.onPostExecute, so the Toasts below are shown on the UI
				// thread.
				String jsonStr = ConvertUtilClass.getString(inputStream);
				JSONObject json = new JSONObject(jsonStr);
				boolean isSuccess = json.getBoolean("Result");
				if (isSuccess) {
					JSONObject jObject = json.getJSONArray("Table").getJSONObject(0);
					String serverVersionCode = jObject.getString("VersionCode");
					String systemVersion = jObject.getString("SystemVersion");
					String mobileVersion = jObject.getString("MobileVersion");

					// A VersionCode that is not numeric makes Integer.valueOf throw. The catch
					// below then shows a Toast and the method returns false.
					if(Integer.valueOf(versionCodeStr)  < Integer.valueOf(serverVersionCode)){
						checkAppVersion();
						return false;
					}else{
						appCommonClass.systemVersion = systemVersion;
						appCommonClass.mobileVersion = mobileVersion;
						appCommonClass.easydentImageServer_IP = jObject.getString("FileServerIP");
						appCommonClass.easydentImageServer_PORT = jObject.getString("Port");

						// MobileVersion is decoded only when it has at least three characters; a
						// shorter value leaves the earlier flags unchanged. For example, "FIE"
						// sets full chart and IPro to true and the image code to 32, and "XXZ"
						// sets both flags to false and the code to 31.
						if (mobileVersion.length() >= 3) {
							if (mobileVersion.charAt(0) == 'F') {
								appCommonClass.isVersionFullChart = true;
							} else {
								appCommonClass.isVersionFullChart = false;
							}

							if (mobileVersion.charAt(1) == 'I') {
								appCommonClass.isVersionIPro = true;
							} else {
								appCommonClass.isVersionIPro = false;
							}
							
							switch (mobileVersion.charAt(2)) {
							case 'C':
								appCommonClass.isVersionImage = 35;
								break;
							case 'D':
								appCommonClass.isVersionImage = 31;
								break;
							case 'E':
								appCommonClass.isVersionImage = 32;
								break;
							case 'R':
								appCommonClass.isVersionImage = 33;
								break;
							case 'G':
								appCommonClass.isVersionImage = 34;
								break;
							case 'M':
								appCommonClass.isVersionImage = 36;
								break;
							case 'K':
								appCommonClass.isVersionImage = 37;
								break;
							default:
								appCommonClass.isVersionImage = 31;
							}
						}
						return true;
					}
				} else {
					// Result false means the server refused the check. Its Message is shown and
					// HttpThread then finishes this activity.
					Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_LONG).show();
					return false;
				}

			} catch (UnsupportedEncodingException e) {
				// writing error to Log
				e.printStackTrace();
			} catch (Exception e) {
				// writing exception to log
				e.printStackTrace();
				Toast.makeText(mContext, "버전 정보를 확인할 수 없습니다.", Toast.LENGTH_LONG).show();
			}

		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		}
		return false;
	}

	private void checkAppVersion() {
		// Opens the download page through ACTION_VIEW. The caller then returns false, which closes
		// the login screen.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://update.example/DownloadSmarteChart.aspx"));
		startActivity(intent);
	}

	private boolean checkTabletDeviceWithProperties(){
	    try{
	        // Runs getprop once and reads at most 1024 bytes in a single read. The result is true
	        // when the lowercased output contains "tablet", and any Throwable yields false.
	        Process prop = Runtime.getRuntime().exec("getprop ro.build.characteristics");
	        InputStream is = prop.getInputStream();
	        byte[] buffer = new byte[ 1024 ];
	        is.read (buffer);
	        is.close();
	        String characteristics = new String ( buffer ).toLowerCase();
	        String logString = new String(buffer).toLowerCase();
	        return characteristics.contains("tablet");
	    }catch(Throwable t){
	        t.printStackTrace();
	    }
	    return false;
	}
	
    /******************************************************************************
	 * checkLogin Method - 로그인 체크 Method
	 ******************************************************************************/
    private boolean checkLogin() {
		// Runs on DoComplecatedJob's background thread. When the server reports Result true, it
		// stores the doctor ID, name and the TU, TD and Lock fields from Table[0] in the
		// application object and returns true; otherwise it leaves mMessage for the warning
		// dialog.
		String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
		InputStream jsonStream;
		MultipartParams params = new MultipartParams();
		
		try{
			params.addMultipartContent("request", "LoginView");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "L1");
			params.addMultipartContent("uid", edtText_Id.getText().toString());
			params.addMultipartContent("upw", edtText_Pw.getText().toString());
			
			jsonStream = MultipartPost.executeMultipartPost(params, requestURL);  
			String jsonStr = ConvertUtilClass.getString(jsonStream);
			
			if(jsonStr != "") {
				JSONObject json = new JSONObject(jsonStr);
				if (json.getBoolean("Result")) {
					JSONObject jObject = json.getJSONArray("Table").getJSONObject(0);
					appCommonClass.currentDoctorID =jObject.getString("DoctorID");
					appCommonClass.currentDoctorName = jObject.getString("Name");
					appCommonClass.authorUpdate = jObject.getString("TU");
					appCommonClass.authorDelete = jObject.getString("TD");
					appCommonClass.authorLock = jObject.getString("Lock");
					return true;
				} else {
					mMessage = json.getString("Message");
				}
			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
				// Any failure while sending the request or parsing the reply is reported to the
				// user as a network problem.
				mMessage = "네트워크 연결 정보가 잘못되었습니다.";
			}
			return false;
	}
    
    /******************************************************************************
	 * setDoctorList Method - 의사 목록을 가져오는 Method
	 ******************************************************************************/
    private ArrayList<Doctor> setDoctorList(){

		// Runs on the background thread after checkLogin. It builds one Doctor per Table row and
		// marks as checked each doctor whose ID appears in the comma-separated string saved under
		// "CheckedDoctorList" plus the login ID. For example, a saved "D1,D3" with rows D1, D2 and
		// D3 checks D1 and D3.
		ArrayList<Doctor> rtDoctors = new ArrayList<Doctor>();
    	String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
		InputStream jsonStream;
		MultipartParams params = new MultipartParams();
		
		try{
			params.addMultipartContent("request", "CommonDatas");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "Q1");
			
			jsonStream = MultipartPost.executeMultipartPost(params, requestURL);  
			String jsonStr = ConvertUtilClass.getString(jsonStream); 
	
			if(jsonStr != "") {
				JSONObject json = new JSONObject(jsonStr);
				if(json.getBoolean("Result"))
				{
					JSONArray doctorList1 = json.getJSONArray("Table");
					int doctorCount = doctorList1.length();
		
					if(doctorCount > 0){
						
						String strCheckedDoctorIdKey = "CheckedDoctorList" + edtText_Id.getText().toString();

						// pref is loaded in onStart, which always runs before the login button can
						// be tapped.
						strCheckedDoctorid = pref.getString(strCheckedDoctorIdKey, "").split(",");
						
						if(appCommonClass.doctorList.size() > 0)
							appCommonClass.doctorList.removeAll(doctors);
		
						for(int i=0; i<doctorCount; i++)
						{
							JSONObject jObject = doctorList1.getJSONObject(i);
							Doctor aDoctor = new Doctor();
							
							aDoctor.setDoctorId(jObject.getString("doctorid"));
							aDoctor.setName(jObject.getString("name"));
							
							String comparisonDoctorID = aDoctor.getDoctorId();
							
							for(String stordedId:strCheckedDoctorid){
								if(comparisonDoctorID.equals(stordedId)){
									// The isChecked test means a stored ID that appears twice does
									// not call check() a second time.
									if(!aDoctor.isChecked())
										aDoctor.check();
								}
							}
							rtDoctors.add(aDoctor);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception e){
			// An exception part-way through the loop returns the doctors built so far, possibly
			// none.
			e.printStackTrace();
		}
		return rtDoctors;
	}
    
	/******************************************************************************
	 * setAppLoginVariable Method - App 전역변수 설정  Method
	 ******************************************************************************/
    private void setAppLoginVariable() {
    	// Called on each keystroke, on each checkbox change and just before saving after a
    	// successful login, so TxMainView sees the latest values.
    	appCommonClass.deviceName = deviceName;
    	appCommonClass.webServer_IP = webServerIP;
    	appCommonClass.webServer_PORT = webServerPort;
    	appCommonClass.imageServer_IP = imageServerIP;
    	appCommonClass.imageServer_PORT = imageServerPort;
    	appCommonClass.login_ID = edtText_Id.getText().toString();
    	appCommonClass.login_PW = edtText_Pw.getText().toString();
	}
    
	/******************************************************************************
	 * savePreference Method - 사용자 환경 설정 Shared Preferences 저장하는 Method
	 ******************************************************************************/
    private void savePreference() {
		
    	if(doctors != null){

        	// A copy is needed because the next lines clear the doctors list, which would
        	// otherwise empty the shared list.
        	if(loginChecked)
        		appCommonClass.doctorList = new ArrayList<Doctor>(doctors);
			doctors.clear();
			doctors = null;
    	}
    	
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("WebServerIp", webServerIP);					//Web IP, Port
		editor.putString("WebServerPort", webServerPort);
		editor.putString("ImageServerIp", imageServerIP);				//FTP IP, Port
		editor.putString("ImageServerPort", imageServerPort);

		// Without remember-me, blank credentials are stored, so the next first start shows empty
		// fields instead of the defaults.
		if(!chkBox_Cookie.isChecked()) { //쿠키기억이 아닌 경우
			editor.putString("LoginId", "");
			editor.putString("LoginPw", "");
		}else{
			editor.putString("LoginId", edtText_Id.getText().toString());
			editor.putString("LoginPw", edtText_Pw.getText().toString());
		}

		String strCheckedDoctorIdKey = "CheckedDoctorList" + edtText_Id.getText().toString();
		// Written under the same per-ID key that setDoctorList reads, using the same comma
		// separator.
		editor.putString(strCheckedDoctorIdKey, ConvertUtilClass.getDoctorId(appCommonClass.doctorList, ","));
		
		String strChartFilterCodeKey = "CheckedChartFilterList" + edtText_Id.getText().toString();
		editor.putString(strChartFilterCodeKey, appCommonClass.strChartFilterCode);
		
		editor.putBoolean("LoginCookie", chkBox_Cookie.isChecked());	//쿠키기억여부
		// commit writes synchronously before TxMainView is started.
		editor.commit();
	}
    
	/******************************************************************************
	 * onStart Method - 사용자 환경 설정 Shared Preferences 가져오는 Method
	 ******************************************************************************/
	protected void onStart(){
		
		// Runs on every start, including the direct call from the settings popup's dismiss
		// listener. Saved values win over the built-in defaults, and doctors is reset to an empty
		// list.
		pref = getSharedPreferences("kr.co.valnero.smartechart.loginview", MODE_PRIVATE);			//사용자 환경설정 값 로드
		doctors = new ArrayList<Doctor>();

		deviceName	= pref.getString("DeviceName", ""); 
		webServerIP		= pref.getString("WebServerIp", "203.0.113.10"); 
		webServerPort	= pref.getString("WebServerPort", "52881"); 
		imageServerIP	= pref.getString("ImageServerIp", "203.0.113.10");
		imageServerPort	= pref.getString("ImageServerPort", "52882"); 
		
		if(isFirstStart){
			edtText_Id.setText(pref.getString("LoginId", "1"));
			edtText_Pw.setText(pref.getString("LoginPw", "1"));
			chkBox_Cookie.setChecked(pref.getBoolean("LoginCookie", false));
			isFirstStart = false;
		}
		
		super.onStart();
	}

	public void dialogDismiss(){
		// Closes the settings popup. Its dismiss listener then calls onStart, which reloads the
		// saved settings.
		qa.dismiss();
		qa = null;
		System.gc();
	}
	/******************************************************************************
	 * onResume Method - 음성진료기록 업로드 처리 Method
	 ******************************************************************************/
	protected void onResume()
	{
		// 녹음 중이면 녹음을 멈추고 녹음 파일을 업로드하여 저장한다.
		if (appCommonClass.audioRecorder != null && appCommonClass.isRecording()) 
  		{
			byte[] fileData;
			
  			String tableID = "REC";
			
			// If a recording is still running when this screen resumes, the file name is built
			// from the recorded patient fields, recording stops before the upload so the file is
			// complete, and the returned bytes are saved under table ID "REC".
			String fileName = appCommonClass.getFTPFileName(appCommonClass.recPatientChartId, appCommonClass.recPatientName, tableID);

			appCommonClass.audioRecorder.StopRec();
			
			String ftpPath = appCommonClass.getFTPFilePath("Medical");
			fileData = appCommonClass.audioRecorder.UploadFtpFile(ftpPath, fileName, appCommonClass.useFTPImageDownload);
			appCommonClass.saveAudioREC(appCommonClass.recPatientId, appCommonClass.recTreatDoctorId, appCommonClass.recAssistId, fileName, "0900", "음성 진료 데이터", fileData);
  		}
		
		super.onResume();
	};
}
