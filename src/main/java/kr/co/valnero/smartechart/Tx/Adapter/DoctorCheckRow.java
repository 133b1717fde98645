/*
 * Shows each Doctor by name, with a blue check mark when isChecked() is true. A tap calls check()
 * on every entry whose doctor id equals the tapped one and redraws that row from isChecked(). It
 * then persists ids built from appCommonClass.doctorList. Nothing is reported back to the Context;
 * the saved preference is the only output of a tap.
 */
package kr.co.valnero.smartechart.Tx.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Doctor;
import kr.co.valnero.smartechart.R;

public class DoctorCheckRow extends ArrayAdapter<Doctor> {
	Context mContext;
	Integer mLayoutResourceId;
	ArrayList<Doctor> mItems;
	
	LayoutInflater inflater;
	DoctorViewHolder doctorViewHolder;
	AppCommonClass appCommonClass;
	
	InputStream inStream;
	String strID, cService;
	
	View view=null;
	Button btn_Doctor;
	
	public DoctorCheckRow(Context context, int layoutResourceId, ArrayList<Doctor> items) {
		super(context, layoutResourceId, items);
		mContext = context;
		// The application object must be an AppCommonClass; saving reads its doctorList and
		// login_ID.
		appCommonClass = (AppCommonClass)context.getApplicationContext();
		mLayoutResourceId = layoutResourceId;
		mItems = items; 
	}
	
	public class DoctorViewHolder
    {
		TextView txtView_Doctor;
		Doctor doctor;

        private boolean selected = false;
        
        public boolean isSelected() {
		    return selected;
		}

		public void setSelected(boolean selected) {
		    if(selected) {
		    	txtView_Doctor.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.normal_checkblue, 0);		    	
		    } else {
		    	txtView_Doctor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
		    this.selected = selected;
		}
    }
	
	/**
	 * ConvertUtilClass.getDoctorId joins the ids from appCommonClass.doctorList, not from mItems,
	 * with ','. The result is stored under "CheckedDoctorList" plus the login id, so each login
	 * keeps its own list; commit() writes before returning.
	 */
	public void saveDoctorSharedPreferences()
	{
		SharedPreferences strSharedPref = mContext.getSharedPreferences("kr.co.valnero.smartechart.loginview", Context.MODE_PRIVATE);
    	SharedPreferences.Editor strEdit = strSharedPref.edit();	   	   
    	String strDoctorList = ConvertUtilClass.getDoctorId(appCommonClass.doctorList, ",");
	   	strEdit.putString("CheckedDoctorList" + appCommonClass.login_ID, strDoctorList);
	   	strEdit.commit();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;	
		Doctor doctor = mItems.get(position);
				
		// Inflation and listener wiring happen only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if(row == null) {
			doctorViewHolder = new DoctorViewHolder();				
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResourceId, null);						
			
			doctorViewHolder.txtView_Doctor = (TextView)row.findViewById(R.id.TextView_DoctorName);

			row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			row.setOnClickListener(doctorRowOnClickListener);
			row.setTag(doctorViewHolder);	
		} else {
			doctorViewHolder = (DoctorViewHolder)row.getTag();
		}
		
		doctorViewHolder.setSelected(doctor.isChecked());
		doctorViewHolder.txtView_Doctor.setText(doctor.getName());	
		doctorViewHolder.txtView_Doctor.setTag(doctorViewHolder);
		// The holder's doctor is refreshed on every bind because the click listener reads it
		// through the row's tag to decide which entries to check.
		doctorViewHolder.doctor = doctor;
				
		return row;
	}
	
	private View.OnClickListener doctorRowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			DoctorViewHolder viewHolder = (DoctorViewHolder)v.getTag();					
						
			for(int intIndex = 0 ; intIndex < mItems.size() ; intIndex++)
			{
				// Ids are compared by value with equals; each list entry's id must be non-null or
				// this throws NullPointerException.
				if(mItems.get(intIndex).getDoctorId().equals(viewHolder.doctor.getDoctorId()))
				{
					mItems.get(intIndex).check();					
				}
			}
			viewHolder.setSelected(viewHolder.doctor.isChecked());
			// Saved after every tap, so the stored list follows each change with no separate save
			// step.
			saveDoctorSharedPreferences();
		}
	};
}
