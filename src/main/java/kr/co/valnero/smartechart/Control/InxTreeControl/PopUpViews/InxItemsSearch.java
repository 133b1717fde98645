/*
 * Shows a searchable list of items inside a popup, lets the user pick one and hands that pick to
 * the hosting context. The category buttons set mFindOption and empty the list. The search button,
 * the keyboard's done action or Enter on the list call setItemsList(String, String), which posts a
 * multipart request through HttpThread. HttpThread's onPostExecute passes the reply stream to
 * setItemsList(InputStream), which parses the JSON table into inxItemList and binds a new
 * ItemsSearchRow adapter. bSearching allows only one request at a time, and comparing
 * mSearchOption with mFindOption drops replies for a category the user has since left.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.InxItem;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxItemSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both interfaces only to forward their calls to the same interfaces on the hosting
 * context.
 */
public class InxItemsSearch extends LinearLayout implements InxItemSelectedInterface, InxQuickActionDialogInterface {

    Context mContext;
	AppCommonClass appCommonClass;
	 
	/**
	 * Both fields hold the hosting context, cast in the constructor; dialogDismiss and
	 * didSelectedInxItem on this view forward to them.
	 */
	InxQuickActionDialogInterface quickActionDialogInterface;
	InxItemSelectedInterface inxItemSelectedInterface;
	
	LayoutInflater inflater;
	View viewInxItemsSearch;
	/**
	 * Rows of the current result. It is replaced on each non-empty reply and may be null after
	 * clearList.
	 */
	ArrayList<InxItem> inxItemList; 

	ListView lstView_ItemsSearch;
	EditText edtText_ItemsSearch;
	ProgressDialog progressDialog;
	Button btn_Act, btn_Medicine, btn_TreatMaterial, btn_NonIns, btn_Implant, btn_DCode, btn_Search;
	TextView txtView_Message;
	LinearLayout linLayout_SetDate;
	
    ItemsSearchRow itemsSearchRow;
    /**
     * Tags each HttpThread so that onPostExecute routes only replies of this kind to
     * setItemsList(InputStream).
     */
    private final int REQUEST_CODE_DATA_PATIENTSEARCH=101;
    /**
     * When true, getView shows each row's state text instead of its contents and does not bind the
     * item to the holder.
     */
    private boolean mBusy = false;
    /**
     * True from the moment a request starts until its onPostExecute; setItemsList(String, String)
     * returns at once while it is set.
     */
    private boolean bSearching = false;
    /**
     * Category the in-flight request was sent with, compared to mFindOption when the reply
     * arrives.
     */
    private String mSearchOption = "";
	
    int mDatePickerCallbackID;

	String mFindOption = "A";
	/**
	 * These two values are sent unchanged with every request as treatDate and gubun.
	 */
	String mTreatDate = "";
	String mUB1Gubun="";

	
	/**
	 * The context must implement both InxQuickActionDialogInterface and InxItemSelectedInterface,
	 * or the casts below throw ClassCastException.
	 */
	public InxItemsSearch(Context context, AttributeSet attrs, String findOption, String treatDate, String UB1Gubun) {
		super(context, attrs);

		mContext = context;
		this.appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		mFindOption = findOption;
		mTreatDate = treatDate;
		mUB1Gubun = UB1Gubun;
		quickActionDialogInterface = (InxQuickActionDialogInterface)context;
		inxItemSelectedInterface = (InxItemSelectedInterface)context;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This view is passed as parent only for layout params; addView below then attaches the
		// inflated tree once.
		this.viewInxItemsSearch = inflater.inflate(R.layout.ct_inxitemssearch, this, false);
		addView(viewInxItemsSearch);

		inxItemList = new ArrayList<InxItem>();

		lstView_ItemsSearch = (ListView)findViewById(R.id.ListView_ItemsSearch);
		edtText_ItemsSearch = (EditText)findViewById(R.id.EditText_ItemsSearch);
		btn_Act = (Button)findViewById(R.id.Button_Act);
		btn_Medicine = (Button)findViewById(R.id.Button_Medicine);
		btn_TreatMaterial = (Button)findViewById(R.id.Button_TreatMaterial);
		btn_NonIns = (Button)findViewById(R.id.Button_NonIns);
		btn_Implant = (Button)findViewById(R.id.Button_Implant);
		btn_DCode = (Button)findViewById(R.id.Button_DCode);
		btn_Search = (Button)findViewById(R.id.Button_Search);
		txtView_Message = (TextView)findViewById(R.id.TextView_Message);
		
		edtText_ItemsSearch.setSingleLine();
		
		edtText_ItemsSearch.setOnEditorActionListener(itemSearch_OnEditorActionListener);
		
		lstView_ItemsSearch.setOnItemClickListener(itemsList_OnItemClickListener);
		lstView_ItemsSearch.setOnKeyListener(itemsList_OnKeyListener);
		
		btn_Act.setOnClickListener(actOnClickListener); 
		btn_Medicine.setOnClickListener(medicineOnClickListener);
		btn_TreatMaterial.setOnClickListener(treatMaterialOnClickListener);
		btn_NonIns.setOnClickListener(nonInsOnClickListener);
		btn_Implant.setOnClickListener(implantOnClickListener);
		btn_Search.setOnClickListener(searchOnClickListener);
        btn_DCode.setOnClickListener(dCodeOnClickListener);
		
		btn_Act.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
		if(mFindOption.equals("I"))
		{
			btn_Implant.performClick();
			setItemsList("", mFindOption);
		}else if(mFindOption.equals("C"))
        {
            btn_DCode.performClick();
            setItemsList("", mFindOption);
        }
		else
			btn_Act.performClick();
	}

	/**
	 * Sends the text as typed, without trimming; an empty field sends nothing.
	 */
	private View.OnClickListener searchOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String find = edtText_ItemsSearch.getText().toString(); 
			if(find.equals("") || find == null)
			{
			}else
			setItemsList(find, mFindOption);
		}
	};

	/**
	 * Each of these four listeners empties the list and the search text, marks its own button as
	 * selected, hides the Implant and DCode buttons and sets mFindOption: Act sets A, Medicine D,
	 * TreatMaterial M and NonIns N.
	 */
	private View.OnClickListener actOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ClearList();
			btn_Act.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_Medicine.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_TreatMaterial.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_NonIns.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Implant.setVisibility(View.GONE);
            btn_DCode.setVisibility(View.GONE);
			mFindOption = "A";
			edtText_ItemsSearch.setVisibility(View.GONE);
			edtText_ItemsSearch.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener medicineOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ClearList();
			btn_Act.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Medicine.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_TreatMaterial.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_NonIns.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Implant.setVisibility(View.GONE);
            btn_DCode.setVisibility(View.GONE);
			mFindOption = "D";
			edtText_ItemsSearch.setVisibility(View.GONE);
			edtText_ItemsSearch.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener treatMaterialOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ClearList();
			btn_Act.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Medicine.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_TreatMaterial.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_NonIns.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Implant.setVisibility(View.GONE);
            btn_DCode.setVisibility(View.GONE);
			mFindOption = "M";
			edtText_ItemsSearch.setVisibility(View.GONE);
			edtText_ItemsSearch.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener nonInsOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ClearList();
			btn_Act.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_Medicine.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_TreatMaterial.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_simple_dark));
			btn_NonIns.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			btn_Implant.setVisibility(View.GONE);
            btn_DCode.setVisibility(View.GONE);
			mFindOption = "N";
			edtText_ItemsSearch.setVisibility(View.GONE);
			edtText_ItemsSearch.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Implant and DCode instead hide every other category button, so only their own stays in view.
	 */
	private View.OnClickListener implantOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ClearList();
			btn_Act.setVisibility(View.GONE);
			btn_Medicine.setVisibility(View.GONE);
			btn_TreatMaterial.setVisibility(View.GONE);
			btn_NonIns.setVisibility(View.GONE);
            btn_DCode.setVisibility(View.GONE);
			btn_Implant.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
			mFindOption = "I";
			edtText_ItemsSearch.setVisibility(View.GONE);
			edtText_ItemsSearch.setVisibility(View.VISIBLE);
		}
	};

    private View.OnClickListener dCodeOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClearList();
            btn_Act.setVisibility(View.GONE);
            btn_Medicine.setVisibility(View.GONE);
            btn_TreatMaterial.setVisibility(View.GONE);
            btn_NonIns.setVisibility(View.GONE);
            btn_Implant.setVisibility(View.GONE);
            btn_DCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_menu_style1_selected));
            mFindOption = "C";
            edtText_ItemsSearch.setVisibility(View.GONE);
            edtText_ItemsSearch.setVisibility(View.VISIBLE);
        }
    };

	private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = (EditText)v;
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				et.requestFocus();
				imm.showSoftInput(et, 0);
				return true;
			}

			return false;
		}
	};
	
	/**
	 * Acts only on the keyboard's done action. The word is trimmed, so blanks alone send nothing.
	 * Returning false lets the editor still run its default handling of the action.
	 */
	TextView.OnEditorActionListener itemSearch_OnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override 
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE){ 
				String findWord = edtText_ItemsSearch.getText().toString().trim();
				if(findWord.equals("") || findWord == null)
				{
				}else
				setItemsList(findWord, mFindOption);
			} 
			return false;
		}
	};
	
	AdapterView.OnItemClickListener itemsList_OnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			
			// While the app reports recording, the selection is refused with an alert and the
			// popup stays open.
			if(appCommonClass.isRecording())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
				builder.setTitle("작업실패");
				builder.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요."); 
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {  
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				        	  dialog.dismiss();
				          }
				}); 
				builder.show();
			}else
			{
				// The item comes from the holder that getView stored in the row's tag, not from
				// the adapter position.
				ItemsViewHolder holder = (ItemsViewHolder)view.getTag();
				InxItem sellectedItem = holder.getinxItem();
				// Hands the item and the current category to the context, then asks it to close
				// the popup.
				didSelectedInxItem(sellectedItem, mFindOption); 
				dialogDismiss();
			}
		}  
    };
    
	View.OnKeyListener itemsList_OnKeyListener = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter on the list reruns the search with the trimmed word and, unlike the other
			// paths, does not skip an empty word. Only the key-up event is consumed; key-down
			// returns false.
			if((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP)
			{
				String findWord = edtText_ItemsSearch.getText().toString().trim();
				setItemsList(findWord, mFindOption);
	
				return true;
			}
			return false;
		}
	};

    /**
     * Starts a search and returns without waiting for it; results arrive later through HttpThread
     * and setItemsList(InputStream).
     */
    private void setItemsList(String name, final String findOption)
    {
        // A second search while one is in flight is dropped, not queued.
        if(bSearching)
            return;
        mSearchOption = findOption;

        if(inxItemList == null)
            inxItemList = new ArrayList<InxItem>();

        String requestURL = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams p = new MultipartParams();
        try
        {
            p.addMultipartContent("request",	"InxItemsSearch");
            p.addMultipartContent("requesttype",	"json");
            p.addMultipartContent("tag",			"Q");
            p.addMultipartContent("find",			name);
            p.addMultipartContent("findoption",	findOption);
            p.addMultipartContent("treatDate", mTreatDate);
            p.addMultipartContent("gubun", mUB1Gubun);

            // From Honeycomb on, execute() runs tasks one at a time, so executeOnExecutor places
            // this task on the thread pool. The argument order is request code, URL, params, which
            // HttpThread.doInBackground reads by index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PATIENTSEARCH, requestURL, p);
            }
            else{
                new HttpThread().execute(REQUEST_CODE_DATA_PATIENTSEARCH, requestURL, p);
            }
            // Set only after the task has started. If encoding a part throws, the flag stays false
            // and a new search can be tried.
            bSearching = true;
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }


        // The reply has not arrived yet, so this rebinds the view to rows already held. With an
        // empty list, the previous adapter, or null, is set again.
        if(inxItemList.size() > 0)
        {
            itemsSearchRow = new ItemsSearchRow(mContext, R.layout.ct_inxitemssearchrow, inxItemList, findOption);
        }
		
		lstView_ItemsSearch.setAdapter(itemsSearchRow);
		lstView_ItemsSearch.setSelectionFromTop(0 ,0);
		
    }


	
	/**
	 * Called on the UI thread from onPostExecute, after bSearching has already been cleared there.
	 */
	private void setItemsList(InputStream response)
	{
		try {
			// A reply to a search of another category is dropped.
			if(!mFindOption.equals(mSearchOption))
				return;
			String strResult = ConvertUtilClass.getString(response);
			// An empty body returns early. The finally block still closes the stream, and the
			// adapter code below is skipped.
			if("".equals(strResult))
				return;
			
			JSONObject jObject = new JSONObject(strResult);
			// getBoolean throws if Result is missing, and the catch below then handles the reply
			// as a failure.
			Boolean result = jObject.getBoolean("Result");
			
			if(result)
			{
				txtView_Message.setVisibility(View.GONE);
				lstView_ItemsSearch.setVisibility(View.VISIBLE);
				
				JSONArray jTable = jObject.getJSONArray("Table");
				int len = jTable.length();
				// An empty Table leaves inxItemList as it was, so the rows shown before stay.
				if(len > 0)
				{
					// Old rows are removed, and the field then points to a fresh list that the new
					// adapter below is built on.
					if(inxItemList != null && inxItemList.size() > 0)
					{
						inxItemList.removeAll(inxItemList);
						inxItemList.clear();
						inxItemList = null;
						inxItemList = new ArrayList<InxItem>();
					}
					
					for(int i=0;i < len;i++)
					{
						JSONObject dr = jTable.getJSONObject(i);
						InxItem ii = new InxItem();
						
						// Code and Name are required: getString throws when either key is missing,
						// and the whole reply goes to the catch.
						ii.setCode(dr.getString("Code"));
						ii.setName(dr.getString("Name"));
						
						// Price falls back to MaxPrice; with neither key, setPrice is not called.
						// The value is formatted with Korean grouping, so 12345.0 becomes 12,345.
						if(!dr.has("Price"))
						{
							if(dr.has("MaxPrice"))
							{
								ii.setPrice(returnPriceFormat(dr.getDouble("MaxPrice")));
							}
						}else
						{
							ii.setPrice(returnPriceFormat(dr.getDouble("Price")));
						}
						// A missing Standard becomes one space and a missing Offer two spaces, so
						// their text views get a non-null string.
						if(!dr.has("Standard"))
						{
							ii.setStandard(" ");							
						}else
						{
							ii.setStandard(dr.getString("Standard"));
						}
						if(!dr.has("Offer"))
						{
							ii.setOffer("  ");
						}else
						{
							ii.setOffer(dr.getString("Offer"));
						}
						
						inxItemList.add(ii);
					}
				}	
			}else{
				
				// clearList leaves inxItemList null, so a new list must be assigned before the
				// size check below.
				clearList();
				inxItemList = new ArrayList<InxItem>();
				txtView_Message.setVisibility(View.VISIBLE);
				lstView_ItemsSearch.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
			clearList();
			inxItemList = new ArrayList<InxItem>();
			txtView_Message.setVisibility(View.VISIBLE);
			lstView_ItemsSearch.setVisibility(View.GONE);
		}finally {
			try {
				response.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With no rows, the current itemsSearchRow is rebound, which is null if clearList detached
		// it.
		if(inxItemList.size() > 0)
		{
            itemsSearchRow = new ItemsSearchRow(mContext, R.layout.ct_inxitemssearchrow, inxItemList, mFindOption);
		}
		lstView_ItemsSearch.setAdapter(itemsSearchRow);
		lstView_ItemsSearch.setSelectionFromTop(0 ,0);
		
		// Cleared again here, although onPostExecute already cleared it before the call.
		bSearching = false;;
	}
	
	/**
	 * Clears the search word and replaces the list with an empty one. It does not detach the
	 * adapter, unlike clearList.
	 */
	private void ClearList()
	{
		edtText_ItemsSearch.setText("");
		
		if(inxItemList != null && inxItemList.size() > 0)
		{
			// ItemsSearchRow keeps a reference to the list it was built on, so clear() also
			// empties the adapter's rows, and the notify redraws the view with none.
			inxItemList.removeAll(inxItemList);
			inxItemList.clear();
			inxItemList = null;
			inxItemList = new ArrayList<InxItem>();
			if(itemsSearchRow != null)
				itemsSearchRow.notifyDataSetChanged();
		}
	}

	/**
	 * Detaches the adapter, but only while the list shows rows, and leaves inxItemList null.
	 * Callers must reassign it before use.
	 */
	private void clearList()
	{
		// Checks the view's child rows, not the list size, so an adapter that shows no rows stays
		// attached.
		if(lstView_ItemsSearch.getChildCount() > 0)
		{
			itemsSearchRow.clear();
			itemsSearchRow = null;
			lstView_ItemsSearch.setAdapter(itemsSearchRow); 
		}
		if(inxItemList != null && inxItemList.size() > 0)
		{
			inxItemList.removeAll(inxItemList);
			inxItemList.clear();
			inxItemList = null;
		}
		// This only requests a collection; the runtime may ignore it.
		System.gc();
	}
	
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}
	
	/**
	 * NumberFormat for Locale.KOREA groups thousands with commas and keeps up to three fraction
	 * digits, e.g. 1234.5 gives 1,234.5.
	 */
	private String returnPriceFormat(Double price)
	{
	    return NumberFormat.getInstance(Locale.KOREA).format(price);
	}
	
	@Override
	public void didSelectedInxItem(InxItem SelectedInxItem, String findOption) {
		inxItemSelectedInterface.didSelectedInxItem(SelectedInxItem, findOption);
	}
	/**
	 * Holds one row's subviews and the item last bound to it. It is stored as the row's tag, so
	 * recycled rows skip the lookups and onItemClick can read the item.
	 */
	public class ItemsViewHolder {
        LinearLayout linLayout_Contents;
        TextView txtView_State;
		TextView txtView_Code;
		TextView txtView_Name;
		TextView txtView_Price;
		TextView txtView_Standard;
		TextView txtView_Offer;
		private InxItem inxItem;
		
		public void setInxItem(InxItem inxItem)
		{
			this.inxItem = inxItem;
		}
		public InxItem getinxItem()
		{
			return inxItem;
		}
	};
	/**
	 * Builds one row per InxItem, with the price, standard and offer columns chosen by category.
	 */
	public class ItemsSearchRow extends ArrayAdapter<InxItem> {
		
		ArrayList<InxItem> mItems;
		String mfindOption;
		
		LayoutInflater inflater;
		Integer mLayoutResourceId;
		ItemsViewHolder itemsViewHolder; 
        InputStream inStream;
		
		public ItemsSearchRow(Context context, int layoutResourceId, ArrayList<InxItem> items, String findOption) {
			super(context, layoutResourceId, items);
			// ItemsSearchRow declares none of these three fields, so these lines assign the
			// enclosing InxItemsSearch's mContext, appCommonClass and inxItemSelectedInterface.
			mContext = context;
			appCommonClass = (AppCommonClass)mContext.getApplicationContext();
			mLayoutResourceId = layoutResourceId;  
			mItems = items;
			mfindOption = findOption;
			inxItemSelectedInterface = (InxItemSelectedInterface)context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final InxItem item = mItems.get(position);
			View row = convertView;
			// Column visibility is set only when a row is first inflated; a recycled row keeps the
			// layout it got then.
			if(row == null)
			{
				itemsViewHolder = new ItemsViewHolder();
				inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(mLayoutResourceId, null);
				
				itemsViewHolder.linLayout_Contents = (LinearLayout)row.findViewById(R.id.LinearLayout_Contents);
                itemsViewHolder.txtView_State = (TextView)row.findViewById(R.id.TextView_State);
				itemsViewHolder.txtView_Code = (TextView)row.findViewById(R.id.TextView_Code);
				itemsViewHolder.txtView_Name = (TextView)row.findViewById(R.id.TextView_Name);
				itemsViewHolder.txtView_Price = (TextView)row.findViewById(R.id.TextView_Price);
				itemsViewHolder.txtView_Standard = (TextView)row.findViewById(R.id.TextView_Standard);
				itemsViewHolder.txtView_Offer = (TextView)row.findViewById(R.id.TextView_Offer);
				
				// Only this first test reads the adapter's own option; the later tests read the
				// enclosing view's current mFindOption. A, D and N show price only, M adds
				// standard, C shows none, and any other code, such as I, shows price and offer.
				if(mfindOption.equals("A"))
				{
					itemsViewHolder.txtView_Price.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Standard.setVisibility(View.GONE);
					itemsViewHolder.txtView_Offer.setVisibility(View.GONE);
				}else if(mFindOption.equals("D"))
				{
					itemsViewHolder.txtView_Price.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Standard.setVisibility(View.GONE);
					itemsViewHolder.txtView_Offer.setVisibility(View.GONE);
				}else if(mFindOption.equals("M"))
				{
					itemsViewHolder.txtView_Price.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Standard.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Offer.setVisibility(View.GONE);
				}else if(mFindOption.equals("N"))
				{
					itemsViewHolder.txtView_Price.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Standard.setVisibility(View.GONE);
					itemsViewHolder.txtView_Offer.setVisibility(View.GONE);
				}else if(mFindOption.equals("C"))
                {
                    itemsViewHolder.txtView_Price.setVisibility(View.GONE);
                    itemsViewHolder.txtView_Standard.setVisibility(View.GONE);
                    itemsViewHolder.txtView_Offer.setVisibility(View.GONE);
                }else{
					itemsViewHolder.txtView_Price.setVisibility(View.VISIBLE);
					itemsViewHolder.txtView_Standard.setVisibility(View.GONE);
					itemsViewHolder.txtView_Offer.setVisibility(View.VISIBLE);
				}
				
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				row.setTag(itemsViewHolder);
	        }else
	        {
	        	itemsViewHolder = (ItemsViewHolder)row.getTag();
	        }
			
			// The holder's item is updated only here, so a row drawn while mBusy keeps the item
			// from its earlier binding.
			if(!mBusy)
			{
				itemsViewHolder.setInxItem(item);
				itemsViewHolder.txtView_Code.setText(item.getCode());
				itemsViewHolder.txtView_Name.setText(item.getName());
				itemsViewHolder.txtView_Price.setText(item.getPrice());
				itemsViewHolder.txtView_Standard.setText(item.getStandard());
				itemsViewHolder.txtView_Offer.setText(item.getOffer());
                itemsViewHolder.linLayout_Contents.setVisibility(View.VISIBLE);
                itemsViewHolder.txtView_State.setVisibility(View.GONE);
			}else{
                itemsViewHolder.linLayout_Contents.setVisibility(View.GONE);
                itemsViewHolder.txtView_State.setVisibility(View.VISIBLE);
            }
			return row;
		}
	}

    /**
     * Posts the search off the UI thread and hands the reply stream back on the UI thread.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream>
    {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params)
        {
            // Expects request code, URL and MultipartParams in that order, as passed in
            // setItemsList(String, String).
            if(params != null && params.length > 0)
                mAtRequestCode = (Integer) params[0];

            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result)
        {
            // Cleared even when the post returned null, so a failed request does not block later
            // searches.
            bSearching = false;
            if(result != null)
            {
                // Only replies tagged with REQUEST_CODE_DATA_PATIENTSEARCH are parsed; any other
                // code leaves the stream unread.
                if (mAtRequestCode == REQUEST_CODE_DATA_PATIENTSEARCH)
                {
                    setItemsList(result);
                }
            }

        }//endof onPostExecute
    }//endof HttpThread Class
	
}
