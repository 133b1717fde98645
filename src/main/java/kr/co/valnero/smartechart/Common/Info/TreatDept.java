package kr.co.valnero.smartechart.Common.Info;

/**
 * A treatment department (TreatDeptList).
 * Text fields start as "".
 */
public class TreatDept {

    private String codeName;    // 진료과명

    public TreatDept() {
        initialize();
    }

    private void initialize() {
        codeName = "";
    }

    public String getCodeName() {
        return codeName;
    }
}
