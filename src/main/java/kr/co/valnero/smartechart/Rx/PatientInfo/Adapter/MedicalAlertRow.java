/*
 * Fills list rows with the alert text and remark of each MedicalAlert item. getView inflates a row
 * only when no recycled view is offered, looks up its two TextViews once into a holder kept as the
 * view's tag, and on every call overwrites both texts with the item at the given position.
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
import kr.co.valnero.smartechart.Common.Info.MedicalAlert;
import kr.co.valnero.smartechart.R;

public class MedicalAlertRow extends ArrayAdapter<MedicalAlert>
{
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<MedicalAlert>     mItems;
    AppCommonClass              appCommonClass;
    LayoutInflater              inflater;
    InputStream                 inStream;
    MedicalAlertRowViewHolder   medicalAlertRowViewHolder;        
    
    /**
     * The application behind context must be an AppCommonClass or the cast throws
     * ClassCastException; rows are later read from the items list kept here.
     */
    public MedicalAlertRow(Context context, int layoutResourceId, ArrayList<MedicalAlert> items ) 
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
        // Indexes mItems directly, so position must be valid for that list.
        MedicalAlert  item    =  mItems.get(position);
                
        if(view == null) 
        {
            medicalAlertRowViewHolder = new MedicalAlertRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            medicalAlertRowViewHolder.txtView_Alert            = (TextView)view.findViewById(R.id.TextView_Alert);              
            medicalAlertRowViewHolder.txtView_Remark           = (TextView)view.findViewById(R.id.TextView_Remark);    
           
            // Background and tag are set only when the row is first built; recycled rows keep them
            // and only have their text replaced.
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // Passes null, so no click handler is attached to the row.
            view.setOnClickListener(null);
            view.setTag(medicalAlertRowViewHolder);        
        }
        else 
        {
            // A recycled view is expected to carry the holder tagged when it was inflated.
            medicalAlertRowViewHolder = (MedicalAlertRowViewHolder)view.getTag();
        }        
        
        // Both texts are set on every bind so a recycled row never shows text left over from an
        // earlier item.
        medicalAlertRowViewHolder.txtView_Alert.setText(item.getAlert());                
        medicalAlertRowViewHolder.txtView_Remark.setText(item.getRemark());                
       
        return view;        
    }
    
    /**
     * Caches the row's two TextViews so findViewById runs once per inflated row rather than once
     * per bind.
     */
    public class MedicalAlertRowViewHolder
    {
        TextView    txtView_Alert;
        TextView    txtView_Remark;        
    }    
}
