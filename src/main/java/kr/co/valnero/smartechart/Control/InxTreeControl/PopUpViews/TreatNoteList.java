/*
 * A search panel for treatment notes that fills a list from a server query and hands the tapped
 * note back to its host. The constructor inflates the layout, wires the search field, button and
 * list, and starts an unfiltered search. setTreatNoteList(String) posts multipart fields on an
 * AsyncTask. The task's onPostExecute passes the response stream to setTreatNoteList(InputStream),
 * which parses the JSON into TreatNote objects and builds a fresh TreatNoteRow adapter. The
 * bSearching flag keeps one request in flight at a time. The inner adapter writes this view's
 * mContext and appCommonClass fields.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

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
import kr.co.valnero.smartechart.Common.Info.TreatNote;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.TreatNoteSelectedInterface;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 진료노트 파일목록을 보여주는 클래스
 */
public class TreatNoteList extends LinearLayout implements TreatNoteSelectedInterface, InxQuickActionDialogInterface {

	/**
	 * Shared with TreatNoteRow, whose constructor reassigns it along with appCommonClass.
	 */
	Context mContext;																				//컨텍스트
	AppCommonClass appCommonClass;																	//공통변수 컨트롤
	TreatNoteSelectedInterface treatNoteSelectedInterface;
	InxQuickActionDialogInterface quickActionDialogInterface;
	LayoutInflater inflater;																		//LayoutInflater
	View viewTreatNoteList;																			//뷰 변수
	
	ArrayList<TreatNote> treatNoteList;																//진료노트 객체 Arraylist
	ListView lstView_TreatNote;																		//ListView
	EditText edtText_TreatNoteSearch;																//텍스트박스
	Button btn_Search;																				//버튼
	TextView txtView_Message;																		//텍스트뷰
	TreatNoteRow treatNoteRow;																		//ArrayAdapter
	private final int REQUEST_CODE_DATA_TREATNOTESEARCH = 101;										//진료노트 요청코드
	/**
	 * Set just before a request starts and cleared when it ends. While it is true, any new search
	 * is dropped rather than queued.
	 */
	private boolean bSearching = false;																//현재 처리중 여부
	/**
	 * When true, rows show their state text instead of the note contents.
	 */
	private boolean mBusy = false; 																	//busy 상태 여부
	
	public TreatNoteList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		// The host context must implement both interfaces; otherwise these casts throw
		// ClassCastException during construction.
		treatNoteSelectedInterface = (TreatNoteSelectedInterface)context;
		quickActionDialogInterface = (InxQuickActionDialogInterface)context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching it, then added explicitly on the next line, so
		// findViewById below can reach its children.
		viewTreatNoteList = inflater.inflate(R.layout.ct_inxtreatnotelist, this, false); 

		addView(viewTreatNoteList);
		
		//ArrayList초기화
		treatNoteList = new ArrayList<TreatNote>();
		
		lstView_TreatNote = (ListView)findViewById(R.id.ListView_TreatNote);
		edtText_TreatNoteSearch = (EditText)findViewById(R.id.EditText_TreatNoteSearch);
		btn_Search = (Button)findViewById(R.id.Button_Search);
		txtView_Message = (TextView)findViewById(R.id.TextView_Message);
		
		lstView_TreatNote.setOnItemClickListener(treatnote_OnItemClickListener);
		edtText_TreatNoteSearch.setOnKeyListener(treatNoteSearch_OnKeyListener);
		edtText_TreatNoteSearch.setOnTouchListener(editTextOnTouchListener);
		btn_Search.setOnClickListener(searchOnClickListener);
		
		// The first load sends an empty search value. The search button refuses empty text, but
		// this path and the Enter key do not.
		setTreatNoteList("");
	}
	
	/**
	 * Enter key 입력 이벤트
	 */
	private View.OnKeyListener treatNoteSearch_OnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// Only the key release triggers a search. Returning false on key down lets the
				// field keep its default key handling.
				if (event.getAction() == KeyEvent.ACTION_UP){
					String searchText = edtText_TreatNoteSearch.getText().toString();
					setTreatNoteList(searchText);
					return true;
				}
			}
			return false;
		}
	};
	
	private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() { 
        public boolean onTouch(View v, MotionEvent event){        	
        	EditText et = (EditText)v;
        	InputMethodManager mgr = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);        	
        	// A press hides the soft keyboard and a release focuses the field and shows it.
        	// Returning true on release consumes that event, so the field's own release handling
        	// does not run.
        	if(event.getAction() == MotionEvent.ACTION_DOWN){
        		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);        		
        	} else if(event.getAction() == MotionEvent.ACTION_UP) {
        		et.requestFocus();
        		mgr.showSoftInput(et, 0);
        		return true;
        	}        	
            return false;
        }
    }; 
	
	/**
	 * 진료노트 검색버튼 이벤트
	 */
	private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String searchText = edtText_TreatNoteSearch.getText().toString();
			// Empty text is ignored, so the button can never request the unfiltered list.
			if(searchText.equals("") || searchText == null){
				return;
			}
			setTreatNoteList(searchText);
		}
	};
	
	/**
	 * 진료노트파일 선택이벤트
	 */
	AdapterView.OnItemClickListener treatnote_OnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes treatNoteList, the list the current adapter was built from. The
			// chosen note goes to the host, and then the dialog is closed.
			if(treatNoteList.size() > 0){
				didSelectedTreatNote(treatNoteList.get(position));
				dialogDismiss();
			}
		}
	};
	
	/**
	 * http로 진료노트 파일 검색
	 * 
	 * @param searchData 검색값
	 */
	private void setTreatNoteList(String searchData){
		//검색중이라면 검색하지 않음
		if(bSearching){
			return;
		}
		if(treatNoteList == null){
			treatNoteList = new ArrayList<TreatNote>();
		}
		// The fields request, requesttype, tag and searchdata form the server query. The request
		// code is sent along so onPostExecute can route the reply.
		String urlString = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = null;

		params = new MultipartParams();
		try {
			params.addMultipartContent("request", "InxTreeControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "NQ");
			params.addMultipartContent("searchdata", searchData);
			
			// Set before launch. The catch below clears it, so an encoding failure does not block
			// later searches.
			bSearching = true;
			// From Honeycomb on, the thread-pool executor is named explicitly so this request does
			// not wait behind other AsyncTasks on the serial default executor.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				 new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATNOTESEARCH, urlString, params);
			} else {
				 new HttpThread().execute(REQUEST_CODE_DATA_TREATNOTESEARCH, urlString, params);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bSearching = false;
		}
	}
	
	/**
	 * 검색결과를 ArrayList에 담고 Row에 입력
	 * 
	 * @param inStream 검색결과 InputStream
	 */
	private void setTreatNoteList(InputStream inStream){
		try{
			String json = ConvertUtilClass.getString(inStream);
			inStream.close();
			
			if(json == ""){
				return;
			}
			
			JSONObject jObject = new JSONObject(json);		
			boolean result = jObject.getBoolean("Result");
			
			// On success the list replaces the message view. If Table is empty, treatNoteList is
			// left untouched, so the previous results are shown again.
			if(result){
				txtView_Message.setVisibility(View.GONE);
				lstView_TreatNote.setVisibility(View.VISIBLE);
				JSONArray jArray = jObject.getJSONArray("Table");
				int length = jArray.length();
				
				if(length > 0){
					// The old entries are discarded and a new list object is created. The adapter
					// built at the end then gets only this response's notes.
					if(treatNoteList != null && treatNoteList.size() > 0){
						treatNoteList.removeAll(treatNoteList);
						treatNoteList.clear();
						treatNoteList = null;
						treatNoteList = new ArrayList<TreatNote>();
					}
					for (int i = 0; i < length; i++) {
						JSONObject obj = jArray.getJSONObject(i);
						TreatNote treatNote = new TreatNote();
						
						// Each row must carry Code and Note. A missing key throws JSONException,
						// which the catch below handles like a failed result.
						treatNote.setCode(obj.getString("Code"));
						treatNote.setCodeName(obj.getString("Note"));
						
						treatNoteList.add(treatNote);
					}
				}
			} else{
				// A false Result empties the adapter and list and shows the message view in place
				// of the list.
				clearList();
				treatNoteList = new ArrayList<TreatNote>();
				txtView_Message.setVisibility(View.VISIBLE);
				lstView_TreatNote.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			clearList();
			treatNoteList = new ArrayList<TreatNote>();
			txtView_Message.setVisibility(View.VISIBLE);
			lstView_TreatNote.setVisibility(View.GONE);
		}
		
		// A new adapter is made only for a non-empty list. Otherwise treatNoteRow is set again as
		// it stands, and clearList may have set it to null.
		if(treatNoteList.size() > 0){
			treatNoteRow = new TreatNoteRow(mContext, R.layout.ct_inxtreatnotelistrow, treatNoteList);
		}
		lstView_TreatNote.setAdapter(treatNoteRow);
		lstView_TreatNote.setSelectionFromTop(0, 0);
		// Also cleared in onPostExecute before this method runs.
		bSearching = false;
	}
	
	/**
	 * 리스트 초기화
	 */
	private void clearList(){
		// getChildCount counts the row views on screen, not the adapter's items. Only when rows
		// are showing is the adapter emptied, dropped and detached.
		if(lstView_TreatNote != null && lstView_TreatNote.getChildCount() > 0){
			treatNoteRow.clear();
			treatNoteRow = null;
			lstView_TreatNote.setAdapter(treatNoteRow);
		}
		System.gc();
	}

	/*
	 * 메모리 해제
	 * @see android.view.View#destroyDrawingCache()
	 */
	@Override
	public void destroyDrawingCache(){

		// Releases the adapter's own references, then clears the list and nulls this view's
		// fields. The listeners and parsing read these fields, so this must be the last call on
		// the view.
		if(treatNoteRow != null){
			treatNoteRow.treatNoteHolder = null;
			treatNoteRow.inflater = null;
			treatNoteRow.mItems = null;
			treatNoteRow.mLayoutResourceId = null;
			treatNoteRow.inStream = null;
		}
		//리스트 지우기
		clearList();
		
		if(mContext != null) mContext = null;
		if(appCommonClass != null) appCommonClass = null;
		if(inflater != null) inflater = null;
		if(viewTreatNoteList != null) viewTreatNoteList = null;
		if(lstView_TreatNote != null) lstView_TreatNote = null;
		if(treatNoteRow != null) treatNoteRow = null;
		if(treatNoteList !=null) treatNoteList = null;
		
		System.gc();
		super.destroyDrawingCache();
	}
	
	/**
	 * 진료노트ListRow
	 */
	public class TreatNoteRow extends ArrayAdapter<TreatNote>{
		/**
		 * Row layout resource, boxed so destroyDrawingCache can null it.
		 */
		Integer mLayoutResourceId;
		/**
		 * The same list object that was passed to the ArrayAdapter constructor.
		 */
		ArrayList<TreatNote> mItems;
		InputStream inStream;
		/**
		 * Holds the holder of the row most recently bound by getView, not one holder per row.
		 */
		TreatNoteHolder treatNoteHolder;
		LayoutInflater inflater;
		
		/**
		 * 생성자
		 * 
		 * @param context
		 * @param textViewResourceId context.layout.rowview
		 * @param objects Row에 넣을 객체ArrayList
		 */
		public TreatNoteRow(Context context, int textViewResourceId, ArrayList<TreatNote> objects) {
			super(context, textViewResourceId, objects);
			// This is an inner class, so these assignments overwrite the enclosing view's fields.
			mContext = context;
			appCommonClass =  (AppCommonClass)mContext.getApplicationContext();
			this.mLayoutResourceId = textViewResourceId;
			this.mItems = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View mView = convertView;
			TreatNote treatNote = mItems.get(position);

			// A new row is inflated and its holder is stored in the view tag. A recycled row reads
			// its holder back from the tag.
			if (mView == null) {
				treatNoteHolder = new TreatNoteHolder();
				inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = inflater.inflate(this.mLayoutResourceId, null);
				treatNoteHolder.setTreatNote(treatNote);
				treatNoteHolder.txtView_State			= (TextView)mView.findViewById(R.id.TextView_State);
				treatNoteHolder.txtView_CodeName 		= (TextView)mView.findViewById(R.id.TextView_TreatNote);
				treatNoteHolder.linLayout_Contents		= (LinearLayout)mView.findViewById(R.id.LinearLayout_Contents);

				mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				mView.setTag(treatNoteHolder);
			} else {
				treatNoteHolder = (TreatNoteHolder)mView.getTag();
			}

			// The busy state is read from the enclosing view at bind time. Rows bound while it is
			// true show the state text until they are bound again.
			if (!mBusy) {
				treatNoteHolder.txtView_CodeName.setText(treatNote.getCodeName());
				treatNoteHolder.linLayout_Contents.setVisibility(View.VISIBLE);
				treatNoteHolder.txtView_State.setVisibility(View.GONE);
			} else {
				treatNoteHolder.linLayout_Contents.setVisibility(View.GONE);
				treatNoteHolder.txtView_State.setVisibility(View.VISIBLE);
			}
			return mView;
		}
	}
	
	/**
	 * ListRow View Holder
	 */
	public class TreatNoteHolder {

		TextView txtView_State;												//상태텍스트뷰
		TextView txtView_CodeName;											//이름텍스트뷰
		LinearLayout linLayout_Contents;
		private TreatNote treatNote;										//객체변수
		public TreatNote getTreatNote() {
			return treatNote;
		}
		public void setTreatNote(TreatNote treatNote) {
			this.treatNote = treatNote;
		}
	}
	
	/*
	 *(non-Javadoc)
	 * TreatNoteSelectedInterface : didSelectedTreatNote 구현
	 */
	@Override
	public void didSelectedTreatNote(TreatNote treatNote) {
		// Passes the selection to the host context captured in the constructor.
		treatNoteSelectedInterface.didSelectedTreatNote(treatNote);
	}
	
	/*
	 * (non-Javadoc)
	 * @see InxQuickActionDialogInterface : dialogDismiss 구현
	 * 
	 */
	@Override
	public void dialogDismiss() {
		// Asks the host context to close the dialog.
		quickActionDialogInterface.dialogDismiss();
	}
	
	/**
	 * 통신 쓰레드
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		/**
		 * Kept from params[0] so onPostExecute can choose the handler.
		 */
		int				mAtRequestCode;			
		@Override
		protected InputStream doInBackground(Object... params) {
			if(params != null && params.length > 0) {
				mAtRequestCode = (Integer) params[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream result) {
			
			// Cleared before the null check, so a failed request that returns no stream still
			// allows later searches. In that case the list is left as it was.
			bSearching = false;
			if(result == null) return;
			
			// Only the note search code is handled. Any other code leaves the stream unread.
			switch(mAtRequestCode) {
			case REQUEST_CODE_DATA_TREATNOTESEARCH:
					setTreatNoteList(result);
				break;
			}
		}
	}
}
