/*
 * Shows a clinic's waiting-patient panel and a doctor-filter panel inside one LinearLayout,
 * sliding between them. Status checkboxes, sort radio buttons and the panel buttons all end in
 * setWaitPatientList(), which sends one or more posts to RequestPage.aspx through HttpThread. Each
 * response comes back to the UI thread with a request code that chooses the replacing parser or
 * the appending parser; both share mWaitPatientList and rebuild the list adapter. The hosting
 * context must implement PatientSelectedInderface and be a TxMainView, because patient selection
 * is forwarded to it and it is told the current sort kind. The check-all button sets every doctor
 * in appCommonClass.doctorList to one state and saves the choice.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Doctor;
import kr.co.valnero.smartechart.Common.Info.WaitPatient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Adapter.DoctorCheckRow;
import kr.co.valnero.smartechart.Tx.Adapter.WaitPatientRow;
import kr.co.valnero.smartechart.Tx.Interface.PatientSelectedInderface;
import kr.co.valnero.smartechart.Tx.TxMainView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitPatientList extends LinearLayout implements PatientSelectedInderface
{
	/**
	 * Request codes travel with each HttpThread so onPostExecute can route the response: 101
	 * replaces the list, 102 appends to it.
	 */
	private final int REQUEST_CODE_DATA_WAITPATIENTLIST = 101;
	private final int REQUEST_CODE_DATA_WAITPATIENTLIST_ADD = 102;
	
	Context mContext;
	
	AppCommonClass appCommonClass;
	
	PatientSelectedInderface patientSelectedInterface;
	
	LayoutInflater inflater;
	View viewWaitPatient, viewDoctorCheck;
	
	Animation animSlideLeftIn, animSlideLeftOut, animSlideRightIn, animSlideRightOut;
	
	LinearLayout linLayout_WaitPatient, linLayout_DoctorCheck;
	ListView lstView_WaitPatient, lstView_Doctor;
	Button btn_DoctorCheck, btn_WaitPatient, btn_CheckAll;
	CheckBox chkBox_Visit, chkBox_Treat, chkBox_Complete, chkBox_Asc;
	RadioGroup rdoGroup_PatientSort;
	RadioButton rdoButton_GubunSort, rdoButton_TimeSort, rdoButton_NameSort;
	
	DoctorCheckRow doctorCheckRow;
	/**
	 * Shared by the replacing and appending parsers; clearListWaitPatient sets it to null when it
	 * had entries, so the filtered path creates a new empty list before any append runs.
	 */
	ArrayList<WaitPatient> mWaitPatientList;
	
	/**
	 * State the next check-all click applies: true checks every doctor, false unchecks them; it
	 * flips after each click.
	 */
	boolean bCheckAll = true;
    boolean isUseTreatConfirmAleantMessage;
	
	
	/**
	 * sortKind "D", "T" or "A" selects the matching sort radio button; it must not be null, since
	 * setSortKind calls equals on it.
	 */
	public WaitPatientList(Context context, AttributeSet attrs, String sortKind) 
	{
		super(context, attrs);
		
		mContext = context;
		
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		
		// 상위 인터페이스와 연결
		patientSelectedInterface = (PatientSelectedInderface) context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Both panels are inflated without attaching and then added by hand, so this layout holds
		// both, with one hidden at a time.
		viewWaitPatient = inflater.inflate(R.layout.tx_waitpatient, this, false);
		viewDoctorCheck = inflater.inflate(R.layout.tx_doctorcheck, this, false);
		
		addView(viewWaitPatient);
		addView(viewDoctorCheck);
		
		animSlideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in); 
		animSlideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out); 
		animSlideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in); 
		animSlideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out); 
		
		linLayout_WaitPatient = (LinearLayout) this.findViewById(R.id.LinearLayout_WaitPatient);
		linLayout_DoctorCheck = (LinearLayout) this.findViewById(R.id.LinearLayout_DoctorCheck);
		lstView_WaitPatient = (ListView) this.findViewById(R.id.ListView_WaitPatient);
		lstView_Doctor = (ListView) this.findViewById(R.id.ListView_Doctor);
		btn_DoctorCheck = (Button) this.findViewById(R.id.Button_DoctorCheck);
	    btn_WaitPatient = (Button) this.findViewById(R.id.Button_WaitPatient);
	    btn_CheckAll = (Button) this.findViewById(R.id.Button_CheckAll);
	    chkBox_Visit = (CheckBox) this.findViewById(R.id.CheckBox_Visit);
	    chkBox_Treat = (CheckBox) this.findViewById(R.id.CheckBox_Treat);
	    chkBox_Complete = (CheckBox) this.findViewById(R.id.CheckBox_Complete);
	    chkBox_Asc = (CheckBox) this.findViewById(R.id.CheckBox_Asc);
	    rdoGroup_PatientSort = (RadioGroup) this.findViewById(R.id.RadioGroup_PatientSort);
	    rdoButton_GubunSort = (RadioButton) this.findViewById(R.id.RadioButton_GubunSort);
	    rdoButton_TimeSort = (RadioButton) this.findViewById(R.id.RadioButton_TimeSort);
	    rdoButton_NameSort = (RadioButton) this.findViewById(R.id.RadioButton_NameSort);
	    
	    btn_DoctorCheck.setOnClickListener(doctorCheck_OnClickListener);
	    btn_WaitPatient.setOnClickListener(waitPatient_OnClickListener);
	    btn_CheckAll.setOnClickListener(checkAll_OnClickListener);
	    chkBox_Visit.setOnCheckedChangeListener(option_OnCheckedChangeListener);
	    chkBox_Treat.setOnCheckedChangeListener(option_OnCheckedChangeListener);
	    chkBox_Complete.setOnCheckedChangeListener(option_OnCheckedChangeListener);
	    rdoGroup_PatientSort.setOnCheckedChangeListener(patientSort_OnCheckedChangeListener);
	    chkBox_Asc.setOnCheckedChangeListener(sortoption_OnCheckedChangeListener);
	    
	    // Starts on the patient panel; the doctor panel is only shown by the doctor-check button.
	    linLayout_DoctorCheck.setVisibility(View.GONE);
	    linLayout_WaitPatient.setVisibility(View.VISIBLE);

        // Runs after the radio listener is attached, so when this changes the checked button the
        // listener also triggers a refresh, besides the explicit call below.
        setSortKind(sortKind);

	    setWaitPatientList();

        // The adapter works on appCommonClass.doctorList, the same list whose ids are sent as the
        // "doctors" parameter and which check-all updates.
        doctorCheckRow = new DoctorCheckRow(mContext, R.layout.tx_doctorcheckrow, appCommonClass.doctorList);
        lstView_Doctor.setAdapter(doctorCheckRow);
    }

    private void setSortKind(String sortKind){
        if (sortKind.equals("D"))
        {
            rdoButton_GubunSort.setChecked(true);
        }
        else if (sortKind.equals("T"))
        {
            rdoButton_TimeSort.setChecked(true);
        }
        else if (sortKind.equals("A"))
        {
            rdoButton_NameSort.setChecked(true);
        }
    }

    /**
     * Slides to the right when returning to the patient panel; showDoctorCheckList mirrors it to
     * the left.
     */
    private void showWaitPatientList()
    {
    	linLayout_DoctorCheck.startAnimation(animSlideRightOut);
        linLayout_DoctorCheck.setVisibility(View.GONE);
        
        linLayout_WaitPatient.startAnimation(animSlideRightIn);
        linLayout_WaitPatient.setVisibility(View.VISIBLE);
    }
    
    private void showDoctorCheckList()
    {
    	linLayout_WaitPatient.startAnimation(animSlideLeftOut);
        linLayout_WaitPatient.setVisibility(View.GONE);
        
        linLayout_DoctorCheck.startAnimation(animSlideLeftIn);
        linLayout_DoctorCheck.setVisibility(View.VISIBLE);
    }
    
    /**
     * When all three status boxes or none are checked, one "Q4" request replaces the list.
     * Otherwise each checked box sends its own append request; for example, Visit and Complete
     * checked send "Q1" and "Q3", and both responses add to the same fresh list in whatever order
     * they arrive.
     */
    private void setWaitPatientList()
    {
    	if (chkBox_Visit.isChecked() && chkBox_Treat.isChecked() && chkBox_Complete.isChecked())
        {
            setWaitPatientList("Q4");
        }
    	else if ((chkBox_Visit.isChecked() == false) && (chkBox_Treat.isChecked() == false) && (chkBox_Complete.isChecked() == false))
        {
            setWaitPatientList("Q4");
        }
    	else
        {
            clearListWaitPatient();

            // The append parsers add to this list without creating one, so it must exist before
            // their responses arrive.
            mWaitPatientList = new ArrayList<WaitPatient>();
            
            if (chkBox_Visit.isChecked()) addWaitPatientList("Q1");
            if (chkBox_Treat.isChecked()) addWaitPatientList("Q2");
            if (chkBox_Complete.isChecked()) addWaitPatientList("Q3");
        }
    }
    
    /**
     * Builds the replacing request; unlike the append request it also sends the current doctor's
     * id.
     */
    private void setWaitPatientList(String tag)
	{
    	String url = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		
		try 
		{
			params.addMultipartContent("request", "WaitPatient");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", tag);
			params.addMultipartContent("doctors", ConvertUtilClass.getDoctorId(appCommonClass.doctorList, ","));
			params.addMultipartContent("sortkind", getCurrentSortKind());
			params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
			params.addMultipartContent("doctorid", appCommonClass.currentDoctorID);
			
			// On Honeycomb and later, execute runs tasks one after another, so the thread pool is
			// used to let requests run side by side.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // Honeycomb
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_WAITPATIENTLIST, url, params);
			else 
				new HttpThread().execute(REQUEST_CODE_DATA_WAITPATIENTLIST, url, params);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Replaces the list only when the JSON "Result" is true; otherwise the old list stays. Any
	 * read or parse exception is printed, and the finally block still reports the sort kind and
	 * reattaches whatever list exists.
	 */
	private void setWaitPatientList(InputStream response)
	{
		try
		{
			String strResult = ConvertUtilClass.getString(response);
			response.close();
			JSONObject jObj = new JSONObject(strResult);
			boolean isResult = jObj.getBoolean("Result");
			if (isResult)
			{
				JSONArray jsonList = jObj.getJSONArray("Table");
				int size = jsonList.length();
				
				// Detaches the adapter and drops the old list before the new rows are built.
				clearListWaitPatient();
				
				mWaitPatientList = new ArrayList<WaitPatient>();
				
				if (size > 0)
				{
					WaitPatient waitPatientRec = null;
				
					for (int i = 0; i < size; i++)
					{
						JSONObject obj = jsonList.getJSONObject(i);
						
						waitPatientRec = new WaitPatient();
						waitPatientRec.setPatientid(obj.getString("patientid"));
						waitPatientRec.setName(obj.getString("name"));
						waitPatientRec.setChartid(obj.getString("chartid"));
						waitPatientRec.setDoctorid(obj.getString("doctorid"));
						waitPatientRec.setDoctorname(obj.getString("doctorname"));
						waitPatientRec.setVisitid(obj.getString("visitid"));
						waitPatientRec.setVisitstatus(obj.getString("visitstatus"));
						waitPatientRec.setVisittime(obj.getString("visittime"));
						waitPatientRec.setApptime(obj.getString("apptime"));
						waitPatientRec.setTreatstarttime(obj.getString("treatstarttime"));
						waitPatientRec.setTreatendtime(obj.getString("treatendtime"));
						waitPatientRec.setTodo(obj.getString("todo"));
						waitPatientRec.setSex(obj.getString("gender"));
						waitPatientRec.setAge(obj.getString("age"));
						waitPatientRec.setPatientStatus(obj.getString("patientstatus"));
						
						mWaitPatientList.add(waitPatientRec);
					}
					
					// Sort
					if (rdoButton_TimeSort.isChecked())
					{
						// Visit times are compared as strings. Descending order is made by
						// reversing the ascending sort, while name order handles direction inside
						// its comparator. With sort kind "D" no local sort is done and the
						// server's order, requested by the "sortkind" parameter, is kept.
						Collections.sort(mWaitPatientList, new VisitTimeComparator());
						if (chkBox_Asc.isChecked() == false )
						{
							Collections.reverse(mWaitPatientList);
						}
					}
					else if (rdoButton_NameSort.isChecked())
					{
						Collections.sort(mWaitPatientList, new NameComparator());
					}
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			((TxMainView)mContext).setWaitPatientListSortKind(getCurrentSortKind());
		    // A new WaitPatientRow is built on each response, passing the sort kind and the host's
		    // treat-confirm alert list so rows are drawn for the current mode.
		    if (mWaitPatientList != null)
			{
				lstView_WaitPatient.setAdapter(new WaitPatientRow(mContext, R.layout.tx_waitpatinetrow, mWaitPatientList, getCurrentSortKind(), ((TxMainView) mContext).getTreatConfirmAlertList()));
			}
		}
	}
	
	/**
	 * Sends one status tag for the filtered path; the reply is handled by
	 * addWaitPatientList(InputStream), which appends rather than replaces.
	 */
	private void addWaitPatientList(String tag)
	{
		String url = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		
		try 
		{
			params.addMultipartContent("request", "WaitPatient");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", tag);
			params.addMultipartContent("doctors", ConvertUtilClass.getDoctorId(appCommonClass.doctorList, ","));
			params.addMultipartContent("sortkind", getCurrentSortKind());
			params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // Honeycomb
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_WAITPATIENTLIST_ADD, url, params);
			else 
				new HttpThread().execute(REQUEST_CODE_DATA_WAITPATIENTLIST_ADD, url, params);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Appends to mWaitPatientList without clearing it; if the list is null, the add throws and the
	 * catch prints the exception.
	 */
	private void addWaitPatientList(InputStream response)
	{
		try
		{
			String strResult = ConvertUtilClass.getString(response);
			response.close();
			JSONObject jObj = new JSONObject(strResult);
			boolean isResult = jObj.getBoolean("Result");
			if (isResult)
			{
				JSONArray jsonList = jObj.getJSONArray("Table");
				int size = jsonList.length();
				
				if (size > 0)
				{
					WaitPatient waitPatientRec = null;
				
					for (int i = 0; i < size; i++)
					{
						JSONObject obj = jsonList.getJSONObject(i);
						
						waitPatientRec = new WaitPatient();
						waitPatientRec.setPatientid(obj.getString("patientid"));
						waitPatientRec.setName(obj.getString("name"));
						waitPatientRec.setChartid(obj.getString("chartid"));
						waitPatientRec.setDoctorid(obj.getString("doctorid"));
						waitPatientRec.setDoctorname(obj.getString("doctorname"));
						waitPatientRec.setVisitid(obj.getString("visitid"));
						waitPatientRec.setVisitstatus(obj.getString("visitstatus"));
						waitPatientRec.setVisittime(obj.getString("visittime"));
						waitPatientRec.setApptime(obj.getString("apptime"));
						waitPatientRec.setTreatstarttime(obj.getString("treatstarttime"));
						waitPatientRec.setTreatendtime(obj.getString("treatendtime"));
						waitPatientRec.setTodo(obj.getString("todo"));
						waitPatientRec.setSex(obj.getString("gender"));
						waitPatientRec.setAge(obj.getString("age"));
						waitPatientRec.setPatientStatus(obj.getString("patientstatus"));
						
						// After each batch the whole combined list is sorted again, so results
						// from separate requests stay in one order.
						mWaitPatientList.add(waitPatientRec);
					}
					
					// Sort
					if (rdoButton_TimeSort.isChecked())
					{
						Collections.sort(mWaitPatientList, new VisitTimeComparator());
						if (chkBox_Asc.isChecked() == false )
						{
							Collections.reverse(mWaitPatientList);
						}
					}
					else if (rdoButton_NameSort.isChecked())
					{
						Collections.sort(mWaitPatientList, new NameComparator());
					}
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			((TxMainView)mContext).setWaitPatientListSortKind(getCurrentSortKind());
			if (mWaitPatientList != null)
			{
				lstView_WaitPatient.setAdapter(new WaitPatientRow(mContext, R.layout.tx_waitpatinetrow, mWaitPatientList, getCurrentSortKind(), ((TxMainView) mContext).getTreatConfirmAlertList()));
			}
		}
	}
    
    /**
     * Maps the checked radio button to the code sent to the server and the adapter: "D", "T" or
     * "A", falling back to "D" when none is checked.
     */
    private String getCurrentSortKind()
    {
    	String currentSortKind = "D";
    	if (rdoButton_GubunSort.isChecked())
    	{
    		currentSortKind = "D";
    	}
    	else if (rdoButton_TimeSort.isChecked())
    	{
    		currentSortKind = "T";
    	}
    	else if (rdoButton_NameSort.isChecked())
    	{
    		currentSortKind = "A";
    	}
    	
    	return currentSortKind;
    }
	
	/**
	 * Marks a TextView by putting a check drawable on its right edge, or clears all its compound
	 * drawables.
	 */
	public void setSelected(boolean isSelected, TextView textView)
	{
	    if (isSelected) 
	    	textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
	    else
	    	textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	/**
	 * The adapter is only detached when the list view shows rows, and the list is only nulled when
	 * it has entries, so an empty list stays referenced.
	 */
	private void clearListWaitPatient()
	{
		if (lstView_WaitPatient.getChildCount() > 0)
		{
			lstView_WaitPatient.setAdapter(null);
		}
		
		if (mWaitPatientList != null)
		{
			if (mWaitPatientList.size() > 0)
			{
				mWaitPatientList.removeAll(mWaitPatientList);
				mWaitPatientList.clear();
				mWaitPatientList = null;
			}
		}
	}
	
	// Listeners
	private CompoundButton.OnCheckedChangeListener option_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
    	// Any status checkbox change reruns the whole filter decision in setWaitPatientList().
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
    		setWaitPatientList();
        }
	};
    
	private CompoundButton.OnCheckedChangeListener sortoption_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
    		setWaitPatientList();
        }
	};
	
	/**
	 * The ascending box is only used by the time and name sorts, so it is made non-clickable under
	 * the "D" sort, then the list is refetched in the new order.
	 */
	private RadioGroup.OnCheckedChangeListener patientSort_OnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
        	if (rdoButton_GubunSort.isChecked())
        	{
        		chkBox_Asc.setClickable(false);
        	}
        	else
        	{
        		chkBox_Asc.setClickable(true);
        	}
        	
        	setWaitPatientList();
        }
    };
    
    OnClickListener doctorCheck_OnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			showDoctorCheckList();
		}
	};
	
	/**
	 * Returning to the patient panel also refetches, so changes made on the doctor panel take
	 * effect.
	 */
	OnClickListener waitPatient_OnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			showWaitPatientList();
			setWaitPatientList();
		}
	};
	
	/**
	 * The button drawable shows the state being applied before bCheckAll flips. check() is called
	 * only for doctors whose state differs from the target. The adapter is then reattached so rows
	 * redraw, and the selection is saved.
	 */
	private OnClickListener checkAll_OnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
            if (bCheckAll)
            {
            	((Button)v).setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.normal_checkblue, 0);
            }
            else
            {
            	((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            
            for (Doctor doctor : appCommonClass.doctorList)
    	    {
            	if (bCheckAll)
            	{
            		if (!doctor.isChecked()) doctor.check();
            	}
            	else
            	{
            		if (doctor.isChecked()) doctor.check();
            	}
    	    }
            
            if (lstView_Doctor.getChildCount() > 0) lstView_Doctor.setAdapter(null);
            lstView_Doctor.setAdapter(doctorCheckRow);
            
            doctorCheckRow.saveDoctorSharedPreferences();
            
            bCheckAll = !bCheckAll;
		}
	};
	
	
	/**
	 * Passes the selection straight to the hosting context given in the constructor.
	 */
	@Override
	public void didSelectedPatient(String patientId, String chartId, String visitId, String doctorId)
	{
		this.patientSelectedInterface.didSelectedPatient(patientId, chartId, visitId, doctorId);
	}
	
	// Comparator
	public class VisitTimeComparator implements Comparator<WaitPatient> 
	{
	     public int compare(WaitPatient a, WaitPatient b) 
	     {
	           // Compares visit times as strings, in lexicographic order.
	           return a.getVisittime().compareTo(b.getVisittime());
	     }
	}
	
	public class NameComparator implements Comparator<WaitPatient> 
	{
	     public int compare(WaitPatient a, WaitPatient b) 
	     {
	    	 // Reads the ascending box at compare time; negating the result turns an ascending
	    	 // comparison into a descending one, for example "Kim" against "Lee" gives a negative
	    	 // value, or a positive one when descending.
	    	 if (chkBox_Asc.isChecked()) return a.getName().compareTo(b.getName());
	    	 else return a.getName().compareTo(b.getName()) * -1;
	     }
	}
	
	// AsyncTask
	private class HttpThread extends AsyncTask<Object, Void, InputStream> 
	{
		/**
		 * Set on the background thread in doInBackground and read later in onPostExecute to pick
		 * the parser.
		 */
		int mAtRequestCode;
		
		@Override
		protected InputStream doInBackground(Object... params) 
		{
			if (params != null && params.length > 0)
			{
				mAtRequestCode = (Integer) params[0];
			}
				
			// Arguments are expected as request code, URL, then MultipartParams, matching the
			// execute calls above.
			MultipartParams postParam = (MultipartParams) params[2];
	    	return MultipartPost.executeMultipartPost(postParam, (String) params[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) 
		{
			// A null stream skips parsing, so the list and adapter keep their previous state.
			if (result != null)
			{
				switch (mAtRequestCode)
				{
					case REQUEST_CODE_DATA_WAITPATIENTLIST:
						setWaitPatientList(result);
						break;
					case REQUEST_CODE_DATA_WAITPATIENTLIST_ADD:
						addWaitPatientList(result);
						break;
				}
			}
		}
	}
}
