/*
 * Wraps a list of notification objects as notice_list; it stays null until setNotice_list is
 * called.
 */
package com.dradavik.gamesdk.pojo;

import java.util.List;

public class CavemanGameNotifiListPojo {
    private List<CavemanGameNotificationPojo> notice_list;

    public List<CavemanGameNotificationPojo> getNotice_list() {
        return notice_list;
    }

    public void setNotice_list(List<CavemanGameNotificationPojo> notice_list) {
        this.notice_list = notice_list;
    }
}
