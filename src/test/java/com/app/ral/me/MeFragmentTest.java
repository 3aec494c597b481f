package com.app.ral.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.biz.AccountBiz;
import com.app.devlib.models.AccountBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.config.SSLSocketClient;
import com.app.ral.MainActivity;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Starts signed in with auto-login, picks "我的" in the menu popup and returns the Me page once loaded. Host.login
     * first: Welcome's countdown runs on the fake clock and may end before its own sign-in answers.
     */
    public static MeFragment openMe() {
        Application app = RuntimeEnvironment.getApplication();
        // A device trusts the cloud's certificate for Glide's HttpURLConnection too; here it is the stand-in's own.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketClient.getSSLSocketFactory(app));
        Host.login();
        SharedPrefUtils.saveBooleanData(app, "auto_login", true);
        SharedPrefUtils.saveData(app, "username", Host.PHONE);
        SharedPrefUtils.saveData(app, "password", Host.PASSWORD);
        MainActivity main = (MainActivity) Host.start();
        // As a user would, wait for Home (the pager gets its pages once the box's state has loaded).
        Host.pump(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null, 15000);
        main.findViewById(R.id.btn_menu).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        RecyclerView menu = pop.getContentView().findViewById(R.id.room_listview);
        Host.pump(() -> menu.getChildCount() == 3, 5000);
        menu.getChildAt(2).performClick();
        // The pager scrolls to the page while frames are drawn (computeScroll), which Robolectric does not do by itself.
        View decor = main.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Host.pump(() -> {
            decor.draw(frame);
            return main.fragment instanceof MeFragment;
        }, 5000);
        MeFragment[] me = new MeFragment[1];
        Host.pump(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MeFragment && f.getView() != null) me[0] = (MeFragment) f;
            }
            return me[0] != null && ((TextView) me[0].view.findViewById(R.id.username_tv)).length() > 0;
        }, 15000);
        return me[0];
    }

    /** The page shown in the side panel that the Me page opened with this tag. */
    public static <T extends Fragment> T page(MeFragment me, String tag, Class<T> type) {
        Fragment[] page = new Fragment[1];
        Host.pump(() -> {
            Fragment panel = me.getChildFragmentManager().findFragmentByTag(tag);
            for (Fragment f : panel == null ? Collections.<Fragment>emptyList() : panel.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && !f.isHidden() && f.getView() != null) page[0] = f;
            }
            return page[0] != null;
        }, 5000);
        return type.cast(page[0]);
    }

    /** The profile as the cloud now returns it, read through the app's AccountBiz. */
    public static AccountBean profile() {
        AccountBean[] bean = new AccountBean[1];
        boolean[] done = {false};
        AccountBiz.getUserInfo(RuntimeEnvironment.getApplication(), (code, msg, b) -> {
            bean[0] = b;
            done[0] = true;
        });
        Host.pump(() -> done[0], 15000);
        return bean[0];
    }

    /** A small PNG with a gradient, as a camera or the gallery would hold. */
    public static void writeImage(OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) bitmap.setPixel(x, y, 0xff000000 | x * 6 << 16 | y * 8);
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @After
    public void tearDown() {
        Host.endMqtt();
    }

    @Test
    public void showsTheCloudsUserInfoAndABlurredAvatarBehind() {
        MeFragment me = openMe();
        AccountBean cloud = profile();
        assertEquals(cloud.userNickname, ((TextView) me.view.findViewById(R.id.username_tv)).getText().toString());
        assertEquals(cloud.userName, ((TextView) me.view.findViewById(R.id.phone_tv)).getText().toString());
        ImageView bg = me.view.findViewById(R.id.bg_avatar_imgview);
        assertTrue(Host.pump(() -> bg.getDrawable() != null, 15000));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) me.view.findViewById(R.id.avatar_imgview)).getDrawable()).getBitmap();
        Bitmap blurred = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        assertEquals(avatar.getWidth(), blurred.getWidth());
        assertFalse(blurred.sameAs(avatar));
    }

    @Test
    public void aPageShownAgainListensForUpdatesOnce() throws Exception {
        MeFragment me = openMe();
        ViewPager pager = me.getActivity().findViewById(R.id.viewpager);
        Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        f.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) f.get(LocalBroadcastManager.getInstance(me.getActivity()));
        pager.setCurrentItem(0, false);
        assertTrue(Host.pump(() -> me.getView() == null, 5000));
        assertFalse(receivers.containsKey(me.receiver));
        pager.setCurrentItem(2, false);
        assertTrue(Host.pump(() -> me.getView() != null, 5000));
        assertEquals(1, ((List<?>) receivers.get(me.receiver)).size());
    }
}
