/*
 * Binds each Sms in a list to a row view for a ListView, showing send date, message and result and
 * coloring the result text. getView inflates a new row and caches its three TextViews in a holder
 * set as the view's tag, or takes the holder from a recycled row, and then writes the item's
 * values.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.Sms;
import kr.co.valnero.smartechart.R;

public class SmsRow extends ArrayAdapter<Sms> {

    Integer mLayoutResourceId;
    ArrayList<Sms> mItems;
    
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    InputStream inStream;
    /**
     * Shared by all getView calls and replaced on each, so it holds only the most recently bound
     * row's holder.
     */
    SmsRow.SmsRowViewHolder smsRowViewHolder;
    
    public SmsRow(
            Context context,
            int layoutResourceId,
            ArrayList<Sms> items) {
        
        super(context, layoutResourceId, items);
        
        mContext = context;
        appCommonClass = (AppCommonClass)context.getApplicationContext();
        mLayoutResourceId = layoutResourceId;
        mItems = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sms item = mItems.get(position);
        
        // With no recycled row, a new one is inflated and its TextViews are looked up once and
        // kept in the holder.
        if (convertView == null) {
            smsRowViewHolder = new SmsRowViewHolder();
            
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, null);

            smsRowViewHolder.txtView_SendDate = (TextView) convertView.findViewById(R.id.TextView_SendDate);
            smsRowViewHolder.txtView_Message = (TextView) convertView.findViewById(R.id.TextView_Message);
            smsRowViewHolder.txtView_Result = (TextView) convertView.findViewById(R.id.TextView_Result);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            convertView.setOnClickListener(null);
            // The tagged holder is what the else branch reads back when the ListView hands this
            // row in again.
            convertView.setTag(smsRowViewHolder);
        }
        else {
            smsRowViewHolder = (SmsRowViewHolder) convertView.getTag();
        }
        
        smsRowViewHolder.txtView_SendDate.setText(item.getSendDate());
        smsRowViewHolder.txtView_Message.setText(item.getMessage());
        smsRowViewHolder.txtView_Result.setText(item.getResult());

        // Each of the five branches sets a color so a reused row never keeps the previous item's
        // color: "발송전" blue, "발송성공" opaque green 0xFF1E822C, "발송실패" red, "삭제" gray, anything else
        // black. getResult() must not return null.
        if (item.getResult().equals("발송전")) {
            smsRowViewHolder.txtView_Result.setTextColor(Color.BLUE);
        }
        else if (item.getResult().equals("발송성공")) {
            smsRowViewHolder.txtView_Result.setTextColor(ColorStateList.valueOf(0xFF1E822C));
        }
        else if (item.getResult().equals("발송실패")) {
            smsRowViewHolder.txtView_Result.setTextColor(Color.RED);
        }
        else if (item.getResult().equals("삭제")) {
            smsRowViewHolder.txtView_Result.setTextColor(Color.GRAY);
        }
        else {
            smsRowViewHolder.txtView_Result.setTextColor(Color.BLACK);
        }

        return convertView;
    }
    
    public class SmsRowViewHolder {
        TextView txtView_SendDate;
        TextView txtView_Message;
        TextView txtView_Result;
    }
}
