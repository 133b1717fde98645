/*
 * Shows a list of InxEtcCode items in the shared ct_inxpopupview popup layout and hands the tapped
 * entry to the hosting Context. The constructor inflates the layout, registers the click listener,
 * keeps the given list and binds it through an InxEtcCodetRow adapter. On a tap the item goes out
 * through didSelectedInxEtcCode, and dialogDismiss then asks the same Context to close the popup.
 * The Context must implement both InxEtcCodeSelectedInterface and InxQuickActionDialogInterface.
 * Overriding destroyDrawingCache lets the view drop its adapter, list and context references.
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
import kr.co.valnero.smartechart.Common.Info.InxEtcCode;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.R;

public class InxEtcCodeList extends LinearLayout implements InxQuickActionDialogInterface, InxEtcCodeSelectedInterface {

    Context mContext;
    AppCommonClass appCommonClass;
    InxEtcCodeSelectedInterface inxEtcCodeSelectedInderface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewInxEtcCode;
    TextView txtView_Title; ListView lstView_TreatDocotr;
    ArrayList<InxEtcCode> inxEtcCodeList; InxEtcCodetRow inxEtcCodeRow;
    public InxEtcCodeList(Context context, AttributeSet attrs, ArrayList<InxEtcCode> inxEtcCode) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        // A Context that does not implement either interface makes these casts throw
        // ClassCastException; selections and dismissals are passed on to it.
        inxEtcCodeSelectedInderface = (InxEtcCodeSelectedInterface) context;
        quickActionDialogInterface = (InxQuickActionDialogInterface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and attached by addView, which is what
        // makes it reachable through this layout's findViewById below.
        viewInxEtcCode = inflater.inflate(R.layout.ct_inxpopupview, this, false);
        addView(viewInxEtcCode);

        txtView_Title = (TextView)findViewById(R.id.TextView_Title);
        lstView_TreatDocotr = (ListView)findViewById(R.id.ListView_TreatDoctor); lstView_TreatDocotr.setOnItemClickListener(listOnItemClickListener);
        // Stored by reference; the adapter created in setInxEtcCodeList wraps this same list.
        inxEtcCodeList = inxEtcCode;
        setInxEtcCodeList();
    }

    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the list is empty, nothing is passed on, but the popup is still dismissed.
            if(inxEtcCodeList.size() > 0)
                didSelectedInxEtcCode(inxEtcCodeList.get(position));
            dialogDismiss();
        }
    };
    private void setInxEtcCodeList(){
        // When called from the constructor, the ListView has no rows yet, so clearList only
        // requests a GC.
        clearList();
        if(mContext != null) {
            inxEtcCodeRow = new InxEtcCodetRow(mContext, R.layout.ct_inxpopupviewrow, inxEtcCodeList);
            lstView_TreatDocotr.setAdapter(inxEtcCodeRow);
        }
    }
    private void clearList(){
        // The old adapter is discarded only once at least one row is on screen.
        if(lstView_TreatDocotr != null && lstView_TreatDocotr.getChildCount() > 0) {
            // Because ArrayAdapter keeps the list passed to its constructor, clear() also empties
            // inxEtcCodeList.
            inxEtcCodeRow.clear();
            inxEtcCodeRow = null;
            // The field was just set to null, so this removes the adapter and detaches the rows.
            lstView_TreatDocotr.setAdapter(inxEtcCodeRow);
        }
        System.gc();
    }

    @Override
    public void destroyDrawingCache() {
        if(inxEtcCodeRow != null){
            // The adapter's fields are cleared first; the clear() inside clearList uses
            // ArrayAdapter's own list reference, not mItems.
            inxEtcCodeRow.inxEtcCodeHolder = null; inxEtcCodeRow.inflater = null; inxEtcCodeRow.mItems = null;
            inxEtcCodeRow.mLayoutResourceId = null; inxEtcCodeRow.inStream = null;
        }
        clearList();
        // The selection and dismissal callback references are left set and still refer to the
        // Context.
        if(mContext != null)
            mContext = null;
        if(appCommonClass != null)
            appCommonClass = null;
        if(inflater != null)
            inflater = null;
        if(viewInxEtcCode != null)
            viewInxEtcCode = null;
        if(lstView_TreatDocotr != null)
            lstView_TreatDocotr = null;
        if(inxEtcCodeRow != null)
            inxEtcCodeRow = null;
        if(inxEtcCodeList != null)
            inxEtcCodeList = null;

        System.gc();
        super.destroyDrawingCache();
    }

    @Override
    public void dialogDismiss() {
        quickActionDialogInterface.dialogDismiss();
    }

    @Override
    public void didSelectedInxEtcCode(InxEtcCode inxEtcCode) {
        inxEtcCodeSelectedInderface.didSelectedInxEtcCode(inxEtcCode);
    }

    /**
     * Adapter that fills each ct_inxpopupviewrow row with an InxEtcCode's code name and caches
     * views in InxEtcCodeHolder.
     */
    public class InxEtcCodetRow extends ArrayAdapter<InxEtcCode> {

        InputStream inStream;
        LayoutInflater inflater;
        /**
         * mLayoutResourceId is an Integer so that destroyDrawingCache can null it.
         */
        Integer mLayoutResourceId; ArrayList<InxEtcCode> mItems; InxEtcCodeHolder inxEtcCodeHolder;

        public InxEtcCodetRow(Context context, int layoutResourceId, ArrayList<InxEtcCode> items) {
            super(context, layoutResourceId, items);
            // These assignments write to the enclosing InxEtcCodeList's mContext and
            // appCommonClass fields.
            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //인플레이팅 속도 개선을 위한 뷰홀더 사용
            InxEtcCode inxEtcCode = mItems.get(position);
            // A row is inflated only when convertView is null; the holder set as its tag lets
            // recycled rows skip the view lookup.
            if(convertView == null){
                inxEtcCodeHolder = new InxEtcCodeHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId,null); inxEtcCodeHolder.setInxEtcCode(inxEtcCode);

                convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                //결과 띄우는 List
                inxEtcCodeHolder.txtView_CodeName = (TextView)convertView.findViewById(R.id.TextView_CodeName);

                convertView.setTag(inxEtcCodeHolder);
            } else{
                inxEtcCodeHolder = (InxEtcCodeHolder) convertView.getTag();
            }
            // Recycled and new rows both reach this line, so each one shows the code name for the
            // current position.
            inxEtcCodeHolder.txtView_CodeName.setText(inxEtcCode.getCodeName());
            return convertView;
        }
    }
    /**
     * Holder that caches a row's name TextView and the InxEtcCode that was bound when the row was
     * first inflated.
     */
    public class InxEtcCodeHolder{
        TextView txtView_CodeName; private InxEtcCode inxEtcCode;

        public InxEtcCode getInxEtcCode() {
            return inxEtcCode;
        }

        public void setInxEtcCode(InxEtcCode inxEtcCode) {
            this.inxEtcCode = inxEtcCode;
        }
    }
}
