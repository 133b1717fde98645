/*
 * Holds one settings code entry: code and name, two int colours, a filter flag, default and use
 * flags, a group and a display sequence, plus a checked state. check and unCheck change checked
 * and filterCk together, so a UI mark and the stored "Y"/"N" flag are updated in one call. The
 * constructor sets the strings to "", the colours to 0 and checked to false; desyroy instead sets
 * the strings to null.
 */
package kr.co.valnero.smartechart.Common.Info;

public class SettingData {

    private boolean checked;

    public SettingData(){

        initialize();
    }

    /**
     * Clears the entry by setting its strings to null and its colours to 0. After this call any
     * getter may return null, so the object should not be read again.
     */
    public void desyroy()
    {
        code = null;
        codeName = null;
        kindColor = 0;
        listColor = 0;
        filterCk =null;
        defaultYN = null;
        useYN = null;
        gubun = null;
        disSeq = null;
        checked = false;

    }

    /**
     * Called only from the constructor; it resets the same fields as desyroy, but to "" instead of
     * null.
     */
    private void initialize()
    {
        code = "";
        codeName = "";
        kindColor = 0;
        listColor = 0;
        filterCk ="";
        defaultYN = "";
        useYN = "";
        gubun = "";
        disSeq = "";
        checked = false;
    }

    public boolean isChecked(){
        return checked;
    }

    /**
     * Toggles checked and flips filterCk, each from its own current value: any filterCk other than
     * "Y", "" included, becomes "Y". Example: a new entry has checked false and filterCk ""; one
     * call gives true and "Y", a second gives false and "N".
     */
    public void check()
    {
        checked = !checked;
        if("Y".equals(filterCk))
            filterCk = "N";
        else
            filterCk = "Y";
    }

    /**
     * Forces the unchecked state whatever it was before, so calling it twice gives the same result
     * as calling it once.
     */
    public void unCheck()
    {
        checked = false;
        filterCk = "N";
    }

    private String code;
    private String codeName;
    private int kindColor;
    private int listColor;
    private String filterCk;
    private String defaultYN;
    private String gubunUseYn;
    private String useYN;
    private String gubun;
    private String disSeq;



    public String getCode()
    {
        return code;
    }
    public void setCode(String value)
    {
        code = value;
    }

    public String getCodeName()
    {
        return codeName;
    }
    public void setCodeName(String value)
    {
        codeName = value;
    }

    public String getGubunUseYn()
    {
        return gubunUseYn;
    }
    public void setGubunUseYn(String value) {gubunUseYn = value;}

    /**
     * The colours are plain ints; 0 is the default and nothing here checks the range.
     */
    public int getKindColor() { return kindColor; }
    public void setKindColor(int value){kindColor = value;}
    public int getListColor(){return listColor;}
    public void setListColor(int value){listColor = value;}
    public String getFilterCk()
    {
        return filterCk;
    }
    public void setFilterCk(String value)
    {
        filterCk = value;
    }
    public String getDefaultYN()
    {
        return defaultYN;
    }
    public void setDefaultYN(String value)
    {
        defaultYN = value;
    }
    public String getUseYN()
    {
        return useYN;
    }
    public void setUseYN(String value)
    {
        useYN = value;
    }
    public String getGubun()
    {
        return gubun;
    }
    public void setGubun(String value)
    {
        gubun = value;
    }
    public String getDisSeq()
    {
        return disSeq;
    }
    public void setDisSeq(String value)
    {
        disSeq = value;
    }

}
