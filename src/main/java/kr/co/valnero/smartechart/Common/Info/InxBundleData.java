/*
 * Holds one fee item of a treatment bundle as nine strings: item code, count, days, insurance
 * division, clause code, item, calculation flag, add-on flag and fee name. It only stores values
 * and does not check or convert them.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxBundleData {
    private String ItemsCode;		// 수가코드
    private String Count;			// 횟수
    private String Days;			    // 일수
    private String InsuranceDiv;		// 보험(본,부) 구분
    private String Clause;		    // 특이사항 코드
    private String Item;			    // 항목
    private String CalcFlag;		    // 가산 산정 구분
    private String HandiAdd;			// 보존 가산 / 구강내 소독가산
    private String CalcCodeName;		// 수가 명칭


    public InxBundleData() {
        initialize();
    }

    private void initialize() {
        ItemsCode = "";
        // Count and Days start as "0" instead of the empty string used by every other field. An
        // untouched object therefore reads as zero for both.
        Count = "0";
        Days = "0";
        InsuranceDiv = "";
        Clause = "";
        Item = "";
        CalcFlag = "";
        HandiAdd = "";
        CalcCodeName = "";
    }

    public String getItemsCode() {
        return ItemsCode;
    }
    /**
     * The setters store values as given, including null or non-numeric text for Count and Days.
     */
    public void setItemsCode(String strValue) { ItemsCode = strValue; }

    public String getCount() {
        return Count;
    }
    public void setCount(String strValue) { Count = strValue; }

    public String getDays() {
        return Days;
    }
    public void setDays(String strValue) {
        Days = strValue;
    }

    public String getInsuranceDiv() {
        return InsuranceDiv;
    }
    public void setInsuranceDiv(String strValue) {
        InsuranceDiv = strValue;
    }

    public String getClause() {
        return Clause;
    }
    public void setClause(String strValue) {
        Clause = strValue;
    }

    public String getItem() {
        return Item;
    }
    public void setItem(String strValue) {
        Item = strValue;
    }

    public String getCalcFlag() {
        return CalcFlag;
    }
    public void setCalcFlag(String strValue) {
        CalcFlag = strValue;
    }

    public String getHandiAdd() {
        return HandiAdd;
    }
    public void setHandiAdd(String strValue) {
        HandiAdd = strValue;
    }

    public String getCalcCodeName() {
        return CalcCodeName;
    }
    public void setCalcCodeName(String strValue) {
        CalcCodeName = strValue;
    }
}
