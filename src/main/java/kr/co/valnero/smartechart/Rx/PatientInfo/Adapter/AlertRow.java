/*
 * Fills a list with plain text alerts, one String per row, through the standard view holder
 * pattern. A new row is inflated only when no recycled view is passed in; in both cases the alert
 * text is bound again on every call.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class AlertRow extends ArrayAdapter<String> {
    Context mContext;
    LayoutInflater inflater;
    InputStream inStream;

    ArrayList<String> mItems;
    AppCommonClass appCommonClass;
    Integer mLayoutResourceId;
    AlertRowViewHolder alertRowViewHolder;


    public class AlertRowViewHolder{
        TextView txtView_Alert;
    }

    public AlertRow(Context context, int layoutResourceId, ArrayList<String> items){
        super(context, layoutResourceId, items);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        mLayoutResourceId = layoutResourceId;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final String alert = mItems.get(position);
        // Without a recycled view the layout is inflated once and its TextView cached in a holder
        // stored as the row's tag.
        if(convertView == null){
            alertRowViewHolder = new AlertRowViewHolder();

            inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, null);

            alertRowViewHolder.txtView_Alert = (TextView)convertView.findViewById(R.id.TextView_Alert);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // Setting a null click listener still marks the row as clickable, so the row itself
            // takes taps and does nothing with them.
            convertView.setOnClickListener(null);
            convertView.setTag(alertRowViewHolder);
        }else{
            // Recycled rows reuse the holder from their tag, so findViewById runs only once per
            // inflated view.
            alertRowViewHolder =(AlertRowViewHolder)convertView.getTag();
        }

        alertRowViewHolder.txtView_Alert.setText(alert);

        return convertView;

    }
}
