/*
 * Shows each Memo as a list row with its date and text. getView inflates the row layout only when
 * no recycled view is supplied, keeps the two TextViews in a holder set as the view's tag, and
 * rebinds both texts from the item at the requested position on every call.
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
import kr.co.valnero.smartechart.Common.Info.Memo;
import kr.co.valnero.smartechart.R;

public class MemoRow extends ArrayAdapter<Memo>
{
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<Memo>             mItems;
    AppCommonClass              appCommonClass;
    LayoutInflater              inflater;
    InputStream                 inStream;
    MemoRowViewHolder           memoRowViewHolder;        
    
    /**
     * Fails with ClassCastException unless the context's application is an AppCommonClass; items
     * is the list getView reads from.
     */
    public MemoRow(Context context, int layoutResourceId, ArrayList<Memo> items ) 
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
        // position must be a valid index into mItems or get throws IndexOutOfBoundsException.
        Memo  item    =  mItems.get(position);
                
        // Inflation, view lookups, background and tag happen once per new row; reused rows go to
        // the else branch.
        if(view == null) 
        {
            memoRowViewHolder = new MemoRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            memoRowViewHolder.txtView_MemoDate          = (TextView)view.findViewById(R.id.TextView_MemoDate);              
            memoRowViewHolder.txtView_Memo              = (TextView)view.findViewById(R.id.TextView_Memo);    
           
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // No click handler is set on the row, since null is passed.
            view.setOnClickListener(null);
            view.setTag(memoRowViewHolder);        
        }
        else 
        {
            // Reused rows must carry the MemoRowViewHolder stored when they were inflated.
            memoRowViewHolder = (MemoRowViewHolder)view.getTag();
        }        
        
        // Both texts are rewritten on each bind so a reused row cannot keep the previous memo's
        // date or text.
        memoRowViewHolder.txtView_MemoDate.setText(item.getMemoDate());                
        memoRowViewHolder.txtView_Memo.setText(item.getMemo());                
       
        return view;        
    }
    
    /**
     * Holds the row's two TextViews so they are looked up only when the row is inflated.
     */
    public class MemoRowViewHolder
    {
        TextView    txtView_MemoDate;
        TextView    txtView_Memo;        
    }    
}
