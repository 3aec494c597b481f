/*
 * Tests the feedback page opened from the Me page's side panel: its image grid, picking,
 * compressing and uploading images, the checks on phone and text, and commits that fail or are cut
 * short. Picked images go back to MainActivity as a result whose "selectItems" extra lists the
 * file paths. Outcomes are read from the latest toast and from whether the page has been detached.
 */
package com.app.ral.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.RightDialogFragment;
import com.app.ral.R;
import com.app.ral.host.Host;
import com.cl.picture_selector.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private final MeFragment me = MeFragmentTest.openMe();
    private final Activity main = me.getActivity();
    /**
     * Set by open(); the helpers below use it, so each test calls open() first.
     */
    private FeedBackActivity page;

    @After
    public void tearDown() {
        Host.endMqtt();
    }

    private void open() {
        me.view.findViewById(R.id.feedback_tv).performClick();
        page = MeFragmentTest.page(me, "FeedBackActivity", FeedBackActivity.class);
    }

    private void type(String phone, String text) {
        ((EditText) page.findViewById(R.id.feedback_phone_edittext)).setText(phone);
        ((EditText) page.findViewById(R.id.feedback_edittext)).setText(text);
    }

    private String commit(String phone, String text) {
        type(phone, text);
        page.findViewById(R.id.commit_btn).performClick();
        // Returns the toast shown right after the click without pumping, which is a local check's
        // message; a network answer needs a pump.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void picksCompressesAndUploadsImagesThenSubmits() throws Exception {
        open();
        RecyclerView grid = page.findViewById(R.id.images_listview);
        // The grid starts with a single cell, which opens the picker; two picked paths make it 3,
        // so each path adds one cell.
        assertTrue(Host.pump(() -> grid.getChildCount() == 1, 5000));
        grid.getChildAt(0).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        // Real PNG files are written because the commit compresses each picked file before
        // uploading.
        for (int i = 0; i < 2; i++) {
            File file = new File(main.getCacheDir(), "picked" + i + ".png");
            MeFragmentTest.writeImage(new FileOutputStream(file));
            paths.add(file.getPath());
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", paths));
        assertTrue(Host.pump(() -> grid.getChildCount() == 3, 5000));

        commit(Host.PHONE, "空调偶尔不响应");
        // The 20-second cap covers compressing and uploading both images before the submit; after
        // the success toast the page must close.
        assertTrue(Host.pump(() -> main.getString(R.string.commit_ok).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(Host.pump(() -> page.getActivity() == null, 5000));
    }

    @Test
    public void phoneThenTextAreCheckedBeforeSubmitting() {
        open();
        type(" ", "");
        // A phone of one space with no text leaves the button disabled, and text with an empty
        // phone enables it, so text alone enables it.
        assertFalse(page.findViewById(R.id.commit_btn).isEnabled());
        type("", "内容");
        assertTrue(page.findViewById(R.id.commit_btn).isEnabled());
        // "1380013800" has ten digits and "12800138000" starts with 12; both get the phone message
        // even with empty text, so the phone is checked first, and only a valid phone reaches the
        // empty-text message.
        assertEquals(main.getString(R.string.unvalid_phone), commit("1380013800", "内容"));
        assertEquals(main.getString(R.string.unvalid_phone), commit("12800138000", ""));
        assertEquals(main.getString(R.string.empty_feedback_text), commit(Host.PHONE, ""));
    }

    @Test
    public void aPictureThatCannotBeCompressedEndsTheCommit() {
        open();
        RecyclerView grid = page.findViewById(R.id.images_listview);
        assertTrue(Host.pump(() -> grid.getChildCount() == 1, 5000));
        grid.getChildAt(0).performClick();
        // The picked file is gone by the time it is compressed.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(new File(main.getCacheDir(), "gone.png").getPath()))));
        // The picked path does not exist, so compressing fails; the commit must show commit_err
        // and leave the button enabled for another try.
        commit(Host.PHONE, "内容");
        assertTrue(Host.pump(() -> main.getString(R.string.commit_err).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(page.findViewById(R.id.commit_btn).isEnabled());
    }

    @Test
    public void closingThePanelWhileTheCommitIsInFlight() {
        open();
        commit(Host.PHONE, "内容");
        // Back hides the progress dialog; the user then closes the panel (its broadcast, here before the answer).
        ShadowDialog.getLatestDialog().cancel();
        // Sent synchronously with action 1 while the commit is in flight; running the pending
        // transactions removes the panel at once, so the page is detached before the answer.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", 1));
        me.getChildFragmentManager().executePendingTransactions();
        assertNull(page.getActivity());
        // Lets the commit's answer arrive and run against the detached page within this test.
        Host.settle();
    }
}
