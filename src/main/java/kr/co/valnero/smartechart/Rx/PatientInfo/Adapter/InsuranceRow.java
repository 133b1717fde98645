/*
 * Displays a patient's insurance records in a list, one Insurance per row, using a view holder
 * that caches the eleven text views of the row layout. A row is inflated and its views looked up
 * only when no recycled view is passed in; after that its holder is read back from the row's tag.
 * Every call copies each Insurance field into its matching TextView as given, with no formatting
 * or checks.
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
import kr.co.valnero.smartechart.Common.Info.Insurance;
import kr.co.valnero.smartechart.R;

public class InsuranceRow extends ArrayAdapter<Insurance> {
    Context mContext;
    LayoutInflater inflater;
    InputStream inStream;

    ArrayList<Insurance> mItems;
    AppCommonClass appCommonClass;
    Integer mLayoutResourceId;

    InsuranceRowViewHolder insuranceRowViewHolder;
    /**
     * One TextView per displayed insurance field, looked up once per inflated row so recycled rows
     * skip findViewById.
     */
    public class InsuranceRowViewHolder{
        TextView txtView_IssueDate;
        TextView txtView_UnionType;
        TextView txtView_CardNumber;
        TextView txtView_UnionGiho;
        TextView txtView_UnionName;
        TextView txtView_Pibohum;
        TextView txtView_Rst;
        TextView txtView_LossDate;
        TextView txtView_HandicapDate;
        TextView txtView_SelfPayGubun;
        TextView txtView_Remark;
    }


    public InsuranceRow(Context context, int layoutResourceId, ArrayList<Insurance> items){
        super(context, layoutResourceId, items);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();

        mLayoutResourceId = layoutResourceId;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final Insurance insurance = mItems.get(position);
        // No recycled view is available, so the layout is inflated and each field's TextView is
        // found by its id.
        if(convertView == null){
            insuranceRowViewHolder = new InsuranceRowViewHolder();

            inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, null);

            insuranceRowViewHolder.txtView_IssueDate = (TextView) convertView.findViewById(R.id.TextView_IssueDate);
            insuranceRowViewHolder.txtView_UnionType = (TextView) convertView.findViewById(R.id.TextView_UnionType);
            insuranceRowViewHolder.txtView_CardNumber = (TextView) convertView.findViewById(R.id.TextView_CardNumber);
            insuranceRowViewHolder.txtView_UnionGiho = (TextView) convertView.findViewById(R.id.TextView_UnionGiho);
            insuranceRowViewHolder.txtView_UnionName = (TextView) convertView.findViewById(R.id.TextView_UnionName);
            insuranceRowViewHolder.txtView_Pibohum = (TextView) convertView.findViewById(R.id.TextView_Pibohum);
            insuranceRowViewHolder.txtView_Rst = (TextView) convertView.findViewById(R.id.TextView_Rst);
            insuranceRowViewHolder.txtView_LossDate = (TextView) convertView.findViewById(R.id.TextView_LossDate);
            insuranceRowViewHolder.txtView_HandicapDate = (TextView) convertView.findViewById(R.id.TextView_HandicapDate);
            insuranceRowViewHolder.txtView_SelfPayGubun = (TextView) convertView.findViewById(R.id.TextView_SelfPayGubun);
            insuranceRowViewHolder.txtView_Remark = (TextView) convertView.findViewById(R.id.TextView_Remark);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            // A null click listener still makes the row clickable, so taps are taken by the row
            // itself and trigger nothing.
            convertView.setOnClickListener(null);
            // Storing the holder as the tag is what lets the recycled branch below recover the
            // cached views.
            convertView.setTag(insuranceRowViewHolder);
        }else{
            insuranceRowViewHolder =(InsuranceRowViewHolder)convertView.getTag();
        }

        // All eleven fields are rewritten on every call, fresh or recycled, so a reused row never
        // keeps text from the record it showed before.
        insuranceRowViewHolder.txtView_IssueDate.setText(insurance.getIssueDate());
        insuranceRowViewHolder.txtView_UnionType.setText(insurance.getUnionType());
        insuranceRowViewHolder.txtView_CardNumber.setText(insurance.getCardNumber());
        insuranceRowViewHolder.txtView_UnionGiho.setText(insurance.getUnionGiho());
        insuranceRowViewHolder.txtView_UnionName.setText(insurance.getUnionName());
        insuranceRowViewHolder.txtView_Pibohum.setText(insurance.getPibohum());
        insuranceRowViewHolder.txtView_Rst.setText(insurance.getRst());
        insuranceRowViewHolder.txtView_LossDate.setText(insurance.getLossDate());
        insuranceRowViewHolder.txtView_HandicapDate.setText(insurance.getHandicapDate());
        insuranceRowViewHolder.txtView_SelfPayGubun.setText(insurance.getSelfPayGubun());
        insuranceRowViewHolder.txtView_Remark.setText(insurance.getRemark());

        return convertView;
    }
}
