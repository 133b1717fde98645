/*
 * Feeds a list of Introducer records into list rows, filling each row's text fields and coloring
 * the name cell from the record. getView inflates a row layout only when no recycled view is
 * offered, caches its TextViews in a holder stored as the view's tag, and on recycled rows only
 * refills them. A long press on a row reads the Introducer kept in that holder. When that record's
 * getInterGubun value is "001", it takes a remark from the parenthesized part of the name and
 * forwards the ID and remark to the hosting context through PatientChangedInterface.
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
import kr.co.valnero.smartechart.Common.Info.Introducer;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.PatientChangedInterface;

public class IntroducerRow extends ArrayAdapter<Introducer> implements PatientChangedInterface
{   
    /**
     * Used to get the inflater service and the application object; the same context is also the
     * target of patient-change callbacks.
     */
    Context                     mContext;
    Integer                     mLayoutResourceId;
    ArrayList<Introducer>       mItems;

    AppCommonClass              appCommonClass;
    /**
     * The hosting context cast to the callback interface; every didChangdPatient call on this
     * adapter ends here.
     */
    PatientChangedInterface     patientChangedInterface;

    LayoutInflater              inflater;
    InputStream                 inStream;
    /**
     * Holder for the row being bound, reassigned on every getView call, so its value only means
     * something inside that call.
     */
    IntroducerRowViewHolder     introducerRowViewHolder;        
    
    /**
     * The context must implement PatientChangedInterface and its application must be an
     * AppCommonClass, otherwise the casts below throw ClassCastException while the adapter is
     * being built.
     */
    public IntroducerRow(Context context, int layoutResourceId, ArrayList<Introducer> items) 
    {
    	super(context, layoutResourceId, items);
    	
    	this.mContext               = context; 
        appCommonClass      		= (AppCommonClass)mContext.getApplicationContext();             
        patientChangedInterface             = (PatientChangedInterface)context;   
                                                            
        this.mLayoutResourceId      = layoutResourceId;    
        this.mItems                 = items;                
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
        // Rows are read from mItems rather than through getItem, so position must be a valid index
        // into that list or get throws IndexOutOfBoundsException.
        Introducer  item    =  mItems.get(position);
                
        // A null view means no row is available for reuse, so a new one is inflated and its
        // TextViews are looked up once; recycled rows skip this lookup.
        if(view == null) 
        {
            introducerRowViewHolder = new IntroducerRowViewHolder();
                                
            inflater    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view        = inflater.inflate(mLayoutResourceId, null);
             
            introducerRowViewHolder.txtView_Name            = (TextView)view.findViewById(R.id.TextView_Name);              
            
            introducerRowViewHolder.txtView_BirthDate       = (TextView)view.findViewById(R.id.TextView_BirthDate);
            introducerRowViewHolder.txtView_Gender          = (TextView)view.findViewById(R.id.TextView_Gender);
            introducerRowViewHolder.txtView_Rst             = (TextView)view.findViewById(R.id.TextView_Rst);

            introducerRowViewHolder.txtView_Addr            = (TextView)view.findViewById(R.id.TextView_Address);             
            introducerRowViewHolder.txtView_CellPhone       = (TextView)view.findViewById(R.id.TextView_CellPhone);   
            introducerRowViewHolder.txtView_IntroNote       = (TextView)view.findViewById(R.id.TextView_IntroNote);
            introducerRowViewHolder.txtView_Depth           = (TextView)view.findViewById(R.id.TextView_Depth);
            	
            // Only a freshly inflated row gets its Introducer here; the direct assignment at the
            // end of getView sets it again on every bind, recycled or not.
            introducerRowViewHolder.setIntroducer(item);
                        
            // Storing the holder as the tag lets both later recycling and the long-click listener
            // get back to the row's TextViews and bound Introducer.
            view.setTag(introducerRowViewHolder);                                               
            // The listener is attached once, when the row is created; because it reads the
            // Introducer from the tag at press time, a recycled row still reports the item it
            // currently shows.
            view.setOnLongClickListener(introducer_OnLongClickListener);            
        }
        else 
        {
            // A recycled view is expected to carry the holder tagged above.
            introducerRowViewHolder = (IntroducerRowViewHolder)view.getTag();
        }  
         
		introducerRowViewHolder.txtView_Depth.setText(item.getDepth());
        introducerRowViewHolder.txtView_Name.setText(item.getName());    
        // getColor must hold a decimal integer, read as a packed ARGB color; for example "-65536"
        // parses to 0xFFFF0000. A non-numeric or null value makes parseInt throw
        // NumberFormatException and the row is not drawn.
        introducerRowViewHolder.txtView_Name.setBackgroundColor(Integer.parseInt(item.getColor()));
        
        introducerRowViewHolder.txtView_BirthDate.setText(item.getBirthDate());  
        introducerRowViewHolder.txtView_Gender.setText(item.getGender());        
        introducerRowViewHolder.txtView_CellPhone.setText(item.getCellPhone());  
        introducerRowViewHolder.txtView_Addr.setText(item.getAddr());        
        introducerRowViewHolder.txtView_Rst.setText(item.getRst());    
        introducerRowViewHolder.txtView_IntroNote.setText(item.getIntroNote());
        // Refreshing the holder's Introducer on every bind keeps the long-click handler pointed at
        // the item now shown, not the one the row was first built for.
        introducerRowViewHolder.introducer  = item;
                          
        return view;
    }
    
    // 소개자 리스트 롱클릭시
    private View.OnLongClickListener introducer_OnLongClickListener  = new View.OnLongClickListener() 
    {
        @Override
        public boolean onLongClick(View v) 
        {   
            // A view with no holder tag is left unhandled.
            IntroducerRowViewHolder   tag     = (IntroducerRowViewHolder)v.getTag();
            if(tag == null)
            {
                return false;
            }
            
            Introducer viewItem         = tag.getIntroducer();
            
            // Only records whose getInterGubun equals "001" notify the host; any other value ends
            // the handler with no effect.
            if(viewItem.getInterGubun().equals("001"))
            {            
                String    remark    = "";
                if(viewItem.getName().contains("("))
                {
                    // Takes everything after the first "(" and deletes every ")" in it: "ABC(xyz)"
                    // gives "xyz" and "A(b)c" gives "bc". A name without "(" leaves the remark
                    // empty.
                    remark    = viewItem.getName().substring(viewItem.getName().indexOf("(") + 1).replace(")", "");
                }
                
                // Goes through this adapter's own didChangdPatient, which passes the key and
                // remark on to the hosting context.
                didChangdPatient(viewItem.getID(), remark);                
            }
                        
            // Returns false in every branch, so the long press is reported as not consumed.
            return false;
        }
    };
    
    /**
     * Caches the row's TextViews and the Introducer it currently shows, so a long press needs
     * neither a view lookup nor a list position.
     */
    public class IntroducerRowViewHolder
    {       
        TextView            txtView_Name;
        TextView            txtView_BirthDate;
        TextView            txtView_Gender;
        TextView            txtView_Rst;
        TextView            txtView_Addr;
        TextView            txtView_CellPhone;
        TextView            txtView_IntroNote;
        TextView            txtView_Depth;
        
        Introducer          introducer;
        
        public void setIntroducer(Introducer introducer)
        {
            this.introducer     = introducer;
        }
        
        public Introducer getIntroducer()
        {
            return introducer;
        }        
    }

    /**
     * Delegates to the context captured in the constructor; the adapter itself does nothing with
     * the key or remark.
     */
    @Override
    public void didChangdPatient(String patientKey, String remark)
    {
        patientChangedInterface.didChangdPatient(patientKey, remark);       
    }     
}
