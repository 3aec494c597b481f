/*
 * Collects a phone number, feedback text and optional images, and submits them as one feedback
 * record from inside a right-side dialog. A commit tap validates the fields, shows a progress
 * dialog and disables the button. With no images it submits at once; otherwise it compresses the
 * images chosen in onActivityResult, uploads each file, and gathers the returned strings in
 * imgUrls. When imgUrls is as large as the adapter's image list, commit joins them into a JSON
 * body with device data and sends it, and success closes the dialog by local broadcast.
 */
package com.app.ral.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.HttpResultBean;
import com.app.devlib.util.NetTools;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.ral.R;
import com.app.ral.me.adapter.FeedBackImgAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FeedBackActivity extends BaseCompatFragment {

    private EditText feedback_phone_edittext;
    private EditText feedback_edittext;
    private RecyclerView images_listview;

    private FeedBackImgAdapter adapter;
    private TextView commit_btn;
    /**
     * Read from the "uuid" argument in initDatas and sent unchanged in the feedback body.
     */
    private String uuid;
    private ProgressDialog progressDialog;
    /**
     * Upload results in arrival order; it is cleared before each upload round so a retried submit
     * does not count ids from an earlier attempt.
     */
    private List<String> imgUrls = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.feedback_layout;
    }

    @Override
    public void initViews() {
        feedback_phone_edittext = (EditText) getView(R.id.feedback_phone_edittext);
        feedback_edittext = (EditText) getView(R.id.feedback_edittext);
        images_listview = (RecyclerView) getView(R.id.images_listview);
        commit_btn = (TextView) getView(R.id.commit_btn);
        commit_btn.getLayoutParams().width = getViewWidth(621);
    }


    @Override
    public void initListeners() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the hosting RightDialogFragment to close through a local broadcast whose
                // "action" extra is ACTION_CLOSE.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
        });
        // Thumbnails are laid out in a five-column grid.
        RecyclerViewLayout.setRecyclerViewGrid(getActivity(), images_listview, 5);
        images_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        // Both fields share one watcher, so the button state is recomputed from both fields
        // whichever one changes.
        feedback_edittext.addTextChangedListener(textWatcher);
        feedback_phone_edittext.addTextChangedListener(textWatcher);
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the text; the first failed check toasts and returns
                // before any dialog or network work starts.
                if (!Utils.isPhoneNumberValid(feedback_phone_edittext.getText().toString())) {
                    ToastUtils.toastCenter(getActivity(), getString(R.string.unvalid_phone));
                    return;
                }
                if (TextUtils.isEmpty(feedback_edittext.getText().toString())) {
                    ToastUtils.toastCenter(getActivity(), getString(R.string.empty_feedback_text));
                    return;
                }

                // The dialog can be dismissed with back but not by touching outside it.
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.committing));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Disabled so a second tap cannot start a parallel submit; commitFailed and the
                // server-error branch of commit enable it again.
                commit_btn.setEnabled(false);
                // With no images chosen, commit runs directly and attachIds stays empty.
                if (adapter.getImgs() == null || adapter.getImgs().isEmpty()) {
                    commit();
                } else {
                    imgUrls.clear();
                    compressImg(adapter.getImgs());
                }

            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // The button is disabled and dimmed to half alpha only while both trimmed fields are
            // empty; text in either field enables it. The isEnabled checks skip the setters when
            // the state would not change.
            if (TextUtils.isEmpty(feedback_phone_edittext.getText().toString().trim()) && TextUtils.isEmpty(feedback_edittext.getText().toString().trim())) {
                if (commit_btn.isEnabled()) {
                    commit_btn.setEnabled(false);
                    commit_btn.setAlpha(0.5f);
                }
            } else {
                if (!commit_btn.isEnabled()) {
                    commit_btn.setEnabled(true);
                    commit_btn.setAlpha(1f);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void initDatas() {

        // getArguments must be non-null here; MeFragment supplies the "uuid" entry when it opens
        // this page.
        uuid = getArguments().getString("uuid");
        // The adapter holds the selected image paths; onActivityResult replaces them and the
        // commit path reads them.
        adapter = new FeedBackImgAdapter(getActivity());
        images_listview.setAdapter(adapter);
    }

    /**
     * onSuccess is handled per compressed file and each file is uploaded on its own, so uploads
     * may finish in any order. A compression error ends the attempt as a failed commit does.
     */
    private void compressImg(ArrayList<String> imgs) {
        // Luban compresses the listed files and reports each result through the listener below.
        Luban.with(getActivity()).load(imgs).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                uploadImgs(file);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                commitFailed();
            }
        }).launch();
    }

    private void uploadImgs(File file) {
        SystemBiz.uploadImg(getActivity(), file, new OnHttpRequestListener<String>() {
            @Override
            public void onResult(int code, String msg, String result) {
                // A failed upload ends the attempt instead of being counted.
                if (result == null) {
                    commitFailed();
                    return;
                }
                // Example: with three images chosen, the third successful result makes imgUrls
                // size 3, equal to the adapter's 3, and commit runs.
                imgUrls.add(result);
                // submit once every selected image has been uploaded
                if (imgUrls.size() == adapter.getImgs().size()) {
                    commit();
                }
            }
        });
    }

    /**
     * The getActivity check stops a late callback from touching the views after the page has
     * detached.
     */
    private void commitFailed() {
        if (getActivity() != null) {
            progressDialog.dismiss();
            commit_btn.setEnabled(true);
            ToastUtils.showShort(getActivity(), getString(R.string.commit_err), Gravity.CENTER);
        }
    }

    private void commit() {
        // Joins ids with commas and none after the last: ["a","b","c"] gives "a,b,c", a single id
        // gives "a", and an empty list gives "".
        String attachIds = "";
        if (!imgUrls.isEmpty()) {
            for (int i = 0; i < imgUrls.size(); i++) {
                if (i < imgUrls.size() - 1) {
                    attachIds = attachIds + imgUrls.get(i) + ",";

                } else {
                    attachIds = attachIds + imgUrls.get(i);
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attachIds", attachIds);
            jsonObject.put("client", 1);
            // edgeNo comes from the static App.selectBoxDeviceNo, so it reflects whichever device
            // is selected when the submit runs.
            jsonObject.put("edgeNo", App.selectBoxDeviceNo);
            jsonObject.put("mobile", feedback_phone_edittext.getText().toString());
            jsonObject.put("attachIds", attachIds);
            jsonObject.put("content", feedback_edittext.getText().toString());
            // IP and network type are read when the body is built, not when the page opened.
            jsonObject.put("ipaddr", NetTools.getInstance().getIp(getActivity()));
            jsonObject.put("networkType", NetTools.getInstance().getNetType(getActivity()));
            jsonObject.put("uuid", uuid);
            jsonObject.put("version", Utils.obtainVersionName(getActivity()));
            SystemBiz.commitFeedBack(getActivity(), jsonObject, new OnHttpRequestListener<HttpResultBean>() {
                @Override
                public void onResult(int code, String msg, HttpResultBean bean) {
                    // The result is dropped if the page was closed or the host activity is finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                        // Only a non-null result with code 0 counts as success; a null bean falls
                        // into the error branch.
                        if (bean != null && bean.code == 0) {
                            ToastUtils.showShort(getActivity(), getString(R.string.commit_ok), Gravity.CENTER);
                            // The close broadcast is posted 500 ms later, and getActivity is
                            // checked again because the fragment can detach during the wait.
                            commit_btn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
                                }
                            }, 500);
                        } else {
                            commit_btn.setEnabled(true);
                            ToastUtils.showShort(getActivity(), getString(R.string.commit_err), Gravity.CENTER);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed picker leaves the current image selection unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // photo picker result
            case 2002:
                if (data != null) {
                    // The picked paths arrive under "selectItems" and replace the adapter's list
                    // rather than adding to it.
                    ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
                    adapter.setImgs(selectItems);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
