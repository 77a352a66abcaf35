package com.lanlevan.module.net.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the integer codes for a file's display mode. It also maps any int to a known mode,
 * falling back to a default the caller gives.
 */
public class Picmode
{
    public static final int Flat = -1;
    public static final int Pic = 3;
    public static final int Video = 6;
    public static final int Collection = 7;
    public static final int Live = 8;

    /**
     * Returns mode when it equals one of the five constants, and defaultMode otherwise. For
     * example, toPicMode(5, Pic) gives 3, and toPicMode(6, Pic) gives 6.
     */
    public static int toPicMode(int mode,int defaultMode)
    {
        switch (mode)
        {

            case Picmode.Flat:
                return Picmode.Flat;
            case Picmode.Pic:
                return Picmode.Pic;
            case Picmode.Video:
                return Picmode.Video;
            case Picmode.Live:
                return Picmode.Live;
            case Picmode.Collection:
                return Picmode.Collection;
        }
        return defaultMode;
    }

    /**
     * Only the Pic constant counts, so Video and Collection give false.
     */
    public static boolean isPic(int mode)
    {
        return mode == Picmode.Pic;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface  Mode{}
}
