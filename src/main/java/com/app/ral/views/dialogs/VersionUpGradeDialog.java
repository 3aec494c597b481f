/*
 * A centred dialog showing the upgrade text. Its button starts the download service once the
 * storage permission is granted. The setters must run before show, because onCreate reads
 * upgradeText only once. If the permission is missing, the activity finishes the job by calling
 * startVersionUpGrade when the permission result arrives.
 */
package com.app.ral.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.service.VersionUpgradeService;
import com.app.devlib.util.ConstData;
import com.app.devlib.util.Utils;
import com.app.ral.R;

/**
 * Offers a new version. Upgrading needs the storage permission: without it the button asks with
 * request code 111 and the activity's onRequestPermissionsResult calls startVersionUpGrade.
 */
public class VersionUpGradeDialog extends Dialog {

    private final Activity activity;
    /**
     * Each setter returns the dialog so the calls can be chained before show.
     */
    private String upgradeText, upgradeUrl;

    public VersionUpGradeDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_upgrade_dialog);
        // The dialog is a third of the width that App.width holds.
        findViewById(R.id.dialog_main).getLayoutParams().width = App.width / 3;
        ((TextView) findViewById(R.id.content_tv)).setText(upgradeText);
        findViewById(R.id.upgrade_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the check returns false, nothing starts here; the upgrade waits for the
                // activity's permission result for request code 111.
                if (Utils.checkPermession(activity, ConstData.PERMESSION_WRITE_EXTERNAL_STORAGE, 111)) {
                    startVersionUpGrade();
                }
            }
        });
    }

    public VersionUpGradeDialog setUpgradeText(String upgradeText) {
        this.upgradeText = upgradeText;
        return this;
    }

    public VersionUpGradeDialog setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
        return this;
    }

    /**
     * Starts the download service, which shows the progress in a notification, and closes.
     */
    public void startVersionUpGrade() {
        // The download address goes in the "url" extra; it is null if setUpgradeUrl was never
        // called.
        activity.startService(new Intent(activity, VersionUpgradeService.class).putExtra("url", upgradeUrl));
        dismiss();
    }
}
