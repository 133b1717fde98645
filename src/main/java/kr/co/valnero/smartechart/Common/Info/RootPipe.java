/*
 * Holds one canal entry of a root treatment record: keys, date, tooth and canal, a set of length
 * and size values, six flags, a memo, a check mark and a sort order. The constructor runs
 * initialize, which sets the text values to "", the six flags to "N", Sort to "0" and Check to
 * false. The getters and setters pass values through unchanged. Only Check is a real boolean; the
 * flags and Sort stay strings, so callers compare them as text.
 */
package kr.co.valnero.smartechart.Common.Info;

public class RootPipe {



    public RootPipe()
    {
        initialize();
    }


    private String MasterKey;
    private String DetailKey;
    private String MDate;
    private String Tooth;
    private String Canal;
    private String TWL;
    private String WL;
    private String IAF;
    private String MAF;
    private String Taperness;
    private String Reference;
    private String AUD;
    private String F;
    private String FM;
    private String M;
    private String ML;
    private String T04;
    private String T06;
    private String Memo;
    private boolean Check;
    private String Sort;

    /**
     * Called from the constructor only; it must cover every field, because a field left out would
     * read as null (or false for Check) rather than its intended default.
     */
    private void initialize() {
        MasterKey = "";
        DetailKey = "";
        MDate = "";
        Memo = "";
        Tooth = "";
        Canal = "";
        TWL = "";
        WL = "";
        IAF = "";
        MAF = "";
        Taperness = "";
        Reference = "";
        AUD = "";
        // F, FM, M, ML, T04 and T06 all start as "N"; the setters accept any string, so "Y"/"N" is
        // kept only by callers.
        F = "N";
        FM = "N";
        M = "N";
        ML = "N";
        T04 = "N";
        T06 = "N";
        // Sort holds a number as text; sorting rows by it as strings would put "10" before "2", so
        // callers that order rows should parse it first.
        Sort = "0";
        Check = false;
    }

    public void setMasterKey(String value)
    {
        MasterKey = value;
    }
    public String getMasterKey()
    {
        return MasterKey;
    }

    public void setDetailKey(String value)
    {
        DetailKey = value;
    }
    public String getDetailKey()
    {
        return DetailKey;
    }

    public void setMDate(String value)
    {
        MDate = value;
    }
    public String getMDate()
    {
        return MDate;
    }

    public void setTooth(String value)
    {
        Tooth = value;
    }
    public String getTooth()
    {
        return Tooth;
    }

    public void setCanal(String value)
    {
        Canal = value;
    }
    public String getCanal()
    {
        return Canal;
    }

    public void setTWL(String value)
    {
        TWL = value;
    }
    public String getTWL()
    {
        return TWL;
    }

    public void setWL(String value)
    {
        WL = value;
    }
    public String getWL()
    {
        return WL;
    }

    public void setIAF(String value)
    {
        IAF = value;
    }
    public String getIAF()
    {
        return IAF;
    }

    public void setMAF(String value)
    {
        MAF = value;
    }
    public String getMAF()
    {
        return MAF;
    }

    public void setTaperness(String value)
    {
        Taperness = value;
    }
    public String getTaperness()
    {
        return Taperness;
    }

    public void setReference(String value)
    {
        Reference = value;
    }
    public String getReference()
    {
        return Reference;
    }

    public void setAUD(String value)
    {
        AUD = value;
    }
    public String getAUD()
    {
        return AUD;
    }
    public void setF(String value)
    {
        F = value;
    }
    public String getF()
    {
        return F;
    }
    public void setFM(String value)
    {
        FM = value;
    }
    public String getFM()
    {
        return FM;
    }

    public void setM(String value)
    {
        M = value;
    }
    public String getM()
    {
        return M;
    }

    public void setML(String value)
    {
        ML = value;
    }
    public String getML()
    {
        return ML;
    }

    public void setT04(String value)
    {
        T04 = value;
    }
    public String getT04()
    {
        return T04;
    }

    public void setT06(String value)
    {
        T06 = value;
    }
    public String getT06()
    {
        return T06;
    }

    public void setMemo(String value)
    {
        Memo = value;
    }
    public String getMemo()
    {return Memo; }

    /**
     * Check uses getCheck rather than isCheck, so tools that look for the isX form of a boolean
     * will not find it.
     */
    public void setCheck(boolean value) {Check = value;}
    public boolean getCheck(){return Check;}

    public void setSort(String value)
    {
        Sort = value;
    }
    public String getSort()
    {
        return Sort;
    }

}
