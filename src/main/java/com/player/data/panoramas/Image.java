/*
 * Holds one panorama image's size and lens calibration, and turns a device code plus the
 * calibration string in biaoding into LenParam circles in lenParam. deviveFilterWithBitmap and
 * deviveFilterWithCircleStruct first call Parser, which picks a per-device parser that may fill
 * lenParam and set originwidth/originheight. Each then adjusts lenParam by device: it rescales
 * parsed circles to the current width, seeds defaults and overwrites them with a detected or
 * supplied circle, appends fixed two-lens values, or shifts parsed angles. width and height must
 * be set before these calls because defaults and scale factors derive from them, and
 * getGLSphereModel reads the result, so it belongs after the filter step.
 */
package com.player.data.panoramas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.player.c.d;
import com.player.c.e;
import com.player.c.f;
import com.player.c.g;
import com.player.c.h;
import com.player.c.i;
import com.player.c.j;
import com.player.data.panoramas.deviceparse.DetuF4Parse;
import com.player.data.panoramas.deviceparse.DetuSpheresParse;
import com.player.data.panoramas.deviceparse.DetuTwinsParse;
import com.player.data.panoramas.deviceparse.Insta360Parse;
import com.player.util.DLog;
import com.player.util.GLDeviceImageInfo;
import com.player.util.structs.CircleStruct;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Image {
    private static final String TAG = Image.class.getSimpleName();
    /**
     * Device code whose circle starts from sphere360device defaults and is then replaced by a
     * detected or caller-supplied circle.
     */
    public static final int DEVICE_SPHERE360 = 360;

    public String url;
    public String type;
    public String biaoding;
    public float degree;
    public float maskdegree = 0.0f;
    public int device;
    public String devicename;
    public float gamma = 1.776f;
    public PointF texturerange = new PointF(1, 1);
    public boolean ismanual_cut_3d = false;
    public int manual_cutline_3d = 0;

    public boolean isreplay_f4 = false;
    public boolean is_hardware = true;

    /**
     * Circles in the order they were appended; getGLSphereModel treats a second entry with
     * positive centerx as a two-lens image.
     */
    public List<LenParam> lenParam = new ArrayList<LenParam>();

    public int width = 0; // pixel
    public int height = 0; // pixel
    /**
     * Size the calibration belongs to; both still 0 means no parser or default setup has run,
     * which the device 1/11 branches use to choose between seeding defaults and rescaling.
     */
    public int originwidth = 0;
    public int originheight = 0;

    /**
     * A non-empty value selects i in getGLSphereModel, but only when no earlier branch matched.
     */
    public String rectdata;
    public int label = 0;
    public float rx = 0;
    public float ry = 0;
    public float rz = 0;
    public int panow = 0;
    public int panoh = 0;

    /**
     * Default 100; sphere800device and sphere360device replace it with a width-scaled value, e.g.
     * 160 at width 4032 and 80 at width 2016.
     */
    public int public_errand = 100;
    /**
     * Circle detector used only by deviveFilterWithBitmap.
     */
    GLDeviceImageInfo glImageInfo = new GLDeviceImageInfo();

    /**
     * Sets degree to 236, seeds one centered circle and marks the current size as the calibration
     * size.
     */
    public void sphere800device() {
        this.degree = 236;
        LenParam f4param = new LenParam();

        this.originheight = this.height;
        this.originwidth = this.width;

        // Radius is half the height minus a margin proportional to width: for 4032x3024 it is 1512
        // - 50 = 1462.
        f4param.dr = (int) (this.height / 2 - this.width * 1.0f / 4032 * 50);
        f4param.centerx = this.width / 2;
        f4param.centery = this.height / 2;

        // Appends without clearing, so get(0) is this circle only when the list was empty before.
        this.lenParam.add(f4param);

        this.public_errand = (int) (this.width / 4032.0f * 160);
    }

    /**
     * Like sphere800device but keeps a nonzero degree, bases the radius on half the width (width
     * 2016 gives 1008 - 25 = 983) and leaves originwidth/originheight alone.
     */
    public void sphere360device() {
        if (this.degree == 0)
            this.degree = 180;

        LenParam f4param = new LenParam();
        f4param.dr = (int) (this.width / 2 - this.width * 1.0f / 4032 * 50);
        f4param.centerx = this.width / 2;
        f4param.centery = this.height / 2;

        this.lenParam.add(f4param);

        this.public_errand = (int) (this.width / 4032.0f * 160);
    }

    public void setDevicename(String dname) {
        this.devicename = dname;
    }

    //自动找圆
    public void deviveFilterWithBitmap(Bitmap bitmap) {
        // Device 0 returns before parsing and leaves lenParam untouched; the CircleStruct variant
        // has no such early return.
        if (this.device == 0) return;

        //先解析
        this.Parser(biaoding);

        switch (this.device) {
            case 1:
            case 11:
                //该图片没有经过解析
                if (this.originheight == 0 && this.originwidth == 0) {
                    // Seeding first guarantees get(0) exists before the detected center and radius
                    // replace it.
                    this.sphere800device();
                    CircleStruct struct = this.glImageInfo.getDeviceImageInfo(bitmap, this);
                    this.lenParam.get(0).centerx = (int) struct.cx;
                    this.lenParam.get(0).centery = (int) struct.cy;
                    this.lenParam.get(0).dr = (int) struct.dr;
                } else {
                    //解析过的需要对 centerxy 进行缩放系数的还原
                    float sc = 1.0f * this.width / this.originwidth;
                    // Example: calibrated at width 4032, now 2016 wide, sc is 0.5, so center
                    // (2016, 1512) becomes (1008, 756) and dr 1462 becomes 731; the width ratio
                    // scales both axes.
                    this.lenParam.get(0).centerx = (int) (this.lenParam.get(0).centerx * sc);
                    this.lenParam.get(0).centery = (int) (this.lenParam.get(0).centery * sc);
                    this.lenParam.get(0).dr = (int) (this.lenParam.get(0).dr * sc);
                }
                break;
            //360默认 圆属性取自动找圆结果
            case DEVICE_SPHERE360:

                this.sphere360device();

                // Detection runs after the defaults are seeded and receives this Image, so degree
                // and public_errand are already set when it runs.
                CircleStruct struct1 = this.glImageInfo.getDeviceImageInfo(bitmap, this);

                this.lenParam.get(0).centerx = (int) struct1.cx;
                this.lenParam.get(0).centery = (int) struct1.cy;
                this.lenParam.get(0).dr = (int) struct1.dr;

                break;
            case 2002:
                // Keeps whatever the device-2002 parser put in lenParam.
                this.shpereDetutwinsdevice();
                break;
            //thetas 默认双圆
            case 2003:
                // Size comes from the bitmap, then two fixed circles are appended.
                this.shpereThetasdevice(bitmap);
                break;
            //insta360 圆属性取标定数据 角度向量需要做变换
            case 2004:
                // Needs at least two parsed circles; with fewer, get(1) throws
                // IndexOutOfBoundsException.
                this.shpereInsta360device();
                break;
            default:
                //模拟圆型状极板 二等分
                LenParam f4param = new LenParam();
                // Any other code, 4001 included, appends one centered circle of radius half the
                // height: 1920x960 gives center (960, 480) and dr 480.
                f4param.dr = this.height / 2;
                f4param.centerx = this.width / 2;
                f4param.centery = this.height / 2;
                this.lenParam.add(f4param);
                break;
        }

        // Success here only means the list is non-empty, not that parsing worked.
        if (this.lenParam.size() > 0) {
            DLog.i(TAG, "获取标定数据成功  !!!");
            DLog.i(TAG, "标定数结果:" + this.lenParam.get(0).toString());
        } else {
            DLog.i(TAG, "自动找圆失败  !!!");
        }
    }

    /**
     * Same dispatch as deviveFilterWithBitmap, but the circle comes from the caller, device 2003
     * uses the bitmap-free setup, and device 0 reaches the default branch; struct is read only in
     * the unparsed 1/11 branch and the 360 branch.
     */
    public void deviveFilterWithCircleStruct(CircleStruct struct) {
        //先解析
        this.Parser(biaoding);

        switch (this.device) {
            case 1:
            case 11:
                //该图片没有经过解析
                if (this.originheight == 0 && this.originwidth == 0) {
                    this.sphere800device();
                    this.lenParam.get(0).centerx = (int) struct.cx;
                    this.lenParam.get(0).centery = (int) struct.cy;
                    this.lenParam.get(0).dr = (int) struct.dr;
                } else {
                    //解析过的需要对 centerxy 进行缩放系数的还原
                    float sc = 1.0f * this.width / this.originwidth;
                    this.lenParam.get(0).centerx = (int) (this.lenParam.get(0).centerx * sc);
                    this.lenParam.get(0).centery = (int) (this.lenParam.get(0).centery * sc);
                    this.lenParam.get(0).dr = (int) (this.lenParam.get(0).dr * sc);
                }
                break;
            //360默认 圆属性取传入的圆数据
            case DEVICE_SPHERE360:

                //1:根据图片resolution 设置初始数据
                this.sphere360device();

                this.lenParam.get(0).centerx = (int) struct.cx;
                this.lenParam.get(0).centery = (int) struct.cy;
                this.lenParam.get(0).dr = (int) struct.dr;
                break;
            case 2002:
                this.shpereDetutwinsdevice();
                break;
            //thetas 默认双圆
            case 2003:
                this.shpereThetasdevice();
                break;
            //insta360 圆属性取标定数据 角度向量需要做变换
            case 2004:
                this.shpereInsta360device();
                break;
            default:
                //模拟圆型状极板 二等分
                LenParam f4param = new LenParam();
                f4param.dr = this.height / 2;
                f4param.centerx = this.width / 2;
                f4param.centery = this.height / 2;
                this.lenParam.add(f4param);
                break;
        }
    }

    //按图片宽度设置固定的双镜头参数 不解析
    public void shpereThetasdevice() {

        this.devicename = "thetas";
        LenParam left = new LenParam(); //左边
        LenParam right = new LenParam(); //右边
        this.rz = -90;
        // Marks the current size as the calibration size, so width must be set before this call.
        this.originwidth = this.width;
        this.originheight = this.height;

        this.degree = (float) 188.6;
        this.maskdegree = (float) 186.6;
        left.yaw = -180.0f;
        left.pitch = 89.3f;
        left.roll = 90.898f;
        right.yaw = 0.2f;
        right.pitch = -85.2f;
        right.roll = -90.688f;

        // The 1280 values are about two-thirds of the 1920 ones, e.g. 471 * 2 / 3 = 314 and 445 *
        // 2 / 3 rounds to 297.
        if (this.width == 1920) {
            left.centerx = 471;
            left.centery = 480;
            left.dr = 445;

            right.centerx = 1449;
            right.centery = 477;
            right.dr = 445;

            this.panoh = 960;
            this.panow = 1920;
        } else if (this.width == 1280) {
            left.centerx = 314;
            left.centery = 320;
            left.dr = 297;

            right.centerx = 967;
            right.centery = 318;
            right.dr = 297;

            this.panoh = 640;
            this.panow = 1280;
        } else if (this.width == 32) {
            left.centerx = 16;
            left.centery = 16;
            left.dr = 15;

            right.centerx = 48;
            right.centery = 16;
            right.dr = 15;

            this.panoh = 32;
            // Unlike the other two sizes, panow here is twice the image width.
            this.panow = 64;
        }

        // Appended after whatever lenParam already holds; Parser has no case for 2003, so it adds
        // nothing first.
        this.lenParam.add(left);
        this.lenParam.add(right);
    }

    //按图片宽度设置固定的双镜头参数 不解析 尺寸取自bitmap
    public void shpereThetasdevice(Bitmap bitmap) {

        this.devicename = "thetas";
        LenParam left = new LenParam(); //左边
        LenParam right = new LenParam(); //右边
        this.rz = -90;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.originwidth = this.width;
        this.originheight = this.height;

        this.degree = (float) 188.6;
        this.maskdegree = (float) 186.6;
        left.yaw = -180.0f;
        left.pitch = 89.3f;
        left.roll = 90.898f;
        right.yaw = 0.2f;
        right.pitch = -85.2f;
        right.roll = -90.688f;

        // These tables repeat the no-argument overload's and must be kept in step with it.
        if (this.width == 1920) {
            left.centerx = 471;
            left.centery = 480;
            left.dr = 445;

            right.centerx = 1449;
            right.centery = 477;
            right.dr = 445;

            this.panoh = 960;
            this.panow = 1920;
        } else if (this.width == 1280) {
            left.centerx = 314;
            left.centery = 320;
            left.dr = 297;

            right.centerx = 967;
            right.centery = 318;
            right.dr = 297;

            this.panoh = 640;
            this.panow = 1280;
        } else if (this.width == 32) {
            left.centerx = 16;
            left.centery = 16;
            left.dr = 15;

            right.centerx = 48;
            right.centery = 16;
            right.dr = 15;

            this.panoh = 32;
            this.panow = 64;
        }

        this.lenParam.add(left);
        this.lenParam.add(right);
    }

    // insta360 device
    public void shpereInsta360device() {
        this.devicename = "insta360";
        this.lenParam.get(0).yaw = this.lenParam.get(0).yaw + 180;
        this.lenParam.get(0).roll = this.lenParam.get(0).roll - 90;
        this.lenParam.get(1).roll = this.lenParam.get(1).roll - 90;
        this.lenParam.get(0).pitch = this.lenParam.get(0).pitch + 90;
        this.lenParam.get(1).pitch = this.lenParam.get(1).pitch - 90;
    }

    /**
     * Only labels the image; its lens data comes from the device-2002 parser through Parser.
     */
    public void shpereDetutwinsdevice() {
        this.devicename = "detutwins";
    }

    /**
     * Checks run in order and the first match wins: 4001 gives g, 2005 gives d, any other code
     * above 2000 gives f, so device 2004 returns f before degree is examined. A new object is
     * built on each call.
     */
    public e getGLSphereModel() {
        if (this.device == 4001) {
            return new g();
        } else if (this.device == 2005) {
            return new d();
        } else if (this.device > 2000) {
            return new f();
        } else if ((this.lenParam.size() > 1)
                && this.lenParam.get(1).centerx > 0) {
            return new f();
        } else if (this.degree > 0
                || this.device == DEVICE_SPHERE360 || this.device == 1 || this.device == 11) {
            return new h();
        } else if ((this.rectdata != null) && !this.rectdata.equals("")//矩形数据
                ) {
            return new i();
        } else {
            return new j();
        }
    }

    /**
     * Only codes 1, 11, 2002, 2004 and 4001 have a parser; any other code returns false without
     * touching lenParam. A ParseException is logged and reported as false, while other exceptions
     * propagate to the caller.
     */
    public boolean Parser(String info_data) {
        boolean result = false;

        try{
            switch (this.device) {
                case 1://800模组解析
                case 11:
                    result = new DetuSpheresParse().parse(this, info_data);break;
                case 2002://detutwins
                    result = new DetuTwinsParse().parse(this, info_data);break;
                case 2004://insta360
                    result = new Insta360Parse().parse(this, info_data);break;
                case 4001://detuF4
                    result = new DetuF4Parse().parse(this, info_data);break;
            }

        }catch (ParseException e){
            DLog.e("Image", "标注数据为空 或 不是 纯 数字");
            DLog.e("Image", e);
        }

        // Logging only; a true result is returned even if the list is empty.
        if (result && this.lenParam.size() > 0) {
            DLog.i(TAG, "获取标定数据成功  !!!");
            DLog.i(TAG, "标定数结果:" + this.lenParam.get(0).toString());
        } else {
            DLog.i(TAG, "获取标定数据失败  !!!");
        }
        return result;
    }

    @Override
    public String toString() {
        String log = "\n  image:"
                + "\n  url = " + this.url
                + "\n  type = " + this.type
                + "\n  biaoding = " + this.biaoding
                + "\n  degree = " + this.degree
                + "\n  maskdegree = " + this.maskdegree
                + "\n  device = " + this.device
                + "\n  rectdata = " + this.rectdata
                + "\n  width = " + this.width
                + "\n  height = " + this.height
                + "\n  originwidth = " + this.originwidth
                + "\n  originheight = " + this.originheight
                + "\n  label = " + this.label
                + "\n  rx = " + this.rx
                + "\n  ry = " + this.ry
                + "\n  rz = " + this.rz
                + "\n  panow = " + this.panow
                + "\n  panoh = " + this.panoh;
        // Prints "null" for an empty list, then appends each LenParam's own text with no separator
        // added here.
        log += "\n lenParam = " + (this.lenParam.isEmpty() ? "null" : "");
        for (LenParam param : this.lenParam) {
            log += param.toString();
        }
        return log;
    }
}
