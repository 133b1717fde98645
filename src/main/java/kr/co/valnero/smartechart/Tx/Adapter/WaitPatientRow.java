/*
 * Lists waiting patients, showing each one's name, chart number, age and gender, a colored status
 * label, and time fields chosen by visit status. A row tap is refused while AppCommonClass reports
 * a recording in progress. Otherwise the tap sets the app-wide visit id and looks up, per doctor,
 * whether a confirmation dialog is wanted; for a status "1" patient it can also send a start flag
 * to the server before opening the chart. Opening the chart and closing the host's quick action
 * dialog are forwarded to the Context, which must implement both PatientSelectedInderface and
 * QuickActionDialogInterface. The server call runs in the HttpThread AsyncTask, and its JSON reply
 * is checked back on the UI thread, where a false Result shows the server's message.
 */
package kr.co.valnero.smartechart.Tx.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.TreatConfirmAlertMessage;
import kr.co.valnero.smartechart.Common.Info.WaitPatient;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.PatientSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONObject;

public class WaitPatientRow  extends ArrayAdapter<WaitPatient>  implements PatientSelectedInderface, QuickActionDialogInterface{

	ArrayList<WaitPatient> mItems;
	ArrayList<TreatConfirmAlertMessage> mTreatConfirmAlertList;
	
	Integer mLayoutResourceId;
	Context mContext;
	
	AppCommonClass appCommonClass;
	RowViewHolder rowViewHolder;
	
	LayoutInflater inflater;
	String strID;
	
	PatientSelectedInderface patientSelectedInterface;
	QuickActionDialogInterface quickActionDialogInterface;
	
	String strSortKind;
	/**
	 * Holds the patient of the last tapped row. The confirmation dialog buttons read this field
	 * when they are pressed, not a copy taken at tap time.
	 */
	WaitPatient patient;
	
	/**
	 * Reset to true on each tap, so a doctor missing from the alert list gets the confirmation
	 * dialog.
	 */
	boolean isUseTreatConfirmAleantMessage = true;
	
	/**
	 * Passed as the first HttpThread argument and checked in onPostExecute to route the reply to
	 * the response handler.
	 */
	private final int REQUEST_CODE_DATA_WAITPATIENTLIST = 101;
	
	
	/**
	 * The Context is cast to both interfaces, so a Context implementing only one of them throws
	 * ClassCastException. mTreatConfirmAlertList may be null or empty, in which case every doctor
	 * gets the confirmation dialog.
	 */
	public WaitPatientRow(Context context, int layoutResourceId, ArrayList<WaitPatient> mWaitPatientList, String sortKind, ArrayList<TreatConfirmAlertMessage> mTreatConfirmAlertList) {
		super(context, layoutResourceId, mWaitPatientList);
		
		this.mContext = context;
		this.appCommonClass = (AppCommonClass) context.getApplicationContext();
		
		this.mLayoutResourceId = layoutResourceId;
		this.mItems = mWaitPatientList;
		this.mTreatConfirmAlertList = mTreatConfirmAlertList;
		
		this.strSortKind = sortKind;
		
		this.patientSelectedInterface = (PatientSelectedInderface)context; 
		this.quickActionDialogInterface = (QuickActionDialogInterface)context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WaitPatient waitPatient = mItems.get(position); 
				
		
		// The click listener and holder tag are set only on first inflation. Recycled rows reuse
		// them, and only the bound patient changes.
		if(convertView == null){

			rowViewHolder = new RowViewHolder();
			
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutResourceId, null);
			
			rowViewHolder.linLayout_WaitPatientRow = (LinearLayout) convertView.findViewById(R.id.LinearLayout_WaitPatientRow);
			
			rowViewHolder.txtView_Name = (TextView) convertView.findViewById(R.id.TextView_Name);
			
			rowViewHolder.txtView_PatientStatus = (TextView) convertView.findViewById(R.id.TextView_PatientStatus);
			rowViewHolder.txtView_Status = (TextView) convertView.findViewById(R.id.TextView_Status);
			rowViewHolder.txtView_Todo = (TextView) convertView.findViewById(R.id.TextView_Todo);
			rowViewHolder.txtView_DoctorName = (TextView) convertView.findViewById(R.id.TextView_DoctorName);
			
			rowViewHolder.txtView_TimeField1 = (TextView) convertView.findViewById(R.id.TextView_TimeField1);
			rowViewHolder.txtView_TimeField2 = (TextView) convertView.findViewById(R.id.TextView_TimeField2);
			rowViewHolder.txtView_TimeField3 = (TextView) convertView.findViewById(R.id.TextView_TimeField3);
			
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			convertView.setOnClickListener(patientRowOnClickListener);
			
			convertView.setTag(rowViewHolder);
			
		}else{
			
			rowViewHolder = (RowViewHolder) convertView.getTag();
		}
		
		
		// The holder carries the patient, so the shared click listener can find it through the
		// row's tag.
		rowViewHolder.setWaitPatient(waitPatient);
		
		// Produces text of the form name [chartid] (age,gender) followed by a trailing space.
		rowViewHolder.txtView_Name.setText(waitPatient.getName() + " [" + waitPatient.getChartid() + "] (" + waitPatient.getAge() + "," + waitPatient.getGenderKor() + ") " );
		
		rowViewHolder.txtView_PatientStatus.setText(waitPatient.getPatientStatus());
		rowViewHolder.txtView_DoctorName.setText(waitPatient.getDoctorname());
		rowViewHolder.txtView_Todo.setText(waitPatient.getTodo());
		
		// The visit status must not be null. Status "1" leaves the third time field empty and "2"
		// shows the treatment start time. Any other value, including an unexpected one, shows the
		// end time.
		if(waitPatient.getVisitstatus().equals("1")){
			//접수
			rowViewHolder.txtView_TimeField1.setText("접수:" + waitPatient.getVisittime());
			rowViewHolder.txtView_TimeField2.setText("예약:" + waitPatient.getApptime());
			rowViewHolder.txtView_TimeField3.setText("");
		}
		else
		if(waitPatient.getVisitstatus().equals("2")){
			//진료중
			rowViewHolder.txtView_TimeField1.setText("접수:" + waitPatient.getVisittime());
			rowViewHolder.txtView_TimeField2.setText("예약:" + waitPatient.getApptime());
			rowViewHolder.txtView_TimeField3.setText("시작:" + waitPatient.getTreatstarttime());
		}
		else{
			//진료완료
			rowViewHolder.txtView_TimeField1.setText("접수:" + waitPatient.getVisittime());
			rowViewHolder.txtView_TimeField2.setText("예약:" + waitPatient.getApptime());
			rowViewHolder.txtView_TimeField3.setText("종료:" + waitPatient.getTreatendtime());
		}
		
		// The same three-way split picks the status label and color, so an unknown status gets the
		// DarkBlue label of the final case.
		if(waitPatient.getVisitstatus().equals("1")){
			rowViewHolder.txtView_Status.setTextColor(MyColor.DarkRed);
			rowViewHolder.txtView_Status.setText("접수");
		}
		else
		if(waitPatient.getVisitstatus().equals("2")){
			rowViewHolder.txtView_Status.setTextColor(MyColor.DarkGreen);
			rowViewHolder.txtView_Status.setText("진료중");
		}
		else{
			rowViewHolder.txtView_Status.setTextColor(MyColor.DarkBlue);
			rowViewHolder.txtView_Status.setText("진료완료");
		}
		
		
		return convertView;
	}
	
	private View.OnClickListener patientRowOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Checked before anything else, so while recording nothing changes, not even the visit
			// id.
			if(appCommonClass.isRecording()){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    		
	    		builder.setTitle("작업실패");
	    		builder.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
	    		builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				});

	    		builder.show();
	    		return;
	    	}
			
			// The tag is the RowViewHolder set at first inflation and rebound by getView.
			patient = ((RowViewHolder)v.getTag()).getWaitPatient();
			// Stored in AppCommonClass before any dialog is shown, so the flag request below sends
			// this patient's visit id.
			appCommonClass.visitId = patient.getVisitid();
			
			isUseTreatConfirmAleantMessage = true;
			// The first entry whose doctor ID equals the patient's decides, and later entries for
			// the same doctor are ignored. For example, with entries (D1,false) then (D1,true), a
			// D1 patient skips the dialog.
			if(mTreatConfirmAlertList != null && mTreatConfirmAlertList.size() > 0){
				for(TreatConfirmAlertMessage alertItem: mTreatConfirmAlertList){
					if(alertItem.getDoctorID().equals(patient.getDoctorid())){
						isUseTreatConfirmAleantMessage = alertItem.getAlertYN();
						break;
					}
				}
			}
			
			// Only status "1" patients can trigger the start flag request; all others go straight
			// to didSelectedPatient.
			if(patient.getVisitstatus().equals("1") ){
				//접수환자의 경우

				if(isUseTreatConfirmAleantMessage){
					//환자 진료확인 여부 알림창을 사용할 경우
					//팝업창으로 알림창 표시 및 사용자 선택
					AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
			        
					builder1.setTitle("진료 확인");
					builder1.setMessage(patient.getName() + "(" + patient.getChartid() + ") 환자 입니다.");
					builder1.setPositiveButton("진료시작", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				            
				        	   // The request is started asynchronously and didSelectedPatient runs
				        	   // right away, without waiting for the reply. The user id sent is
				        	   // appCommonClass.currentDoctorID, not the patient's own doctor id.
				        	   didFlagsCheck(appCommonClass.currentDoctorID, appCommonClass.visitId);			//진료시작시 진료시작시간 업데이트
				        	   didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
				           }
				    });
					// This button calls didSelectedPatient without sending the start flag.
					builder1.setNegativeButton("차트보기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
							
						}
					});

					AlertDialog Messagealert = builder1.create();
					Messagealert.show();
				} else {
					//환자 진료확인 여부 알림창을 사용하지 않을 경우
					//진료시작시간 업데이트만 실시 후 바로 진료차트 실행
					didFlagsCheck(appCommonClass.currentDoctorID, appCommonClass.visitId);			//진료시작시 진료시작시간 업데이트
					didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
				}
			}
			else{
				//접수환자가 아닌경우는 진료차트 바로 실행
				didSelectedPatient(patient.getPatientid(), patient.getChartid(), patient.getVisitid(), patient.getDoctorid());
			}

			// Reached after every tap that passes the recording check, including right after the
			// confirmation dialog is shown, because show does not wait for the user's answer.
			dialogDismiss();
		}
		
	};
	
	/**
	 * One holder exists per inflated row view, and its patient is rebound on each getView call.
	 */
	public class RowViewHolder{
		
		LinearLayout linLayout_WaitPatientRow;
		
		TextView txtView_Name;
		
		TextView txtView_PatientStatus;
		TextView txtView_Status;
		TextView txtView_Todo;
		TextView txtView_DoctorName;
		
		TextView txtView_TimeField1;
		TextView txtView_TimeField2;
		TextView txtView_TimeField3;
				
		private WaitPatient waitPatient;
		
		public WaitPatient getWaitPatient(){
			return waitPatient;
		}
		
		public void setWaitPatient(WaitPatient waitPatient){
			this.waitPatient = waitPatient;
		}
	}
	
	/**
	 * Sends request WaitPatient with tag F1, flag 1, the given user and visit ids and the device
	 * name as a multipart form to RequestPage.aspx. The HttpThread arguments go in a fixed order
	 * (request code, URL, then params), which doInBackground relies on. Any exception while
	 * building the form is printed, and the request is not sent.
	 */
	private void didFlagsCheck(String userId, String visitId){
		
		String realURL = appCommonClass.getRealURL("RequestPage.aspx");
       
        MultipartParams params = null;
        
        try {
        		params = new MultipartParams();
        		params.addMultipartContent("request", "WaitPatient");
        		params.addMultipartContent("requesttype", "json");
        		params.addMultipartContent("tag", "F1");
        		params.addMultipartContent("flag", "1");
				params.addMultipartContent("userid", userId);
				params.addMultipartContent("visitid", visitId);
				params.addMultipartContent("devicename", appCommonClass.deviceName);
        		
        		// From Honeycomb onward, plain execute runs AsyncTasks one at a time. The thread
        		// pool executor is named here so this request can run alongside other tasks.
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        			new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_WAITPATIENTLIST, realURL, params);
        		} else {
        			new HttpThread().execute(REQUEST_CODE_DATA_WAITPATIENTLIST, realURL, params);
        		}
        	
        	
        }
        catch (Exception e){
                 
            e.printStackTrace();
 
        }
	}
	
	/**
	 * Handles the server reply on the UI thread. A reply whose Result is true does nothing, and a
	 * false Result shows a dialog with the reply's Message. Malformed JSON or a missing key throws
	 * JSONException, which is caught and printed with no dialog.
	 */
	private void didFlagsCheck(InputStream inputStream){
		
		try{
			
			String strResult =  ConvertUtilClass.getString(inputStream);
            
            JSONObject jObject;
                   
            if(strResult == "")
            	return;
                    
            jObject = new JSONObject(strResult);
            
            boolean flag = jObject.getBoolean("Result");
            
            if(!flag){
            	
            	String message = jObject.getString("Message");
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            	builder.setTitle("경고");
            	builder.setMessage(message);
            	builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				});
        		
				builder.show();
            
            }
        
		}
		catch(Exception e){
            e.printStackTrace();

        }
		
	}

	/**
	 * doInBackground runs the POST on a worker thread and onPostExecute runs on the UI thread,
	 * which is why the reply dialog can be built there.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>{
		
		int mAtRequestCode;
		
		@Override
		protected InputStream doInBackground(Object... params) {
			
			if(params != null && params.length > 0)
			{
				// Kept in a field so that onPostExecute, which receives only the stream, knows
				// which request the reply belongs to.
				mAtRequestCode = (Integer) params[0];
			}
			
			// params[2] must be the MultipartParams and params[1] the URL string; passing them in
			// the other order throws ClassCastException.
			return MultipartPost.executeMultipartPost((MultipartParams) params[2],(String) params[1]);
		
		}
		
		@Override
		protected void onPostExecute(InputStream result){
			
			// A null stream is dropped silently, so no warning dialog appears.
			if(result == null)
				return;
			
			if(mAtRequestCode == REQUEST_CODE_DATA_WAITPATIENTLIST){
				didFlagsCheck(result);
			}
		}
	}
	
	
	
	
	/**
	 * Forwards the four ids unchanged to the hosting Context.
	 */
	@Override
	public void didSelectedPatient(String patientID, String chartID, String visitID, String doctorID) {
		patientSelectedInterface.didSelectedPatient(patientID, chartID,visitID, doctorID);
	}

	/**
	 * Forwards to the hosting Context; this adapter holds no dialog of its own to close.
	 */
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}
}
