/*
 * A LinearLayout inflates a given layout and keeps up to five checklists (A to E) of Ortho items,
 * each meant to be shown through an OrthoListRow adapter. Tapping a row toggles its checkbox, and
 * the checkbox listener writes "1" or "0" into that item's chk field through the holder stored as
 * a view tag. checkOrthoDetailData marks items as checked from a "´"-separated key list.
 * getMedicalNo, getMedicalName and getFtpImageName read the checked items back, joined by "´" in
 * list order A to E. The lists and adapters start as null and are never filled in this class;
 * every method skips a null list.
 */
package kr.co.valnero.smartechart.Control.OrthoControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.Ortho;
import kr.co.valnero.smartechart.R;

public class OrthoDetail extends LinearLayout {
	protected Context mContext;
	
	protected View viewOrthoView;
	private LayoutInflater inflater;
	
	protected ListView lstView_OrthoDetailA;
	protected ListView lstView_OrthoDetailB;
	protected ListView lstView_OrthoDetailC;
	protected ListView lstView_OrthoDetailD;
	protected ListView lstView_OrthoDetailE;
	
	protected OrthoListRow orthoListRowA;
	protected OrthoListRow orthoListRowB;
	protected OrthoListRow orthoListRowC;
	protected OrthoListRow orthoListRowD;
	protected OrthoListRow orthoListRowE;
	
	protected TextView txtView_TitleA;
	protected TextView txtView_TitleB;
	protected TextView txtView_TitleC;
	protected TextView txtView_TitleD;
	protected TextView txtView_TitleE;
	
	protected ArrayList<Ortho> orthoDetailListA;
	protected ArrayList<Ortho> orthoDetailListB;
	protected ArrayList<Ortho> orthoDetailListC;
	protected ArrayList<Ortho> orthoDetailListD;
	protected ArrayList<Ortho> orthoDetailListE;
	
	protected EditText edtText_Memo;
	
	protected Button btn_Text;
	
	protected String mKind;
	protected String mAssistId;
	protected String mTreatDoctorId;
	
	protected AppCommonClass appCommonClass;
	
	private OrthoViewHolder orthoViewHolder;
	
	/**
	 * Inflates resourceId into this layout and nulls the five lists, so the data methods do
	 * nothing until the lists are assigned.
	 */
	public OrthoDetail(Context context, AttributeSet attrs, int resourceId)
	{
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the parent with attachToRoot false lets the inflater build layout params
		// for this LinearLayout without attaching the view; addView on the next line attaches it.
		viewOrthoView = inflater.inflate(resourceId, this, false);
		addView(viewOrthoView);
		
		orthoDetailListA = null;
		orthoDetailListB = null;
		orthoDetailListC = null;
		orthoDetailListD = null;
		orthoDetailListE = null;
	}
	
	/**
	 * In this class nothing is saved and the result is always false.
	 */
	public boolean saveOrtho()
	{
		return false;
	}
	
	/**
	 * Only ever sets chk to "1" and never clears it, so items already checked stay checked. For
	 * example, "K1´K3" checks every item in any list whose key is K1 or K3. A null or empty
	 * itemlist changes nothing and skips the refresh.
	 */
	public void checkOrthoDetailData(String itemlist)
	{
		if(itemlist != null && !itemlist.equals(""))
		{
			//색인 리스트에 check 데이터 설정
			if(orthoDetailListA != null)
			{
				for(int i=0; i< orthoDetailListA.size(); i++)
				{
					// The string is split again for each item; repeated keys just set "1" twice.
					for(String item : itemlist.split("´"))
					{
						if(orthoDetailListA.get(i).getOrthoKey().equals(item))
						{
							orthoDetailListA.get(i).setChk("1");
						}
					}
				}
			}
			
			if(orthoDetailListB != null)
			{
				for(int i=0; i< orthoDetailListB.size(); i++)
				{
					for(String item : itemlist.split("´"))
					{
						if(orthoDetailListB.get(i).getOrthoKey().equals(item))
						{
							orthoDetailListB.get(i).setChk("1");
						}
					}
				}
			}
			
			if(orthoDetailListC != null)
			{
				for(int i=0; i< orthoDetailListC.size(); i++)
				{
					for(String item : itemlist.split("´"))
					{
						if(orthoDetailListC.get(i).getOrthoKey().equals(item))
						{
							orthoDetailListC.get(i).setChk("1");
						}
					}
				}
			}
			
			if(orthoDetailListD != null)
			{
				for(int i=0; i< orthoDetailListD.size(); i++)
				{
					for(String item : itemlist.split("´"))
					{
						if(orthoDetailListD.get(i).getOrthoKey().equals(item))
						{
							orthoDetailListD.get(i).setChk("1");
						}
					}
				}
			}
			
			if(orthoDetailListE != null)
			{
				for(int i=0; i< orthoDetailListE.size(); i++)
				{
					for(String item : itemlist.split("´"))
					{
						if(orthoDetailListE.get(i).getOrthoKey().equals(item))
						{
							orthoDetailListE.get(i).setChk("1");
						}
					}
				}
			}
			
			// Adapters are notified so visible rows rebind and show each item's new chk value, and
			// invalidate requests a redraw of this layout.
			if(orthoListRowA != null) orthoListRowA.notifyDataSetChanged();
			if(orthoListRowB != null) orthoListRowB.notifyDataSetChanged();
			if(orthoListRowC != null) orthoListRowC.notifyDataSetChanged();
			if(orthoListRowD != null) orthoListRowD.notifyDataSetChanged();
			if(orthoListRowE != null) orthoListRowE.notifyDataSetChanged();
			invalidate();
		}
	}
	
	//의료처치코드 가져오기
	public String getMedicalNo()
	{
		// Each checked key is added with a leading "´", and the first separator is removed at the
		// end. For example, checked K1 in A and K5 in C gives "´K1´K5", which becomes "K1´K5";
		// with nothing checked the result is "". Every item's chk must be non-null, because equals
		// is called on it.
		String returnCode = "";
		
		if(orthoDetailListA != null)
		{
			for(int i=0; i< orthoDetailListA.size(); i++)
			{
				if(orthoDetailListA.get(i).getChk().equals("1"))
				{
					returnCode += ("´" + orthoDetailListA.get(i).getOrthoKey());
				}
			}
		}
		
		if(orthoDetailListB != null)
		{
			for(int i=0; i< orthoDetailListB.size(); i++)
			{
				if(orthoDetailListB.get(i).getChk().equals("1"))
				{
					returnCode += ("´" + orthoDetailListB.get(i).getOrthoKey());
				}
			}
		}
		
		if(orthoDetailListC != null)
		{
			for(int i=0; i< orthoDetailListC.size(); i++)
			{
				if(orthoDetailListC.get(i).getChk().equals("1"))
				{
					returnCode += ("´" + orthoDetailListC.get(i).getOrthoKey());
				}
			}
		}
		
		if(orthoDetailListD != null)
		{
			for(int i=0; i< orthoDetailListD.size(); i++)
			{
				if(orthoDetailListD.get(i).getChk().equals("1"))
				{
					returnCode += ("´" + orthoDetailListD.get(i).getOrthoKey());
				}
			}
		}
		
		if(orthoDetailListE != null)
		{
			for(int i=0; i< orthoDetailListE.size(); i++)
			{
				if(orthoDetailListE.get(i).getChk().equals("1"))
				{
					returnCode += ("´" + orthoDetailListE.get(i).getOrthoKey());
				}
			}
		}
		
		if(returnCode.length() > 0)
		{
			returnCode = returnCode.substring(1);
		}
		
		return returnCode;
	}
	
	//의료처치항목명 가져오기
	public String getMedicalName()
	{
		// Uses the same order and format as getMedicalNo, so the n-th name belongs to the same
		// item as the n-th code.
		String returnName = "";
		
		if(orthoDetailListA != null)
		{
			for(int i=0; i< orthoDetailListA.size(); i++)
			{
				if(orthoDetailListA.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListA.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListB != null)
		{
			for(int i=0; i< orthoDetailListB.size(); i++)
			{
				if(orthoDetailListB.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListB.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListC != null)
		{
			for(int i=0; i< orthoDetailListC.size(); i++)
			{
				if(orthoDetailListC.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListC.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListD != null)
		{
			for(int i=0; i< orthoDetailListD.size(); i++)
			{
				if(orthoDetailListD.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListD.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListE != null)
		{
			for(int i=0; i< orthoDetailListE.size(); i++)
			{
				if(orthoDetailListE.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListE.get(i).getOrthoName());
				}
			}
		}
		
		if(returnName.length() > 0)
		{
			returnName = returnName.substring(1);
		}
		
		return returnName;
	}
	
	//의료처치 이미지명 가져오기 (C, D, E 목록만 사용)
	public String getFtpImageName()
	{
		// Reads only lists C, D and E and returns item names, so the result equals the part of
		// getMedicalName that comes from those three lists.
		String returnName = "";
		
		if(orthoDetailListC != null)
		{
			for(int i=0; i< orthoDetailListC.size(); i++)
			{
				if(orthoDetailListC.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListC.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListD != null)
		{
			for(int i=0; i< orthoDetailListD.size(); i++)
			{
				if(orthoDetailListD.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListD.get(i).getOrthoName());
				}
			}
		}
		
		if(orthoDetailListE != null)
		{
			for(int i=0; i< orthoDetailListE.size(); i++)
			{
				if(orthoDetailListE.get(i).getChk().equals("1"))
				{
					returnName += ("´" + orthoDetailListE.get(i).getOrthoName());
				}
			}
		}
		
		if(returnName.length() > 0)
		{
			returnName = returnName.substring(1);
		}
		
		return returnName;
	}
	
	/**
	 * This is the only place the UI writes into an item's chk field. It also fires when getView
	 * calls setChecked while rebinding a row.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{			
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			OrthoViewHolder holder = (OrthoViewHolder) buttonView.getTag();
			
			if(isChecked)
			{
				holder.ortho.setChk("1");
			}
			else
			{
				holder.ortho.setChk("0");
			}
		}
	};
	
	/**
	 * Toggling the checkbox here fires onCheckedChangeListener, so a tap on the row updates chk
	 * the same way as a tap on the checkbox itself.
	 */
	View.OnClickListener ortho_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		  OrthoViewHolder viewHolder = (OrthoViewHolder) v.getTag();
		  
		  if(viewHolder.chkBox_Item.isChecked())
		  {
			  viewHolder.chkBox_Item.setChecked(false);
		  }
		  else
		  {
			  viewHolder.chkBox_Item.setChecked(true);
		  }
		}
	};
	
	/**
	 * Links a row's checkbox to the Ortho the row shows at the moment; a recycled row gets its
	 * ortho replaced in getView.
	 */
	public class OrthoViewHolder
	{
		CheckBox chkBox_Item;
		Ortho ortho;
	}
	
	/**
	 * Binds a list of Ortho items to checkbox rows, reusing row views through OrthoViewHolder
	 * tags.
	 */
	public class OrthoListRow extends ArrayAdapter<Ortho>
	{
		ArrayList<Ortho> mItems = null;
		Integer mLayoutResourceId;
		InputStream inStream;
		
		LayoutInflater inflater ;
		
		public OrthoListRow(Context context, int layoutResourceId, ArrayList<Ortho> objects)
		{
			super(context, layoutResourceId, objects);
			
			// Writes into the outer view's mContext and appCommonClass, replacing them with values
			// from the context given to the adapter.
			mContext = context;
			appCommonClass = (AppCommonClass)mContext.getApplicationContext();
			
			mLayoutResourceId = layoutResourceId;
			mItems = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Ortho ortho = mItems.get(position);
			View row = convertView;
			
			if(row == null)
			{
				//Ortho View
				orthoViewHolder = new OrthoViewHolder();
                
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);
                
                orthoViewHolder.chkBox_Item = (CheckBox) row.findViewById(R.id.CheckBox_Ortho);
                orthoViewHolder.chkBox_Item.setOnCheckedChangeListener(onCheckedChangeListener);
                orthoViewHolder.chkBox_Item.setTag(orthoViewHolder);
                
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setOnClickListener(ortho_OnClickListener);
                // The same holder is tagged on both the row and its checkbox, so the click
                // listener and the check listener each find it from the view they receive.
                row.setTag(orthoViewHolder);
			}
			else
			{
				orthoViewHolder = (OrthoViewHolder) row.getTag();
			}
			
			// The new item must be attached before setChecked below. setChecked can fire
			// onCheckedChangeListener, and in the reverse order a recycled row would write the new
			// item's state into the previous item.
			orthoViewHolder.ortho = ortho;
			
			orthoViewHolder.chkBox_Item.setText(ortho.getOrthoName());
			// Comparing with "1".equals shows a null chk as unchecked instead of throwing.
			orthoViewHolder.chkBox_Item.setChecked("1".equals(ortho.getChk()));
			
			return row;
		}
	}
}
