package com.dradavik.gamesdk.pojo;

/**
 * One notice shown after login. time is how many seconds the confirm button stays locked; notices
 * sort by it, shortest first.
 */
public class CavemanGameNotificationPojo implements Comparable<CavemanGameNotificationPojo> {
    /**
     * Title and content start empty, not null.
     */
    private String title = "";
    private String content = "";
    private int time;

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(CavemanGameNotificationPojo other) {
        // Integer.compare cannot overflow, as subtracting two large times could.
        return Integer.compare(time, other.time);
    }
}
