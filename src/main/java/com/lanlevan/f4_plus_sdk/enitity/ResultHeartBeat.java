/*
 * Holds a heartbeat reply: a ResultBase with a nested Param of battery, power adapter, camera
 * state, SD card state and remaining capacity values, each exposed through a plain getter and
 * setter pair.
 */
package com.lanlevan.f4_plus_sdk.enitity;

import com.lanlevan.f4_plus_sdk.type.EnumCameraSdcardState;

public class ResultHeartBeat extends ResultBase {

    private Param param;

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    /**
     * Stores codes as raw ints with no range checks, so any value is kept as given and decoding
     * it, for example through EnumCameraSdcardState.valueOf, is left to the reader.
     */
    public static class Param {

        private String adapter;
        private int bat_current;
        private int bat_total;
        private int camera_state;
        /**
         * Starts at SD_CARD_NOTYPE, 127, rather than 0, because 0 is SD_CARD_INSERTED; a Param
         * whose SD state is never set decodes as NOTYPE, not as an inserted card.
         */
        private int sd_state = EnumCameraSdcardState.SD_CARD_NOTYPE.value();
        private int camera_state_param;
        private int bat_percent;
        private long remain_capacity;

        public String getAdapter() {
            return adapter;
        }

        public void setAdapter(String adapter) {
            this.adapter = adapter;
        }

        public int getBat_current() {
            return bat_current;
        }

        public void setBat_current(int bat_current) {
            this.bat_current = bat_current;
        }

        public int getBat_total() {
            return bat_total;
        }

        public void setBat_total(int bat_total) {
            this.bat_total = bat_total;
        }

        public int getCamera_state() {
            return camera_state;
        }

        public void setCamera_state(int camera_state) {
            this.camera_state = camera_state;
        }

        public int getCamera_state_param() {
            return camera_state_param;
        }

        public void setCamera_state_param(int camera_state_param) {
            this.camera_state_param = camera_state_param;
        }

        public long getRemain_capacity() {
            return remain_capacity;
        }

        public void setRemain_capacity(long remain_capacity) {
            this.remain_capacity = remain_capacity;
        }

        public int getBat_percent() {
            return bat_percent;
        }

        public void setBat_percent(int bat_percent) {
            this.bat_percent = bat_percent;
        }

        /**
         * The accessors are named Sdcard_state while the field is sd_state, so code that maps by
         * field name and code that maps by getter name see different keys.
         */
        public int getSdcard_state() {
            return sd_state;
        }

        public void setSdcard_state(int sd_state) {
            this.sd_state = sd_state;
        }
    }
}
