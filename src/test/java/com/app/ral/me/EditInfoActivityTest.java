/*
 * Tests the edit-profile page that the Me page opens in its side panel, against the profile the
 * cloud returns through AccountBiz. Camera, gallery and crop requests are answered by the test
 * itself: it writes a PNG where each intent asks and feeds the result back to MainActivity, then
 * reads the avatar back from the cloud. Because the tests change the account's profile, the
 * nickname and mobile read before each test are written back after it.
 */
package com.app.ral.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.app.devlib.biz.AccountBiz;
import com.app.devlib.models.AccountBean;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {
    /**
     * Order matters: openMe signs in and opens the page, main comes from it, and before is read
     * only after sign-in, so it is the signed-in account's profile.
     */
    private final MeFragment me = MeFragmentTest.openMe();
    private final Activity main = me.getActivity();
    private final AccountBean before = MeFragmentTest.profile();

    @After
    public void tearDown() throws Exception {
        // Pumps up to 15 seconds for the answer before ending MQTT; the answer's code is ignored,
        // so a restore that fails does not fail the test.
        boolean[] done = {false};
        AccountBiz.modifyUserInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("userNickname", before.userNickname)
                .put("mobile", before.mobile), (code, msg, bean) -> done[0] = true);
        Host.pump(() -> done[0], 15000);
        Host.endMqtt();
    }

    private Intent next(String action) {
        // getNextStartedActivityForResult takes the intent off the queue, so each call consumes
        // one request that main started.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Answers as the camera or the crop screen: an image at EXTRA_OUTPUT, a file provider uri under the cache dir. */
    private Uri answer(String action) throws Exception {
        Intent intent = next(action);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image goes into the cache dir under the uri's last path segment, so the page finds
        // it only where its file provider uri maps to a file of that name directly in the cache
        // dir.
        MeFragmentTest.writeImage(new FileOutputStream(new File(main.getCacheDir(), output.getLastPathSegment())));
        // No data intent comes back, so the page must read the image from the uri it passed
        // itself.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        return output;
    }

    /** Checks the crop screen was asked to cut the source, answers it and returns the avatar the cloud then holds. */
    private String cropAndUpload(Uri source) throws Exception {
        // peek leaves the crop request queued for answer to take; the crop must have been asked
        // with the source uri as its data.
        assertEquals(source, shadowOf(main).peekNextStartedActivityForResult().intent.getData());
        // Clearing toasts makes the pump below wait for this upload's toast, not one left by an
        // earlier upload with the same text.
        ShadowToast.reset();
        answer("com.android.camera.action.CROP");
        assertTrue(Host.pump(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        return MeFragmentTest.profile().avatar;
    }

    @Test
    public void uploadsCroppedPhotosFromCameraAndGalleryThenSavesTheNickname() throws Exception {
        me.view.findViewById(R.id.editinfo_btn).performClick();
        EditInfoActivity edit = MeFragmentTest.page(me, "EditInfoActivity", EditInfoActivity.class);
        EditText nick = edit.findViewById(R.id.nickname_edittext);
        // Waits until the field holds the loaded profile's nickname before anything is edited.
        assertTrue(Host.pump(() -> before.userNickname.equals(nick.getText().toString()), 15000));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        edit.findViewById(R.id.avatar_imgview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_tv).performClick();
        String shot = cropAndUpload(answer(MediaStore.ACTION_IMAGE_CAPTURE));
        // The camera upload must change the avatar the cloud holds, and the gallery upload must
        // change it again, each checked against the value before it.
        assertNotEquals(before.avatar, shot);

        edit.findViewById(R.id.avatar_imgview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_tv).performClick();
        Intent pick = next(Intent.ACTION_PICK);
        File picked = new File(main.getCacheDir(), "gallery.png");
        MeFragmentTest.writeImage(new FileOutputStream(picked));
        // The gallery answers with a file uri as data; the crop must then be asked to cut that
        // same uri.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotEquals(shot, cropAndUpload(Uri.fromFile(picked)));

        nick.setText("");
        edit.findViewById(R.id.commit_tv).performClick();
        // An empty nickname is refused locally with the hint toast; the new name always differs
        // from the current one, so saving it shows as a change.
        assertEquals(main.getString(R.string.nick_name_hint), ShadowToast.getTextOfLatestToast());
        String name = "小红".equals(before.userNickname) ? "小明" : "小红";
        nick.setText(name);
        edit.findViewById(R.id.commit_tv).performClick();
        TextView shown = me.view.findViewById(R.id.username_tv);
        assertTrue(Host.pump(() -> name.equals(shown.getText().toString()), 15000));
        assertEquals(name, MeFragmentTest.profile().userNickname);
        // After a save the page must close, leaving the fragment without an activity.
        assertTrue(Host.pump(() -> edit.getActivity() == null, 5000));
    }

    @Test
    public void theNicknameIsSavedWhenTheProfileDidNotLoad() throws Exception {
        EditInfoActivity[] edit = {null};
        // Every https request fails inside the body, so the page opens with its profile load
        // failed; settle waits for those calls and their answers before the proxy is restored and
        // ApiRequest set up again.
        Host.offline(() -> {
            me.view.findViewById(R.id.editinfo_btn).performClick();
            edit[0] = MeFragmentTest.page(me, "EditInfoActivity", EditInfoActivity.class);
            Host.settle();
        });
        String name = "小红".equals(before.userNickname) ? "小明" : "小红";
        ((EditText) edit[0].findViewById(R.id.nickname_edittext)).setText(name);
        edit[0].findViewById(R.id.commit_tv).performClick();
        // Saved online, the nickname must reach the cloud even though the field was never filled
        // from a loaded profile.
        assertTrue(Host.pump(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(name, MeFragmentTest.profile().userNickname);
    }
}
