/*
 * Lists the devices that the server returns for one device MAC and sends a typed text as a push
 * message to the selected device or to all of them. onCreate wires the buttons, reads the
 * deviceMac extra and starts HttpThread, which posts a multipart request and fills the list
 * through GcmListRow from the JSON reply. Tapping a row stores its registration ID in
 * mCurrentSelectedRegId, which both the Send button and getView read. Each send runs a PostTask
 * that posts a form to the push page. The record button toggles an audio recorder kept on the
 * application object and reports a saved recording to the caller through setResult.
 */
package kr.co.valnero.smartechart.Control.GcmControl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.GcmClient;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also takes the audio-record callback through AudioRecInterface, which insertAudioRec implements.
 */
public class GcmControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface {
	
    private GcmListRow mGcmListRow; 
    private Context mContext;
    private Intent intentRecieved;
    private AppCommonClass appCommonClass;
    private ListView lstView_GcmList;
    private Button btn_Rec, btn_AllSend, btn_Send, btn_Close;
    private TextView txtView_RecTime;    
    private EditText txtView_Contents; 
    /**
     * Stays null until the first reply with a non-empty Table, and AllSend checks for that null.
     */
    private ArrayList<GcmClient> mGcmArrayList;
    /**
     * Stays null until a row is tapped, and Send does nothing while it is null.
     */
    private String mDeviceMac, mregID, mCurrentSelectedRegId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.ct_gcmcontrol); 
        mContext = this;
        appCommonClass = ((AppCommonClass) getApplicationContext());
        // The views must be looked up before checkAudioRecState, which changes their visibility
        // and text.
        initialize();
        checkAudioRecState();
        
        intentRecieved = getIntent();
     	
     	// This is read before setGcmList because the request sends this MAC.
     	mDeviceMac = intentRecieved.getStringExtra("deviceMac");    
     	
        setGcmList();
    }

    private void initialize() {
    	btn_Close = (Button) findViewById(R.id.Button_Close);
    	btn_Send = (Button) findViewById(R.id.Button_Send);
    	btn_Rec = (Button) findViewById(R.id.Button_Rec);
    	btn_AllSend = (Button) findViewById(R.id.Button_AllSend);
    	lstView_GcmList = (ListView) findViewById(R.id.ListView_GcmList);
    	txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
    	txtView_Contents = (EditText) findViewById(R.id.EditText_Contents);
    	
    	btn_Close.setOnClickListener(onClickEvent_Close);
    	btn_Send.setOnClickListener(onClickEvent_Send);
    	btn_AllSend.setOnClickListener(onClickEvent_AllSend);
    	btn_Rec.setOnClickListener(recCompleteClickListener); 
	}
    
    /**
     * Builds the multipart query for the devices tied to mDeviceMac and hands it to HttpThread.
     * The URL is passed first and the params second, the order that the casts in doInBackground
     * expect.
     */
    private void setGcmList() {	    	
    	String strReqPageURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams multipartParams = new MultipartParams();
		// Request Action
		try {			
			multipartParams.addMultipartContent("request", "GcmServer");
			multipartParams.addMultipartContent("requesttype", "json");
			multipartParams.addMultipartContent("tag", "Q1");
			multipartParams.addMultipartContent("deviceMac", mDeviceMac);
			// executeOnExecutor exists only from API 11, and on the thread pool this request does
			// not wait behind other queued AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strReqPageURL, multipartParams);
    		} else {
    			new HttpThread().execute(strReqPageURL, multipartParams);
    		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {

		}
  	}
    
    /**
     * Runs one multipart POST off the UI thread behind a spinner dialog, then turns the JSON reply
     * into list rows on the UI thread.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		String mAtLoadAmsPath = null;
		ProgressDialog progressDialog;
		int mAtRequestCode;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Data DownLoad");
			progressDialog.setMessage("잠시 기다려주세요.");
			// This button cancels only the dialog and does not call cancel on the task, so
			// onPostExecute still runs when the reply arrives.
			progressDialog.setButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected InputStream doInBackground(Object... params) {
			// params[0] is the URL and params[1] is the MultipartParams, the order in which
			// setGcmList passes them.
			return MultipartPost.executeMultipartPost((MultipartParams) params[1], (String) params[0]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			try {
				
				try {
					String JSON_String = ConvertUtilClass.getString(result);
					;
					// An empty reply body ends here and leaves the list unchanged.
					if ("".equals(JSON_String)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						return;
					}								    
					
					JSONObject jsonObject = new JSONObject(JSON_String);
					
					// The expected shape is
					// {"Result":true,"Table":[{"DeviceMac":..,"DeviceName":..,"RegID":..}]}. A
					// false Result or an empty Table leaves any earlier list and adapter in place.
					if (jsonObject.getBoolean("Result") == true) {
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						int intTempLen = jsonArray.length();
						
						if (intTempLen > 0) {											
							// A new list is built for each non-empty reply, so AllSend targets
							// only the devices from the latest one.
							mGcmArrayList = new ArrayList<GcmClient>();
							for(int i = 0; i < intTempLen; i++)
							{
								JSONObject tempObject = jsonArray.getJSONObject(i);
								
								GcmClient gcmClient = new GcmClient();
								
								gcmClient.setDeviceMac(tempObject.getString("DeviceMac"));
								gcmClient.setDeviceName(tempObject.getString("DeviceName"));
								gcmClient.setRegID(tempObject.getString("RegID"));
								
								mGcmArrayList.add(gcmClient);	
							}
							
							// The adapter constructor also resets the activity's mContext and
							// appCommonClass from the context passed here.
							mGcmListRow = new GcmListRow(mContext,  R.layout.ct_gcmlistrow, mGcmArrayList);

							lstView_GcmList.setAdapter(mGcmListRow);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} finally {				
			}
			
			// Every path that did not return early reaches this point, including caught failures,
			// so the dialog closes.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}			
			
		}

		/**
		 * Runs instead of onPostExecute when the task is cancelled, so the dialog has to be closed
		 * here too.
		 */
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onCancelled();
		}

	}
  	
    private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Sends the current text to the one selected device. With no row tapped yet, nothing is sent
	 * and the text is kept.
	 */
	private View.OnClickListener onClickEvent_Send = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			String postUrl = appCommonClass.getRealURL("AndroidGCMPushNotification.aspx");
			
			if (mCurrentSelectedRegId == null) {
				return;
			}
			// The text is read here, before it is cleared below, so these two lines must stay in
			// this order. An empty text is still sent.
			new PostTask().execute(postUrl, mCurrentSelectedRegId, txtView_Contents.getText().toString());		

			txtView_Contents.setText("");
		}
	};
	
	/**
	 * Sends the same text to each listed device with a non-empty registration ID, one PostTask per
	 * device. For three devices where one RegID is blank, two posts start. The text is read for
	 * each task inside the loop and cleared only after the loop.
	 */
	private View.OnClickListener onClickEvent_AllSend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
         	// 서버 링크
			String postUrl = appCommonClass.getRealURL("AndroidGCMPushNotification.aspx"); 
									
			if (mGcmArrayList != null) {
				for(GcmClient gcmClient : mGcmArrayList)
				{
					if(!"".equals(gcmClient.getRegID()))
						new PostTask().execute(postUrl, gcmClient.getRegID(), txtView_Contents.getText().toString());				
				}
			}
			
			txtView_Contents.setText("");
		}
	};
   
	/**
	 * Posts one push message as a URL-encoded form and returns the reply body, or "ERROR" on a
	 * non-200 status or an I/O failure.
	 */
	private class PostTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// The arguments are positional: URL, then registration ID, then message.
			String postUrl = params[0];
			String strRegID = params[1];
			String strMsg = params[2];
			
			
			URL url = null;
			try {
				url = new URL(postUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
			
			String strJsonResponse = "";
			
			try {
				// Form values are URL-encoded so that '&', '=' or '+' in the text cannot break the body
				String strPost = "Type=" + "SEND" + "&" + "cn=" + "" + "&" + "regID="
						+ (strRegID == null ? null : URLEncoder.encode(strRegID, "UTF-8")) + "&" + "message="
						+ (strMsg == null ? null : URLEncoder.encode(strMsg, "UTF-8"));
				// For regID "abc" and message "hi there" the body is
				// "Type=SEND&cn=&regID=abc&message=hi+there". URLEncoder turns the space into '+'.
				OutputStream os = connection.getOutputStream();
				// The encoded body holds only ASCII, so the charset named here does not change its
				// bytes.
				os.write(strPost.getBytes("UTF8"));
				os.flush();
				os.close();
				
				// getResponseCode sends the request and waits for the status line.
				int HttpResult = connection.getResponseCode();
								
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					StringBuffer sb = new StringBuffer();
					String line = "";
					JSONArray json_array = new JSONArray();
					// readLine drops line breaks, so a multi-line reply is joined into one string.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					br.close();
					strJsonResponse = sb.toString(); // return browser page

				} else {
					strJsonResponse = "ERROR";
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				strJsonResponse = "ERROR";
			} finally {
				// The connection is disconnected on every exit path once it was opened.
				if (connection != null) {
					connection.disconnect();
				}
			}
			return strJsonResponse;

		}

	}
	
	/**
	 * Per-row state stored as the row view's tag: the bound client, its name view, and whether
	 * that row is the selected one.
	 */
	public class GcmFormViewHolder {
		public GcmClient gcm;
		public TextView txtView_GcmDeviceName;
		public boolean bolSelected = false;
	}	
	
	/**
	 * Adapter that shows each client's device name and keeps a single selection made by tapping a
	 * row.
	 */
	public class GcmListRow extends ArrayAdapter<GcmClient> {		
		Integer mLayoutResourceId;
		ArrayList<GcmClient> mItems;
		LayoutInflater inflater;
		GcmFormViewHolder gcmFormViewHolder;
		InputStream inStream;
				
		public GcmListRow(Context context, int layoutResourceId, ArrayList<GcmClient> items) {
			super(context, layoutResourceId, items);
			mContext = context;
			appCommonClass = ((AppCommonClass) mContext.getApplicationContext());
			mLayoutResourceId = layoutResourceId;
			mItems = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GcmClient gcmlist = mItems.get(position);
			View row = convertView;
			
			// A new row gets its holder and click listener once, and a recycled row reuses the
			// holder from its tag.
			if (row == null) {
				gcmFormViewHolder = new GcmFormViewHolder();				
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);								
				row = inflater.inflate(mLayoutResourceId, null);
				
				gcmFormViewHolder.txtView_GcmDeviceName = (TextView) row.findViewById(R.id.TextView_DeviceName);
												
				// 그리드 클릭시 레이아웃 색 변경
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_list_row));
				
				// OnClickListener 등록
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {			
						// Clears the mark on every child currently on screen. Rows scrolled off
						// keep no selection state, because getView recomputes it from
						// mCurrentSelectedRegId.
						for(int i = 0; i < lstView_GcmList.getChildCount(); i++)	{
							lstView_GcmList.getChildAt(i).setEnabled(true);
	                			 	                		
		                	// 클릭된 항목 정보 삭제						 	                								 	                		
							((GcmFormViewHolder)lstView_GcmList.getChildAt(i).getTag()).bolSelected = false;							
							((GcmFormViewHolder)lstView_GcmList.getChildAt(i).getTag()).txtView_GcmDeviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);	    	             	    		        		 	                	
						}		 
						
		                // 선택된 항목에 표시			                
						((GcmFormViewHolder)v.getTag()).txtView_GcmDeviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
						
		                // The tag is read at click time, so a recycled row reports the client it
		                // is bound to now, not the one it was created for.
		                GcmFormViewHolder holder = (GcmFormViewHolder) v.getTag();
		                holder.bolSelected = true;
		                
		                // Send posts to this ID, and getView compares each item against it to
		                // redraw the check mark.
		                mCurrentSelectedRegId = holder.gcm.getRegID();
					}
				});						

				// The tag must be set before the row is shown, since both the click handler and
				// recycling read it.
				row.setTag(gcmFormViewHolder);
			} else {
				gcmFormViewHolder = (GcmFormViewHolder) row.getTag();
			}
			
			row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_list_row));

			gcmFormViewHolder.gcm = gcmlist;
			// This is recomputed on every bind, so a recycled row does not keep the mark of the
			// item it showed before.
			gcmFormViewHolder.bolSelected = mCurrentSelectedRegId != null && mCurrentSelectedRegId.equals(gcmlist.getRegID());
			gcmFormViewHolder.txtView_GcmDeviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, gcmFormViewHolder.bolSelected ? R.drawable.normal_checkblue : 0, 0);
			gcmFormViewHolder.txtView_GcmDeviceName.setText(gcmlist.getDeviceName());
		
			return row;
		}
	}
    
    /**
     * Saves the current recording through the application object and sets the result for the
     * caller, returning the launching intent as its data.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void insertAudioRec() {
		appCommonClass.saveAudioRec();		
		
		// RequestCode 이므로 0혹은 -1을 넣어서는 안됨.
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
    
    /**
     * Hides the record controls when recording is turned off on the application object. Otherwise
     * it shows the stop look with the timer attached while recording, or the start look with a
     * blank timer.
     */
    private void checkAudioRecState() {
		if (appCommonClass.isUseAudioRec == false) {
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		} else {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);

			if (appCommonClass.isRecording()) {
				// 표시를 스톱으로 변경
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
			
				// Hands the time view to the shared recorder so it can update the view while
				// recording runs.
				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
				txtView_RecTime.setText("녹음중");
			} else {
				// 표시를 스타트로 변경
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
				txtView_RecTime.setText("");
			}
		}
	}
	
    /**
     * Creates the shared recorder on first use and starts it. It does nothing if recording is
     * already running.
     */
    private void startAudioRecorder() {
		if (appCommonClass.isRecording() == false) {
			if (appCommonClass.audioRecorder == null) {
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			}
			appCommonClass.audioRecorder.StartRec();
			
			txtView_RecTime.setText("녹음중");
		}
	}
    
    /**
     * Toggles recording: a tap while recording saves and flags the recording, otherwise a tap
     * starts one. In both cases the button look is refreshed afterwards.
     */
    android.view.View.OnClickListener recCompleteClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (appCommonClass.isRecording()) { // 녹음중일 경우
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText(""); // 시간 Clear
			} else { // 녹음중이 아닐경우
				startAudioRecorder();
			}
			checkAudioRecState();
		}
	};
	
	/**
	 * Passes an OK or RESULT_ERROR result from a launched activity up to this activity's caller
	 * and closes. Other result codes are ignored and the screen stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == Activity.RESULT_OK) { 
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (resultCode == AppCommonClass.RESULT_ERROR) {
			setResult(AppCommonClass.RESULT_ERROR, data);
			finish();
		}
		
	}

	/**
	 * Sets the given result and closes the screen in one call.
	 */
	public void finishActivityForResult(Intent data, int resultCode) {
		setResult(resultCode, data);
		finish();
	}
}
