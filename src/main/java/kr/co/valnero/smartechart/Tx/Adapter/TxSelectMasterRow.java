/*
 * Shows each TxSelectMaster as a list row with its name and a numeric count kept as a string. The
 * user changes that count by tapping the row (add one), by pressing the decrease button (subtract
 * one, never below zero), or by long-pressing the name or count to type a value. Every count
 * change goes through didSelectedMasterRow with the item's index in the list, which forwards it to
 * the hosting Context. The view holder is stored as the tag of each clickable child, so the two
 * shared listeners can find the bound item from whichever view was touched. The memo button opens
 * a QuickAction popup only for items whose count is above zero, and dialogDismiss closes it.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.TxSelectMaster;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.TxTreeControl.ADAMemoList;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxADAMemoSelectInterface;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeSelectInterface;
import kr.co.valnero.smartechart.R;

public class TxSelectMasterRow extends ArrayAdapter<TxSelectMaster> implements TxTreeSelectInterface{

	ArrayList<TxSelectMaster> mItems;
	Integer mLayoutResourceId;
	Context mContext;
	
	AppCommonClass appCommonClass;
	TxSelectMasterViewHolder txSelectMasterViewHolder;
	
	LayoutInflater inflater;
	String strID;
	
	TxTreeSelectInterface txTreeSelectInterface;
	TxADAMemoSelectInterface txADAMemoSelectInterface;
	
	InputStream inStream;
	String cService;
	
	QuickAction qa;
	
	/**
	 * The Context must implement TxTreeSelectInterface and its application must be an
	 * AppCommonClass, or the casts below throw ClassCastException. The list is held by reference,
	 * so count edits made by the listeners change the caller's items directly.
	 */
	public TxSelectMasterRow(Context context, int layoutResourceId, ArrayList<TxSelectMaster> mList) {
		super(context, layoutResourceId, mList);
		
		this.mContext = context;
		this.appCommonClass = (AppCommonClass) context.getApplicationContext();
		
		this.txTreeSelectInterface = (TxTreeSelectInterface)context;
		
		this.mLayoutResourceId = layoutResourceId;
		this.mItems = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TxSelectMaster item = mItems.get(position); 
				
		
		// Listeners are attached only when a row is first inflated. Recycled rows keep them and
		// are rebound only through the tags set below.
		if(convertView == null){

			txSelectMasterViewHolder = new TxSelectMasterViewHolder();
			
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutResourceId, null);
			
			txSelectMasterViewHolder.linLayout_Row = (LinearLayout) convertView.findViewById(R.id.LinearLayout_Row);
			txSelectMasterViewHolder.txtView_TxName = (TextView) convertView.findViewById(R.id.TextView_TxName);
			txSelectMasterViewHolder.txtView_Cnt = (TextView) convertView.findViewById(R.id.TextView_Cnt);
			txSelectMasterViewHolder.imgButton_Increase = (ImageButton) convertView.findViewById(R.id.ImageButton_Increase);
			txSelectMasterViewHolder.imgButton_Decrease = (ImageButton) convertView.findViewById(R.id.ImageButton_Decrease);
			txSelectMasterViewHolder.imgButton_Memo = (ImageButton) convertView.findViewById(R.id.ImageButton_Memo);
			txSelectMasterViewHolder.txtView_Temp = (TextView) convertView.findViewById(R.id.TextView_Temp);
			
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			
			txSelectMasterViewHolder.linLayout_Row.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.txtView_TxName.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.txtView_Cnt.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.imgButton_Increase.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.imgButton_Decrease.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.imgButton_Memo.setOnClickListener(viewOnClickListener);
			txSelectMasterViewHolder.txtView_Temp.setOnClickListener(viewOnClickListener);
			
			txSelectMasterViewHolder.txtView_TxName.setOnLongClickListener(viewOnLongClickListener);
			txSelectMasterViewHolder.txtView_Cnt.setOnLongClickListener(viewOnLongClickListener);
		
		}else{
			
			txSelectMasterViewHolder = (TxSelectMasterViewHolder) convertView.getTag();
		}
		
		txSelectMasterViewHolder.txtView_TxName.setText(item.getTxName());
		txSelectMasterViewHolder.txtView_Cnt.setText(item.getCnt());
		
		// The holder belongs to a recycled row, so its item must be replaced on every bind. The
		// listeners read it through the tags to know which item was touched.
		txSelectMasterViewHolder.txSelectMaster = item;
		
		txSelectMasterViewHolder.linLayout_Row.setTag(txSelectMasterViewHolder);
		txSelectMasterViewHolder.txtView_TxName.setTag(txSelectMasterViewHolder);
		txSelectMasterViewHolder.txtView_Cnt.setTag(txSelectMasterViewHolder);
		txSelectMasterViewHolder.imgButton_Increase.setTag(txSelectMasterViewHolder);
		txSelectMasterViewHolder.imgButton_Decrease.setTag(txSelectMasterViewHolder);
		txSelectMasterViewHolder.imgButton_Memo.setTag(txSelectMasterViewHolder);
		// This tag holds the row view itself, not the holder, so the click handler can recolor the
		// whole row after a count change.
		txSelectMasterViewHolder.txtView_Temp.setTag(convertView);
		
		// The count must parse as a number. For example, "0" leaves the row transparent while
		// "1.0" or "0.5" marks it selected. A non-numeric count throws NumberFormatException here.
		if(Double.valueOf(txSelectMasterViewHolder.txtView_Cnt.getText().toString()) > 0){
			convertView.setBackgroundResource(R.drawable.action_item_selected);
		} else {
			convertView.setBackgroundResource(R.color.transparent);
		}
		
		
		// Set after binding so the reuse branch above can fetch the holder when this view is
		// recycled.
		convertView.setTag(txSelectMasterViewHolder);
		
		
		return convertView;
	}
	
	private View.OnLongClickListener viewOnLongClickListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			
			final TxSelectMasterViewHolder vHolder = (TxSelectMasterViewHolder) v.getTag();
			// indexOf returns the index of the first element equal to the bound item, or -1 if the
			// item is no longer in the list. That index is what the host receives.
			final int position =  mItems.indexOf(vHolder.txSelectMaster);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(TxSelectMasterRow.this.mContext);
			alert.setTitle("진료 횟수를 변경합니다");
			
			final EditText input = new EditText(TxSelectMasterRow.this.mContext);
			// The keyboard accepts digits and a decimal point but no minus sign.
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setText(vHolder.txSelectMaster.getCnt());
			input.selectAll();
			alert.setView(input);

			alert.setPositiveButton("저장", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				  
				  String value = input.getText().toString();
				  // An empty entry is saved as "0".
				  if(value.equals("")) value = "0";
				  // The value is only test-parsed. Text that is not a number, such as ".", closes
				  // the dialog with the count unchanged. A valid value is stored exactly as typed,
				  // so "2" stays "2" rather than becoming "2.0".
				  try {
					  Double.valueOf(value);
				  } catch (NumberFormatException e) {
					  dialog.dismiss();
					  return;
				  }
				  
				  vHolder.txSelectMaster.setCnt(value);
				  vHolder.txtView_Cnt.setText(value);
				  
				  // Reports the new count to the host the same way a tap does.
				  didSelectedMasterRow(position);
				  
				  dialog.dismiss();
				 
				  
				}
			});

			alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}
			});
			
			alert.show();
			
			return true;
		}
		
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			TxSelectMasterViewHolder vHolder = (TxSelectMasterViewHolder) v.getTag();
			
			int viewId = v.getId();
			int position =  mItems.indexOf(vHolder.txSelectMaster);
			
			
			// Every tapped view except the memo button changes the count, and only the Decrease
			// button subtracts. The result is stored as a double string, so "2" becomes "3.0".
			// Decrease stops at 0, so 0 minus 1 stays 0.0.
			if(viewId != R.id.ImageButton_Memo) {

				Double dValue = Double.valueOf(vHolder.txSelectMaster.getCnt());

				if(v.getId() == R.id.ImageButton_Decrease){
					dValue = Math.max(0, dValue - 1);
				} else {
					dValue += 1;
				}	
				
				vHolder.txSelectMaster.setCnt(String.valueOf(dValue));
				vHolder.txtView_Cnt.setText(String.valueOf(dValue));
				
				// Reads back the text just written and recolors the row view held in the
				// txtView_Temp tag, because v itself may be only a button inside the row.
				if(Double.valueOf(vHolder.txtView_Cnt.getText().toString()) > 0){
					((View) vHolder.txtView_Temp.getTag()).setBackgroundResource(R.drawable.action_item_selected);
				} else {
					((View) vHolder.txtView_Temp.getTag()).setBackgroundResource(R.color.transparent);
				}		
				
				
				didSelectedMasterRow(position);	
			}
			
			else
			if(viewId == R.id.ImageButton_Memo){
				
				if(vHolder != null){

					// The memo popup opens only for items with a count above zero. The QuickAction
					// is kept in qa so that dialogDismiss can close it later.
					if(Double.valueOf(vHolder.txSelectMaster.getCnt()) > 0){

						qa = new QuickAction(v);
						// The memo list receives the item and the same index that the count path
						// sends to the host.
						qa.setActionView(new ADAMemoList(TxSelectMasterRow.this.getContext(), null, vHolder.txSelectMaster, position));
						qa.setOnDismissListener(new PopupWindow.OnDismissListener() {  
						      @Override
						      public void onDismiss() {

						      }
						});  
						qa.show();

					}


				}
			}

		}
		
	};
	
	/**
	 * One holder exists per inflated row view. Its txSelectMaster is rebound on every getView
	 * call, and txtView_Cnt and txSelectMaster are public.
	 */
	public class TxSelectMasterViewHolder{
		
		LinearLayout linLayout_Row;
		
		TextView txtView_TxName;
		public TextView txtView_Cnt;
		
		ImageButton imgButton_Increase;
		ImageButton imgButton_Decrease;
		ImageButton imgButton_Memo;
		
		TextView txtView_Temp;
		
		public TxSelectMaster txSelectMaster;
	}

	/**
	 * Called by both listeners after a count change; it only forwards the index to the hosting
	 * Context.
	 */
	@Override
	public void didSelectedMasterRow(int position) {
		txTreeSelectInterface.didSelectedMasterRow(position);
	}
	

	/**
	 * Required by the interface; this adapter ignores detail-row selections.
	 */
	@Override
	public void didSelectedDetailRow(String code, String name) {
	}
	
	/**
	 * Does nothing when no popup is open. Otherwise it closes the popup and clears qa, so a second
	 * call does nothing.
	 */
	public void dialogDismiss(){
		if(qa != null){
			qa.dismiss();
			qa = null;
			System.gc();
		}
	}


}
