/*
 * Adapter that turns each InxHistory record into one list row showing treatment date, division,
 * prices, prescription, number, a teeth diagram, treatment name, code and note. getView inflates
 * the layout only when no recycled view is given, caches the child views in an
 * InxHistoryViewHolder stored as the view's tag, and then fills them from the record at that
 * position. A long press on the row reads the holder back from the tag and passes its record
 * through didSelectedInxHistory to the hosting Context. The master section of a row is visible
 * only for records whose number is "1".
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.InxHistory;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxHistorySelectedInterface;
import kr.co.valnero.smartechart.Control.TeethControl.TeethView;
import kr.co.valnero.smartechart.R;

public class InxHistoryRow extends ArrayAdapter<InxHistory> implements InxHistorySelectedInterface {

    Context mContext;
    LayoutInflater inflater;
    Integer mLayoutResourceId;
    /**
     * Same list reference handed to the superclass, so a position indexes the same record here and
     * in the base adapter.
     */
    ArrayList<InxHistory> mItems;

    /**
     * Host that receives long-pressed records; it is the Context given to the constructor.
     */
    InxHistorySelectedInterface inxHistorySelectedInterface;

    AppCommonClass appCommonClass;
    /**
     * Scratch reference reassigned on every getView call, so it only means something inside that
     * call.
     */
    InxHistoryViewHolder inxHistoryViewHolder;

    public InxHistoryRow(Context context, int layoutResourceId, ArrayList<InxHistory> objects) {
        super(context, layoutResourceId, objects);

        mContext = context;
        // The application object must be an AppCommonClass, otherwise this cast throws a
        // ClassCastException.
        appCommonClass = (AppCommonClass) context.getApplicationContext();
        mLayoutResourceId = layoutResourceId;
        mItems = objects;
        // The Context must implement InxHistorySelectedInterface, otherwise construction fails
        // here with a ClassCastException.
        inxHistorySelectedInterface = (InxHistorySelectedInterface) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        InxHistory inxHistroy = mItems.get(position);


        // No recycled view, so build a new row and holder; a recycled view already carries its
        // holder as a tag.
        if (convertView == null)
        {
            inxHistoryViewHolder = new InxHistoryViewHolder();

            inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflated with a null parent, so layout attributes on the XML root are not applied
            // against the list.
            convertView = inflater.inflate(mLayoutResourceId, null);

            inxHistoryViewHolder.linLayout_Row = (LinearLayout) convertView.findViewById(R.id.LinearLayout_Row);
            inxHistoryViewHolder.linLayout_RowMaster = (LinearLayout) convertView.findViewById(R.id.LinearLayout_RowMaster);
            inxHistoryViewHolder.linLayout_RowDetail = (LinearLayout) convertView.findViewById(R.id.LinearLayout_RowDetail);
            inxHistoryViewHolder.txtView_TreatDate = (TextView) convertView.findViewById(R.id.TextView_TreatDate);
            inxHistoryViewHolder.txtView_TreatDiv = (TextView) convertView.findViewById(R.id.TextView_TreatDiv);
            inxHistoryViewHolder.txtView_TotalPrice = (TextView) convertView.findViewById(R.id.TextView_TotalPrice);
            inxHistoryViewHolder.txtView_SelfPrice = (TextView) convertView.findViewById(R.id.TextView_SelfPrice);
            inxHistoryViewHolder.txtView_ReceiptPrice = (TextView) convertView.findViewById(R.id.TextView_ReceiptPrice);
            inxHistoryViewHolder.txtView_Pres = (TextView) convertView.findViewById(R.id.TextView_Pres);
            inxHistoryViewHolder.txtView_Num = (TextView) convertView.findViewById(R.id.TextView_Num);
            inxHistoryViewHolder.teethView = (TeethView) convertView.findViewById(R.id.TeethView);
            inxHistoryViewHolder.txtView_TreatName = (TextView) convertView.findViewById(R.id.TextView_TreatName);
            inxHistoryViewHolder.txtView_DCode = (TextView) convertView.findViewById(R.id.TextView_DCode);
            inxHistoryViewHolder.txtView_TreatNote = (TextView) convertView.findViewById(R.id.TextView_TreatNote);

            // The listener is attached once per inflated row; it reads the tag at press time, so a
            // recycled row still reports the record it currently shows.
            inxHistoryViewHolder.linLayout_Row.setOnLongClickListener(viewOnLongClickListener);

        }
        else
        {
            // Holder stored on this view by the setTag call at the end of an earlier getView.
            inxHistoryViewHolder = (InxHistoryViewHolder) convertView.getTag();
        }

        inxHistoryViewHolder.txtView_TreatDate.setText(inxHistroy.getTreatDate());
        inxHistoryViewHolder.txtView_TotalPrice.setText(inxHistroy.getTotalPrice());
        inxHistoryViewHolder.txtView_SelfPrice.setText(inxHistroy.getSelfFee());
        inxHistoryViewHolder.txtView_ReceiptPrice.setText(inxHistroy.getReceiptPrice());
        inxHistoryViewHolder.txtView_Pres.setText(inxHistroy.getPres());
        inxHistoryViewHolder.txtView_Num.setText(inxHistroy.getNum());
        inxHistoryViewHolder.txtView_TreatDiv.setText(inxHistroy.getTreatDiv());

        // Every row passes blue and the same four fixed pattern strings; only the record's tooth
        // number changes from row to row.
        inxHistoryViewHolder.teethView.setTeeth(inxHistroy.getToothNumber()
                ,Color.BLUE
                ," N N N N N N N N"
                ," N N N N N N N N"
                ," N N N N N N N N"
                ," N N N N N N N N");
        inxHistoryViewHolder.txtView_TreatName.setText(inxHistroy.getTreatName());
        inxHistoryViewHolder.txtView_DCode.setText(inxHistroy.getDCode());
        inxHistoryViewHolder.txtView_TreatNote.setText(inxHistroy.getTreatNote());

        // Remembers the bound record so the long-press listener can hand it on.
        inxHistoryViewHolder.inxHistory = inxHistroy;

        // The row layout's tag is what the long-press listener reads; the tags on the child views
        // lead back to the same holder.
        inxHistoryViewHolder.linLayout_Row.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_TreatDate.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_TotalPrice.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_SelfPrice.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_ReceiptPrice.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_Pres.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_Num.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_TreatDiv.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.teethView.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_TreatName.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_DCode.setTag(inxHistoryViewHolder);
        inxHistoryViewHolder.txtView_TreatNote.setTag(inxHistoryViewHolder);


        // Both branches set visibility because a recycled row keeps the previous state; for
        // example, num "1" shows the master section, and num "2" hides it with GONE so it takes no
        // space. A null number throws a NullPointerException here.
        if (inxHistroy.getNum().equals("1")) {
            inxHistoryViewHolder.linLayout_RowMaster.setVisibility(View.VISIBLE);
        }
        else {
            inxHistoryViewHolder.linLayout_RowMaster.setVisibility(View.GONE);
        }

        // Lets the next recycle of this view find its holder without further findViewById calls.
        convertView.setTag(inxHistoryViewHolder);
        return convertView;
    }

    // Event Listener
    private View.OnLongClickListener viewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The view is the row layout, whose tag is the holder set in getView; an untagged view
            // gives null and the press is ignored.
            InxHistoryViewHolder holder = (InxHistoryViewHolder) view.getTag();

            if (holder == null)
                return false;

            didSelectedInxHistory(holder.inxHistory);

            // Returns false even after forwarding, so the long press is reported as not consumed
            // and default handling still runs.
            return false;
        }
    };

    // InxHistorySelectedInterface
    @Override
    public void didSelectedInxHistory(InxHistory inxHistory) {
        // Delegates straight to the host Context captured in the constructor.
        inxHistorySelectedInterface.didSelectedInxHistory(inxHistory);
    }

    /**
     * Non-static inner class, so each holder also keeps a reference to the adapter that created
     * it.
     */
    public class InxHistoryViewHolder {
        LinearLayout linLayout_Row;
        LinearLayout linLayout_RowMaster;
        LinearLayout linLayout_RowDetail;
        TextView txtView_TreatDate;
        TextView txtView_TreatDiv;
        TextView txtView_TotalPrice;
        TextView txtView_SelfPrice;
        TextView txtView_ReceiptPrice;
        TextView txtView_Pres;
        TextView txtView_Num;
        TeethView teethView;
        TextView txtView_TreatName;
        TextView txtView_DCode;
        TextView txtView_TreatNote;

        /**
         * Record last bound to this row, read by the long-press listener.
         */
        public InxHistory inxHistory;
    }
}
