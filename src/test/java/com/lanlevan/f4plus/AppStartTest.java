package com.lanlevan.f4plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.module.DtModule;
import com.lanlevan.module.app.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsTheSharedModuleAndTheCameraSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof F4Application);
        assertSame(RuntimeEnvironment.getApplication(), F4PlusSdk.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), ApplicationLoader.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), DtModule.getContext());
        assertEquals("1.0.0", F4Application.getAppVersion());
    }
}
