/*
 * Immutable queue entry pairing an event's creation time in milliseconds with its JSON text, built
 * and uploaded by WoAnalytics.
 */
package com.example.punch.clock;

public class PunchEvent {
    public PunchEvent(long timestamp, String content) {
        this.timestamp = timestamp;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private long timestamp;
    private String content;
}
