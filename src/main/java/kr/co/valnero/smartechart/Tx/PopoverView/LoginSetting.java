/*
 * A custom LinearLayout shows a settings form for a device name and for the IP and port of a web
 * server and an image server. It fills the fields from a private SharedPreferences file, using
 * built-in defaults for any key that is missing, and shows the app's version code. Whenever
 * destroyDrawingCache is called, it reads the current field text and passes it to didLoginSetting.
 * That method copies the values into fields of the shared AppCommonClass application object and
 * commits them to the same preferences file, so the next instance opens with the saved values.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.LoginSettingInterface;

public class LoginSetting extends LinearLayout implements LoginSettingInterface {
    Context mContext;

    Button btn_TestGo;
    Button btn_DownLoadQs;
    EditText edtText_DeviceName;
    EditText edtText_WebServer_Ip;
    EditText edtText_WebServer_Port;
    EditText edtText_ImageServer_Ip;
    EditText edtText_ImageServer_Port;
    TextView txtView_VersionCode;

    View viewLoginSetting;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    LayoutInflater inflater;
    AppCommonClass appCommonClass;

    public LoginSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The cast needs the manifest's application class to be AppCommonClass, or this throws
        // ClassCastException.
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot returns the inflated root unattached, and the next line
        // adds it by hand; after that, findViewById on this view finds the child views.
        viewLoginSetting = inflater.inflate(R.layout.dt_loginsetting, this,false);
        addView(viewLoginSetting);
        txtView_VersionCode = (TextView) findViewById(R.id.TextView_VersionCode);
        btn_TestGo = (Button) findViewById(R.id.Button_TestGo);
        btn_DownLoadQs = (Button) findViewById(R.id.Button_DownLoadQs);
        edtText_DeviceName = (EditText) findViewById(R.id.EditText_DeviceName);
        edtText_WebServer_Ip = (EditText) findViewById(R.id.EditText_WebServer_Ip);
        edtText_WebServer_Port = (EditText) findViewById(R.id.EditText_WebServer_Port);
        edtText_ImageServer_Ip = (EditText) findViewById(R.id.EditText_ImgServer_Ip);
        edtText_ImageServer_Port = (EditText) findViewById(R.id.EditText_ImgServer_Port);
        // These keys must match the ones written in didLoginSetting.
        pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.loginview", Context.MODE_PRIVATE);
        // A default applies only when the key is absent, so a stored empty string stays empty
        // rather than falling back to the default.
        edtText_DeviceName.setText(pref.getString("DeviceName", ""));
        edtText_WebServer_Ip.setText(pref.getString("WebServerIp", "203.0.113.10"));
        edtText_WebServer_Port.setText(pref.getString("WebServerPort", "52881"));
        edtText_ImageServer_Ip.setText(pref.getString("ImageServerIp", "203.0.113.10"));
        edtText_ImageServer_Port.setText(pref.getString("ImageServerPort", "52882"));
        btn_DownLoadQs.setVisibility(View.GONE);
        btn_TestGo.setOnClickListener(btnTestGoOnClickListener);
        btn_DownLoadQs.setOnClickListener(btnDownLoadQsOnClickListener);
        edtText_DeviceName.setOnTouchListener(editTextOnTouchListener);
        edtText_WebServer_Ip.setOnTouchListener(editTextOnTouchListener);
        edtText_WebServer_Port.setOnTouchListener(editTextOnTouchListener);
        edtText_ImageServer_Ip.setOnTouchListener(editTextOnTouchListener);
        edtText_ImageServer_Port.setOnTouchListener(editTextOnTouchListener);
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // If the package lookup fails, the label keeps whatever text the layout gave it.
            txtView_VersionCode.setText(String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Web server changed from the default but image server still default: focus the image server IP
        if (!edtText_WebServer_Ip.getText().toString().equals("203.0.113.10")) {
            if (edtText_ImageServer_Ip.getText().toString().equals("203.0.113.10")) {
                edtText_ImageServer_Ip.requestFocus();
            }
        }
    }

    /**
     * Only the two IPs are trimmed, so a port typed as " 52881" keeps its leading space in
     * AppCommonClass.
     */
    private void setAppLoginVariable() {
        appCommonClass.deviceName = edtText_DeviceName.getText().toString();
        appCommonClass.webServer_IP = edtText_WebServer_Ip.getText().toString().trim();
        appCommonClass.webServer_PORT = edtText_WebServer_Port.getText().toString();
        appCommonClass.imageServer_IP = edtText_ImageServer_Ip.getText().toString().trim();
        appCommonClass.imageServer_PORT = edtText_ImageServer_Port.getText().toString();
    }

    /**
     * This override is the save hook: each call persists the visible field text, with the IPs
     * trimmed, before the parent clears the cache. Nothing is saved unless something calls this
     * method.
     */
    public void destroyDrawingCache() {
        didLoginSetting(edtText_DeviceName.getText().toString(), edtText_WebServer_Ip.getText().toString().trim(), edtText_WebServer_Port.getText().toString(), edtText_ImageServer_Ip.getText().toString().trim(), edtText_ImageServer_Port.getText().toString());
        super.destroyDrawingCache();
    }

    /**
     * Opens the fixed URL with ACTION_VIEW through the constructor's context, so an installed
     * handler such as a browser must exist.
     */
    private View.OnClickListener btnTestGoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Uri uri = Uri.parse("https://play.google.com/apps/testing/kr.co.valnero.smartechart");
            Intent it  = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    };

    private View.OnClickListener btnDownLoadQsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * The AppCommonClass fields are filled from the edit texts through setAppLoginVariable, while
     * the preferences receive the arguments; the two agree only when callers pass the current
     * field text, as destroyDrawingCache does. commit writes synchronously, so the file is updated
     * when the method returns.
     */
    public void didLoginSetting(String deviceName, String webIp, String webPort, String imgIp, String imgPort) {
        setAppLoginVariable();

        editor = pref.edit();
        editor.putString("DeviceName", deviceName);
        editor.putString("WebServerIp", webIp);
        editor.putString("WebServerPort", webPort);
        editor.putString("ImageServerIp", imgIp);
        editor.putString("ImageServerPort", imgPort);
        editor.commit();
    }

    // Below API 25: hide the keyboard on press, then show it on release with the cursor at the end
    private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // N_MR1 is API 25, so this branch runs only on API 24 and lower; on newer versions
            // every event returns false and the EditText handles it normally.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            {
                EditText edittext = (EditText) v;
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning false after hiding the keyboard still lets the EditText handle the
                // press itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0 );
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning true on release consumes the event, so the default tap handling
                    // does not move the cursor; the cursor is placed at the end instead. For
                    // example, with "52881" it lands at position 5.
                    edittext.setSelection(edittext.length());
                    edittext.requestFocus();
                    imm.showSoftInput(edittext, 0 );
                    return true;
                }
            }
            // Events other than down and up, such as moves, also fall through here unconsumed.
            return false;
        }
    };

    /**
     * On any edit, all five fields are copied again into AppCommonClass, not just the one that
     * changed; this only takes effect once the watcher is added to a field.
     */
    TextWatcher textWatcher_Ip = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setAppLoginVariable();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Identical in behaviour to textWatcher_Ip: every change refreshes all five app-wide values
     * from the current field text.
     */
    TextWatcher textWatcher_Port = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setAppLoginVariable();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };
}
