package com.umeng.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook result router (see FacebookSdk): activity results carry nothing here.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
