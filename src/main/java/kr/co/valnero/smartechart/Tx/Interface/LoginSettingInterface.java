/*
 * Callback contract that passes a device name plus two IP and port string pairs.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface LoginSettingInterface {
    public void didLoginSetting(String deviceName, String webIp, String webPort, String imgIp, String imgPort);
}
