/*
 * Lists treatment departments in a pop-up and hands the tapped one to the hosting context. That
 * context must implement both the department-selected and the dialog-dismiss interfaces. The
 * constructor inflates the pop-up layout, looks up a title view and the list view, and installs a
 * TreatDeptRow adapter over the given list. Rows show each department's code name through a
 * TreatDeptHolder kept in the row tag. A tap reports the department and then requests dismissal,
 * both by delegating to the context. destroyDrawingCache doubles as a teardown that releases the
 * adapter and all held references.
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
import kr.co.valnero.smartechart.Common.Info.TreatDept;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.TreatDeptSelectedInterface;
import kr.co.valnero.smartechart.R;

public class TreatDeptList extends LinearLayout implements InxQuickActionDialogInterface, TreatDeptSelectedInterface
{
    Context mContext;
    AppCommonClass appCommonClass;

    TreatDeptSelectedInterface treatDeptSelectedInderface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    ArrayList<TreatDept> treatDeptList;

    LayoutInflater inflater;
    View viewDCode;
    TextView txtView_Title;
    ListView lstView_TreatDocotr;
    TreatDeptRow treatDeptRow;

    /**
     * Dismissal follows every tap; the department is reported only when the backing list has
     * entries.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (treatDeptList.size() > 0)
            {
                didSelectedTreatDept(treatDeptList.get(position));
            }
            dialogDismiss();
        }
    };


    /**
     * Casting the context throws ClassCastException if it lacks either interface, before any
     * layout is inflated.
     */
    public TreatDeptList(Context context, AttributeSet attrs, ArrayList<TreatDept> aryTreatDeptList)
    {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        treatDeptSelectedInderface = (TreatDeptSelectedInterface) context;
        quickActionDialogInterface = (InxQuickActionDialogInterface) context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is added by hand after inflating without attaching, so the lookups below must
        // follow addView to find the title and list views.
        viewDCode = inflater.inflate(R.layout.ct_inxpopupview, this, false);
        addView(viewDCode);

        txtView_Title = (TextView) findViewById(R.id.TextView_Title);

        lstView_TreatDocotr = (ListView) findViewById(R.id.ListView_TreatDoctor);
        lstView_TreatDocotr.setOnItemClickListener(listOnItemClickListener);

        treatDeptList = aryTreatDeptList;
        setTreatDeptList();
    }

    /**
     * From the constructor the list view has no children yet, so clearList skips the detach branch
     * and the adapter is simply installed.
     */
    private void setTreatDeptList()
    {
        clearList();
        if (mContext != null)
        {
            treatDeptRow = new TreatDeptRow(mContext, R.layout.ct_inxpopupviewrow, treatDeptList);
            lstView_TreatDocotr.setAdapter(treatDeptRow);
        }
    }

    /**
     * Runs the detach only when the list view currently shows rows. Otherwise it just asks for a
     * garbage collection.
     */
    private void clearList()
    {
        if ((lstView_TreatDocotr != null) && (lstView_TreatDocotr.getChildCount() > 0))
        {
            treatDeptRow.clear();
            treatDeptRow = null;
            lstView_TreatDocotr.setAdapter(treatDeptRow);
        }
        System.gc();
    }

    /**
     * Order matters here. The adapter's fields are cleared while treatDeptRow still points to it,
     * clearList then detaches it, and only afterwards are this view's own references set to null,
     * before the drawing cache is released.
     */
    @Override
    public void destroyDrawingCache()
    {
        if (treatDeptRow != null)
        {
            treatDeptRow.treatDeptHolder = null;
            treatDeptRow.inflater = null;
            treatDeptRow.mItems = null;
            treatDeptRow.mLayoutResourceId = null;
            treatDeptRow.inStream = null;
        }

        clearList();

        if (mContext != null)
            mContext = null;

        if (appCommonClass != null)
            appCommonClass = null;

        if (inflater != null)
            inflater = null;

        if (viewDCode != null)
            viewDCode = null;

        if (lstView_TreatDocotr != null)
            lstView_TreatDocotr = null;

        if (treatDeptRow != null)
            treatDeptRow = null;

        if (treatDeptList != null)
            treatDeptList = null;

        System.gc();

        super.destroyDrawingCache();
    }

    public class TreatDeptRow extends ArrayAdapter<TreatDept>
    {
        LayoutInflater inflater;
        InputStream inStream;
        ArrayList<TreatDept> mItems;
        Integer mLayoutResourceId;
        TreatDeptHolder treatDeptHolder;

        /**
         * Also assigns the enclosing view's mContext and appCommonClass from the passed context.
         */
        public TreatDeptRow(Context context, int layoutResourceId, ArrayList<TreatDept> items)
        {
            super(context, layoutResourceId, items);

            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();

            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        /**
         * A row is inflated only when convertView is null; otherwise the holder is read back from
         * the tag. Either way the text is refreshed from mItems at position, so a recycled row
         * shows the current department.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TreatDept treatDept = mItems.get(position);

            View row = convertView;
            if (row == null)
            {
                treatDeptHolder = new TreatDeptHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);

                treatDeptHolder.setTreatDept(treatDept);
                treatDeptHolder.txtView_CodeName = row.findViewById(R.id.TextView_CodeName);

                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setTag(treatDeptHolder);
            }
            else
            {
                treatDeptHolder = (TreatDeptHolder)row.getTag();
            }

            treatDeptHolder.txtView_CodeName.setText(treatDept.getCodeName());
            return row;
        }
    }

    public class TreatDeptHolder
    {
        TextView txtView_CodeName;
        private TreatDept treatDept;
        public TreatDept getTreatDept() { return treatDept; }
        public void setTreatDept(TreatDept object) { treatDept = object; }

    }

    /**
     * Pure delegation to the handler on the context.
     */
    @Override
    public void didSelectedTreatDept(TreatDept object)
    {
        treatDeptSelectedInderface.didSelectedTreatDept(object);
    }

    @Override
    public void dialogDismiss()
    {
        quickActionDialogInterface.dialogDismiss();
    }
}
