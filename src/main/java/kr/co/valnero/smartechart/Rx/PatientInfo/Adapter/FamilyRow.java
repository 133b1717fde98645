/*
 * Lists a patient's family members and lets a long press switch the screen to the pressed member.
 * getView binds chart ID, name, relation field, SSN and phone into a cached holder, and also
 * records the Family shown in that holder. The long-press listener reads that Family back from the
 * row's tag and reports its id and chart ID through didChangdPatient. That call is forwarded to
 * the host Context, which must implement PatientChangedInterface.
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
import kr.co.valnero.smartechart.Common.Info.Family;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.PatientChangedInterface;

public class FamilyRow extends ArrayAdapter<Family> implements PatientChangedInterface {
    Context mContext;
    LayoutInflater inflater;
    InputStream inStream;
    
    Integer mLayoutResourceId;
    ArrayList<Family> mItems;
    AppCommonClass appCommonClass;
    PatientChangedInterface patientChangedInterface;

    FamilyRowViewHolder familyRowViewHolder;
    /**
     * Caches a row's text views and the Family currently displayed, which the long-press listener
     * reads to know which member was pressed.
     */
    public class FamilyRowViewHolder{
        TextView txtView_ChartID;
        TextView txtView_Name;
        TextView txtView_Rst;
        TextView txtView_Ssn;
        TextView txtView_CellPhone;

        Family family;

        public void setFamily(Family family) {
            this.family = family;
        }

        public Family getFamily() {
            return family;
        }
    }

    public FamilyRow(Context context, int layoutResourceId, ArrayList<Family> items){
        super(context, layoutResourceId, items);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        // The cast throws ClassCastException unless the host Context implements
        // PatientChangedInterface.
        patientChangedInterface = (PatientChangedInterface)mContext;
        mLayoutResourceId = layoutResourceId;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final Family family = mItems.get(position);
        if(convertView == null){
            familyRowViewHolder = new FamilyRowViewHolder();

            inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, null);

            familyRowViewHolder.txtView_ChartID = (TextView)convertView.findViewById(R.id.TextView_ChartID);
            familyRowViewHolder.txtView_Name = (TextView)convertView.findViewById(R.id.TextView_Name);
            familyRowViewHolder.txtView_Rst = (TextView)convertView.findViewById(R.id.TextView_Rst);
            familyRowViewHolder.txtView_Ssn = (TextView)convertView.findViewById(R.id.TextView_Ssn);
            familyRowViewHolder.txtView_CellPhone = (TextView)convertView.findViewById(R.id.TextView_CellPhone);

            // The row is set up only once, so the long-press listener is attached here and stays
            // with the view when it is recycled.
            familyRowViewHolder.setFamily(family);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            convertView.setTag(familyRowViewHolder);

            convertView.setOnLongClickListener(family_OnLongClickListener);
        }else{
            familyRowViewHolder =(FamilyRowViewHolder)convertView.getTag();
            // A recycled row may have shown another member; resetting the holder's Family keeps a
            // long press pointing at the member now on screen.
            familyRowViewHolder.setFamily(family);
        }

        // The chart ID is wrapped in brackets, so "1234" is displayed as "[1234]".
        familyRowViewHolder.txtView_ChartID.setText("["+family.getChartID()+"]");
        familyRowViewHolder.txtView_Name.setText(family.getName());
        familyRowViewHolder.txtView_Rst.setText(family.getRst());
        familyRowViewHolder.txtView_Ssn.setText(family.getSsn());
        familyRowViewHolder.txtView_CellPhone.setText(family.getCellPhone());

        return convertView;
    }

    private View.OnLongClickListener family_OnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The tag is the holder stored when the row was inflated; a row without one ignores
            // the press.
            FamilyRowViewHolder temp = (FamilyRowViewHolder) view.getTag();
            if(temp == null){
                return false;
            }

            Family family = temp.getFamily();
            // Passes the member's id and chart ID to the host, which handles the patient change.
            didChangdPatient(family.getId(), family.getChartID());

            // Returning false leaves the long press unconsumed, so other long-click handling can
            // still run.
            return false;
        }
    };

    @Override
    public void didChangdPatient(String id, String chartID) {
        // Forwards the event unchanged to the host Context captured in the constructor.
        patientChangedInterface.didChangdPatient(id, chartID);
    }
}
