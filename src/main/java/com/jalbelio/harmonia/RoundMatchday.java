package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

import java.util.List;

public class RoundMatchday {

    private String id;
    private String name;
    private String groupId;
    private String start_time;
    private String end_time;
    private String idUser;
    private boolean status;
    private boolean d0;
    private boolean d1;
    private boolean d2;
    private boolean d3;
    private boolean d4;
    private boolean d5;
    private boolean d6;
    private boolean reversed;
    private String groupName;
    private String groupImage;
    private List<String> inactiveInspectionPoints;

    public RoundMatchday() {
    }

    public RoundMatchday(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public RoundMatchday(String id, String name, String groupId, String start_time, String end_time, String idUser, boolean status,
                         boolean d0, boolean d1, boolean d2, boolean d3, boolean d4, boolean d5, boolean d6, boolean reversed) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.start_time = start_time;
        this.end_time = end_time;
        this.idUser = idUser;
        this.status = status;
        this.d0 = d0;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.d4 = d4;
        this.d5 = d5;
        this.d6 = d6;
        this.reversed = reversed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isD0() {
        return d0;
    }

    public void setD0(boolean d0) {
        this.d0 = d0;
    }

    public boolean isD1() {
        return d1;
    }

    public void setD1(boolean d1) {
        this.d1 = d1;
    }

    public boolean isD2() {
        return d2;
    }

    public void setD2(boolean d2) {
        this.d2 = d2;
    }

    public boolean isD3() {
        return d3;
    }

    public void setD3(boolean d3) {
        this.d3 = d3;
    }

    public boolean isD4() {
        return d4;
    }

    public void setD4(boolean d4) {
        this.d4 = d4;
    }

    public boolean isD5() {
        return d5;
    }

    public void setD5(boolean d5) {
        this.d5 = d5;
    }

    public boolean isD6() {
        return d6;
    }

    public void setD6(boolean d6) {
        this.d6 = d6;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Exclude
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Exclude
    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    @Exclude
    public List<String> getInactiveInspectionPoints() {
        return inactiveInspectionPoints;
    }

    public void setInactiveInspectionPoints(List<String> inactiveInspectionPoints) {
        this.inactiveInspectionPoints = inactiveInspectionPoints;
    }

    @Override
    public String toString() {
        return name;
    }
}
