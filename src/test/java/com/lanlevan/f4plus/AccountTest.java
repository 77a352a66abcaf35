/*
 * Runs the account flows of NetIdentity against the cloud from CloudTestSupport under Robolectric:
 * logging in and out, a refused password, a password reset with an SMS code, and sending feedback.
 * Each test adds its own user under a different number, so tests share no account. logIn and each
 * Reply's await wait for the asynchronous answer and hand back its data or failure message.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.logIn;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.f4plus.CloudTestSupport.Login;
import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logInKeepsTheUserAndLogOutClearsIt() throws Exception {
        cloud().addUser("13800000001", "secret1");
        Login login = logIn("13800000001", "secret1");
        assertEquals(cloud().usercode("13800000001"), login.user.getUsercode());
        assertTrue(NetIdentity.isLogin());
        assertEquals(cloud().usercode("13800000001"), NetIdentity.getUserCode());
        assertEquals("13800000001", NetIdentity.getUserInfo().getMobile());

        // Logout goes through DTShareAPI bound to a Robolectric activity; afterwards the user code
        // reads as an empty string, not null.
        DTShareAPI.get(Robolectric.buildActivity(Activity.class).create().get()).logout();
        assertFalse(NetIdentity.isLogin());
        assertEquals("", NetIdentity.getUserCode());
    }

    @Test
    public void aWrongPasswordGivesTheCloudsMessage() throws Exception {
        cloud().addUser("13800000002", "secret1");
        // The expected failure is the message text the cloud sends for a wrong password.
        assertEquals("密码不正确", logIn("13800000002", "wrong1").failure);
        assertFalse(NetIdentity.isLogin());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSent() throws Exception {
        CloudStandIn cloud = cloud();
        cloud.addUser("13800000003", "secret1");
        Reply<MineDetailInfo> sent = new Reply<MineDetailInfo>() {};
        NetIdentity.getIdentifySms("13800000003", sent);
        assertTrue(sent.await().data.isSuccessCode());
        String code = cloud.lastSmsCode("13800000003");

        Reply<MineDetailInfo> refused = new Reply<MineDetailInfo>() {};
        // Picks a code sure to differ from the one sent: if the cloud sent 000000 the test uses
        // 000001, otherwise it uses 000000.
        NetIdentity.resetPassword("13800000003", "secret2", code.equals("000000") ? "000001" : "000000", refused);
        assertEquals("验证码错误", refused.await().failure);
        // A refused code must leave the stored password as it was.
        assertEquals("secret1", cloud.password("13800000003"));

        Reply<MineDetailInfo> reset = new Reply<MineDetailInfo>() {};
        NetIdentity.resetPassword("13800000003", "secret2", code, reset);
        assertNull(reset.await().failure);
        assertEquals("secret2", cloud.password("13800000003"));
        // Logging in with the new password shows the reset took effect.
        Login login = logIn("13800000003", "secret2");
        assertEquals(cloud.usercode("13800000003"), login.user.getUsercode());
    }

    @Test
    public void feedbackIsStoredByTheCloud() throws Exception {
        // loggedInUser logs in a fresh user and returns the account key under which the cloud
        // files feedback.
        String account = loggedInUser("13800000004");
        Reply<Void> sent = new Reply<Void>() {};
        NetIdentity.setFeedBackData("The map is upside down", "user@example.com", sent);
        assertNull(sent.await().failure);
        CloudStandIn.Feedback feedback = cloud().feedback(account).get(0);
        assertEquals("The map is upside down", feedback.content);
        assertEquals("user@example.com", feedback.contact);
    }
}
