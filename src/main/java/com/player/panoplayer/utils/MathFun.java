/*
 * Vector and rotation helpers for panorama orientation. They convert between 3D points and
 * (azimuth, elevation) angle pairs, build rotation matrices from Euler angles or an axis and
 * angle, and read view directions out of 16-element column-major float arrays as used by
 * android.opengl.Matrix. The MatrixR and Vector3D overloads compose and apply 3x3 rotations.
 */
package com.player.panoplayer.utils;

import android.opengl.Matrix;

public class MathFun {
    /**
     * Returns radians: out[0] is the azimuth in the XZ plane measured from +X, and out[1] is the
     * elevation.
     */
    public static float[] point3DToDeg(float[] inp){
        float[] out = new float[2];
        // A point on the Y axis makes mod zero, which gives a NaN azimuth and an elevation of plus
        // or minus π/2.
        float mod = (float) Math.sqrt(inp[2] * inp[2] + inp[0] * inp[0]);
        out[0] = (float) Math.acos(inp[0] / mod);
        // acos only covers 0..π, so a negative z mirrors the angle into π..2π. For example,
        // (0,0,-1) gives π/2, then 3π/2.
        if(inp[2] < 0) out[0] = (float) (2 * Math.PI) - out[0];
        out[1] = (float) Math.atan(inp[1] / mod);
        return out;
    }

    public static float[] inv(float[] a){
        float[] out = new float[16];
        Matrix.invertM(out, 0, a, 0);
        return out;
    }

    public static float[] transform(float[] point, float[] matrix){
        float[] inp = new float[3];
        // Indices 0, 4 and 8 are row 0 of a column-major matrix, so this multiplies by the
        // upper-left 3x3 block and ignores translation.
        inp[0] = point[0] * matrix[0] + point[1] * matrix[4] + point[2] * matrix[8];
        inp[1] = point[0] * matrix[1] + point[1] * matrix[5] + point[2] * matrix[9];
        inp[2] = point[0] * matrix[2] + point[1] * matrix[6] + point[2] * matrix[10];
        return inp;
    }

    public static float calDeg(float[] a, float[] b){
        float cosAng = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        // Clamping keeps rounding such as 1.0000001 from making acos return NaN. The inputs are
        // treated as unit vectors, and the result is in radians.
        cosAng = Math.max(-1, Math.min(1, cosAng));
        float deg = (float) Math.acos(cosAng);
        return deg;
    }

    public static float[] euler2Matrix(float[] inp){
        // inp[2], inp[1] and inp[0] drive sin0/cos0, sin1/cos1 and sin2/cos2 respectively.
        // Translation entries and row 3 stay zero except out[15].
        float sin0 = (float) Math.sin(inp[2]);
        float cos0 = (float) Math.cos(inp[2]);
        float sin1 = (float) Math.sin(inp[1]);
        float cos1 = (float) Math.cos(inp[1]);
        float sin2 = (float) Math.sin(inp[0]);
        float cos2 = (float) Math.cos(inp[0]);
        float[] out = new float[16];
        out[0] = sin0 * sin1 * sin2 + cos0 * cos2;
        out[1] = -cos0 * sin2 + sin0 * sin1 * cos2;
        out[2] = sin0 * cos1;
        out[4] = sin2 * cos1;
        out[5] = cos2 * cos1;
        out[6] = -sin1;
        out[8] = -sin0 * cos2 + cos0 * sin1 * sin2;
        out[9] = sin0 * sin2 + cos0 * sin1 * cos2;
        out[10] = cos0 * cos1;
        out[15] = 1;

        return out;
    }

    public static float[] getVectorByMatrix(float[] matrix){
        // view direction: (0, 0, -1) transformed by the inverse matrix
        float[] m = inv(matrix);
        float[] dir;

        // The result is the third row of the inverse's 3x3 block, negated.
        dir = transform(new float[]{0, 0, -1}, m);

        return dir;
    }

    /**
     * Inverse of point3DToDeg, producing a unit vector. For example, azimuth π/2 and elevation 0
     * give (0, 0, 1).
     */
    public static float[] degToPoint3D(float[] deg){
        float[] out = new float[3];
        float cosB = (float) Math.cos(deg[1]);

        out[0] = (float) Math.cos(deg[0]) * cosB;
        out[1] = (float) Math.sin(deg[1]);
        out[2] = (float) Math.sin(deg[0]) * cosB;
        return out;
    }

    public static float[] getEulerByMatrix(float[] matrix) {
        float[] Euler = new float[3];
        // With a cosine of zero, the divisions below become infinite or NaN.
        Euler[1] = (float) Math.asin(-matrix[5]);
        float cosB = (float) Math.cos(Euler[1]);
        float Egr = matrix[8] / cosB;
        float Bta = matrix[2] / cosB;
        float Aph = matrix[4] / cosB;
        float A = matrix[3] / cosB;
        Egr = Math.max(Math.min(1, Egr), -1);
        Aph = Math.max(Math.min(1, Aph), -1);
        // Egr and Aph are clamped into acos range, while Bta and A only supply the sign of each
        // angle.
        Euler[2] = (float) Math.acos(Egr);
        if (Bta < 0)
            Euler[2] = -Euler[2];
        Euler[0] = (float) Math.acos(Aph);
        if (A < 0)
            Euler[0] = -Euler[0];
        return Euler;
    }
    public static float tranformHLookat (float hlookat){
        // Degrees to radians after mirroring around 180. For example, 90 gives π/2 and 0 gives π.
        return (float) Math.toRadians(180 - hlookat);
    }

    public static float toRadiansse(float v){
        return (float) Math.toRadians(v);
    }


    /**
     * angle is in degrees, unlike the radian overload of Rotation.
     */
    public static MatrixR setMatrixR(Vector3D vect, float angle) {
        vect.normalize();
        double cc, ss;
        double rad = angle;
        ss = Math.sin(rad *Math.PI / 180);
        cc = Math.cos(rad *Math.PI / 180);
        float c1 =  (float)cc;
        float c = 1 - c1;
        float s = (float)ss;
        float k00 = c*vect.x*vect.x+c1;
        float k01 = c*vect.x*vect.y+vect.z*s;
        float k02 = c*vect.z*vect.x-vect.y*s;
        float k10 = c*vect.x*vect.y-vect.x*s;
        float k11 = c*vect.y*vect.y+c1;
        float k12 = c*vect.y*vect.y+vect.x*s;
        float k20 = c*vect.z*vect.x+vect.y*s;
        float k21 = c*vect.y*vect.z-vect.x*s;
        float k22 = c*vect.z*vect.z+c1;
        // The fourth row and column are zero except the 1 in the corner.
        MatrixR result = new MatrixR(k00,k01,k02,0,k10,k11,k12,0, k20,k21,k22,0, 0,0,0,1);
        return result;
    }

    public static Vector3D Rotation(MatrixR t, Vector3D v) {
        Vector3D pos = new Vector3D();
        // x03, x13 and x23 are added as translation. The result is a new vector, and v is left
        // unchanged.
        pos.x = t.x00 * v.x + t.x01 * v.y + t.x02 * v.z + t.x03;
        pos.y = t.x10 * v.x + t.x11 * v.y + t.x12 * v.z + t.x13;
        pos.z = t.x20 * v.x + t.x21 * v.y + t.x22 * v.z + t.x23;
        return pos;
    }


    /**
     * dangle is in radians, and (x, y, z) is the axis, normalized below, so its length does not
     * matter.
     */
    public static MatrixR Rotation(float dangle, float x, float y, float z) {
        Vector3D dir = new Vector3D(x, y, z);
        double dcos, dsin;
        float cos_val, sin_val;
        dcos = Math.cos(dangle);
        cos_val = (float) dcos;
        float c = 1 - cos_val;
        dsin = Math.sin(dangle);
        sin_val = (float) dsin;
        dir.normalize();
        float k00 = c * dir.x * dir.x + cos_val; // 1 ~ -1
        float k01 = c * dir.x * dir.y + dir.z * sin_val;
        float k02 = c * dir.x * dir.z - dir.y * sin_val;
        float k10 = c * dir.x * dir.y - dir.z * sin_val;
        float k11 = c * dir.y * dir.y + cos_val; // 1 ~ -1
        float k12 = c * dir.y * dir.z + dir.x * sin_val;
        float k20 = c * dir.x * dir.z + dir.y * sin_val;
        float k21 = c * dir.y * dir.z - dir.x * sin_val;
        float k22 = c * dir.z * dir.z + cos_val; // 1 ~ -1
        MatrixR matrix = new MatrixR();
        matrix.x00 = k00;
        matrix.x01 = k01;
        matrix.x02 = k02;
        matrix.x10 = k10;
        matrix.x11 = k11;
        matrix.x12 = k12;
        matrix.x20 = k20;
        matrix.x21 = k21;
        matrix.x22 = k22;
        matrix.x33 = 1;
        return matrix;
    }
    /**
     * Only the 3x3 rotation parts are multiplied; translation fields are not combined.
     */
    public static MatrixR multMatrixM(MatrixR t1, MatrixR t2)
    {

        MatrixR matrix = new MatrixR();
        // matrix = t1 * t2
        matrix.x00 = t1.x00 * t2.x00 + t1.x01 * t2.x10 + t1.x02 * t2.x20;
        matrix.x01 = t1.x00 * t2.x01 + t1.x01 * t2.x11 + t1.x02 * t2.x21;
        matrix.x02 = t1.x00 * t2.x02 + t1.x01 * t2.x12 + t1.x02 * t2.x22;
        matrix.x10 = t1.x10 * t2.x00 + t1.x11 * t2.x10 + t1.x12 * t2.x20;
        matrix.x11 = t1.x10 * t2.x01 + t1.x11 * t2.x11 + t1.x12 * t2.x21;
        matrix.x12 = t1.x10 * t2.x02 + t1.x11 * t2.x12 + t1.x12 * t2.x22;
        matrix.x20 = t1.x20 * t2.x00 + t1.x21 * t2.x10 + t1.x22 * t2.x20;
        matrix.x21 = t1.x20 * t2.x01 + t1.x21 * t2.x11 + t1.x22 * t2.x21;
        matrix.x22 = t1.x20 * t2.x02 + t1.x21 * t2.x12 + t1.x22 * t2.x22;
        matrix.x33 = 1;
        return matrix;
    }
}
