/*
 * Mutable holder whose fields stay null until their setters run; CallRecordStore.save copies each
 * one, unchanged except the number, into a callrecord column.
 */
package app.model;

/**
 * One call record from getCallRecord, as CallRecordTask stores it through CallRecordStore.
 */
public class CallRecord {
    /**
     * Stored encrypted with the application's key as otherPart, so the screens can select on it.
     */
    private String otherMdn;
    private String subMdn;
    private String startTime;
    /**
     * Goes into the UNIQUE callId column, so saving the same call again adds no row.
     */
    private String callId;
    private String callType;
    /**
     * Stored as given, unlike a message's status, which CallRecordStore derives from its type.
     */
    private String status;

    public String getOtherMdn() {
        return otherMdn;
    }

    public void setOtherMdn(String otherMdn) {
        this.otherMdn = otherMdn;
    }

    public String getSubMdn() {
        return subMdn;
    }

    public void setSubMdn(String subMdn) {
        this.subMdn = subMdn;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
