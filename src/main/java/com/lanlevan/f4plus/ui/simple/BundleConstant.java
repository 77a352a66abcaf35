/*
 * Argument keys that ActivitySimple writes and FragmentTagCommon reads.
 */
package com.lanlevan.f4plus.ui.simple;

class BundleConstant {
    static final String KEY_TAG = "tag";
    static final String KEY_ID_CHANNEL = "id_channel";
    static final String KEY_SIZE_PAGE = "pageSize";

}
