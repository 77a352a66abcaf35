/*
 * Names the states a capture run can be in or end with.
 */
package com.lanlevan.android_panoplayer.renderer;

public enum CaptureState {
    START,
    END_OF_STREAM,
    RELEASE_FOR_RENDER,
    CANCEL,
    OK,//now,processed complete
    HAVE_EXCEPTION;
}
