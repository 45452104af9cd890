/*
 * Plain holder for a received push message. Each field is filled by a setter and read by a getter,
 * with no checks or conversions in between. The nested DisplayNotificationInfo ties a prepared
 * notification builder to the id and tag it should be posted under. Its fields are final, so a new
 * instance is needed to change them. The message holds that info only through setNotificationInfo,
 * and nothing here builds or posts the notification.
 */
package com.sf.sdk.data;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * A received push message, copied from the Firebase message so the game only sees SDK types.
 * notificationInfo is set only when the message carried a notification payload.
 */
public class SFFirebaseMessage {

    /**
     * The notification built for a message's notification payload, with the id and tag to post
     * it under.
     */
    public static class DisplayNotificationInfo {
        public final int id;
        public final String tag;
        /**
         * The reference is final, but the builder itself stays mutable, so anyone holding this
         * object can still change the notification before it is posted.
         */
        public final NotificationCompat.Builder notificationBuilder;

        /**
         * Stores the three values as given; a null tag or builder is accepted.
         */
        public DisplayNotificationInfo(int id, String tag, NotificationCompat.Builder notificationBuilder) {
            this.id = id;
            this.tag = tag;
            this.notificationBuilder = notificationBuilder;
        }
    }

    /**
     * Stays null until setNotificationInfo is called, so callers of getNotificationInfo must
     * handle null.
     */
    private DisplayNotificationInfo notificationInfo;
    private String senderId;
    private String from;
    private String to;
    private String collapseKey;
    private String messageId;
    private String messageType;
    /**
     * sentTime, ttl and both priorities are primitives, so a value that was never set reads as 0
     * rather than null.
     */
    private long sentTime;
    private int ttl;
    private int originalPriority;
    private int priority;
    /**
     * Holds whatever map setData received; it is neither copied nor wrapped.
     */
    private Map<String, String> data;

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through getData.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNotificationInfo(DisplayNotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }

    public void setOriginalPriority(int originalPriority) {
        this.originalPriority = originalPriority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public DisplayNotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public int getOriginalPriority() {
        return originalPriority;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, String> getData() {
        return data;
    }
}
