/*
 * Extends Patient with code fields, an int colour, two Y/N flags and a list of NetworkInfo
 * entries, one of which is marked current by its id key. setNetworkInfoList keeps the current key
 * and the enabled flag consistent with the list, and getCurrentNetworkInfo finds the current entry
 * by that key. The constructors either reset these extra fields or copy them from another
 * PatientManager.
 */
package kr.co.valnero.smartechart.Common.Info;

import java.util.ArrayList;

public class PatientManager extends Patient {

    private String unionType;
    private String unionTypeCd;

    private String specialTypeCd;
    private String SpecialTypeCd3;

    private String tendencyCd;

    private int patientColor;

    private ArrayList<NetworkInfo> networkInfoList;
    private String currentNetworkInfoIdKey;
    private boolean networkEnable;

    private String parentYN;
    private String eRYN;

    public String getUnionType() {
        return unionType;
    }
    public void setUnionType(String unionType) {
        this.unionType = unionType;
    }

    public String getUnionTypeCd() {
        return unionTypeCd;
    }
    public void setUnionTypeCd(String unionTypeCd) {
        this.unionTypeCd = unionTypeCd;
    }

    public String getSpecialTypeCd() {
        return specialTypeCd;
    }

    public void setSpecialTypeCd(String specialTypeCd) {
        this.specialTypeCd = specialTypeCd;
    }

    public String getSpecialTypeCd3() {
        return SpecialTypeCd3;
    }

    public void setSpecialTypeCd3(String specialTypeCd3) {
        SpecialTypeCd3 = specialTypeCd3;
    }

    public String getTendencyCd() {
        return tendencyCd;
    }
    public void setTendencyCd(String tendencyCd) {
        this.tendencyCd = tendencyCd;
    }

    public int getPatientColor() { return patientColor; }
    public void setPatientColor(int patientColor) { this.patientColor = patientColor; }

    public String getParentYN() { return parentYN; }
    public void setParentYN(String parentYN) { this.parentYN = parentYN; }

    public String getERYN() { return eRYN; }
    public void setERYN(String eRYN) { this.eRYN = eRYN; }

    public ArrayList<NetworkInfo> getNetworkInfoList() { return networkInfoList; }
    /**
     * Stores the list reference itself, null included, before adjusting the selection.
     */
    public void setNetworkInfoList(ArrayList<NetworkInfo> networkInfoList) {
        this.networkInfoList = networkInfoList;
        if( networkInfoList != null && networkInfoList.size() > 0 ) {
            // Example: with current key "B" and entries keyed "A" and "B", the loop finds "B" and
            // the selection stays. With entries "A" and "C", nothing matches, so "A" becomes
            // current. A null or empty list sets the key to "" and turns the network off.
            boolean findFlag = false;
            for (NetworkInfo info : networkInfoList) {
                if (getCurrentNetworkInfoIdKey() != null && getCurrentNetworkInfoIdKey().equals(info.getIdKey())) {
                    findFlag = true;
                    break;
                }
            }

            // keep the current selection if it is still in the list, otherwise select the first entry
            if (getCurrentNetworkInfoIdKey() == null || getCurrentNetworkInfoIdKey().isEmpty() || findFlag ==false ) {
                setCurrentNetworkInfoIdKey(networkInfoList.get(0).getIdKey());
            }
            setNetworkEnable(true);
        }
        else {
            setCurrentNetworkInfoIdKey("");
            setNetworkEnable(false);
        }
    }

    public String getCurrentNetworkInfoIdKey() { return currentNetworkInfoIdKey; }
    public void setCurrentNetworkInfoIdKey(String currentNetworkInfoIdKey) { this.currentNetworkInfoIdKey = currentNetworkInfoIdKey;}

    public boolean isNetworkEnable() { return networkEnable; }
    public void setNetworkEnable(boolean networkEnable) { this.networkEnable = networkEnable; }

    /**
     * Returns null when the network is off, the list is null or empty, the key is null, or no
     * entry's id key equals the current key. Otherwise it returns the first matching entry.
     */
    public NetworkInfo getCurrentNetworkInfo() {
        NetworkInfo rc = null;
        if( isNetworkEnable() && networkInfoList != null && networkInfoList.size() != 0 && currentNetworkInfoIdKey != null && currentNetworkInfoIdKey != "" ) {
            for(NetworkInfo info : networkInfoList) {
                if( info.getIdKey().equals(currentNetworkInfoIdKey) ) {
                    rc = info;
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Patient's constructor runs first and blanks its own fields, then this class's private
     * initialize sets the fields declared here. Both methods are private, so neither call reaches
     * the other.
     */
    public PatientManager() {
        initialize();
    }

    /**
     * Copies the Patient fields through the Patient copy constructor but no PatientManager fields,
     * even when the argument is a PatientManager held as a Patient.
     */
    public PatientManager(Patient patient) {
        super(patient);
        initialize();
    }

    public PatientManager(PatientManager patientManager) {
        super(patientManager);

        this.unionType = patientManager.unionType;
        this.unionTypeCd = patientManager.unionTypeCd;
        this.specialTypeCd = patientManager.specialTypeCd;
        this.SpecialTypeCd3 = patientManager.SpecialTypeCd3;
        this.tendencyCd = patientManager.tendencyCd;
        this.patientColor = patientManager.patientColor;
        // Assigns the same ArrayList, not a copy, so entries added or removed through either
        // manager show up in both. The current key and enabled flag are copied by value and can
        // then drift apart.
        this.networkInfoList = patientManager.networkInfoList;
        this.currentNetworkInfoIdKey = patientManager.currentNetworkInfoIdKey;
        this.networkEnable = patientManager.networkEnable;
        this.parentYN = patientManager.parentYN;
        this.eRYN = patientManager.eRYN;
    }

    private void initialize() {
        unionType = "";
        unionTypeCd = "";

        specialTypeCd = "";
        SpecialTypeCd3 = "";
        tendencyCd = "";
        patientColor = 0;

        // Starts with an empty list rather than null, plus an empty key and the network off. This
        // is the same state setNetworkInfoList produces for an empty list.
        networkInfoList = new ArrayList<NetworkInfo>();
        currentNetworkInfoIdKey = "";
        networkEnable = false;

        parentYN = "N";
        eRYN = "N";
    }
}
