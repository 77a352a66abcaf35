/*
 * Reads a two-lens calibration string whose first underscore-separated field is a label of 2, 3, 4
 * or 6. It replaces the Image's lenParam with two LenParam entries and sets the calibration size,
 * degree and maskdegree, plus either panow/panoh or the lens coefficients depending on the label.
 * Fields 0 to 14 share one layout for every label, and values are stored without scaling. A null
 * string, another prefix or fewer than 18 fields returns false and leaves the Image unchanged.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class DetuTwinsParse implements IDeviceParse {
    @Override
    public boolean parse(Image ve, String info_data)throws ParseException {
        if (info_data == null) {
            Log.e("DetuTwinsParse", "detutwins infodata is null");
        } else {
            // The prefix has to be the label plus an underscore, so "20_" is rejected even though
            // it starts with "2".
            if (!info_data.startsWith("2_")
                    && !info_data.startsWith("3_")
                    && !info_data.startsWith("4_")
                    && !info_data.startsWith("6_")) {
                Log.e("DetuTwinsParse", "detutwins infodata is error");
            } else {
                String[] datas = info_data.split("_");
                if (datas.length < 18) {
                    Log.i("DetuTwinsParse",
                            "detutwins infodata length smaller than 18");
                } else {


                    int info_version = (int) PLMath.string2Float(datas[0]);


                    if (info_version < 2) {
                        return false;
                    }

                    // Removing the list from itself empties it, so a repeated parse does not
                    // accumulate lenses.
                    ve.lenParam.removeAll(ve.lenParam);

                    LenParam lenParam = new LenParam();
                    LenParam lenParam2 = new LenParam();
                    // Fields 1 to 6 are lens 1's dr, centerx, centery, yaw, pitch and roll, fields
                    // 7 to 12 are the same for lens 2, and fields 13 and 14 are the calibration
                    // size.
                    ve.label = PLMath.string2Int(datas[0]);
                    lenParam.dr = PLMath.string2Int(datas[1]);
                    lenParam.centerx = PLMath.string2Int(datas[2]);
                    lenParam.centery = PLMath.string2Int(datas[3]);
                    lenParam.yaw = PLMath.string2Float(datas[4]);
                    lenParam.pitch = PLMath.string2Float(datas[5]);
                    lenParam.roll = PLMath.string2Float(datas[6]);

                    lenParam2.dr = PLMath.string2Int(datas[7]);
                    lenParam2.centerx = PLMath.string2Int(datas[8]);
                    lenParam2.centery = PLMath.string2Int(datas[9]);
                    lenParam2.yaw = PLMath.string2Float(datas[10]);
                    lenParam2.pitch = PLMath.string2Float(datas[11]);
                    lenParam2.roll = PLMath.string2Float(datas[12]);

                    ve.originwidth = PLMath.string2Int(datas[13]);
                    ve.originheight = PLMath.string2Int(datas[14]);

                    // Label 4 reads degree and maskdegree from 15 and 16. Label 6 reads shared hd,
                    // ve, sg and st from 15 to 18, per-lens a, b and c from 19 to 24, and degree
                    // and maskdegree from 25 and 26. Labels 2 and 3 read panow, panoh, degree and
                    // maskdegree from 15 to 18.
                    if (ve.label == 4) {
                        ve.degree = PLMath.string2Float(datas[15]);
                        ve.maskdegree = PLMath.string2Float(datas[16]);
                    } else if (ve.label == 6) {
                        lenParam.hd = PLMath.string2Float(datas[15]);
                        lenParam2.hd = lenParam.hd;
                        lenParam.ve = PLMath.string2Float(datas[16]);
                        lenParam2.ve = lenParam.ve;
                        lenParam.sg = PLMath.string2Float(datas[17]);
                        lenParam2.sg = lenParam.sg;

                        lenParam.st = PLMath.string2Float(datas[18]);
                        lenParam2.st = lenParam.st;

                        lenParam.a = PLMath.string2Float(datas[19]);
                        lenParam.b = PLMath.string2Float(datas[20]);
                        lenParam.c = PLMath.string2Float(datas[21]);

                        lenParam2.a = PLMath.string2Float(datas[22]);
                        lenParam2.b = PLMath.string2Float(datas[23]);
                        lenParam2.c = PLMath.string2Float(datas[24]);

                        ve.degree = PLMath.string2Float(datas[25]);
                        ve.maskdegree = PLMath.string2Float(datas[26]);
                    } else {
                        ve.panow = PLMath.string2Int(datas[15]);
                        ve.panoh = PLMath.string2Int(datas[16]);
                        ve.degree = PLMath.string2Float(datas[17]);
                        ve.maskdegree = PLMath.string2Float(datas[18]);
                    }

                    // Label 2 overwrites both lenses with the same fixed a to e, and label 4 sets
                    // both lenses' c from field 17; labels 3 and 6 keep what was read above.
                    switch (ve.label) {
                        case 2:
                            lenParam.a = 1.014f;
                            lenParam2.a = 1.014f;
                            lenParam.b = -7.455f;
                            lenParam2.b = -7.455f;
                            lenParam.c = 8.474f;
                            lenParam2.c = 8.474f;
                            lenParam.d = 0.0183f;
                            lenParam2.d = 0.0183f;
                            lenParam.e = 0.0007f;
                            lenParam2.e = 0.0007f;
                            break;
                        case 4:
                            lenParam.c = PLMath.string2Float(datas[17]);
                            lenParam2.c = lenParam.c;
                            break;
                        default:
                            break;
                    }

                    // Lens 1 is stored first and lens 2 second.
                    ve.lenParam.add(lenParam);
                    ve.lenParam.add(lenParam2);
                    Log.i("DetuTwinsParse",
                            "detutwins info_data parse success");
                    return true;
                }

            }
        }
        return false;
    }
}
