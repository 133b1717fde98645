/*
 * Shows each Receipt as one list row: doctor, TxName, receipt date and the TotalPrice, CashPrice,
 * CardPrice, OnlinePrice, MisuPrice, DcPrice and RealPrice values. getView inflates the row layout
 * only when no recycled view is supplied, caches its ten TextViews in a holder stored as the
 * view's tag, and then rebinds all ten texts from the item at the requested position. No amount is
 * computed or checked here; each getter's result is shown as returned.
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
import kr.co.valnero.smartechart.Common.Info.Receipt;
import kr.co.valnero.smartechart.R;

public class ReceiptRow extends ArrayAdapter<Receipt>
{
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<Receipt>          mItems;
    AppCommonClass              appCommonClass;
    LayoutInflater              inflater;
    InputStream                 inStream;
    ReceiptRowViewHolder        receiptRowViewHolder;
    
    /**
     * The context's application must be an AppCommonClass or the cast throws ClassCastException;
     * getView reads rows from the items list kept here.
     */
    public ReceiptRow(Context context, int layoutResourceId, ArrayList<Receipt> items ) 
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
        // position must index mItems, otherwise get throws IndexOutOfBoundsException.
        Receipt  item    =  mItems.get(position);
                
        // A null view means a new row is needed, so the layout is inflated and the ten TextViews
        // are looked up once and kept in the holder.
        if(view == null) 
        {
            receiptRowViewHolder = new ReceiptRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            receiptRowViewHolder.txtView_Doctor            = (TextView)view.findViewById(R.id.TextView_Doctor);              
            receiptRowViewHolder.txtView_TxName            = (TextView)view.findViewById(R.id.TextView_TxName);    
            receiptRowViewHolder.txtView_TotalPrice        = (TextView)view.findViewById(R.id.TextView_TotalPrice);
            receiptRowViewHolder.txtView_CashPrice         = (TextView)view.findViewById(R.id.TextView_CashPrice);
            receiptRowViewHolder.txtView_CardPrice         = (TextView)view.findViewById(R.id.TextView_CardPrice);   
            receiptRowViewHolder.txtView_OnlinePrice       = (TextView)view.findViewById(R.id.TextView_OnlinePrice);
            receiptRowViewHolder.txtView_MisuPrice         = (TextView)view.findViewById(R.id.TextView_MisuPrice);
            receiptRowViewHolder.txtView_ReceiptDate       = (TextView)view.findViewById(R.id.TextView_ReceiptDate);
            receiptRowViewHolder.txtView_DcPrice           = (TextView)view.findViewById(R.id.TextView_DcPrice);
            receiptRowViewHolder.txtView_RealPrice         = (TextView)view.findViewById(R.id.TextView_RealPrice);           
            
            // Background and tag are set only on a newly built row; a reused row keeps both and
            // only has its texts replaced.
            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // null is passed, so the row gets no click handler of its own.
            view.setOnClickListener(null);
            view.setTag(receiptRowViewHolder);        
        }
        else 
        {
            // A reused view must carry the ReceiptRowViewHolder stored when it was inflated.
            receiptRowViewHolder = (ReceiptRowViewHolder)view.getTag();
        }                
        
        // All ten texts are rewritten on each call; dropping one would let a reused row show a
        // value from the receipt it displayed earlier.
        receiptRowViewHolder.txtView_Doctor.setText(item.getDoctor());                
        receiptRowViewHolder.txtView_TxName.setText(item.getTxName());                
        receiptRowViewHolder.txtView_TotalPrice.setText(item.getTotalPrice());
        receiptRowViewHolder.txtView_CashPrice.setText(item.getCashPrice());
        receiptRowViewHolder.txtView_CardPrice.setText(item.getCardPrice());
        receiptRowViewHolder.txtView_OnlinePrice.setText(item.getOnlinePrice());        
        receiptRowViewHolder.txtView_MisuPrice.setText(item.getMisuPrice());
        receiptRowViewHolder.txtView_ReceiptDate.setText(item.getReceiptDate());
        receiptRowViewHolder.txtView_DcPrice.setText(item.getDcPrice());
        // RealPrice is shown as the getter returns it; it is not derived here from TotalPrice,
        // DcPrice or any other amount.
        receiptRowViewHolder.txtView_RealPrice.setText(item.getRealPrice());
        
                                            
        return view;        
    }
    
    /**
     * Caches the ten TextViews of one row so the lookups happen once per inflated row rather than
     * on every bind.
     */
    public class ReceiptRowViewHolder
    {                                  
        TextView    txtView_Doctor;
        TextView    txtView_TxName;
        TextView    txtView_TotalPrice;
        TextView    txtView_CashPrice;
        TextView    txtView_CardPrice;
        TextView    txtView_OnlinePrice;
        TextView    txtView_MisuPrice;
        TextView    txtView_ReceiptDate; 
        TextView    txtView_DcPrice;
        TextView    txtView_RealPrice;              
    }    
}
