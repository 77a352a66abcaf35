/*
 * Lists the option categories; their ordinals 0 to 3 are what PanoPlayerOption.getOptionType
 * reports.
 */
package com.player.panoplayer.enitity;

public enum PanoPlayerOptionType {
    OPT_CATEGORY_CODEC,
    OPT_CATEGORY_SWS,
    OPT_CATEGORY_PLAYER,
    OPT_CATEGORY_FORMAT,
}
