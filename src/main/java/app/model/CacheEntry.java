package app.model;

/**
 * One sub number ("小号") of the logged-in user, as getMinorsV4 returns it: the sequence "1".."4",
 * the number and its power state ("1" on, "0" off). WxhApplication keeps the list.
 */
public class CacheEntry {
    private String seqNo;
    private String number;
    private String powerTag;

    public CacheEntry(String seqNo, String number, String powerTag) {
        this.seqNo = seqNo;
        this.number = number;
        this.powerTag = powerTag;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getNumber() {
        return number;
    }

    public String getPowerTag() {
        return powerTag;
    }

    /**
     * Title of the sub number's own notification, e.g. "小号2".
     */
    public String getTitle() {
        return "小号" + seqNo;
    }

    /**
     * WxhApplication.setSubNumberPowerTag passes the power tag that setMinorPowerOnOff has just set, so
     * this is where the cached power state is updated.
     */
    public void setPowerTag(String powerTag) {
        this.powerTag = powerTag;
    }
}
