/*
 * A single time zone choice with a display value, a key and an extra field, all empty strings by
 * default rather than null. It has plain getters and setters, and toString prints all three fields
 * in that order.
 */
package com.dradavik.gamesdk.open;

public class TimeZoneItem {

    private String value = ""; // 区域时间显示
    private String key = "";   // 时间key
    private String ext = "";   // 扩展信息

    public String getExt() {
        return ext;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "TimeZoneItem{" +
                "value='" + value + '\'' +
                ", key='" + key + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
