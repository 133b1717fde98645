/*
 * Lists TxSelectDetail entries with a name, a count and plus/minus buttons, keeping each count as
 * a decimal string. A tap on the name, the count or the plus button adds 1, and the minus button
 * subtracts 1 down to 0. A long press on the name or count opens a number dialog that sets the
 * count directly. After each change, didSelectedDetailRow rebuilds the selected codes and names
 * from the whole list and forwards them to the hosting Context through TxTreeSelectInterface.
 * Counts go through Double.valueOf in several places, so each getCnt() value must parse as a
 * number.
 */
package kr.co.valnero.smartechart.Tx.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.TxSelectDetail;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeSelectInterface;
import kr.co.valnero.smartechart.R;

public class TxSelectDetailRow extends ArrayAdapter<TxSelectDetail> implements TxTreeSelectInterface{
	Context mContext;
	Integer mLayoutResourceId;
	ArrayList<TxSelectDetail> mItems;	
	LayoutInflater inflater;
	/**
	 * Points only at the most recently bound holder; the listeners take their holder from the
	 * clicked view's tag instead.
	 */
	TxSelectDetailViewHolder txSelectDetailViewHolder;
	AppCommonClass appCommonClass;
		
	TxTreeSelectInterface txTreeSelectInterface;
	
	InputStream inStream;
	String strID, cService;
		
	public TxSelectDetailRow(Context context, int layoutResourceId, ArrayList<TxSelectDetail> items) {
		super(context, layoutResourceId, items);
		mContext = context;
		appCommonClass = (AppCommonClass)context.getApplicationContext();
		// The Context must implement TxTreeSelectInterface, or this cast throws ClassCastException
		// at construction.
		txTreeSelectInterface = (TxTreeSelectInterface)context;
		mLayoutResourceId = layoutResourceId;
		mItems = items;
	}
	
	public class TxSelectDetailViewHolder
    {
		/**
		 * The row view, kept so a click can recolor the whole row without another getView call.
		 */
		View mConvertView;
		TextView txtView_TxName, txtView_Cnt;
		ImageButton imgButton_Increase, imgButton_Decrease;
		
        public TxSelectDetail txSelectDetail;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;	
		TxSelectDetail txSelectDetail = mItems.get(position);
				
		if(row == null) {
			txSelectDetailViewHolder = new TxSelectDetailViewHolder();
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResourceId, null);
			
			txSelectDetailViewHolder.txtView_TxName = (TextView)row.findViewById(R.id.TextView_TxName);
			txSelectDetailViewHolder.txtView_Cnt = (TextView)row.findViewById(R.id.TextView_Cnt);
			txSelectDetailViewHolder.imgButton_Increase = (ImageButton)row.findViewById(R.id.ImageButton_Increase);
			txSelectDetailViewHolder.imgButton_Decrease = (ImageButton)row.findViewById(R.id.ImageButton_Decrease);
			
			row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			// Listeners are attached once per inflated row; they find the current entry through
			// the tags that are reset on every bind below.
			txSelectDetailViewHolder.txtView_TxName.setOnClickListener(viewOnClickListener);
			txSelectDetailViewHolder.txtView_Cnt.setOnClickListener(viewOnClickListener);
			txSelectDetailViewHolder.txtView_TxName.setOnLongClickListener(viewOnLongClickListener);
			txSelectDetailViewHolder.txtView_Cnt.setOnLongClickListener(viewOnLongClickListener);
			txSelectDetailViewHolder.imgButton_Increase.setOnClickListener(viewOnClickListener);
			txSelectDetailViewHolder.imgButton_Decrease.setOnClickListener(viewOnClickListener);
		} else {
			txSelectDetailViewHolder = (TxSelectDetailViewHolder)row.getTag();			
		}
		
		txSelectDetailViewHolder.txtView_TxName.setText(txSelectDetail.getTxName());
		txSelectDetailViewHolder.txtView_Cnt.setText(txSelectDetail.getCnt());
		txSelectDetailViewHolder.txSelectDetail = txSelectDetail;
		// Each child view carries the holder as its tag because the listeners receive the tapped
		// child, not the row.
		txSelectDetailViewHolder.txtView_TxName.setTag(txSelectDetailViewHolder);
		txSelectDetailViewHolder.txtView_Cnt.setTag(txSelectDetailViewHolder);
		txSelectDetailViewHolder.imgButton_Increase.setTag(txSelectDetailViewHolder);
		txSelectDetailViewHolder.imgButton_Decrease.setTag(txSelectDetailViewHolder);
		txSelectDetailViewHolder.mConvertView = row;
		
		// Parses the count just shown: "2.0" gives 2.0 and the selected background, while "0" or
		// "0.0" gives transparent. A non-numeric count throws NumberFormatException here.
		if(Double.valueOf(txSelectDetailViewHolder.txtView_Cnt.getText().toString()) > 0) {
			row.setBackgroundResource(R.drawable.action_item_selected);
		} else {
			row.setBackgroundResource(R.color.transparent);
		}		
		
		// Set on every bind; the recycled-row branch above reads it back.
		row.setTag(txSelectDetailViewHolder);
		
		return row;
	}

	@Override
	public void didSelectedMasterRow(int masterPosition) {
		txTreeSelectInterface.didSelectedMasterRow(masterPosition);
	}

	@Override
	public void didSelectedDetailRow(String selectedTxCodes, String selectedTxNames) {
		String strTxCodes = "", strTxNames = "";
		
		// Entries with a positive count, separated by the DEL character (0x7F)
		for(int intIndex = 0 ; intIndex < mItems.size() ; intIndex++)
		{
			TxSelectDetail txSelectDetail = mItems.get(intIndex);
			
			if(Double.valueOf(txSelectDetail.getCnt()) > 0) {
				strTxCodes += txSelectDetail.getTxCode() + "\u007F";
				strTxNames += txSelectDetail.getTxName() + "(" + txSelectDetail.getCnt() + ")\u007F";
			}
		}
		
		// Trims the trailing separator. With T1 at count 2.0 named A, T2 at 0 and T3 at 1.0 named
		// C, codes end as T1, DEL, T3 and names as A(2.0), DEL, C(1.0). An empty list or all-zero
		// counts leave both strings empty.
		if(!strTxCodes.equals(""))
			strTxCodes = strTxCodes.substring(0, strTxCodes.length() - 1);
		
		if(!strTxNames.equals(""))
			strTxNames = strTxNames.substring(0, strTxNames.length() - 1);
				
		txTreeSelectInterface.didSelectedDetailRow(strTxCodes, strTxNames);
	}
	
	private View.OnLongClickListener viewOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Final so the dialog's button callback can reach the holder and input field after
			// this method has returned.
			final TxSelectDetailViewHolder vHolder = (TxSelectDetailViewHolder) v.getTag();
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("진료 횟수를 변경합니다");
			final EditText input = new EditText(mContext);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The current count is prefilled and selected, so typing replaces it instead of
			// appending.
			input.setText(vHolder.txSelectDetail.getCnt());
			input.selectAll();
			builder.setView(input);			
			builder.setPositiveButton("저장", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	String strCnt = input.getText().toString();
			    	// An empty or unparseable entry is saved as 0. The input type limits typing to
			    	// digits and a decimal point.
			    	strCnt = strCnt.equals("") ? "0":strCnt;
			    	try {
			    		Double.valueOf(strCnt);
			    	} catch (NumberFormatException e) {
			    		strCnt = "0";
			    	}
			    	// Stores the checked value in the entry and on screen, then sends the rebuilt
			    	// selection to the host.
			    	vHolder.txSelectDetail.setCnt(strCnt);
			    	vHolder.txtView_Cnt.setText(strCnt);
			    	didSelectedDetailRow(null, null);
			    	dialog.dismiss();
			    }	
			});					
			builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
			});			
			builder.show();
			// Returning true consumes the long press, so the view's click listener does not also
			// fire and add 1.
			return true;
		}
	};

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TxSelectDetailViewHolder vHolder = (TxSelectDetailViewHolder) v.getTag();
					
			// Parsing the stored count and not the label keeps the arithmetic tied to the model
			// value.
			double dblCnt = Double.valueOf(vHolder.txSelectDetail.getCnt());
			
			// Name and count taps count as an increase. The minus button lowers the count only
			// while it is above 0, so buttons never take it below 0: 1.0 goes to 0.0 and 0.0 stays
			// 0.0.
			if(v.getId() == R.id.ImageButton_Increase || v.getId() == R.id.TextView_TxName || v.getId() == R.id.TextView_Cnt) {
				++dblCnt;
			} else if(v.getId() == R.id.ImageButton_Decrease && dblCnt > 0) {
				--dblCnt;
			}
			
			// String.valueOf(double) writes a decimal form, so a stored "2" becomes "3.0" after
			// one increase.
			vHolder.txSelectDetail.setCnt(String.valueOf(dblCnt));
			vHolder.txtView_Cnt.setText(String.valueOf(dblCnt));
			// The whole row is recolored through the holder's mConvertView, matching the rule
			// getView applies on the next bind.
			if(Double.valueOf(vHolder.txtView_Cnt.getText().toString()) > 0) {
				vHolder.mConvertView.setBackgroundResource(R.drawable.action_item_selected);
			} else {
				vHolder.mConvertView.setBackgroundResource(R.color.transparent);
			}
			
			// Every button or text tap resends the full selection, so the host always gets the
			// current totals.
			didSelectedDetailRow(null, null);
		}
	};
}
