/*
 * Lets the user edit a panoramic project's title, description and public flag, then either save it
 * on leaving or commit it and hand it to the upload task. initViews fills the fields from the
 * project parcel passed under "data". That same object is changed by the switch listener and
 * saveProjectInfo and then written through ProjectManager. Committing requires a non-blank title
 * and a logged-in identity, and is refused while the phone's Wi-Fi SSID matches a camera, which
 * opens Wi-Fi settings instead. Off Wi-Fi, the remaining upload size is shown and the user must
 * confirm before it is uploaded over mobile data.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.login.ActivityLogin;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.UploadTask;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.module.widget.swichbutton.SwitchButton;

public class ActivityProjectCommit extends ActivityWithTitleBar implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the login screen started when committing without a login; the result
     * arrives in onActivityResult, which only passes it to super, so the user taps commit again
     * afterwards.
     */
    private static final int REQUEST_CODE_UPLOAD_LOGIN = 300;
    /**
     * Request code for the system Wi-Fi settings screen opened from the camera-connection dialog.
     */
    private final int CODE_REQUEST_WIFI = 1000;

    /**
     * The single project copy this screen edits; the switch, saveProjectInfo and the commit all
     * act on it before it goes to ProjectManager.
     */
    private F4PlusPanoramicProject f4PlusPanoramicProject;
    EditText titleEditText;
    EditText descEditText;
    SwitchButton switchOpen;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_commit, root, attachToRoot);
    }

    @Override
    public void initViews() {
        getBackMemuItem().setImageResource(R.mipmap.ic_back_black);

        // The extra must be present, since the lines below dereference the project without a null
        // check.
        f4PlusPanoramicProject = getIntent().getParcelableExtra("data");

        TextView sizeText = (TextView) findViewById(R.id.projectSizeText);
        int amount = f4PlusPanoramicProject.getProjectSceneAmount();
        int size = f4PlusPanoramicProject.getTotalFileSize();
        // More than one scene picks the plural format: 3 scenes gives project_sizes_format with 3
        // and the formatted size, while 0 or 1 use the singular one.
        sizeText.setText(getResources().getString(amount > 1 ? R.string.project_sizes_format : R.string.project_size_format,
                amount, FileUtil.formetFileSize(size)));
        titleEditText = (EditText) findViewById(R.id.titleEditText);
        final String title = f4PlusPanoramicProject.getProjectName();
        titleEditText.setText(title);
        // Puts the cursor after the prefilled title; skipped for null or empty, where length()
        // cannot be used.
        if (!TextUtils.isEmpty(title))
            titleEditText.setSelection(title.length());

        descEditText = (EditText) findViewById(R.id.descEditText);
        String remark = f4PlusPanoramicProject.getProjectDesc();
        descEditText.setText(remark);
        if (!TextUtils.isEmpty(remark))
            descEditText.setSelection(remark.length());

        switchOpen = (SwitchButton) findViewById(R.id.switchOpen);
        switchOpen.setChecked(f4PlusPanoramicProject.isOpen());
        switchOpen.setOnCheckedChangeListener(this);
    }

    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem menuItem) {
        // Both the item and its label are set to 80dp wide, converted to pixels for this screen's
        // density.
        menuItem.getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80.0f);
        menuItem.getLabelView().getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80.0f);

        menuItem.setText(R.string.project_commit);
        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem rightMenuItem) {
        super.onRightMenuItemClicked(rightMenuItem);
        Editable editable = titleEditText.getText();
        // The title needs at least one non-whitespace character: "  " trims to empty and only the
        // toast is shown.
        if (editable != null && !TextUtils.isEmpty(editable) && !TextUtils.isEmpty(editable.toString().trim())) {
            if (NetIdentity.isLogin()) {
                uploadProject();
            } else {
                startLogin();
            }
        } else {
            toast(R.string.project_projectTitleNotEmpty);
        }
    }

    @Override
    protected void onBackArrowClicked(DTMenuItem backMenuItem) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always writes the edits to storage before closing, whether or not the project was
        // committed.
        saveProjectInfo();
        finish();
    }

    private void saveProjectInfo() {
        Editable titleEditable = titleEditText.getText();
        // A blank title keeps the stored name instead of overwriting it, while the description is
        // saved as typed, even when empty.
        if (!TextUtils.isEmpty(titleEditable) && !TextUtils.isEmpty(titleEditable.toString().trim())) {
            f4PlusPanoramicProject.setProjectName(titleEditable.toString().trim());
        }
        EditText descEditText = (EditText) findViewById(R.id.descEditText);
        f4PlusPanoramicProject.setProjectDesc(descEditText.getText().toString());
        f4PlusPanoramicProject.setOpen(switchOpen.isChecked());
        ProjectManager.get().addOrReplaceSync(f4PlusPanoramicProject, true);
    }

    private void startLogin() {
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_LOGIN);
    }

    private void uploadProject() {
        // A matching SSID means the phone is on the camera's own Wi-Fi, so nothing is saved or
        // uploaded here; the dialog only offers the Wi-Fi settings screen.
        if (CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this))) {
            final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
            dtTipDialog.updateMessage(R.string.project_commitTipDisConnectCamera)
                    .setNegativeText(R.string.project_cancel)
                    .setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dtTipDialog.dismiss();
                        }
                    })
                    .setPositiveText(R.string.project_setting)
                    .setPositiveTextColor(Color.parseColor("#007AFF"))
                    .setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dtTipDialog.dismiss();
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), CODE_REQUEST_WIFI);
                        }
                    })
                    .show();
        } else {
            // Edits are saved first, then the project is committed, and upload reloads it from
            // ProjectManager by id, so the order matters.
            saveProjectInfo();
            ProjectManager.get().commitAndSaveProjectSync(f4PlusPanoramicProject, true);
            upload(f4PlusPanoramicProject.getId());
        }
    }

    private void upload(Long projectId) {
        F4PlusPanoramicProject localProject = ProjectManager.get().getProjectByIdSync(projectId);
        // On Wi-Fi the upload starts at once; otherwise a stored project is needed to size the
        // prompt, and with none stored nothing happens.
        if (NetworkUtils.isWiFiConnected(getContext())) {
            startUploadTask(projectId);
        } else if (localProject != null) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
                // Remaining bytes are total minus uploaded so far: 50,000,000 total with
                // 20,000,000 already sent shows 30,000,000 formatted.
                int length = (int) (localProject.getTotalFileSize() - localProject.getSoFarFileSize());
                String msg = getString(R.string.project_uploadMobileNetTipDesc, FileUtil.formetFileSize(length));
                dtTipDialog.setTitle(getString(R.string.project_uploadMobileNetTipTitle))
                        .updateMessage(msg)
                        .setNegativeText(R.string.project_cancel)
                        .setOnNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dtTipDialog.dismiss();
                            }
                        })
                        .setPositiveText(R.string.project_ok)
                        .setPositiveTextColor(Color.parseColor("#007AFF"))
                        .setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dtTipDialog.dismiss();
                                startUploadTask(projectId);
                            }
                        })
                        .show();
            } else {
                // With no network at all only a toast is shown and the screen stays open.
                toast(R.string.project_noneNetSwitchTip);
            }
        }
    }

    private void startUploadTask(long projectId) {
        // Queues the upload on the UploadTask singleton, reports RESULT_OK to the caller and
        // closes the screen.
        UploadTask.get().upload(projectId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the project's flag in step with the switch; saveProjectInfo also reads the switch
        // directly.
        f4PlusPanoramicProject.setOpen(buttonView.isChecked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
