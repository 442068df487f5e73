package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

import java.util.List;

public class Round {

    private String id;
    private String start_time;
    private String end_time;
    private String status = "Iniciar";
    private boolean justified;
    private String justification;
    private String journey_id;
    private String timestamp;
    private String group_id;
    private String rm_id;
    private List<JourneysMadeRoundPoint> journeysMadeRoundPointList;

    public Round() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    @Exclude
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Exclude
    public boolean isJustified() {
        return justified;
    }

    public void setJustified(boolean justified) {
        this.justified = justified;
    }

    @Exclude
    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    @Exclude
    public String getJourney_id() {
        return journey_id;
    }

    public void setJourney_id(String journey_id) {
        this.journey_id = journey_id;
    }

    @Exclude
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    @Exclude
    public String getRm_id() {
        return rm_id;
    }

    public void setRm_id(String rm_id) {
        this.rm_id = rm_id;
    }

    @Exclude
    public List<JourneysMadeRoundPoint> getJourneysMadeRoundPointList() {
        return journeysMadeRoundPointList;
    }

    public void setJourneysMadeRoundPointList(List<JourneysMadeRoundPoint> journeysMadeRoundPointList) {
        this.journeysMadeRoundPointList = journeysMadeRoundPointList;
    }
}
