/*
 * Reads an "f4_" calibration string of underscore-separated fields into four LenParam entries
 * appended to an Image, scaling them from the calibration size in fields 1 and 2 to the Image's
 * current width. Fields 3 to 70 form four blocks of 17 fields each, one per lens, and all four go
 * through the same scaling and center conversion using a shared scale factor and vertical offset.
 * It returns true only after appending all four. A null string, a wrong prefix, fewer than 71
 * fields, or a zero width or height returns false and leaves the Image unchanged.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class DetuF4Parse implements IDeviceParse {
    /**
     * ve.width and ve.height must already hold the loaded image's pixel size, because every
     * position is scaled to it.
     */
    @Override
    public boolean parse(Image ve, String info_data) throws ParseException{

        if (info_data == null) {
            Log.e("DetuF4Parse", "detuF4 infodata is null");
            return false;
        } else {
            // A wrong prefix is only logged and falls through to return false.
            if (!info_data.startsWith("f4_")) {
                Log.e("DetuF4Parse", "detuF4 infodata is error");
            } else {
                String[] datas = info_data.split("_");
                // Fields 0 to 70 are read, so 71 is the minimum; String.split drops trailing empty
                // fields, so empty values at the end lower the count.
                if (datas.length < 71) {
                    Log.e("DetuF4Parse",
                            "detuF4 infodata length smaller than 59");
                } else {
                    LenParam lenParam = new LenParam();
                    LenParam shortlenParam = new LenParam();
                    LenParam switchlenParam = new LenParam();
                    LenParam shortinnerlenParam = new LenParam();
                    // Checked before any field is read, so returning here leaves lenParam and
                    // originwidth/originheight untouched.
                    if (ve.width == 0 || ve.height == 0) {
                        return false;

                    }

                    int infoWidth, infoHeight;

                    infoWidth = PLMath.string2Int(datas[1]);
                    infoHeight = PLMath.string2Int(datas[2]);

                    // Scale comes from the width ratio alone; yzeroheight is half the extra height
                    // the calibration would have at that scale, e.g. calibration 4000x3000 and
                    // image 2000x1000 give xigema 0.5, scaled height 1500 and yzeroheight 250.
                    float xigema = ve.width * 1.0f / infoWidth;
                    float BeiLeiDouralHeight = infoHeight * xigema;
                    float yzeroheight = ((BeiLeiDouralHeight - ve.height) / 2.0f);// y为0圆的坐标系修正

                    int centerx = 0;
                    int centery = 0;
                    int dr = 0;
                    int plugNum = 0;

                    // Block layout: center x, center y, dr, plugNum, yaw, pitch, roll, lendegree,
                    // a, b, c, hd, ve, sg, st, then two unread fields; the next blocks repeat it
                    // from fields 20, 37 and 54.
                    centerx = PLMath.string2Int(datas[3]);

                    centery = PLMath.string2Int(datas[4]);

                    dr = PLMath.string2Int(datas[5]);
                    plugNum = PLMath.string2Int(datas[6]);

                    lenParam.yaw = PLMath.string2Float(datas[7]);

                    lenParam.pitch = PLMath.string2Float(datas[8]);

                    lenParam.roll = PLMath.string2Float(datas[9]);

                    lenParam.lendegree = PLMath.string2Float(datas[10]);

                    lenParam.a = PLMath.string2Float(datas[11]);
                    lenParam.b = PLMath.string2Float(datas[12]);
                    lenParam.c = PLMath.string2Float(datas[13]);
                    lenParam.hd = PLMath.string2Float(datas[14]);
                    lenParam.ve = PLMath.string2Float(datas[15]);
                    lenParam.sg = PLMath.string2Float(datas[16]);
                    lenParam.st = PLMath.string2Float(datas[17]);

                    //两个字段没有解析 [18],[19]

                    plugNum = (int) ((plugNum) * xigema + 0.5f);

                    // hd and ve are scaled like positions, while the angles, lendegree, a, b, c,
                    // sg and st are kept as given.
                    lenParam.hd *= xigema;
                    lenParam.ve *= xigema;
                    // Records the current size as the calibration size, because the stored circles
                    // are now in current pixels.
                    ve.originwidth = ve.width;
                    ve.originheight = ve.height;

                    // The stored dr is scaled, rounded and then halved with integer division, and
                    // the stored x and y get that half added: with xigema 0.5, dr 1000 gives 500 /
                    // 2 = 250 and x 100 gives 50 + 250 = 300.
                    lenParam.dr = (int) (dr * xigema + 0.5f) / 2;
                    lenParam.centerx = (int) ((int) (centerx * xigema + 0.5f)) + lenParam.dr;
                    // Continuing the example, y 200 rounds to 100, minus yzeroheight 250 gives
                    // -150, plus 250 gives centery 100.
                    lenParam.centery = lenParam.dr + (int) ((int) (centery * xigema + 0.5f) - yzeroheight);

                    int short_f_centerx = 0;
                    int short_f_centery = 0;
                    int short_f_dr = 0;
                    int short_f_plugnum = 0;

                    short_f_centerx = PLMath.string2Int(datas[20]);

                    short_f_centery = PLMath.string2Int(datas[21]);

                    short_f_dr = PLMath.string2Int(datas[22]);

                    short_f_plugnum = PLMath.string2Int(datas[23]);


                    shortlenParam.yaw = PLMath.string2Float(datas[24]);

                    shortlenParam.pitch = PLMath.string2Float(datas[25]);

                    shortlenParam.roll = PLMath.string2Float(datas[26]);

                    shortlenParam.lendegree = PLMath.string2Float(datas[27]);

                    shortlenParam.a = PLMath.string2Float(datas[28]);
                    shortlenParam.b = PLMath.string2Float(datas[29]);
                    shortlenParam.c = PLMath.string2Float(datas[30]);
                    shortlenParam.hd = PLMath.string2Float(datas[31]);
                    shortlenParam.ve = PLMath.string2Float(datas[32]);
                    shortlenParam.sg = PLMath.string2Float(datas[33]);
                    shortlenParam.st = PLMath.string2Float(datas[34]);

                    //两个字段没有解析 [35],[36]

                    short_f_plugnum = (int) ((short_f_plugnum) * xigema + 0.5f);

                    shortlenParam.hd *= xigema;
                    shortlenParam.ve *= xigema;

                    // Same conversion as the first block, sharing xigema and yzeroheight.
                    shortlenParam.dr = (int) (short_f_dr * xigema + 0.5f) / 2;
                    shortlenParam.centerx = (int) ((int) (short_f_centerx * xigema + 0.5f)) + shortlenParam.dr;
                    shortlenParam.centery = shortlenParam.dr + (int) ((int) (short_f_centery * xigema + 0.5f) - yzeroheight);

                    int short_i_centerx = 0;
                    int short_i_centery = 0;
                    int short_i_dr = 0;
                    int short_i_plugnum = 0;

                    short_i_centerx = PLMath.string2Int(datas[37]);
                    short_i_centery = PLMath.string2Int(datas[38]);
                    short_i_dr = PLMath.string2Int(datas[39]);
                    short_i_plugnum = PLMath.string2Int(datas[40]);

                    switchlenParam.yaw = PLMath.string2Float(datas[41]);
                    switchlenParam.pitch = PLMath.string2Float(datas[42]);
                    switchlenParam.roll = PLMath.string2Float(datas[43]);
                    switchlenParam.lendegree = PLMath.string2Float(datas[44]);
                    switchlenParam.a = PLMath.string2Float(datas[45]);
                    switchlenParam.b = PLMath.string2Float(datas[46]);
                    switchlenParam.c = PLMath.string2Float(datas[47]);
                    switchlenParam.hd = PLMath.string2Float(datas[48]);
                    switchlenParam.ve = PLMath.string2Float(datas[49]);
                    switchlenParam.sg = PLMath.string2Float(datas[50]);
                    switchlenParam.st = PLMath.string2Float(datas[51]);


                    //两个字段没有解析 [52],[53]

                    short_i_plugnum = (int) ((short_i_plugnum) * xigema + 0.5f);
                    switchlenParam.hd *= xigema;
                    switchlenParam.ve *= xigema;
                    switchlenParam.dr = (int) (short_i_dr * xigema + 0.5f) / 2;
                    switchlenParam.centerx = (int) ((int) (short_i_centerx * xigema + 0.5f)) + switchlenParam.dr;
                    // The difference with yzeroheight is a float, so the cast truncates toward
                    // zero before dr is added.
                    switchlenParam.centery = switchlenParam.dr + (int) ((int) (short_i_centery * xigema + 0.5f) - yzeroheight);

                    int inner_short_i_centerx = 0;
                    int inner_short_i_centery = 0;
                    int inner_short_i_dr = 0;
                    int inner_short_i_plugnum = 0;

                    inner_short_i_centerx = PLMath.string2Int(datas[54]);
                    inner_short_i_centery = PLMath.string2Int(datas[55]);

                    inner_short_i_dr = PLMath.string2Int(datas[56]);

                    inner_short_i_plugnum = PLMath.string2Int(datas[57]);

                    shortinnerlenParam.yaw = PLMath.string2Float(datas[58]);
                    shortinnerlenParam.pitch = PLMath.string2Float(datas[59]);
                    shortinnerlenParam.roll = PLMath.string2Float(datas[60]);
                    shortinnerlenParam.lendegree = PLMath.string2Float(datas[61]);
                    shortinnerlenParam.a = PLMath.string2Float(datas[62]);
                    shortinnerlenParam.b = PLMath.string2Float(datas[63]);
                    shortinnerlenParam.c = PLMath.string2Float(datas[64]);
                    shortinnerlenParam.hd = PLMath.string2Float(datas[65]);
                    shortinnerlenParam.ve = PLMath.string2Float(datas[66]);
                    shortinnerlenParam.sg = PLMath.string2Float(datas[67]);
                    shortinnerlenParam.st = PLMath.string2Float(datas[68]);

                    //两个字段没有解析 [69],[70]

                    inner_short_i_plugnum = (int) ((inner_short_i_plugnum) * xigema + 0.5f);
                    shortinnerlenParam.hd *= xigema;
                    shortinnerlenParam.ve *= xigema;

                    shortinnerlenParam.dr = (int) (inner_short_i_dr * xigema + 0.5f) / 2;
                    shortinnerlenParam.centerx = (int) ((int) (inner_short_i_centerx * xigema + 0.5f)) + shortinnerlenParam.dr;
                    // The last block is converted the same way.
                    shortinnerlenParam.centery = shortinnerlenParam.dr + (int) ((int) (inner_short_i_centery * xigema + 0.5f) - yzeroheight);



                    // Appended in block order after any existing entries; the list is not cleared
                    // first.
                    ve.lenParam.add(lenParam);
                    ve.lenParam.add(shortlenParam);
                    ve.lenParam.add(switchlenParam);
                    ve.lenParam.add(shortinnerlenParam); //短内
                    Log.i("DetuF4Parse", "detuF4 info_data parse success");
                    return true;

                }

            }
        }
        // Reached on a wrong prefix or on too few fields.
        return false;
    }
}
