package com.vellevan.ewalking.model.net;

public class CheckVersionResponse extends BaseResponse {

    /**
     * Non-static inner class, so each Info needs an enclosing CheckVersionResponse instance. The
     * response itself holds no field of this type.
     */
    public class Info {
        /**
         * Same four fields and types as VersionSettingResponse.Version, but the two classes share
         * no common type.
         */
        private String lastest_version;
        private String release_notes;
        private int enforce_update;
        private String update_url;
        /**
         * @return the lastest_version
         */
        public String getLastest_version() {
            return lastest_version;
        }
        /**
         * @param lastest_version the lastest_version to set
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
         * @param release_notes the release_notes to set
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
         * @param enforce_update the enforce_update to set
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
         * @param update_url the update_url to set
         */
        public void setUpdate_url(String update_url) {
            this.update_url = update_url;
        }

    }
}
