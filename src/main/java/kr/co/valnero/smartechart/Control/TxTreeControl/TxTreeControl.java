/*
 * Shows treatment tabs fetched from a web API, a tree of treatment nodes for the selected tab, and
 * audio-recording controls. onCreate reads the patient, chart and doctor extras, wires the views
 * and calls setTxTreeTab(), which posts a Q3 request through HttpThread. HttpThread's
 * onPostExecute picks the parser by request code. The tab parser builds one TextView per row,
 * selects the first and calls setTxTreeData(code), which posts a Q4 request whose rows fill the
 * TreeView. mTxKey is shared between tab selection and tree parsing, so it must be set before each
 * Q4 request. Recording state lives in AppCommonClass, and results delivered to onActivityResult
 * are passed back to the caller with the ids added.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxTreeControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface{

	private Context mContext;
    private AppCommonClass appCommonClass;
    private Intent intentRecieved;
    
    private HorizontalScrollView hScrollView_PatientViewr;
    private Button btn_Close;
    private Button btn_Rec;
    TextView txtView_RecTime;
    private LinearLayout linLayout_TabMenu;
    private ImageButton imgBtn_MoreLeft;
    private ImageButton imgBtn_MoreRight;
    Button btn_PatientInfo;
    
    private TreeView treeView;
    
    /**
     * Request codes that HttpThread carries through the background call so onPostExecute can tell
     * a tab response from a tree response.
     */
    private final int REQUEST_CODE_DATA_TXTREETAB = 101; 
    private final int REQUEST_CODE_DATA_TXTREEDATA = 102; 
    public String mPatientID;
    public String mTreatDoctorId;
    public String mAssistId;
    /**
     * Key of the currently selected tab, stamped on every tree node and compared with each row's
     * TxCode to find the node id handed to TreeView.
     */
    private String mTxKey;
    private String strChartId;
    private String strPatientName;
    
    /**
     * Truncated from kScaledDensity, so 1.5 becomes 1. addTabMenu styles only the values 1 and 2;
     * any other value keeps the TextView's default padding and size.
     */
    private int mScaledDensity;
    /**
     * Read from the "expendoption" extra, handed to TreeView and returned to the caller when a
     * result asks to continue.
     */
    private boolean mIsExpendViewTree;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.ct_txtreecontrol);

        appCommonClass = (AppCommonClass)getApplicationContext();

        intentRecieved = getIntent();
        mPatientID = intentRecieved.getStringExtra("patientid");
        strChartId = intentRecieved.getStringExtra("ChartId");
        strPatientName = intentRecieved.getStringExtra("PatientName");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mAssistId = intentRecieved.getStringExtra("AssistId");
        mIsExpendViewTree = intentRecieved.getBooleanExtra("expendoption", false);
		
		hScrollView_PatientViewr = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView_PatientViewer);
		btn_Close = (Button)findViewById(R.id.Button_Close);
		btn_Rec = (Button)findViewById(R.id.Button_Rec);
		txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);
		linLayout_TabMenu = (LinearLayout)findViewById(R.id.LinearLayout_TabMenu);
		imgBtn_MoreLeft = (ImageButton)findViewById(R.id.ImageButton_MoreLeft);
		imgBtn_MoreRight = (ImageButton)findViewById(R.id.ImageButton_MoreRight);
		btn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);
		treeView = (TreeView)findViewById(R.id.TreeView);
		
		 // RecordComplete Button Click 
		btn_Rec.setOnClickListener(recCompleteClickListener);
		
		// Close Button Click(종료)
		btn_Close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
		        		finish();
				}
		});  
		
		// Viewer Scroll Button Setting
		hScrollView_PatientViewr.setOnTouchListener(new View.OnTouchListener() {

			// Returns false so the scroll view still scrolls, while the arrow buttons are
			// recomputed on every move step.
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
						checkViewerStates();
				}
				return false;
			} // end onTouch

		}); // end setOnTouchListener()
		
		mScaledDensity = (int)((AppCommonClass)getApplicationContext()).kScaledDensity;
				
		//Web Api 호출(진료 Tab)
		setTxTreeTab();
		
		//녹음 Class 설정
		if(appCommonClass.audioRecorder == null)
	        appCommonClass.audioRecorder = new AudioRecorder(mContext);
		
		//환자정보
		if(appCommonClass.currentPatientInfo != null)
			btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		// Sets the record button's visibility and icon from the shared recording state.
		checkAudioRecState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Attaches this screen's patient, chart, doctor and assistant ids to any returned Intent
		// so the caller receives them along with the child's extras.
		if(data!=null) {
	    	data.putExtra("PatientID", mPatientID);
	    	data.putExtra("ChartID", strChartId);
	    	data.putExtra("TreatDoctorID", mTreatDoctorId);
	    	data.putExtra("AssistId", mAssistId);
	    }
		// A result whose "finish" extra is true or absent closes with RESULT_OK; false closes with
		// RESULT_OK_CONTINUE_TX plus the expand flag.
		if(resultCode == RESULT_OK) {
			if(data.getBooleanExtra("finish", true)) {
				setResult(RESULT_OK, data);
				finish();
			}else {
				setResult(AppCommonClass.RESULT_OK_CONTINUE_TX, data);
				data.putExtra("IsExpendViewTree", mIsExpendViewTree);
				finish();
			}
    	}else if(resultCode == AppCommonClass.RESULT_ERROR){
    		setResult(AppCommonClass.RESULT_ERROR, data);
    		finish();
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the record button with the shared recorder each time the activity returns to
		// the foreground.
		checkAudioRecState();
	}
	
	// Web Api 호출 param setting
	private MultipartParams getDataJsonArray(String request, String requestType,String tag
			, String userid, String nodeid){
		
		// Builds the five multipart fields every RequestPage.aspx call here uses; on an encoding
		// failure it returns null, and that null is passed to HttpThread as params[2].
		MultipartParams params = new MultipartParams();
    	
    	try {
    		params.addMultipartContent("request", request);
    		params.addMultipartContent("requesttype", requestType);
        	params.addMultipartContent("tag", tag);
        	params.addMultipartContent("userid", userid);
        	params.addMultipartContent("nodeid", nodeid);
 
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return null;
		}
		return params;
	}
	
	
	/**
	 * Q3 sends the treating doctor id with an empty nodeid and returns the tab list.
	 */
	private void setTxTreeTab() {
		String apiUrl= appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = getDataJsonArray("TxTreeControl", "json", "Q3"
				,mTreatDoctorId, "");
		
		// On Honeycomb and later, AsyncTask.execute runs tasks one at a time, so the thread pool
		// lets the tab and tree requests run concurrently.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					REQUEST_CODE_DATA_TXTREETAB, apiUrl, params);
		} else {
			new HttpThread().execute(REQUEST_CODE_DATA_TXTREETAB, apiUrl, params);
		}
	}	
	

	
	/**
	 * Parses the "Table" array of the tab response. Each row becomes a NodeData with C39 as both
	 * key and code and C54 as its label.
	 */
	private void setTxTreeTab(InputStream is){
		try {
            int i;
            
            String str = ConvertUtilClass.getString ( is ); 
            JSONObject jsonObj;
			jsonObj = new JSONObject(str);
            JSONArray jArray = jsonObj.getJSONArray("Table");
            
            
            int arrayLen = jArray.length();
            // An empty array adds no tabs, selects nothing and sends no tree request.
            if(arrayLen > 0) { 
            	for(i = 0; i < arrayLen; i++){
            		JSONObject jsonObject = jArray.getJSONObject(i);
                    NodeData nodeData = new NodeData();

                    nodeData.setTxKey(jsonObject.getString("C39"));
                    nodeData.setGroupCd("");
                    nodeData.setTxCode(jsonObject.getString("C39"));
                    nodeData.setTxRealCode("");
                    nodeData.setUpperID("");
                    nodeData.setTxName(jsonObject.getString("C54"));
                   
                    addTabMenu(nodeData);
            	}
            	
            	//첫번째 Tab 선택표시
            	linLayout_TabMenu.getChildAt(0).setBackgroundResource(R.drawable.action_item_selected);

            	//버튼 표시
            	checkViewerStates();
            	
            	
            	//첫번째 Tab 데이터 조회
            	NodeData firstNodeData = (NodeData) linLayout_TabMenu.getChildAt(0).getTag();
                // mTxKey must be set before the request, because the tree parser stamps it on
                // every node and matches it against TxCode.
                mTxKey = firstNodeData.getTxKey();                
                setTxTreeData(firstNodeData.getTxCode());
            	
              	//Tap padding setting
            	for(i= 0;i < linLayout_TabMenu.getChildCount();i++) {
            		
            		// Applies 15/10 padding to every tab, replacing the 5/5 padding addTabMenu
            		// gives density 2 on screens up to 1280 pixels high.
            		linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
            	}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
 	}
	
	
	/**
	 * Q4 sends the selected tab's code as nodeid and returns that tab's tree rows.
	 */
	private void setTxTreeData(String nodeId) {
		String apiUrl= appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = getDataJsonArray("TxTreeControl", "json", "Q4"
				,mTreatDoctorId, nodeId);
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					REQUEST_CODE_DATA_TXTREEDATA, apiUrl, params);
		} else {
			new HttpThread().execute(REQUEST_CODE_DATA_TXTREEDATA, apiUrl, params);
		}
	}	
	

	/**
	 * Builds the node list from the Q4 rows and hands it to the TreeView.
	 */
	private void setTxTreeData(InputStream is){
		try {
            int i;
            String str = ConvertUtilClass.getString ( is ); 
            JSONObject jsonObj = new JSONObject(str);
            JSONArray jArray = jsonObj.getJSONArray("Table");
            int arrayLen = jArray.length();
             
            // Stays empty when no row's TxCode equals mTxKey; when several rows match, the last
            // match wins.
            String addNodeId = "";
            
            if(arrayLen > 0) {
            	ArrayList<NodeData> nodeList = new ArrayList<NodeData>();
                for(i = 0; i < arrayLen; i++){
                	JSONObject jsonObject = jArray.getJSONObject(i);
                    NodeData nodeData = new NodeData();

                    nodeData.setTxKey(mTxKey);
                    nodeData.setGroupCd(jsonObject.getString("GroupCd"));
                    nodeData.setTxCode(jsonObject.getString("TxCode"));
                    nodeData.setTxRealCode(jsonObject.getString("TxRealCode"));
                    nodeData.setUpperID(jsonObject.getString("UpperID"));
                    nodeData.setTxName(jsonObject.getString("TxName"));

                    nodeList.add(nodeData);  
                    // Example: with mTxKey "A1", a row with TxCode "A1" and UpperID "R" makes
                    // addNodeId "R".
                    if(nodeData.getTxCode().equals(mTxKey)) {
                    	addNodeId = nodeData.getUpperID();
                    }
                }
                
                // The TreeView normally comes from the layout; the fallback instance is not added
                // to any layout here.
                if(treeView == null) {
                	treeView = new TreeView(this);
                }
                // The flag is set before setNodes so the node build can read it.
                treeView.mIsExpendViewTree = mIsExpendViewTree;
                // After the nodes are set, the first child is cast to NodeGroup and expanded.
                treeView.setNodes(addNodeId, nodeList, mPatientID, strChartId, strPatientName, mTreatDoctorId, mAssistId);
                ((NodeGroup)treeView.getChildAt(0)).expand();
            }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation through a dialog instead of finishing at once.
		SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
	}
	
	/**
	 * Hides both record controls when audio recording is disabled. Otherwise it shows the stop
	 * icon and binds the recorder's timer to the label while recording, or the start icon with an
	 * empty label when idle.
	 */
	private void checkAudioRecState()
	{
		if(!appCommonClass.isUseAudioRec)
		{
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		}
		else
		{
			btn_Rec.setVisibility(View.VISIBLE);
			
			txtView_RecTime.setVisibility(View.VISIBLE);
			if(appCommonClass.isRecording())
			{
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
				txtView_RecTime.setText("녹음중");
			}
			else
			{
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
				txtView_RecTime.setText("");
			}
		}
	}
	
	//start Rec
	private void startAudioRecorder()
	{
		// The guard keeps a second tap from restarting a running recording; the recorder is
		// created lazily if onCreate's instance is gone.
		if(!appCommonClass.isRecording())
		{
			if(appCommonClass.audioRecorder == null)
		        appCommonClass.audioRecorder = new AudioRecorder(mContext);
			
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}
	
	// stop Rec View event
	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
        // Toggles recording: a tap while recording saves it and marks it saved in the shared
        // state, otherwise it starts recording. Either way, the button is then refreshed.
        @Override
        public void onClick(View v) {
			if(appCommonClass.isRecording())
			{
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText("");
			}
			else
			{
				//start Rec
				startAudioRecorder();
			}
			checkAudioRecState();
        }
	};
	
	/**
	 * Shows the arrows that point to hidden tabs. Example: a viewer 800 wide over tabs 1200 wide
	 * shows only right at scrollX 0, only left at 400 (400+800=1200) and both at 200.
	 */
	public void checkViewerStates() {
		int swWidth = hScrollView_PatientViewr.getWidth();
		int lvWidth = linLayout_TabMenu.getWidth();

		if(swWidth >= lvWidth) {						// 조회탭 전체사이즈 < 뷰어사이즈		
			imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
			imgBtn_MoreRight.setVisibility(View.INVISIBLE);	
		}else {											// 조회탭 사이즈 > 뷰어사이즈			
			int wScoll = hScrollView_PatientViewr.getScrollX();
																
			if(wScoll == 0) {							// 스크롤 : [◀][ㅇㅇㅇㅇㅇㅇㅇㅇ] 형태
				imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
				imgBtn_MoreRight.setVisibility(View.VISIBLE);
			}else if((wScoll + swWidth) == lvWidth) {	// 스크롤 : [ㅇㅇㅇㅇㅇㅇㅇㅇ][▶] 형태
				imgBtn_MoreLeft.setVisibility(View.VISIBLE);
				imgBtn_MoreRight.setVisibility(View.INVISIBLE);
			}else {										// 스크롤 : [◀][ㅇㅇㅇㅇㅇㅇㅇㅇ][▶] 형태
				imgBtn_MoreLeft.setVisibility(View.VISIBLE);
				imgBtn_MoreRight.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Appends one clickable TextView tab carrying its NodeData as the tag, which the click handler
	 * and the first-tab selection read back.
	 */
	public void addTabMenu(NodeData tabItem) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        TextView itemTxt = new TextView(this);

        itemTxt.setFocusable(true);
        itemTxt.setClickable(true);
        itemTxt.setBackgroundColor(Color.TRANSPARENT);
        // Only screens up to 1280 pixels high with density 2 get the compact 5/5 padding and size
        // 10; every other styled case uses 15/10 padding and size 16.
        if(appCommonClass.kHeightPixels <= 1280) {
			switch(mScaledDensity) {
				case 1:
					itemTxt.setPadding(15, 10, 15, 10);
					itemTxt.setTextSize(16);
					break;
				case 2:
					itemTxt.setPadding(5, 5, 5, 5);
					itemTxt.setTextSize(10);
					break;
				default:
					break;
			}
		} else {
			switch(mScaledDensity) {
				case 1:
					itemTxt.setPadding(15, 10, 15, 10);
					itemTxt.setTextSize(16);
					break;
				case 2:
					itemTxt.setPadding(15, 10, 15, 10);
					itemTxt.setTextSize(16);
					break;
				default:
					break;
			}
		}
        itemTxt.setTextColor(MyColor.DarkRed);
        itemTxt.setText(tabItem.getTxName());
        itemTxt.setTag(tabItem);

        // Clearing every tab's highlight first leaves only the tapped tab selected.
        itemTxt.setOnClickListener(new View.OnClickListener() {			// 조회 탭 Click시 동작 구현
            @Override
            public void onClick(View v) {
            	int i;
            	//조회탭 선택시 선택된 부분의 배경색 변경 및 글씨 Padding값 변경
            	for( i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
					linLayout_TabMenu.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					// Resets each tab to 15/10 padding, which the density switch then overrides
					// for the compact case.
					linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
					if(appCommonClass.kHeightPixels <= 1280) {
						switch(mScaledDensity)
						{
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(5, 5, 5, 5);
								break;
							default:
								break;
						}
					} else {
						switch(mScaledDensity)
						{
							case 1:
								linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
								break;
							case 2:
								linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
								break;
							default:
								break;
						}
					}
				}
            	
            	v.setBackgroundResource(R.drawable.action_item_selected);
				if(appCommonClass.kHeightPixels <= 1280) {
					switch(mScaledDensity)
					{
						case 1:
							v.setPadding(15, 10, 15, 10);
							break;
						case 2:
							v.setPadding(5, 5, 5, 5);
							break;
						default:
							break;
					}
				} else {
					switch(mScaledDensity)
					{
						case 1:
							v.setPadding(15, 10, 15, 10);
							break;
						case 2:
							v.setPadding(15, 10, 15, 10);
							break;
						default:
							break;
					}
				}
            	
            	
            	// The tag supplies the key and code, so mTxKey is updated before the new tree
            	// request goes out.
            	NodeData temp = (NodeData) v.getTag();
            	mTxKey = temp.getTxKey();
            	setTxTreeData(temp.getTxCode());
            }
        });

        itemTxt.setLayoutParams(params);
        linLayout_TabMenu.addView(itemTxt);
    }
	
	/**
	 * Removes only the tab views; mTxKey and the tree contents are left as they are.
	 */
	public void clearViewer() {
		linLayout_TabMenu.removeAllViews();
    }
	
	//진료 Tab / Tree 데이터 받아오기
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
     
		/**
		 * Set from params[0] on the background thread and read in onPostExecute. The argument
		 * order is request code, URL, then MultipartParams.
		 */
		int mAtRequestCode;
        
		@Override
        protected InputStream doInBackground(Object...params) {
        	if(params != null && params.length > 0) {
        		mAtRequestCode = (Integer)params[0];
        	}
        	
        	return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }
         
        @Override      
        protected void onPostExecute(InputStream is) {
        	// A null stream from a failed post is ignored, and the screen stays as it was.
        	if( is != null ) {
            	switch (mAtRequestCode) {
    				case REQUEST_CODE_DATA_TXTREETAB:
    					setTxTreeTab(is);
    					break;
    				case REQUEST_CODE_DATA_TXTREEDATA:    		
    					setTxTreeData(is);
    					break;
    				default:
    					break;
    			}
       	}
       }
	}
	
	
	//녹음 완료 시
	@Override
 	public void insertAudioRec()
	{
		  // Saves through the shared app object and sets RESULT_AUDIO_REC_SAVED with the original
		  // Intent; the activity is not finished here.
		  appCommonClass.saveAudioRec();
		  setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
 	}
}
