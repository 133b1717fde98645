/*
 * A LinearLayout that inflates a search box, a search button and a list, asks the server for a
 * list of names and shows each name as a row. The constructor wires the listeners and starts a
 * first load with kind "0810" and empty search text. Releasing Enter, or tapping the button with
 * non-empty text, starts the same load with the box's text. Each load posts multipart parameters
 * through HttpThread, whose onPostExecute hands the response stream to setTreatNoteList on the UI
 * thread, and that method swaps in a new adapter. destroyDrawingCache drops the references held by
 * the adapter and by this view.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl.PopUpViews;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreatPlanMemoList extends LinearLayout{
	Context mContext;
	AppCommonClass appCommonClass;

	LayoutInflater inflater;
	View viewTreatNoteList;

	// 진료 특이사항 리스트 모음
	ListView lstView_TreatNote;
	EditText edtText_TreatNoteSearch;
	Button btn_Search;
	TextView txtView_Message;
	/**
	 * Passed as the first task parameter and checked again in onPostExecute, so only responses
	 * tagged with this code reach setTreatNoteList.
	 */
	private final int REQUEST_CODE_DATA_NOTELIST	= 101;

	private boolean bSearching = false;
	/**
	 * getView shows the row text and hides the state view only while this is false; when true it
	 * just shows the state view and leaves the text as it was.
	 */
	private boolean mBusy = false;
	
	TreatNoteRow treatNoteRow;
	public TreatPlanMemoList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by addView, so the layout gets layout
		// params for this parent but is attached exactly once.
		viewTreatNoteList = inflater.inflate(R.layout.ct_txtreatplanmemolist, this, false);
		addView(viewTreatNoteList);

		lstView_TreatNote = (ListView) findViewById(R.id.ListView_TreatNote);
		edtText_TreatNoteSearch = (EditText) findViewById(R.id.EditText_TreatNoteSearch);
		btn_Search = (Button) findViewById(R.id.Button_Search);
		txtView_Message = (TextView) findViewById(R.id.TextView_Message);

		lstView_TreatNote.setOnItemClickListener(treatnote_OnItemClickListener);
		edtText_TreatNoteSearch.setOnKeyListener(treatNoteSearch_OnKeyListener);
		edtText_TreatNoteSearch.setOnTouchListener(editTextOnTouchListener);
		btn_Search.setOnClickListener(searchOnClickListener);
		// An empty search string makes the first load run as soon as the view is built, before the
		// user types anything.
		setNoteList("0810", "");
	}

	
	/**
	 * <pre>
		 * 진료 특이사항 검색 및 해당 아이템 정보 가져오기  
		 * param kind		: String : 검색위치 단축키
		 * param searchStr	: String : 검색 단어
		 * return 					: 없음
	 * </pre>
	 */
	private void setNoteList(String kind, String searchStr)
	{
		String atUrlStr =  appCommonClass.getRealURL("RequestPage.aspx");
		HttpThread	atHttpThread;
	    MultipartParams atParams = new MultipartParams();
		// If any addMultipartContent call throws, no task is started and the list keeps whatever
		// adapter it had.
		try {
			atParams.addMultipartContent("request", "TxChartView");
			atParams.addMultipartContent("requesttype", "json");
			atParams.addMultipartContent("tag", "Q3");
			atParams.addMultipartContent("userid", appCommonClass.currentDoctorID);
			atParams.addMultipartContent("kind", kind);
			atParams.addMultipartContent("kind", searchStr);

			// Web Service Post Async Connection OS Version
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				// From Honeycomb on, execute() runs AsyncTasks one after another, so the thread
				// pool executor is used to let this request run beside other tasks; older versions
				// only have execute().
				atHttpThread		= new HttpThread();
				// The order request code, URL, params is relied on by doInBackground, which reads
				// them as indexes 0, 1 and 2.
				atHttpThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NOTELIST, atUrlStr, atParams);
			}
			// Web Service Post Async Connection OS Version
			else
			{
				atHttpThread		= new HttpThread();
				atHttpThread.execute(REQUEST_CODE_DATA_NOTELIST, atUrlStr, atParams);
			}
		}
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}

		// The flag is cleared as soon as the request is handed off, not when the reply arrives.
		bSearching = false;
	}

	/**
	 * Reads the whole stream as text and expects an object whose "Result" is true and whose
	 * "Table" holds objects with a "TxName" string. A table with two rows yields a two-name
	 * adapter, and an empty table sets a null adapter so the list is cleared. An empty reply
	 * returns before bSearching is reset. A false Result or any parse error leaves the current
	 * adapter in place.
	 */
	private void setTreatNoteList(InputStream inStream)
	{
		String atResultStr = null;
		JSONObject atResultJson = null;
		JSONArray arr = null;
		ArrayList<String> listMemo = new ArrayList<String>();
		try
		{
			atResultStr 			= ConvertUtilClass.getString(inStream);
			if("".equals(atResultStr))
			{
				return;
			}
			atResultJson 			= new JSONObject(atResultStr);
			if(atResultJson.getBoolean("Result"))
			{
				arr = atResultJson.getJSONArray("Table");
				int size = arr.length();
				if(size > 0)
				{
					for(int j=0;size>j;j++)
					{
						listMemo.add(arr.getJSONObject(j).getString("TxName"));
					}
					treatNoteRow = new TreatNoteRow(mContext, R.layout.ct_notecontrolrow, listMemo);
					lstView_TreatNote.setAdapter(treatNoteRow);
				}
				else
				{
					lstView_TreatNote.setAdapter(null);
				}
			}
		} 
		catch (Exception e0) 
		{
			e0.printStackTrace();
		}
		bSearching = false;
	}
	/**
	 * getChildCount counts only the row views currently laid out, so the adapter is emptied and
	 * detached only when at least one row is on screen.
	 */
	private void clearList(){
		if(lstView_TreatNote != null)
		{
			if(lstView_TreatNote.getChildCount() > 0) 
			{
				treatNoteRow.clear();
				treatNoteRow = null;
				
				lstView_TreatNote.setAdapter(treatNoteRow);
			}
		}
		System.gc();
	}
	
	@Override
	public void destroyDrawingCache() 
	{
		// The adapter's fields are nulled first, and clearList runs before lstView_TreatNote and
		// treatNoteRow are nulled because it reads both.
		if(treatNoteRow != null)
		{
			treatNoteRow.treatNoteHolder = null;
			treatNoteRow.inflater = null;
			treatNoteRow.mItems = null;
			treatNoteRow.mLayoutResourceId = null;
			treatNoteRow.inStream = null;
		}
		clearList();
		if(mContext != null)		mContext = null;
		if(appCommonClass != null)	appCommonClass= null;
		if(inflater != null)		inflater = null;
		if(viewTreatNoteList != null)	viewTreatNoteList = null;
		if(lstView_TreatNote != null)	lstView_TreatNote = null;
		if(treatNoteRow != null)		treatNoteRow = null;
			
		System.gc();
		super.destroyDrawingCache();
	}
	/**
	 * <pre>
		 * 진료 특이사항 검색창의 엔터 키 이벤트
		 * 
		 * param View	: 이벤트를 받은 위젯 
		 * param KeyCode	: 눌린 키패드 값
		 * param event	: 이벤트내용
		 * return 		: boolean
	 * </pre>
	 */
	android.view.View.OnKeyListener treatNoteSearch_OnKeyListener = new View.OnKeyListener() {
		
		// Unlike the search button, Enter also searches with empty text, which repeats the first
		// load.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			boolean		bResult = false;
			switch(keyCode)
			{
			// The search runs once, on key release. Only the release is consumed.
			case KeyEvent.KEYCODE_ENTER:			// Enter Event
				{
					if(event.getAction() == KeyEvent.ACTION_UP)
					{
						String searchStr =  edtText_TreatNoteSearch.getText().toString();
						setNoteList("0810", searchStr);
						bResult	 = true;
					}
					break;
				}
			default:
				break;
			}
			
			return bResult;
		}
	};
	
	/**
	 * <pre>
		 * 진료 특이사항 검색창 터치 이벤트 (키패드 표시/숨김)
		 * 
		 * param View		: 이벤트를 받은 위젯 
		 * param event		: 이벤트내용
		 * return 			: boolean
	 * </pre>
	 */
	android.view.View.OnTouchListener editTextOnTouchListener = new OnTouchListener() 
	{
		// Down hides the keyboard and returns false, so the EditText still handles the press. Up
		// focuses the box, shows the keyboard and returns true, which consumes the release.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        EditText editText = (EditText) v;
	        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Touch.Down Event
	        if(event.getAction() == MotionEvent.ACTION_DOWN) 
	        {
	            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	            return false;
	        }
	        // Touch.UP Event
	        else if(event.getAction() == MotionEvent.ACTION_UP) 
	        {
	            editText.requestFocus(); //when click: means getFocus
	            im.showSoftInput(editText, 0);
	            
	            return true;
	        }
	        return false;
		}
	};
	
	/**
	 * <pre>
		 * 진료 특이사항 검색 버튼 클릭 이벤트
		 * 
		 * param View		: 이벤트를 부른 위젯 
		 * return 			: void
	 * </pre>
	 */
	android.view.View.OnClickListener searchOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String searchStr = edtText_TreatNoteSearch.getText().toString();
			// An empty box is ignored here, so the button never repeats the empty-text load.
			if(searchStr.equals("") || searchStr == null){
				return;
			}
			setNoteList("0810", searchStr);
		}
	};
	
	AdapterView.OnItemClickListener	treatnote_OnItemClickListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
								long id) {
		}
		
	};
	
	/**
	 * <pre>
		 * 진료 특이사항 : 메모 항목 클릭 이벤트
		 * 
		 * param View		: 이벤트를 부른 위젯 
		 * return 			: void
	 * </pre>
	 */
	View.OnClickListener	message_OnClickListener 	= new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
		}
	};
	
	/**
	 * An ArrayAdapter over the fetched names. Being an inner class, its constructor overwrites the
	 * outer view's mContext and appCommonClass with the context it is given.
	 */
	public class TreatNoteRow extends ArrayAdapter<String>
	{
		Integer mLayoutResourceId;
		ArrayList<String> mItems;
		LayoutInflater inflater;
		InputStream inStream;
		
		TreatNoteHolder		treatNoteHolder;
		
		public TreatNoteRow(Context context, int layoutResourceId, ArrayList<String> items)
		{
			super(context, layoutResourceId, items);
			mContext = context;
			appCommonClass = (AppCommonClass) mContext.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems =  items;
		}
		
		/**
		 * A new row inflates the row layout, finds its two TextViews, sets the background and
		 * click listener once, and keeps them in a holder stored as the view's tag. A recycled row
		 * just reads that holder back. The same holder field is reused for every row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
			String item = mItems.get(position);
			
			if (convertView == null) 
			{
				treatNoteHolder			= new TreatNoteHolder();
				inflater 				= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView 			= inflater.inflate(mLayoutResourceId, null);
				
	            treatNoteHolder.txtView_State 			= (TextView) convertView.findViewById(R.id.TextView_State);
	            treatNoteHolder.txtView_CodeName 		= (TextView) convertView.findViewById(R.id.TextView_TreatNote);
	            
	            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
	            convertView.setOnClickListener(message_OnClickListener);
	            convertView.setTag(treatNoteHolder);
	        }
	        else 
	        {
	        	treatNoteHolder 		= (TreatNoteHolder) convertView.getTag();
	        }
			
			if(!mBusy)
			{
				treatNoteHolder.txtView_CodeName.setText(item);
				
				treatNoteHolder.txtView_State.setVisibility(View.GONE);
			}
			else
			{
				treatNoteHolder.txtView_State.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	public class TreatNoteHolder
	{
		TextView txtView_State;
		TextView txtView_CodeName;
	}
	
	/**
	 * Takes its arguments by position: index 0 is the request code, 1 is the URL and 2 is the
	 * MultipartParams.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>
	{
		int mAtRequestCode;
		@Override
		protected InputStream doInBackground(Object... params) 
		{
			if(params != null && params.length > 0)
			{
				// Stored here and read in onPostExecute, which AsyncTask runs on the UI thread
				// after this method returns.
				mAtRequestCode				= (Integer) params[0]; 
			}
			
			return MultipartPost.executeMultipartPost((MultipartParams) params[2] , (String) params[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream result) 
		{
			// A null stream or a different request code is dropped, so the list and bSearching
			// stay as they were.
			if (result != null && mAtRequestCode == REQUEST_CODE_DATA_NOTELIST) 
			{
				setTreatNoteList(result);
			}
		}
	}
}
