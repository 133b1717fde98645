/*
 * Shows two spinners for a cavity value and a surface value and reports the pair to the hosting
 * context whenever either spinner changes. The code string passed to the constructor decides which
 * surface options are offered. Both current values live in mCavity and mSurface, so each listener
 * updates its own field and sends the other one unchanged. The context must implement both
 * callback interfaces, since it is cast to them on construction.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.JX999forResinSelectedInterface;
import kr.co.valnero.smartechart.R;

public class JX999forResin extends LinearLayout implements InxQuickActionDialogInterface, JX999forResinSelectedInterface
{
    Context mContext;
    AppCommonClass appCommonClass;

    JX999forResinSelectedInterface jx999forResinSelectedInterface;
    InxQuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewJX999;

    Spinner sp_Surface;
    Spinner sp_Cavity;

    String mSurface;
    String mCavity;

    String[] mSurfaces;
    String[] mCavitys;

    /**
     * code must be non-null, because equals is called on it.
     */
    public JX999forResin(Context context, AttributeSet attrs, String code)
    {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        jx999forResinSelectedInterface = (JX999forResinSelectedInterface) context;
        quickActionDialogInterface = (InxQuickActionDialogInterface) context;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewJX999 = inflater.inflate(R.layout.ct_inxjx999forresin, this, false);
        addView(viewJX999);

        sp_Surface = (Spinner)findViewById(R.id.Spinner_Surface);
        sp_Cavity = (Spinner)findViewById(R.id.Spinner_Cavity);
        // The defaults match the first entry of each array, which is the position selected below,
        // so the fields and the spinners agree before any user change.
        mCavity = "1";
        mCavitys = new String[] {"1", "2", "3", "4", "5", "6"};
        // "U0239" and "U0240" each give a single fixed surface, "1" and "2". Any other code offers
        // "3", "4" and "5", with "3" preselected.
        if (code.equals("U0239"))
        {
            mSurface = "1";
            mSurfaces = new String[] {"1"};
        }
        else if (code.equals("U0240"))
        {
            mSurface = "2";
            mSurfaces = new String[] {"2"};
        }
        else
        {
            mSurface = "3";
            mSurfaces = new String[] {"3", "4", "5"};
        }

        ArrayAdapter<String> adapterCavity = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mCavitys);
        adapterCavity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Cavity.setAdapter(adapterCavity);

        ArrayAdapter<String> adapterSurface = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mSurfaces);
        adapterSurface.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Surface.setAdapter(adapterSurface);

        sp_Cavity.setSelection(0);
        sp_Surface.setSelection(0);

        // position indexes mSurfaces directly, which works because the adapter was built from the
        // same array. For example, with any other code, position 2 gives "5", which is reported
        // with the current cavity ("1" until the cavity spinner changes).
        sp_Surface.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mSurface = mSurfaces[position];
                didSelectedJX999forResin(mCavity, mSurface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

        sp_Cavity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mCavity = mCavitys[position];
                didSelectedJX999forResin(mCavity, mSurface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });
     }

    /**
     * Forwards straight to the context; nothing here dismisses the pop-up.
     */
    @Override
    public void didSelectedJX999forResin(String cavity, String surface)
    {
        jx999forResinSelectedInterface.didSelectedJX999forResin(cavity, surface);
    }

    @Override
    public void dialogDismiss()
    {
        quickActionDialogInterface.dialogDismiss();
    }
}
