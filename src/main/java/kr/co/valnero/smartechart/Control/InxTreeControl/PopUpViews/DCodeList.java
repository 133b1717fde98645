/*
 * Shows a list of DCode items inside the ct_inxpopupview layout and reports the tapped item back
 * to the hosting Context. The constructor inflates the layout, attaches the item click listener
 * and builds a DCodeRow adapter over the given list. A tap passes the item on through
 * didSelectedDCode and then asks the Context to close the dialog through dialogDismiss. The
 * Context must implement both DCodeSelectedInterface and InxQuickActionDialogInterface.
 * destroyDrawingCache is overridden so that the adapter, the list and the context references are
 * released.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.DCode;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.DCodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.R;

public class DCodeList extends LinearLayout implements DCodeSelectedInterface, InxQuickActionDialogInterface {

    private final int REQUEST_CODE_DATA_TREATDOCTOR = 101;

    Context mContext;
    AppCommonClass appCommonClass;
    DCodeSelectedInterface dCodeSelectedInderface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewDCode;
    TextView txtView_Title; ListView lstView_TreatDocotr;
    ArrayList<DCode> dCodeList; DCodeRow dCodeRow;
    public DCodeList(Context context, AttributeSet attrs, ArrayList<DCode> dCode) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        // Both casts throw ClassCastException if the Context lacks the interface; every selection
        // and dismissal is passed on to that Context.
        dCodeSelectedInderface = (DCodeSelectedInterface) context;
        quickActionDialogInterface = (InxQuickActionDialogInterface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the inflated layout is attached by the addView call below, and
        // findViewById then searches it as a child of this layout.
        viewDCode = inflater.inflate(R.layout.ct_inxpopupview, this, false);
        addView(viewDCode);

        txtView_Title = (TextView)findViewById(R.id.TextView_Title);
        lstView_TreatDocotr = (ListView)findViewById(R.id.ListView_TreatDoctor); lstView_TreatDocotr.setOnItemClickListener(listOnItemClickListener);

        // The list is kept by reference, and the adapter built next wraps this same object.
        dCodeList = dCode;
        setDcodeList();
    }

    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The size check skips passing on an item when the list is empty, but the dialog is
            // dismissed in both cases.
            if(dCodeList.size() > 0)
                didSelectedDCode(dCodeList.get(position));
            dialogDismiss();
        }
    };
    private void setDcodeList(){
        // When this is first called from the constructor, the ListView has no child rows yet, so
        // clearList only requests a GC.
        clearList();
        if(mContext != null) {
            dCodeRow = new DCodeRow(mContext, R.layout.ct_inxpopupviewrow, dCodeList);
            lstView_TreatDocotr.setAdapter(dCodeRow);
        }
    }
    private void clearList(){
        // The adapter is torn down only after the ListView has laid out at least one row; before
        // that it is left untouched.
        if(lstView_TreatDocotr != null && lstView_TreatDocotr.getChildCount() > 0) {
            // ArrayAdapter keeps the list it was given, so clear() also empties dCodeList itself.
            dCodeRow.clear();
            dCodeRow = null;
            // dCodeRow is null at this point, so this removes the adapter and detaches the old
            // rows.
            lstView_TreatDocotr.setAdapter(dCodeRow);
        }
        System.gc();
    }
    @Override
    public void destroyDrawingCache() {
        if(dCodeRow != null){
            // The adapter's own fields are nulled before clearList runs; clear() works through
            // ArrayAdapter's internal list reference, not through mItems.
            dCodeRow.dCodeHolder = null; dCodeRow.inflater = null; dCodeRow.mItems = null;
            dCodeRow.mLayoutResourceId = null; dCodeRow.inStream = null;
        }
        clearList();
        // The two callback references are not cleared here, so they still point at the Context.
        if(mContext != null)
            mContext = null;
        if(appCommonClass != null)
            appCommonClass = null;
        if(inflater != null)
            inflater = null;
        if(viewDCode != null)
            viewDCode = null;
        if(lstView_TreatDocotr != null)
            lstView_TreatDocotr = null;
        if(dCodeRow != null)
            dCodeRow = null;
        if(dCodeList != null)
            dCodeList = null;

        System.gc();
        super.destroyDrawingCache();
    }

    @Override
    public void didSelectedDCode(DCode dCode) {
        dCodeSelectedInderface.didSelectedDCode(dCode);
    }

    @Override
    public void dialogDismiss() {
        quickActionDialogInterface.dialogDismiss();
    }


    /**
     * Binds each DCode to a ct_inxpopupviewrow row that shows its code name, reusing recycled rows
     * through DCodeHolder.
     */
    public class DCodeRow extends ArrayAdapter<DCode> {

        InputStream inStream;
        LayoutInflater inflater;
        /**
         * mLayoutResourceId is an Integer rather than an int so that destroyDrawingCache can set
         * it to null.
         */
        Integer mLayoutResourceId; ArrayList<DCode> mItems; DCodeHolder dCodeHolder;

        public DCodeRow(Context context, int layoutResourceId, ArrayList<DCode> items) {
            super(context, layoutResourceId, items);
            // mContext and appCommonClass are fields of the enclosing DCodeList, so this
            // constructor reassigns them.
            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //인플레이팅 속도 개선을 위한 뷰홀더 사용
            DCode dcode = mItems.get(position);
            // A row is inflated only when no recycled view is offered, and its holder is stored as
            // the view tag so that later calls skip findViewById.
            if(convertView == null){
                dCodeHolder = new DCodeHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId,null); dCodeHolder.setDCode(dcode);

                convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                //결과 띄우는 List
                dCodeHolder.txtView_CodeName = (TextView)convertView.findViewById(R.id.TextView_CodeName);

                convertView.setTag(dCodeHolder);
            } else{
                dCodeHolder = (DCodeHolder) convertView.getTag();
            }
            // This runs for new and recycled rows alike, so a reused row shows the name of the
            // item at the current position.
            dCodeHolder.txtView_CodeName.setText(dcode.getCodeName());
            return convertView;
        }
    }
    /**
     * Row holder that caches the name TextView and the DCode that was set when the row was first
     * inflated.
     */
    public class DCodeHolder{
        TextView txtView_CodeName; private DCode dCode;

        public DCode getDCode() {
            return dCode;
        }

        public void setDCode(DCode dCode) {
            this.dCode = dCode;
        }
    }
}
