/*
 * Drives the login flow the way a user reaches it: the project manager's right menu item opens
 * ActivityLogin, and cloud() answers the requests the screen makes as it is filled in and clicked.
 * After a successful login, each test waits for the login activity to finish and reads the
 * signed-in user from NetIdentity. Failing attempts must show only a toast. The language set
 * before opening decides whether WeChat or Facebook sign-in is offered, and PlatformApps holds the
 * accounts the phone's apps hand back to those sign-ins.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.clickForToast;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.f4plus.ui.account.login.ActivityForgetPassword;
import com.lanlevan.f4plus.ui.account.login.ActivityLogin;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;
import com.umeng.socialize.PlatformApps;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Set by openLogin; the first test comes back to it after logging in, to log out.
     */
    private ActivityProjectManager manager;

    @Before
    public void setUp() {
        // PlatformApps keeps its sign-in accounts in static state, so clearing it stops one test's
        // account from answering another test's sign-in.
        PlatformApps.clear();
    }

    @Test
    public void logsInWithAccountAndPasswordAndLogsOutFromTheProjectManager() throws Exception {
        cloud().addUser("13800000020", "secret1");
        ActivityLogin login = openLogin(EnumLanguage.ENGLISH);
        TextView submit = (TextView) login.findViewById(R.id.login_submit);
        type(login, R.id.et_account, "13800000020");
        // The submit button is enabled only once both the account and the password hold text.
        assertFalse(submit.isEnabled());
        type(login, R.id.detulogin_password, "secret1");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The login answers asynchronously, so the test polls until the activity finishes, with
        // the limit 10000.
        waitUntil(login::isFinishing, 10000);
        assertEquals(login.getString(R.string.login_ui_LoginSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The logged-in user comes back to the caller as a parcelable extra named "data".
        MineDetailInfo user = shadowOf(login).getResultIntent().getParcelableExtra("data");
        assertEquals(cloud().usercode("13800000020"), user.getUsercode());
        assertTrue(NetIdentity.isLogin());
        assertEquals(cloud().usercode("13800000020"), NetIdentity.getUserCode());

        // While a user is logged in, the avatar shows a dialog with a logout view instead of
        // opening the login screen.
        manager.getRightMemuItem().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.logoutView) != null);
        dialog.findViewById(R.id.logoutView).performClick();
        // Runs the main looper's queued work so the logout's dismissal has taken effect before the
        // checks.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(NetIdentity.isLogin());
        // Once logged out, the same item starts ActivityLogin again.
        manager.getRightMemuItem().performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldAWrongPasswordAnUnknownAccountAndACloudErrorKeepTheScreen() throws Exception {
        cloud().addUser("13800000021", "secret1");
        ActivityLogin login = openLogin(EnumLanguage.ENGLISH);
        TextView submit = (TextView) login.findViewById(R.id.login_submit);
        type(login, R.id.et_account, "13800000021");
        type(login, R.id.detulogin_password, "wrong12");
        // clickForToast clicks and returns the toast's text; here the password does not match the
        // registered one.
        assertEquals(login.getString(R.string.login_ui_PasswordIsError), clickForToast(submit));
        type(login, R.id.et_account, "13899999998");
        assertEquals(login.getString(R.string.login_ui_AccountNotExist), clickForToast(submit));
        type(login, R.id.et_account, "13800000021");
        type(login, R.id.detulogin_password, "secret1");
        // Makes the next login request to the cloud fail once, which the screen reports as a
        // network error.
        cloud().failNext("login", 1);
        assertEquals(login.getString(R.string.public_error_network), clickForToast(submit));
        type(login, R.id.detulogin_password, "");
        assertFalse(submit.isEnabled());
        // None of the failures finishes the screen or logs anyone in.
        assertFalse(login.isFinishing());
        assertFalse(NetIdentity.isLogin());
    }

    @Test
    public void weChatSignsInWithTheAccountOfThePhonesWeChatApp() throws Exception {
        cloud();
        ActivityLogin login = openLogin(EnumLanguage.CHINESE);
        View weChat = login.findViewById(R.id.login_weichat);
        assertTrue(weChat.isShown());
        // With Chinese chosen, only the WeChat button is shown; the Facebook test checks the
        // reverse for English.
        assertFalse(login.findViewById(R.id.login_facebook).isShown());
        // Without the WeChat app installed, the click stops at a toast.
        assertEquals(login.getString(R.string.login_ui_NotInstalled), clickForToast(weChat));

        install(login, "com.tencent.mm");
        // The map is the account the phone's WeChat app hands back: the cloud keys its user code
        // by "weixin:" and the openid, and the nickname comes from "name".
        PlatformApps.signIn(SHARE_MEDIA.WEIXIN, account("openid", "wx-openid-1", "unionid", "wx-union-1",
                "name", "Li Lei", "gender", "男", "iconurl", "http://127.0.0.1:9/li.jpg"));
        weChat.performClick();
        waitUntil(login::isFinishing, 10000);
        assertEquals(cloud().usercode("weixin:wx-openid-1"), NetIdentity.getUserCode());
        assertEquals("Li Lei", NetIdentity.getUserInfo().getNickname());
    }

    @Test
    public void facebookSignsInWithTheAccountOfThePhonesFacebookApp() throws Exception {
        cloud();
        ActivityLogin login = openLogin(EnumLanguage.ENGLISH);
        View facebook = login.findViewById(R.id.login_facebook);
        assertTrue(facebook.isShown());
        assertFalse(login.findViewById(R.id.login_weichat).isShown());
        // Without the Facebook app, a click shows a toast and neither finishes the screen nor logs
        // anyone in.
        clickForToast(facebook);
        assertFalse(login.isFinishing());
        assertFalse(NetIdentity.isLogin());

        install(login, "com.facebook.katana");
        PlatformApps.signIn(SHARE_MEDIA.FACEBOOK, account("id", "fb-100", "name", "Jane Roe",
                "email", "jane@example.com", "picture", "http://127.0.0.1:9/jane.jpg"));
        facebook.performClick();
        waitUntil(login::isFinishing, 10000);
        // The cloud keys this user by "facebook:" and the Facebook id.
        assertEquals(cloud().usercode("facebook:fb-100"), NetIdentity.getUserCode());
        assertEquals("Jane Roe", NetIdentity.getUserInfo().getNickname());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndThenLogsIn() throws Exception {
        cloud().addUser("13800000023", "secret1");
        ActivityLogin login = openLogin(EnumLanguage.ENGLISH);
        login.findViewById(R.id.login_forget).performClick();
        // The forget link starts ActivityForgetPassword, which is built from that same intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityForgetPassword forget = Robolectric.buildActivity(ActivityForgetPassword.class, next).setup().get();
        TextView send = (TextView) forget.findViewById(R.id.send_code);
        type(forget, R.id.phone_num, "13899999997");
        assertEquals(forget.getString(R.string.login_ui_AccountNotExist), clickForToast(send));

        type(forget, R.id.phone_num, "13800000023");
        send.performClick();
        // A successful send disables the button while its countdown runs, so waiting for that
        // means the code was sent.
        waitUntil(() -> !send.isEnabled(), 10000);
        String code = cloud().lastSmsCode("13800000023");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after sending, the label shows the countdown at 60; after another 60 seconds
        // the button is enabled again with its plain label.
        assertEquals(forget.getString(R.string.login_ui_ReSendAfter, "60"), send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals(forget.getString(R.string.login_ui_SendCode), send.getText().toString());

        TextView confirm = (TextView) forget.findViewById(R.id.next);
        // Picks a six-digit code that is sure to differ from the one sent, so the first confirm
        // must fail.
        type(forget, R.id.v_code, code.equals("000000") ? "000001" : "000000");
        type(forget, R.id.new_pwd, "secret2");
        assertEquals(forget.getString(R.string.login_ui_VerifyCodeError), clickForToast(confirm));
        // A wrong code leaves the stored password unchanged.
        assertEquals("secret1", cloud().password("13800000023"));
        type(forget, R.id.v_code, code);
        assertEquals(forget.getString(R.string.login_ui_EditPasswordSuccess), clickForToast(confirm));
        assertTrue(forget.isFinishing());

        // The login screen is still open behind the reset screen, so the new password is tried
        // there.
        type(login, R.id.et_account, "13800000023");
        type(login, R.id.detulogin_password, "secret2");
        login.findViewById(R.id.login_submit).performClick();
        waitUntil(login::isFinishing, 10000);
        assertEquals(cloud().usercode("13800000023"), NetIdentity.getUserCode());
    }

    /** The project manager as the capture screen's settings "project" action opens it; its avatar opens the login. */
    private ActivityLogin openLogin(EnumLanguage language) {
        // Set before the manager is built, since the language decides which social sign-in button
        // the login screen shows.
        AppLanguageState.getInstance().setLanguage(language);
        manager = Robolectric.buildActivity(ActivityProjectManager.class).setup().get();
        manager.getRightMemuItem().performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void install(Activity activity, String packageName) {
        // Only the package name is filled in; the login screen then finds the app through the
        // shadow package manager.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    /**
     * Reads its arguments as alternating keys and values: ("id", "fb-100", "name", "Jane Roe")
     * gives {id=fb-100, name=Jane Roe}. An odd count throws when the last key's value is read.
     */
    private static Map<String, String> account(String... keysAndValues) {
        Map<String, String> account = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            account.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return account;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
