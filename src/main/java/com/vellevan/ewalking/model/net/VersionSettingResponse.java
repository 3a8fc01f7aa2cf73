package com.vellevan.ewalking.model.net;

import com.alibaba.fastjson.annotation.JSONField;

public class VersionSettingResponse extends BaseResponse {

    /**
     * Bound to the response's "info" key rather than to the field name. Null when that key is
     * absent.
     */
    @JSONField(name = "info")
    private Version version;

    /**
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Static nested class, so it can be created without an enclosing response. It carries the same
     * four fields as CheckVersionResponse.Info.
     */
    public static class Version {
        private String lastest_version;
        private String release_notes;
        /**
         * An int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
         */
        private int enforce_update;
        private String update_url;

        /**
         * @return the lastest_version
         */
        public String getLastest_version() {
            return lastest_version;
        }

        /**
         * @param lastest_version
         *            the lastest_version to set
         */
        public void setLastest_version(String lastest_version) {
            this.lastest_version = lastest_version;
        }

        /**
         * @return the release_notes
         */
        public String getRelease_notes() {
            return release_notes;
        }

        /**
         * @param release_notes
         *            the release_notes to set
         */
        public void setRelease_notes(String release_notes) {
            this.release_notes = release_notes;
        }

        /**
         * @return the enforce_update
         */
        public int getEnforce_update() {
            return enforce_update;
        }

        /**
         * @param enforce_update
         *            the enforce_update to set
         */
        public void setEnforce_update(int enforce_update) {
            this.enforce_update = enforce_update;
        }

        /**
         * @return the update_url
         */
        public String getUpdate_url() {
            return update_url;
        }

        /**
         * @param update_url
         *            the update_url to set
         */
        public void setUpdate_url(String update_url) {
            this.update_url = update_url;
        }

    }
}
