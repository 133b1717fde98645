package kr.co.valnero.smartechart.Tx.Interface;

/**
 * Hands the entered login settings back to the host.
 */
public interface LoginSettingInterface {
    public void didLoginSetting(String strID, String strPWD, String strServer, String strSQL, String strDoctor);
}
