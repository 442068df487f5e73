/*
 * Plain bean for one item's evaluation inside a check-in, read and written by Firebase through the
 * no-argument constructor and getter/setter pairs. No getter is excluded, so every field is stored
 * when the object is written. That includes the user, group, checklist and item ids and the id
 * itself.
 */
package com.jalbelio.harmonia;

public class CheckInCheckListItemEvaluation {

    private String userId;
    private String groupId;
    private String checklistId;
    private String date;
    /**
     * The check-in time is kept as text, unlike the numeric timestamp that CheckIn carries.
     */
    private String timeCheckIn;
    private String checklistItemId;
    private String checklistItemName;
    /**
     * The evaluation is free text; nothing here limits it to fixed values.
     */
    private String evaluation;
    /**
     * image and detail use the same keys that the evidence screen writes under
     * checklistitens/<item>. The image is a Uri string, and the evidence screen treats an empty
     * image as no photo.
     */
    private String image;
    private String detail;
    private String id;

    /**
     * Firebase needs this no-argument constructor to map a snapshot into this class.
     */
    public CheckInCheckListItemEvaluation() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeCheckIn() {
        return timeCheckIn;
    }

    public void setTimeCheckIn(String timeCheckIn) {
        this.timeCheckIn = timeCheckIn;
    }

    public String getChecklistItemId() {
        return checklistItemId;
    }

    public void setChecklistItemId(String checklistItemId) {
        this.checklistItemId = checklistItemId;
    }

    public String getChecklistItemName() {
        return checklistItemName;
    }

    public void setChecklistItemName(String checklistItemName) {
        this.checklistItemName = checklistItemName;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
