/*
 * Compound view that inflates the root-pipe input layout into itself and passes dialog-dismiss
 * requests on to the context that hosts it. The constructor casts that context to
 * QuickActionDialogInterface, so only a host implementing that interface can create this view.
 */
package kr.co.valnero.smartechart.Control.RootPipeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

public class RootPipeInputControl extends LinearLayout implements QuickActionDialogInterface {
    Context mContext;
    AppCommonClass appCommonClass;

    QuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewRootpipe;

    public RootPipeInputControl(Context context, AttributeSet attrs, String uid) {
        super(context, attrs);
        this.mContext = context;

        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        // This cast throws ClassCastException at construction unless the context implements
        // QuickActionDialogInterface, and dialogDismiss depends on the reference it stores.
        quickActionDialogInterface = (QuickActionDialogInterface) mContext;

        inflater = (LayoutInflater) mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false so its layout params resolve against this
        // LinearLayout, then it is attached exactly once by addView.
        viewRootpipe = inflater.inflate(R.layout.ct_rootpipeinputcontrol, this, false);
        addView(viewRootpipe);
    }

    @Override
    public void dialogDismiss() {
        // The host context decides how the dialog actually closes, since this view holds no dialog
        // reference.
        quickActionDialogInterface.dialogDismiss();
    }
}
