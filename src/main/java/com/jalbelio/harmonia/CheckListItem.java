/*
 * Plain bean for one item of a checklist, read by Firebase through the no-argument constructor and
 * getter/setter pairs.
 */
package com.jalbelio.harmonia;

public class CheckListItem {

    private String idCheckList;
    private String id;
    private String item;
    /**
     * The status is stored as the text "true" or "false", not as a boolean. The group config
     * screen compares it with "true".equals and writes String.valueOf(isChecked), so any other
     * value counts as off.
     */
    private String status;

    public CheckListItem() {
    }

    public CheckListItem(String idCheckList, String id, String item, String status) {
        this.idCheckList = idCheckList;
        this.id = id;
        this.item = item;
        this.status = status;
    }

    public String getIdCheckList() {
        return idCheckList;
    }

    public void setIdCheckList(String idCheckList) {
        this.idCheckList = idCheckList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
