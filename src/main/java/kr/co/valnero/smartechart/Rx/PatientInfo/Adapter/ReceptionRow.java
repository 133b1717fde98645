/*
 * Shows each Reception as one list row made of VisitGubun, visit date and time, doctor name,
 * ReferFlag, ParentYN, ERYN, PcName and PcName2. getView inflates the row layout only when no
 * recycled view is supplied, keeps its nine TextViews in a holder set as the view's tag, and then
 * rebinds all nine texts from the item at the requested position. Values are displayed as the
 * getters return them, with no formatting or checks.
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
import kr.co.valnero.smartechart.Common.Info.Reception;
import kr.co.valnero.smartechart.R;

public class ReceptionRow extends ArrayAdapter<Reception>
{
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<Reception>        mItems;
    AppCommonClass              appCommonClass;
    LayoutInflater              inflater;
    InputStream                 inStream;
    ReceptionRowViewHolder      receptionRowViewHolder;        
    
    /**
     * The context's application must be an AppCommonClass or the cast throws ClassCastException;
     * items is the list getView indexes.
     */
    public ReceptionRow(Context context, int layoutResourceId, ArrayList<Reception> items ) 
    {
    	super(context, layoutResourceId, items);
    	
    	this.mContext               = context; 
        appCommonClass      		= (AppCommonClass)mContext.getApplicationContext();
                                                            
        this.mLayoutResourceId      = layoutResourceId;    
        this.mItems                 = items;                
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
        // Reads mItems directly, so position must be a valid index into that list or get throws
        // IndexOutOfBoundsException.
        Reception  item    =  mItems.get(position);
                
        // Inflation and the nine findViewById calls run only for a new row; reused rows skip
        // straight to rebinding.
        if(view == null) 
        {
            receptionRowViewHolder = new ReceptionRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            receptionRowViewHolder.txtView_VisitGubun           = (TextView)view.findViewById(R.id.TextView_VisitGubun);              
            receptionRowViewHolder.txtView_VisitDate            = (TextView)view.findViewById(R.id.TextView_VisitDate);    
           
            receptionRowViewHolder.txtView_VisitTime            = (TextView)view.findViewById(R.id.TextView_VisitTime);
            receptionRowViewHolder.txtView_DoctorName           = (TextView)view.findViewById(R.id.TextView_DoctorName);
            receptionRowViewHolder.txtView_ReferFlag            = (TextView)view.findViewById(R.id.TextView_ReferFlag);   
            receptionRowViewHolder.txtView_ParentYN             = (TextView)view.findViewById(R.id.TextView_ParentYN);
            
            receptionRowViewHolder.txtView_ERYN                 = (TextView)view.findViewById(R.id.TextView_ERYN);
            receptionRowViewHolder.txtView_PcName               = (TextView)view.findViewById(R.id.TextView_PcName);
            receptionRowViewHolder.txtView_PcName2              = (TextView)view.findViewById(R.id.TextView_PcName2);                             
            
            // Background, null click handler and tag are applied once, when the row is built, and
            // remain on the view when it is reused.
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // Passes null, so no click handler is attached to the row.
            view.setOnClickListener(null);
            view.setTag(receptionRowViewHolder);        
        }
        else 
        {
            // A reused view is expected to carry the ReceptionRowViewHolder tagged when it was
            // inflated.
            receptionRowViewHolder = (ReceptionRowViewHolder)view.getTag();
        }        
        
        // Every field is set on each bind so a reused row cannot keep text from the reception it
        // showed before.
        receptionRowViewHolder.txtView_VisitGubun.setText(item.getVisitGubun());                
        receptionRowViewHolder.txtView_VisitDate.setText(item.getVisitDate());                
        receptionRowViewHolder.txtView_VisitTime.setText(item.getVisitTime());
        receptionRowViewHolder.txtView_DoctorName.setText(item.getDoctorName());
        receptionRowViewHolder.txtView_ReferFlag.setText(item.getReferFlag());
        receptionRowViewHolder.txtView_ParentYN.setText(item.getParentYN());        
        receptionRowViewHolder.txtView_ERYN.setText(item.getERYN());
        receptionRowViewHolder.txtView_PcName.setText(item.getPcName());
        // PcName2 goes to its own TextView; nothing here combines it with PcName.
        receptionRowViewHolder.txtView_PcName2.setText(item.getPcName2());        
        
                                            
        return view;        
    }
    
    /**
     * Caches the nine TextViews of one row so they are found once per inflated row rather than on
     * every bind.
     */
    public class ReceptionRowViewHolder
    {                                  
        TextView    txtView_VisitGubun;
        TextView    txtView_VisitDate;
        TextView    txtView_VisitTime;
        TextView    txtView_DoctorName;
        TextView    txtView_ReferFlag;
        TextView    txtView_ParentYN;        
        TextView    txtView_ERYN;
        TextView    txtView_PcName;
        TextView    txtView_PcName2;              
    }    
}
