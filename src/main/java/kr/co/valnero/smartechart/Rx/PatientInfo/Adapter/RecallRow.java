/*
 * Shows each Recall as a list row of doctor, recall date, add date, recall type, memo and contact
 * text, with the contact text colored by its value. getView inflates a row only when no recycled
 * view is offered, caches its six TextViews in a holder kept as the view's tag, and on every call
 * rebinds all six texts and then picks the contact color. The color is reset on each bind, so
 * reused rows never carry a color from an earlier item.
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
import kr.co.valnero.smartechart.Common.Info.Recall;
import kr.co.valnero.smartechart.R;

public class RecallRow extends ArrayAdapter<Recall>
{
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<Recall>           mItems;
    AppCommonClass              appCommonClass;
    LayoutInflater              inflater;
    InputStream                 inStream;
    RecallRowViewHolder         recallRowViewHolder;
    
    /**
     * The application behind context must be an AppCommonClass or the cast throws; the items list
     * is what getView indexes.
     */
    public RecallRow(Context context, int layoutResourceId, ArrayList<Recall> items ) 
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
        // Reads mItems directly, so position must be a valid index into that list.
        Recall  item    =  mItems.get(position);
                
        // New rows are inflated and their six TextViews looked up once; reused rows take the
        // holder from the tag instead.
        if(view == null) 
        {
            recallRowViewHolder = new RecallRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            recallRowViewHolder.txtView_Doctor          = (TextView)view.findViewById(R.id.TextView_Doctor);              
            recallRowViewHolder.txtView_RecallDate      = (TextView)view.findViewById(R.id.TextView_RecallDate);    
            recallRowViewHolder.txtView_AddDate         = (TextView)view.findViewById(R.id.TextView_AddDate);
            recallRowViewHolder.txtView_RecallType      = (TextView)view.findViewById(R.id.TextView_RecallType);
            recallRowViewHolder.txtView_Memo            = (TextView)view.findViewById(R.id.TextView_Memo);
            recallRowViewHolder.txtView_Contact         = (TextView)view.findViewById(R.id.TextView_Contact);
                        
            // Background, null click handler and tag are applied only to newly built rows and stay
            // on the view when it is reused.
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            view.setOnClickListener(null);
            view.setTag(recallRowViewHolder);        
        }
        else 
        {
            // A reused view must carry the RecallRowViewHolder tagged when it was inflated.
            recallRowViewHolder = (RecallRowViewHolder)view.getTag();
        }                
        
        // All six texts are written on every bind so none keeps a value from the item the row
        // showed before.
        recallRowViewHolder.txtView_Doctor.setText(item.getDoctor());                
        recallRowViewHolder.txtView_RecallDate.setText(item.getRecallDate());                
        recallRowViewHolder.txtView_AddDate.setText(item.getAddDate());
        recallRowViewHolder.txtView_RecallType.setText(item.getRecallType());
        recallRowViewHolder.txtView_Memo.setText(item.getMemo());
        recallRowViewHolder.txtView_Contact.setText(item.getContact());
        
        // Each branch sets a color because a reused row would otherwise keep the one chosen for
        // its previous item. Only the exact string "연락" selects the opaque ARGB color 0xff1e822c,
        // "미연락" selects blue, and any other value falls back to black; getContact must not be null
        // since equals is called on it.
        if(item.getContact().equals("연락"))
        {
            recallRowViewHolder.txtView_Contact.setTextColor(ColorStateList.valueOf(0xff1e822c));            
        }
        else if(item.getContact().equals("미연락"))
        {
            recallRowViewHolder.txtView_Contact.setTextColor(Color.BLUE);            
        }
        else
        {
            recallRowViewHolder.txtView_Contact.setTextColor(Color.BLACK);
        }
                   
        return view;        
    }
    
    /**
     * Caches the six TextViews of one row so findViewById runs only when the row is inflated.
     */
    public class RecallRowViewHolder
    {                                  
        TextView    txtView_Doctor;
        TextView    txtView_RecallDate;
        TextView    txtView_AddDate;
        TextView    txtView_RecallType;
        TextView    txtView_Memo;
        TextView    txtView_Contact;
    }    
}
