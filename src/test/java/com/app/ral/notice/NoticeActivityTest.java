/*
 * Tests the notice panel opened from the home page's message icon: a side dialog fragment tagged
 * noticeDialog with a two-tab pager of system messages and notices. After the server session ends,
 * the panel shows the empty view. A second test rebuilds a notices page the way the fragment
 * manager restores one and checks that it loads again.
 */
package com.app.ral.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.ral.MainActivity;
import com.app.ral.MainActivityTest;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @After
    public void tearDown() {
        Host.endMqtt();
    }

    private static View openPanel(Fragment home) {
        home.getView().findViewById(R.id.msg_img).performClick();
        RightDialogFragment[] panel = {null};
        // The assignment inside the condition keeps the found fragment, and the wait lasts until
        // its view has been built.
        assertTrue(Host.pump(() -> (panel[0] = (RightDialogFragment) home.getChildFragmentManager().findFragmentByTag("noticeDialog")) != null
                && panel[0].view != null, 5000));
        return panel[0].view;
    }

    @Test
    public void panelListsSystemMessagesAndNoticesInTwoTabsAndShowsTheEmptyViewWhenNothingLoads() {
        MainActivity main = MainActivityTest.startMain();
        View panel = openPanel(main.fragment);
        assertTrue(Host.pump(() -> Host.visibleTexts(panel).containsAll(Arrays.asList("系统消息", "通知", "系统升级通知", "设备离线提醒", "欢迎使用")), 15000));
        MainActivityTest.withText(panel, "通知").performClick();
        // The 通知 tab is pager page 1.
        assertEquals(1, ((ViewPager) panel.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(Host.pump(() -> Host.visibleTexts(panel).containsAll(Arrays.asList("春季保养", "服务时间调整")), 15000));
        assertFalse(Host.visibleTexts(panel).contains("暂无消息"));

        MainActivityTest.withText(panel, "关闭").performClick();
        assertTrue(Host.pump(() -> main.fragment.getChildFragmentManager().findFragmentByTag("noticeDialog") == null, 5000));

        // The session ends on the server: the lists cannot load.
        boolean[] out = {false};
        // The logout ends the session on the server, while the app stays on the open home page.
        AccountBiz.logout(main, (c, m, d) -> out[0] = true);
        assertTrue(Host.pump(() -> out[0], 15000));
        View again = openPanel(main.fragment);
        assertTrue(Host.pump(() -> Host.visibleTexts(again).contains("暂无消息"), 15000));
        // The old system messages are gone, not just joined by the empty view.
        assertFalse(Host.visibleTexts(again).contains("系统升级通知"));
    }

    @Test
    public void aNoticesPageTheSystemRecreatesShowsNoticesAgain() {
        Host.login();
        FragmentActivity host = (FragmentActivity) Host.start();
        // As the pager's state restores it: the no-argument constructor and the saved arguments.
        Fragment page = host.getSupportFragmentManager().getFragmentFactory().instantiate(getClass().getClassLoader(), NoticeFragment.class.getName());
        // Arguments are copied from a NoticeFragment(1), the notices tab, whose item 春季保养 is
        // awaited below.
        page.setArguments(new NoticeFragment(1).getArguments());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(Host.pump(() -> Host.visibleTexts(page.getView()).contains("春季保养"), 15000));
    }
}
