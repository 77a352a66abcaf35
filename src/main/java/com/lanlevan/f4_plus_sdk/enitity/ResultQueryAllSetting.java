/*
 * Holds the reply to a query for all camera settings: a ResultBase whose nested Param carries each
 * setting and status value as a raw code with a getter and setter. The int codes line up with the
 * type enums named in the field comments, and each of those enums has a valueOf(int) that maps a
 * code back to a constant and falls back to a default when nothing matches. Most fields start at
 * 0, so a value never set reads as 0, which for iso lies outside the listed 6 to 12 range.
 */
package com.lanlevan.f4_plus_sdk.enitity;

public class ResultQueryAllSetting extends ResultBase {

    private Param param;

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    /**
     * No validation here; setters store whatever they are given, including codes no enum knows.
     */
    public static class Param {

        private String vf;
        private int lightFreq;
        /**
         * 省电模式. 0 : 关闭, 1 : 1分钟, 2 : 3分钟, 3 : 5分钟, 4 : 15分钟
         */
        private int auto_sleep_time = 0;
        /**
         * 白平衡, 值同 enum EnumAwb
         */
        private int awb = 0;

        /**
         * bat_current and bat_total are long here but int in the heartbeat Param, so copying from
         * this class into that one needs a narrowing cast.
         */
        private long bat_current = 0;
        private long bat_total = 0;
        /**
         * 相机状态．
         */
        private int camera_state = 0;
        /**
         * camera_state_param is long here and int in the heartbeat Param; the camera_state default
         * of 0 decodes through EnumCameraState.valueOf as F4PRO_START.
         */
        private long camera_state_param = 0;
        private int capture_loop;
        /***
         * 同 enum EnumDelayTime.
         */
        private int delay_capturetime = 0;
        /***
         * 同 enum EnumDelayTime
         */
        private int delay_recordtime = 0;
        /**
         * 曝光值（ev）,值同 enum EnumEv
         */
        private int ev = 0;
        /**
         * The ev default of 0 above decodes through EnumEv.valueOf as EV_F6, not EV_0, since EV_0
         * has the value 6.
         */
        private int funlevel = 0;
        /**
         * hdr mode < 0, 1, 2>, 同 enum EnumHdr
         */
        private int hdr = 0;
        /**
         * ISO config <6, 7, 8, 9, 10, 11, 12>, 同 enum EnumIso
         */
        private int iso = 0;
        /**
         * The iso default of 0 above is outside the codes 6 to 12, so EnumIso.valueOf(0) falls
         * back to ISO_100.
         */
        private long photo_quality = 0;
        /**
         * The only string with a starting value; vf stays null until its setter runs.
         */
        private String power = "ac";

        private long remain_capacity = 0;
        private int shutter = 0;

        /**
         * Kept as a raw long with no unit conversion in this class.
         */
        private long temperature = 0;
        private int video_quality = 0;
        private int video_resolution = 0;

        private int sharpness = 0;

        private long video_timelapse = 0;

        /**
         * If decoded with Enum3ASwitch.valueOf, 0 gives OFF, 1 gives ON and any other value, say
         * 2, also gives OFF.
         */
        private int cal_3a_switch = 0;//平台3A开关
        /**
         * Through EnumMetering.valueOf, 0, 1 and 2 give Multi, Center and Spot; any other code
         * falls back to Multi.
         */
        private int metering_mode = 0;//测光模式
        /**
         * These four fields start with a capital letter, so their setters assign without this and
         * the bean property names, such as photoExposureMode, differ from the field names;
         * EnumExposureMode.valueOf maps 0 and 1 as noted and falls back to AUTO.
         */
        private int PhotoExposureMode = 0;//曝光模式 0 = AUTO 1 = MANUAL
        private int PhotoEV = 0;
        private int PhotoISO = 0;
        private int PhotoShutterTime = 0;


        /**
         * The codes match EnumAutoSleepTime values, whose valueOf falls back to the 1-minute
         * setting, not off, for an unknown code such as 5.
         */
        public int getAuto_sleep_time() {
            return auto_sleep_time;
        }

        public void setAuto_sleep_time(int auto_sleep_time) {
            this.auto_sleep_time = auto_sleep_time;
        }

        public int getAwb() {
            return awb;
        }

        public void setAwb(int awb) {
            this.awb = awb;
        }

        public long getBat_current() {
            return bat_current;
        }

        public void setBat_current(long bat_current) {
            this.bat_current = bat_current;
        }

        public long getBat_total() {
            return bat_total;
        }

        public void setBat_total(long bat_total) {
            this.bat_total = bat_total;
        }

        public int getFunlevel() {
            return funlevel;
        }

        public void setFunlevel(int funlevel) {
            this.funlevel = funlevel;
        }

        public int getCamera_state() {
            return camera_state;
        }

        public void setCamera_state(int camera_state) {
            this.camera_state = camera_state;
        }

        public long getCamera_state_param() {
            return camera_state_param;
        }

        public void setCamera_state_param(long camera_state_param) {
            this.camera_state_param = camera_state_param;
        }

        public int getCapture_loop() {
            return capture_loop;
        }

        public void setCapture_loop(int capture_loop) {
            this.capture_loop = capture_loop;
        }

        /**
         * Holds the raw code (0, 3 or 10 in EnumDelayTime), not a list position;
         * EnumDelayTime.indexOfValue(10) turns it into position 2.
         */
        public int getDelay_capturetime() {
            return delay_capturetime;
        }

        public void setDelay_capturetime(int delay_capturetime) {
            this.delay_capturetime = delay_capturetime;
        }

        public int getDelay_recordtime() {
            return delay_recordtime;
        }

        public void setDelay_recordtime(int delay_recordtime) {
            this.delay_recordtime = delay_recordtime;
        }

        public int getEv() {
            return ev;
        }

        public void setEv(int ev) {
            this.ev = ev;
        }

        public int getHdr() {
            return hdr;
        }

        public void setHdr(int hdr) {
            this.hdr = hdr;
        }

        public int getIso() {
            return iso;
        }

        public void setIso(int iso) {
            this.iso = iso;
        }

        public long getPhoto_quality() {
            return photo_quality;
        }

        public void setPhoto_quality(long photo_quality) {
            this.photo_quality = photo_quality;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public long getRemain_capacity() {
            return remain_capacity;
        }

        public void setRemain_capacity(long remain_capacity) {
            this.remain_capacity = remain_capacity;
        }

        public int getShutter() {
            return shutter;
        }

        public void setShutter(int shutter) {
            this.shutter = shutter;
        }

        public long getTemperature() {
            return temperature;
        }

        public void setTemperature(long temperature) {
            this.temperature = temperature;
        }

        public String getVf() {
            return vf;
        }

        public void setVf(String vf) {
            this.vf = vf;
        }

        public int getVideo_quality() {
            return video_quality;
        }

        public void setVideo_quality(int video_quality) {
            this.video_quality = video_quality;
        }

        public int getVideo_resolution() {
            return video_resolution;
        }

        public void setVideo_resolution(int video_resolution) {
            this.video_resolution = video_resolution;
        }

        public long getVideo_timelapse() {
            return video_timelapse;
        }

        public void setVideo_timelapse(long video_timelapse) {
            this.video_timelapse = video_timelapse;
        }

        public int getSharpness() {
            return sharpness;
        }

        public void setSharpness(int sharpness) {
            this.sharpness = sharpness;
        }

        public int getLightFreq(){
            return lightFreq;
        }

        public void setLightFreq(int lightFreq){
            this.lightFreq = lightFreq;
        }

        public int getCal_3a_switch() {
            return cal_3a_switch;
        }

        public void setCal_3a_switch(int cal_3a_switch) {
            this.cal_3a_switch = cal_3a_switch;
        }

        public int getMetering_mode() {
            return metering_mode;
        }

        public void setMetering_mode(int metering_mode) {
            this.metering_mode = metering_mode;
        }

        public int getPhotoExposureMode() {
            return PhotoExposureMode;
        }

        public void setPhotoExposureMode(int photoExposureMode) {
            PhotoExposureMode = photoExposureMode;
        }

        public int getPhotoEV() {
            return PhotoEV;
        }

        public void setPhotoEV(int photoEV) {
            PhotoEV = photoEV;
        }

        public int getPhotoISO() {
            return PhotoISO;
        }

        public void setPhotoISO(int photoISO) {
            PhotoISO = photoISO;
        }

        public int getPhotoShutterTime() {
            return PhotoShutterTime;
        }

        public void setPhotoShutterTime(int photoShutterTime) {
            PhotoShutterTime = photoShutterTime;
        }
    }
}
