/*
 * Holds configuration values: discord_url, an api_version that has a getter but no setter, and a
 * nested FacebookEntity whose isInvalid checks its page fields.
 */
package com.dradavik.gamesdk.pojo;

import android.text.TextUtils;

public class CavemanGameSdkConfigPojo {

    private String discord_url = "";
    /**
     * Unlike the string fields, facebook has no default and stays null until setFacebook runs, so
     * getFacebook must be null-checked before isInvalid is called on it.
     */
    private FacebookEntity facebook;
    private int api_version = 0;

    public int getApiVersion() {
        return api_version;
    }

    public String getDiscord_url() {
        return discord_url;
    }

    public FacebookEntity getFacebook() {
        return facebook;
    }

    public void setDiscord_url(String discord_url) {
        this.discord_url = discord_url;
    }

    public void setFacebook(FacebookEntity facebook) {
        this.facebook = facebook;
    }

    /**
     * Being a non-static inner class, each instance needs an enclosing CavemanGameSdkConfigPojo to
     * be created; its four strings start empty.
     */
    public class FacebookEntity {

        private String page_url = "";
        private String page_id = "";
        private String game_desc = "";
        private String download_url = "";

        public String getDownload_url() {
            return download_url;
        }

        public String getGame_desc() {
            return game_desc;
        }

        public String getPage_id() {
            return page_id;
        }

        public String getPage_url() {
            return page_url;
        }

        /**
         * Only page_url and page_id are required; an empty game_desc or download_url leaves the
         * entry valid.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(page_url) || TextUtils.isEmpty(page_id);
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setGame_desc(String game_desc) {
            this.game_desc = game_desc;
        }

        public void setPage_id(String page_id) {
            this.page_id = page_id;
        }

        public void setPage_url(String page_url) {
            this.page_url = page_url;
        }
    }

}
