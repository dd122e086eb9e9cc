/*
 * Holds a survey flag and URL; isInvalid treats the entry as unusable when the flag is 0 or the
 * URL is null or empty, so any nonzero flag with a URL passes.
 */
package com.dradavik.gamesdk.pojo;

import android.text.TextUtils;

public class CavemanGameQuestionnairePojo {

    private int is_take_survey;
    private String url;

    public int getIs_take_survey() {
        return is_take_survey;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInvalid() {
        return is_take_survey == 0 || TextUtils.isEmpty(url);
    }

    public void setIs_take_survey(int is_take_survey) {
        this.is_take_survey = is_take_survey;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
