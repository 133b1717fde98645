/*
 * Holds one tree group's ID, parent group ID, display name and division string, with no
 * validation. InxNode reads the group name for its label and passes the whole object back when the
 * label is clicked.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

public class InxNodeData {
    private String groupID;
    private String upperGroupID;
    private String groupName;
    private String groupDiv;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUpperGroupID() {
        return upperGroupID;
    }

    public void setUpperID(String upperGroupID) {
        this.upperGroupID = upperGroupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDiv() {
        return groupDiv;
    }

    public void setGroupDiv(String groupDiv) {
        this.groupDiv = groupDiv;
    }
}
