/*
 * Shows a supplied list of treating doctors in a pop-up list and hands the tapped one to the
 * hosting context. The constructor inflates the layout, wires the item-click listener, then builds
 * a TreatDoctorRow adapter over the caller's list. TreatDoctorRow inflates each row and caches its
 * text view in a TreatDoctorHolder kept in the row tag. A tap calls didSelectedTreatDoctor and
 * then dialogDismiss, and both simply delegate to the context. destroyDrawingCache is overridden
 * as a teardown that drops the adapter and every held reference.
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
import kr.co.valnero.smartechart.Common.Info.InxTreatDoctor;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxTreatDoctorSelectedInterface;
import kr.co.valnero.smartechart.R;

public class InxTreatDoctorList extends LinearLayout implements InxTreatDoctorSelectedInterface, InxQuickActionDialogInterface
{
    final private int REQUEST_CODE_DATA_TREATDOCTOR = 101;
    Context mContext;
    AppCommonClass appCommonClass;

    InxTreatDoctorSelectedInterface treatDoctorSelectedInderface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    TreatDoctor mSelectedTreatDoctor;
    ArrayList<InxTreatDoctor> treatDoctorList;
    String mTreatDate;

    LayoutInflater inflater;
    View viewTreatDoctor;
    ListView lstView_TreatDocotr;
    TreatDoctorRow treatDoctorRow;

    /**
     * Runs on each row tap. The selection is reported only when the list has entries, but the
     * dismiss request is sent every time, so the pop-up closes even when nothing is picked.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (treatDoctorList.size() > 0)
            {
                didSelectedTreatDoctor(treatDoctorList.get(position));
            }
            dialogDismiss();
        }
    };


    public InxTreatDoctorList(Context context, AttributeSet attrs, TreatDoctor selectedTreatDoctor, ArrayList<InxTreatDoctor> aryTreatDoctorList)
    {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        // Both casts run on the passed context, so a context that lacks either interface throws
        // ClassCastException here, before any view is built.
        treatDoctorSelectedInderface = (InxTreatDoctorSelectedInterface) context;
        quickActionDialogInterface = (InxQuickActionDialogInterface) context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added by hand, so the findViewById
        // calls below must come after addView to find its children.
        viewTreatDoctor = inflater.inflate(R.layout.tx_treatdoctorview, this, false);
        addView(viewTreatDoctor);

        lstView_TreatDocotr = (ListView) findViewById(R.id.ListView_TreatDoctor);
        lstView_TreatDocotr.setOnItemClickListener(listOnItemClickListener);

        mSelectedTreatDoctor = selectedTreatDoctor;
        treatDoctorList = aryTreatDoctorList;
        setTreatDoctorList();
    }

    /**
     * When called from the constructor the list view has no children yet, so clearList skips the
     * detach branch and the new adapter is installed.
     */
    private void setTreatDoctorList()
    {
        clearList();
        if (mContext != null)
        {
            treatDoctorRow = new TreatDoctorRow(mContext, R.layout.tx_treatdoctorrow, treatDoctorList);
            lstView_TreatDocotr.setAdapter(treatDoctorRow);
        }
    }

    /**
     * Detaches the adapter only while rows are on screen (child count above zero). Otherwise it
     * only asks for a garbage collection.
     */
    private void clearList()
    {
        if ((lstView_TreatDocotr != null) && (lstView_TreatDocotr.getChildCount() > 0))
        {
            treatDoctorRow.clear();
            treatDoctorRow = null;
            lstView_TreatDocotr.setAdapter(treatDoctorRow);
        }
        System.gc();
    }

    /**
     * Acts as teardown, and the order matters. The adapter's fields are cleared while
     * treatDoctorRow still points to it. clearList then detaches the adapter. Only after that are
     * this view's own references nulled, before the normal drawing-cache release.
     */
    @Override
    public void destroyDrawingCache()
    {
        if (treatDoctorRow != null)
        {
            treatDoctorRow.treatDoctorHolder = null;
            treatDoctorRow.inflater = null;
            treatDoctorRow.mItems = null;
            treatDoctorRow.mLayoutResourceId = null;
            treatDoctorRow.inStream = null;
        }

        clearList();

        if (mContext != null)
            mContext = null;

        if (appCommonClass != null)
            appCommonClass = null;

        if (inflater != null)
            inflater = null;

        if (viewTreatDoctor != null)
            viewTreatDoctor = null;

        if (lstView_TreatDocotr != null)
            lstView_TreatDocotr = null;

        if (treatDoctorRow != null)
            treatDoctorRow = null;

        if (treatDoctorList != null)
            treatDoctorList = null;

        System.gc();

        super.destroyDrawingCache();
    }

    public class TreatDoctorRow extends ArrayAdapter<InxTreatDoctor>
    {
        LayoutInflater inflater;
        InputStream inStream;
        ArrayList<InxTreatDoctor> mItems;
        Integer mLayoutResourceId;
        TreatDoctorHolder treatDoctorHolder;

        /**
         * Besides filling its own fields, this constructor overwrites the enclosing view's
         * mContext and appCommonClass from the passed context.
         */
        public TreatDoctorRow(Context context, int layoutResourceId, ArrayList<InxTreatDoctor> items)
        {
            super(context, layoutResourceId, items);

            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();

            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        /**
         * A new row is inflated and tagged with a holder only when convertView is null; a recycled
         * row reuses its tag. In both cases the text comes from mItems at position, so position 2
         * shows the third doctor's code name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            InxTreatDoctor treatDoctor = mItems.get(position);

            View row = convertView;
            if (row == null)
            {
                treatDoctorHolder = new TreatDoctorHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);

                treatDoctorHolder.setTreatDoctor(treatDoctor);
                treatDoctorHolder.txtView_CodeName = row.findViewById(R.id.TextView_CodeName);

                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setTag(treatDoctorHolder);
            }
            else
            {
                treatDoctorHolder = (TreatDoctorHolder)row.getTag();
            }

            treatDoctorHolder.txtView_CodeName.setText(treatDoctor.getCodeName());
            return row;
        }
    }

    public class TreatDoctorHolder
    {
        TextView txtView_CodeName;
        private InxTreatDoctor treatDoctor;
        public InxTreatDoctor getTreatDoctor() { return treatDoctor; }
        public void setTreatDoctor(InxTreatDoctor object) { treatDoctor = object; }

    }

    /**
     * Delegates to the context cast in the constructor; this view keeps no selection state of its
     * own.
     */
    @Override
    public void didSelectedTreatDoctor(InxTreatDoctor object)
    {
        treatDoctorSelectedInderface.didSelectedTreatDoctor(object);
    }

    @Override
    public void dialogDismiss()
    {
        quickActionDialogInterface.dialogDismiss();
    }
}
