/*
 * Holds the list of TimeZoneItem choices, a user id and the default zone for that user. Fields use
 * snake_case names while the accessors are camelCase. The list and the default zone start null and
 * the user id starts at zero, so callers must null-check before use.
 */
package com.dradavik.gamesdk.open;

import java.util.List;

public class TimeZoneList {

    private List<TimeZoneItem> zone_list;
    private int user_id;   // 用户id
    private String default_zone; // 默认区域时间

    public String getDefaultZone() {
        return default_zone;
    }

    public int getUserId() {
        return user_id;
    }

    public List<TimeZoneItem> getZoneList() {
        return zone_list;
    }

    public void setDefaultZone(String default_zone) {
        this.default_zone = default_zone;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setZoneList(List<TimeZoneItem> zone_list) {
        this.zone_list = zone_list;
    }

    @Override
    public String toString() {
        return "TimeZoneList{" +
                "zone_list=" + zone_list +
                ", user_id=" + user_id +
                ", default_zone='" + default_zone + '\'' +
                '}';
    }
}
