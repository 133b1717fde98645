/*
 * Shows one treatment per list row with its name, count and price, and turns taps on a row into
 * count, price and delete events for the host Context. getView fills a view holder and stores it
 * as the tag of the row and of its clickable children, so the shared listeners can find the
 * clicked row's InxTreatment from the view alone. The plus and minus buttons step the count, a
 * long press asks before deleting, and the price button opens a number dialog only for insurance
 * division 4. Each event goes through this adapter's own interface methods, which pass it on to
 * the host unchanged.
 */
package kr.co.valnero.smartechart.Inx.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.InxTreatment;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxTreatmentDeletedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxTreatDetailMenu;
import kr.co.valnero.smartechart.R;

public class InxTreatmentRow extends ArrayAdapter<InxTreatment> implements InxTreatmentDeletedInterface, InxQuickActionDialogInterface{
    Context mContext;
    LayoutInflater inflater;
    Integer mLayoutResourceId;
    /**
     * Holder of the row most recently built or recycled by getView; it is only a working variable,
     * because each row keeps its own holder in its tags.
     */
    InxTreatmentViewHolder inxTreatmentViewHolder;
    /**
     * Treatment picked by the latest long press or price tap, read later when a dialog button is
     * pressed; both listeners set it to null before looking up the row.
     */
    InxTreatment inxTreatment;
    /**
     * The same list handed to the superclass, so getView reads each row from it by position.
     */
    ArrayList<InxTreatment> mItems;
    AppCommonClass appCommonClass;
    InxTreatDetailMenu inxTreatDetailMenu;
    InxTreatmentDeletedInterface inxTreatmentDeletedInterface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    /**
     * Caches one row's child views plus the treatment currently bound to them; inxTreatment is
     * reassigned on every getView, so a recycled row points at its new item.
     */
    public class InxTreatmentViewHolder{
        public InxTreatment inxTreatment;

        LinearLayout linLayout_Row;
        TextView txtView_Temp;
        TextView txtView_TxName;
        public TextView txtView_Cnt;
        Button button_Price;
        ImageButton imgButton_Increase;
        ImageButton imgButton_Decrease;

    }

    public InxTreatmentRow(Context context, int layoutResourceId, ArrayList<InxTreatment> items){
        super(context, layoutResourceId, items);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        mLayoutResourceId = layoutResourceId;
        mItems = items;

        inxTreatDetailMenu = new InxTreatDetailMenu(mContext);
        inxTreatDetailMenu.setTitle("");
        // The host Context must implement InxTreatmentDeletedInterface or this cast throws
        // ClassCastException; every count, price and delete event this adapter raises ends up
        // there.
        inxTreatmentDeletedInterface = (InxTreatmentDeletedInterface)mContext;

        inxTreatDetailMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(inxTreatDetailMenu.getTag() == null){
                    return;
                }
            }
        });

        inxTreatDetailMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final InxTreatment inxTreatment = mItems.get(position);

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children looked up once; listeners are attached only here because they stay with the
        // view when it is reused.
        if(convertView == null){
            inxTreatmentViewHolder = new InxTreatmentViewHolder();

            inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutResourceId, null);

            inxTreatmentViewHolder.linLayout_Row = (LinearLayout)convertView.findViewById(R.id.LinearLayout_Row);
            inxTreatmentViewHolder.txtView_Temp = (TextView)convertView.findViewById(R.id.TextView_Temp);
            inxTreatmentViewHolder.txtView_TxName = (TextView)convertView.findViewById(R.id.TextView_TxName);
            inxTreatmentViewHolder.txtView_Cnt = (TextView)convertView.findViewById(R.id.TextView_Cnt);
            inxTreatmentViewHolder.button_Price = (Button)convertView.findViewById(R.id.Button_Price);
            inxTreatmentViewHolder.imgButton_Increase = (ImageButton)convertView.findViewById(R.id.ImageButton_Increase);
            inxTreatmentViewHolder.imgButton_Decrease = (ImageButton)convertView.findViewById(R.id.ImageButton_Decrease);

            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));

            inxTreatmentViewHolder.txtView_Temp.setOnClickListener(viewOnClickListener);
            inxTreatmentViewHolder.txtView_Cnt.setOnClickListener(viewOnClickListener);
            inxTreatmentViewHolder.linLayout_Row.setOnLongClickListener(viewOnLongClickListener);

            inxTreatmentViewHolder.imgButton_Increase.setOnClickListener(viewOnClickListener);
            inxTreatmentViewHolder.imgButton_Decrease.setOnClickListener(viewOnClickListener);

        }else{
            // Recycled rows get back the holder stored as the row's tag at the end of getView.
            inxTreatmentViewHolder =(InxTreatmentViewHolder)convertView.getTag();
        }

        // Text is bound on every call, fresh or recycled, so a reused view never shows the
        // previous item's values.
        inxTreatmentViewHolder.txtView_TxName.setText(inxTreatment.getItemsName());
        inxTreatmentViewHolder.txtView_Cnt.setText(inxTreatment.getCount());
        inxTreatmentViewHolder.button_Price.setText(inxTreatment.getPrice());

        // The price button always gets the price listener, but that listener opens its dialog only
        // when the row's insurance division is "4"; taps on any other row do nothing.
        inxTreatmentViewHolder.button_Price.setOnClickListener(priceOnClickListener);

        //급여질환 유형 4번
        if(inxTreatment.getInsuranceDiv().equals("4")){
            inxTreatmentViewHolder.button_Price.setOnClickListener(priceOnClickListener);
        }

        // Each clickable child carries the holder as its tag, because the listeners are shared by
        // all rows and can only tell rows apart through the clicked view.
        inxTreatmentViewHolder.inxTreatment = inxTreatment;
        inxTreatmentViewHolder.linLayout_Row.setTag(inxTreatmentViewHolder);
        inxTreatmentViewHolder.txtView_TxName.setTag(inxTreatmentViewHolder);
        inxTreatmentViewHolder.txtView_Cnt.setTag(inxTreatmentViewHolder);

        inxTreatmentViewHolder.imgButton_Increase.setTag(inxTreatmentViewHolder);
        inxTreatmentViewHolder.imgButton_Decrease.setTag(inxTreatmentViewHolder);
        inxTreatmentViewHolder.button_Price.setTag(inxTreatmentViewHolder);
        inxTreatmentViewHolder.txtView_Temp.setTag(convertView);

        // Division "2" and "3" rows get a solid colour; the else branch restores the default
        // drawable, otherwise a recycled row would keep the colour of the item it showed before.
        if(inxTreatment.getInsuranceDiv().equals("2")){
            inxTreatmentViewHolder.linLayout_Row.setBackgroundColor(Color.rgb(192, 192, 255));
        }else if(inxTreatment.getInsuranceDiv().equals("3")){
            inxTreatmentViewHolder.linLayout_Row.setBackgroundColor(Color.rgb(174, 234, 253));
        }else{
            inxTreatmentViewHolder.linLayout_Row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
        }

        convertView.setTag(inxTreatmentViewHolder);
        return convertView;
    }

    /**
     * The listeners call these three methods, and each passes its arguments unchanged to the
     * host's interface.
     */
    @Override
    public void didDeletedInxTreatment(InxTreatment changedInxTreatment) {
        inxTreatmentDeletedInterface.didDeletedInxTreatment(changedInxTreatment);
    }

    @Override
    public void didChangedInxTreatmentCnt(InxTreatment changedInxTreatment, double changedVal) {
        inxTreatmentDeletedInterface.didChangedInxTreatmentCnt(changedInxTreatment, changedVal);
    }

    @Override
    public void didChangedInxTreatmentPrice(InxTreatment changedInxTreatment, String changedPrice) {
        inxTreatmentDeletedInterface.didChangedInxTreatmentPrice(changedInxTreatment, changedPrice);
    }


    /**
     * 진료 삭제 관련
     */
    private View.OnLongClickListener viewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Cleared first so a tap on a view without a holder leaves no stale treatment behind.
            inxTreatment = null;
            InxTreatmentViewHolder temp = (InxTreatmentViewHolder) view.getTag();
            if(temp == null){
                return false;
            }

            inxTreatment = temp.inxTreatment;

            AlertDialog.Builder alert1 = new AlertDialog.Builder(mContext);
            alert1.setTitle("삭제 경고");
            alert1.setMessage(inxTreatment.getItemsName()+" 삭제 하시겠습니까?");

            alert1.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            didDeletedInxTreatment(inxTreatment);
                        }
                    });
            alert1.setNegativeButton("아니오",
                    new DialogInterface.OnClickListener() {
                        // 취소
                        public void onClick(DialogInterface dialog, int which) {
                        // Pressing No also reports through the delete callback, with null in place
                        // of the treatment.
                        didDeletedInxTreatment(null);
                        }
                    });
            alert1.show();
            // Returning false leaves the long press unconsumed, so the system can hand it on to
            // other long-click handling as well.
            return false;
        }
    };



    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            InxTreatmentViewHolder temp = (InxTreatmentViewHolder) view.getTag();
            if(temp == null){
                return;
            }

            // The count is stored as text and parsed here; a count that is not a number makes
            // Double.valueOf throw NumberFormatException.
            Double cnt = Double.valueOf(temp.inxTreatment.getCount());


            // The step is 1.0 except for division "1" items whose code does not start with "G" and
            // is neither HA496 nor HA497, which step by 0.5. For example a division "1" item with
            // code "AA123" and count "2.0" becomes 2.5 on plus and 1.5 on minus. The item code
            // must be non-empty because of substring(0,1).
            Double cntPlus = 1.0;
            if(temp.inxTreatment.getInsuranceDiv().equals("1")){
                if(!temp.inxTreatment.getItemsCode().substring(0,1).equals("G")  && !temp.inxTreatment.getItemsCode().equals("HA496") && !temp.inxTreatment.getItemsCode().equals("HA497")){
                    cntPlus = 0.5;
                }
            }

            // The minus button uses the same step with its sign flipped; nothing here stops the
            // count from going below zero.
            if(view.getId() == R.id.ImageButton_Decrease){
                cntPlus = cntPlus * -1;
            }

            cnt = cnt + cntPlus;

            // String.valueOf on a double keeps a decimal point, so a count of "2" stepped by 1.0
            // is stored and shown as "3.0".
            temp.inxTreatment.setCount(String.valueOf(cnt));
            temp.txtView_Cnt.setText(String.valueOf(cnt));

            // The host receives the signed step (for example -0.5), not the new total.
            didChangedInxTreatmentCnt(temp.inxTreatment, cntPlus);
        }
    };



    private View.OnClickListener priceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            inxTreatment = null;
            InxTreatmentViewHolder temp = (InxTreatmentViewHolder) view.getTag();

            if(temp == null || temp.inxTreatment == null){
                return ;
            }

            // Only division "4" items have an editable price; for any other division the tap ends
            // here.
            if(temp.inxTreatment.getInsuranceDiv().equals("4")){

                inxTreatment = temp.inxTreatment;

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                alert.setTitle("잔료비입력");
                alert.setMessage("진료비를 입력하여 주세요.");

// 숫자만 입력받을수 있도록
                final EditText input = new EditText(mContext);
                input.setGravity(Gravity.RIGHT);
                // A number-only input type brings up the numeric keypad, which admits digits only.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                alert.setView(input);

                alert.setPositiveButton("저장", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String price = String.valueOf(input.getText());
                        // Commas are stripped before the price is passed on, so "12,000" arrives
                        // as "12000".
                        didChangedInxTreatmentPrice(inxTreatment, price.replace(",", ""));
                        dialog.dismiss();

                    }
                });

                alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing the dialog still reports through the price callback, with a null
                        // treatment and "0".
                        didChangedInxTreatmentPrice(null, "0");
                        dialog.dismiss();
                    }
                        });

                // The dialog is created before the editor listener is set, so that listener can
                // reach the dialog's Save button.
                final AlertDialog dialog = alert.create();

                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        // Pressing Done on the keyboard takes the same path as Save.
                        if(actionId == EditorInfo.IME_ACTION_DONE){
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                        // Returning false lets the keyboard carry on with its own handling of the
                        // action.
                        return false;
                    }
                });

                dialog.show();
            }
        }
    };

    @Override
    public void dialogDismiss() {
        // Relays a dialog dismissal to quickActionDialogInterface.
        quickActionDialogInterface.dialogDismiss();
    }
}
