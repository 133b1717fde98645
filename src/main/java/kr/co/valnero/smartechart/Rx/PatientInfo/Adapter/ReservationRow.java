/*
 * Binds each Reservation in a list to a row view for a ListView, filling five text fields and
 * coloring the visit status. The constructor keeps the item list and layout id. getView then
 * either inflates a new row and caches its TextViews in a holder set as the view's tag, or takes
 * the holder from a recycled row, and then writes the item's values.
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
import kr.co.valnero.smartechart.Common.Info.Reservation;
import kr.co.valnero.smartechart.R;

public class ReservationRow extends ArrayAdapter<Reservation> {

    Integer mLayoutResourceId;
    ArrayList<Reservation> mItems;
    
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    InputStream inStream;
    /**
     * One field shared by every getView call and overwritten on each, so after a call it refers
     * only to the holder of the row just bound.
     */
    ReservationRowViewHolder reservationRowViewHolder;
    
    public ReservationRow(
            Context context,
            int layoutResourceId,
            ArrayList<Reservation> items) {
        
        super(context, layoutResourceId, items);
        
        mContext = context;
        // The application object must be an AppCommonClass, or this cast throws ClassCastException
        // when the adapter is built.
        appCommonClass = (AppCommonClass)context.getApplicationContext();
        mLayoutResourceId = layoutResourceId;
        mItems = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reservation item = mItems.get(position);
        
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its views are looked up once; otherwise the holder stored in the tag below is reused.
        if (convertView == null) {
            reservationRowViewHolder = new ReservationRowViewHolder();
            
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the ListView attaches the returned view itself.
            convertView = inflater.inflate(mLayoutResourceId, null);

            reservationRowViewHolder.txtView_AppDate = (TextView) convertView.findViewById(R.id.TextView_AppDate);
            reservationRowViewHolder.txtView_Duration = (TextView) convertView.findViewById(R.id.TextView_Duration);
            reservationRowViewHolder.txtView_Doctor = (TextView) convertView.findViewById(R.id.TextView_Doctor);
            reservationRowViewHolder.txtView_Visit = (TextView) convertView.findViewById(R.id.TextView_Visit);
            reservationRowViewHolder.txtView_Memo = (TextView) convertView.findViewById(R.id.TextView_Memo);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            convertView.setOnClickListener(null);
            // The holder in the tag lets the reuse branch skip the findViewById lookups.
            convertView.setTag(reservationRowViewHolder);
        }
        else {
            reservationRowViewHolder = (ReservationRowViewHolder) convertView.getTag();
        }
        
        reservationRowViewHolder.txtView_AppDate.setText(item.getAppDate());
        reservationRowViewHolder.txtView_Duration.setText(item.getDuration());
        reservationRowViewHolder.txtView_Doctor.setText(item.getDoctor());
        reservationRowViewHolder.txtView_Visit.setText(item.getVisit());
        reservationRowViewHolder.txtView_Memo.setText(item.getMemo());

        // Every branch sets a color because a recycled row keeps the color of the item it showed
        // before: a row last showing "방문" in green would stay green for an unmatched value without
        // the final branch. getVisit() must not return null, since equals is called on it.
        if (item.getVisit().equals("방문")) {
            reservationRowViewHolder.txtView_Visit.setTextColor(ColorStateList.valueOf(0xFF1E822C));
        }
        else if (item.getVisit().equals("미방문")) {
            reservationRowViewHolder.txtView_Visit.setTextColor(Color.BLUE);
        }
        else {
            reservationRowViewHolder.txtView_Visit.setTextColor(Color.BLACK);
        }

        return convertView;
    }
    
    public class ReservationRowViewHolder {
        TextView txtView_AppDate;
        TextView txtView_Duration;
        TextView txtView_Doctor;
        TextView txtView_Visit;
        TextView txtView_Memo;
    }
}
