/*
 * Plays a cloud project in the inherited web view and lets the user share it. The project arrives
 * as the "data" parcelable extra in initViews. The share button opens DialogPlayerShare, whose
 * events come back to onDialogEvent, which turns an event type into a media code for share.
 * DTShareAPI performs the share and reports to shareFinished or shareFailed, and each of those
 * only shows a toast. onActivityResult forwards results to DTShareAPI so it receives the results
 * of activities it started.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;

import com.lanlevan.dtshare.core.DTShareCallback;
import com.lanlevan.dtshare.core.DTShareContent;
import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.ui.common.FragmentWebView;
import com.lanlevan.module.ui.common.WebViewActivity;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.shareui.IShareDialogEvent;

public class ActivityProjectPlayer extends WebViewActivity implements IShareDialogEvent, DTShareCallback {
    /**
     * Set in initViews and read by onDialogEvent and share, so a project must be supplied under
     * the "data" extra before any share option is chosen.
     */
    NetProject.Project project;

    @Override
    public void initViews() {
        setTitleTextColor(Color.BLACK);
        // Caps the title label at 25 characters, so longer project names are cut there.
        getTitleMenuItem().getLabelView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        // Written into the intent before super.initViews() runs, so any base-class set-up that
        // reads the intent already sees swipe-to-refresh turned off.
        getIntent().putExtra(FragmentWebView.KEY_SWIPE_REFRESH_ENABLE, false);
        super.initViews();

        project = getIntent().getParcelableExtra("data");
        getBackMemuItem().setImageResource(R.mipmap.ic_back_black);

    }

    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem rightMenuItem) {
        rightMenuItem.setImageResource(R.mipmap.project_share);
        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem menuItem) {
        super.onRightMenuItemClicked(menuItem);

        //Share
        DialogPlayerShare dialomg = new DialogPlayerShare(getContext());
        // The Facebook option is toggled on for every app language except Chinese.
        dialomg.toggleFaceBook(AppLanguageState.getInstance().getLanguage() != EnumLanguage.CHINESE);
        dialomg.setShareDialogEvent(this)
                .setCanceledOnTouchOutside(true)
                .show();

    }

    @Override
    public void onDialogEvent(int eventType, DTDialog dialog) {
        // The dialog is closed first, so it also goes away when the project cannot be shared.
        dialog.dismiss();

        // A project that is not open is never shared, and the user only gets a toast.
        if(!project.isOpen()){
            toast(R.string.project_isCanViewUnSupportShare);
            return;
        }

        // Event types 0, 4 and 5 map to media codes 13, 8 and 9, and any other event type does
        // nothing.
        switch (eventType){
            case 0: {
                share(13);
            }
            break;

            case 4: {
                share(8);
            }
            break;

            case 5: {
                share(9);
            }
            break;

            default:
                break;

        }
    }

    public void share(int media) {
        // The content carries the project's name, description, thumbnail and URL, and the result
        // comes back through this activity's callbacks.
        DTShareContent content = new DTShareContent(media, project.getName(), project.getDesc(), project.getThumb(), project.getUrl());
        DTShareAPI.get(this).doShare(content, this);
    }

    @Override
    public void shareFinished(DTShareContent content) {
        LogUtil.i(this, "shareFinished()");
        switch (content.getShareResult()) {
            case CANCEL:
                toast(R.string.project_sahreCancel);
                break;

            case SUCCESS:
                toast(R.string.project_shareSuccess);
                break;

            case FAIL:
                toast(R.string.project_shareFail);
                break;

            case NOTSUPPORT:
                toast(R.string.project_sahreUnSupport);
                break;

            // Any result value not listed above gets the success toast.
            default:
                toast(R.string.project_shareSuccess);
        }
    }

    @Override
    public void shareFailed(DTShareCallback.Error error, DTShareContent content) {
        LogUtil.i(this, "shareFailed()");

        switch (error) {
            case CANCEL:
                toast(R.string.project_sahreCancel);
                break;

            case UNINSTALL:
                toast(R.string.project_sharePlatformUnInstall);
                break;

            case ERROR_NETWORK_OFFLINE:
                toast(R.string.public_error_network);
                break;

            // Errors other than cancel, missing app and offline network get the generic failure
            // toast.
            default:
                toast(R.string.project_shareFail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DTShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
