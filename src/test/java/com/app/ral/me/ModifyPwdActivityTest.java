/*
 * Drives the password-change screen, reached from the Me page through Settings, against the cloud
 * account that Host signs in with. The field initialisers open the Me fragment and walk to the
 * change page before each test. Each test fills the three fields, taps commit and reads the latest
 * toast. signIn tells which password the cloud now accepts, and tearDown sets the password back so
 * later tests can sign in with Host.PASSWORD.
 */
package com.app.ral.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.app.devlib.biz.AccountBiz;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {
    private static final String NEW = "654321";
    private final MeFragment me = MeFragmentTest.openMe();
    private final Activity main = me.getActivity();
    /**
     * Initialisers run in declaration order, so open() already sees me, and each test gets a fresh
     * page.
     */
    private final ModifyPwdActivity page = open();

    /** Puts the account's password back (the cloud refuses this when it was not changed). */
    @After
    public void tearDown() {
        // A one-element array lets the callback lambda set a flag that the pump condition reads.
        boolean[] done = {false};
        AccountBiz.modifyPassword(main, NEW, Host.PASSWORD, (code, msg, bean) -> done[0] = true);
        // The pump's result is ignored, so a restore that gets no answer within 15 s does not fail
        // the test.
        Host.pump(() -> done[0], 15000);
        Host.endMqtt();
    }

    private ModifyPwdActivity open() {
        me.view.findViewById(R.id.setting_tv).performClick();
        // Each tap starts the next activity, and MeFragmentTest.page returns it once it is
        // showing.
        MeFragmentTest.page(me, "SettingActivity", SettingActivity.class).findViewById(R.id.modifypwd_tv).performClick();
        return MeFragmentTest.page(me, "SettingActivity", ModifyPwdActivity.class);
    }

    private void type(String old, String pwd, String confirm) {
        ((EditText) page.findViewById(R.id.oldpwd_edittext)).setText(old);
        ((EditText) page.findViewById(R.id.newpwd_edittext)).setText(pwd);
        ((EditText) page.findViewById(R.id.confirm_newpwd_edittext)).setText(confirm);
    }

    private String commit(String old, String pwd, String confirm) {
        type(old, pwd, confirm);
        page.findViewById(R.id.commit_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static int signIn(String password) {
        // Integer.MIN_VALUE marks that no answer has come yet, since the codes checked here, 0 and
        // 1, differ from it.
        int[] code = {Integer.MIN_VALUE};
        AccountBiz.login(org.robolectric.RuntimeEnvironment.getApplication(), Host.PHONE, password, (c, msg, data) -> code[0] = c);
        Host.pump(() -> code[0] != Integer.MIN_VALUE, 15000);
        return code[0];
    }

    @Test
    public void changesThePasswordOnTheCloudAndCloses() {
        commit(Host.PASSWORD, NEW, NEW);
        assertTrue(Host.pump(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The screen counts as closed once page.getActivity() turns null.
        assertTrue(Host.pump(() -> page.getActivity() == null, 5000));
        assertEquals(0, signIn(NEW));
        // The old password is now refused with code 1.
        assertEquals(1, signIn(Host.PASSWORD));
    }

    /** A change the cloud takes reaches AccountBiz's caller as code 0, as every call's success does. */
    @Test
    public void acceptedChangeReportsCodeZero() {
        int[] code = {Integer.MIN_VALUE};
        AccountBiz.modifyPassword(main, Host.PASSWORD, NEW, (c, msg, bean) -> code[0] = c);
        assertTrue(Host.pump(() -> code[0] != Integer.MIN_VALUE, 15000));
        assertEquals(0, code[0]);
    }

    @Test
    public void checksRunInOrderThenTheServerAnswers() {
        type(Host.PASSWORD, NEW, "");
        // With the confirmation field empty the commit button stays disabled, so no check runs.
        assertFalse(page.findViewById(R.id.commit_btn).isEnabled());
        String unvalid = main.getString(R.string.unvalid_pwd);
        // The new password's length is checked first: 5 and 13 characters are refused, while 6 and
        // 12 pass.
        assertEquals(unvalid, commit(Host.PASSWORD, "12345", "12345"));
        assertEquals(unvalid, commit(Host.PASSWORD, "1234567890123", "1234567890123"));
        // The confirmation's length is checked next, before equality: a valid new password with a
        // 5-character confirmation still gives unvalid_pwd.
        assertEquals(unvalid, commit(Host.PASSWORD, NEW, "12345"));
        // Only when both lengths pass does a mismatch give new_confirm_diff, in either order.
        assertEquals(main.getString(R.string.new_confirm_diff), commit(Host.PASSWORD, NEW, "123456789012"));
        assertEquals(main.getString(R.string.new_confirm_diff), commit(Host.PASSWORD, "123456789012", NEW));
        // A wrong old password passes every local check, so only the server's answer can refuse
        // it.
        commit("000000", NEW, NEW);
        assertTrue(Host.pump(() -> "修改密码失败，旧密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(Host.pump(() -> MeFragmentTest.page(me, "SettingActivity", SettingActivity.class) != null, 5000));
    }
}
