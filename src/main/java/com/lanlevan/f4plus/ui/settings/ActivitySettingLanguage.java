/*
 * Shows the app's language choices as a single-choice list and applies a pick at once: the chosen
 * row's position becomes the stored language, and a language-changed broadcast goes out so other
 * components can react. While the screen is open it also listens to camera events through a
 * Handler. That Handler is registered in initViews and removed in onDestroy. A disconnect shows a
 * tip dialog that leads back to the connect screen, and other notifications update the recording
 * mode or show a short tip.
 */
package com.lanlevan.f4plus.ui.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;

public class ActivitySettingLanguage extends ActivityWithToolbar {
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return inflater.inflate(R.layout.activity_setting_detail, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.app_language);
        toggleToolLightMode(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Rows come from the setting_language array and the selected row is the stored language's
        // value, so the array order must match EnumLanguage values; onItemClick relies on the same
        // mapping in reverse through EnumLanguage.valueOf(position).
        String[] arrayString = getResources().getStringArray(R.array.setting_language);
        int selectedIndex = AppLanguageState.getInstance().getLanguage().value;
        recyclerAdapter = new RecyclerAdapter(arrayString, selectedIndex);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // The language is stored before the highlight moves and before the broadcast, so
                // anything reacting to the broadcast already sees the new choice.
                AppLanguageState.getInstance().setLanguage(EnumLanguage.valueOf(position));
                recyclerAdapter.setSelectedIndex(position);
                // On Android N and later the application's language context is rebuilt before
                // broadcasting; older versions only broadcast the same action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    F4Application.initLanguageContext();
                    F4Application.getAppContext().sendBroadcast(new Intent("com.lanlevan.f4plus.language.changed"));
                } else {
                    F4Application.getAppContext().sendBroadcast(new Intent("com.lanlevan.f4plus.language.changed"));
                }
            }
        });
        // Registered here and removed in onDestroy, so the Handler stops receiving camera events
        // once this screen is gone.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * A dialog appears only when this screen is on top and tips is non-empty; confirming it
     * dismisses the dialog, then disconnects the camera and opens the connect screen. A null or
     * empty tips lets a disconnect pass without any dialog.
     */
    private void onCameraDisConnected(String tips) {
        if (ActivityManager.getInstance().isTopActivity(this)) {
            if (!TextUtils.isEmpty(tips)) {
                final DTTipDialog dialog = new DTTipDialog(this);
                dialog.setTitle(tips);
                dialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, DTDialog dialog) {
                        dialog.dismiss();
                        ActivityConnect.disconnectCameraAndShowConnect(ActivitySettingLanguage.this);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Camera events arrive as Messages, where what picks the kind and obj carries an RvalCode or a
     * MsgId; the no-argument Handler binds to the Looper of the thread building the activity, so
     * handleMessage runs there.
     */
    private Handler cameraInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // connection state changed
                case 1:
                    // The state is read from CameraManager when the message is handled, not taken
                    // from the message, so a tip appears only if the camera is disconnected at
                    // that moment.
                    CameraManager.CameraConnectState newState = CameraManager.getInstance().getConnectState();
                    switch (newState) {
                        case DISCONNECTED:
                            if (msg.obj != null && msg.obj instanceof RvalCode) {
                                RvalCode rvalCode = (RvalCode) msg.obj;
                                String errorString = CameraManager.getErrorString(rvalCode);
                                // The code is appended in brackets, for example an error string X
                                // with code 5 gives X[5]; this text is never empty, so a dialog
                                // appears even when no error string is known.
                                onCameraDisConnected(errorString + "[" + rvalCode.rvalCode + "]");
                            } else if (msg.obj != null && msg.obj instanceof MsgId) {
                                MsgId msgId = (MsgId) msg.obj;
                                onCameraDisConnected(CameraManager.getErrorStringWithMsgId(msgId));
                            } else {
                                onCameraDisConnected(null);
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                // other camera notifications
                case 0:
                    handlerCameraDefaultMessage(msg);
                    break;
            }
        }
    };

    /**
     * Treats obj as a MsgId and arg1 as its parameter; for NOTIFY_RECORD_TIMECOUNT the parameter
     * goes into the recording mode update, each listed storage or recording notice shows its
     * mapped error text, and any other id is ignored.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId msgId = (MsgId) msg.obj;
        int param = msg.arg1;
        switch (msgId) {
            case NOTIFY_RECORD_TIMECOUNT:
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, param);
                break;
            case NOTIFY_SD_REMOVE:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_REMOVE), 0);
                break;
            case NOTIFY_SD_FULL:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_FULL), 0);
                break;
            case NOTIFY_SD_LOW_SPEED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_LOW_SPEED), 0);
                break;
            case NOTIFY_RECORD_ABORT_FINISHED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED), 0);
                break;
            case NOTIFY_SD_ERROR:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_ERROR), 0);
                break;
        }
    }

    /**
     * The launch intent from PackageManager carries FLAG_ACTIVITY_NEW_TASK, which
     * FLAG_ACTIVITY_CLEAR_TASK needs in order to clear the current task before the launch activity
     * starts.
     */
    public void restartApplication() {
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
