/*
 * Firebase data model for one round of a journey. It holds scheduled start and end times,
 * performed start, end and completion times, an expected completion time, a justification and a
 * status, all as strings.
 */
package com.jalbelio.harmonia;

public class JourneysMadeRound {

    private String id;
    /**
     * The underscore names are kept as they stand. Their getters, getStart_time and getEnd_time,
     * expose them under the property names start_time and end_time.
     */
    private String start_time;
    private String end_time;
    private String performedStartTime;
    private String performedEndTime;
    private String expectedCompleteTime;
    private String performedCompleteTime;
    private String justification;
    private String status;

    /**
     * Empty constructor for Firebase's getValue(Class). With no setters, values otherwise come
     * only from the nine-argument constructor.
     */
    public JourneysMadeRound() {
    }

    public JourneysMadeRound(String id, String start_time, String end_time, String performedStartTime, String performedEndTime,
                             String expectedCompleteTime, String performedCompleteTime, String justification, String status) {
        this.id = id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.performedStartTime = performedStartTime;
        this.performedEndTime = performedEndTime;
        this.expectedCompleteTime = expectedCompleteTime;
        this.performedCompleteTime = performedCompleteTime;
        this.justification = justification;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPerformedStartTime() {
        return performedStartTime;
    }

    public String getPerformedEndTime() {
        return performedEndTime;
    }

    public String getExpectedCompleteTime() {
        return expectedCompleteTime;
    }

    public String getPerformedCompleteTime() {
        return performedCompleteTime;
    }

    public String getJustification() {
        return justification;
    }

    public String getStatus() {
        return status;
    }
}
