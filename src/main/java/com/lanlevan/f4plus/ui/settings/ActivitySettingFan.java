/*
 * Lets the user pick the camera's fan mode from a list, sends the choice with the SDK fanControl
 * command, and explains the chosen mode in a text line. The current mode is read from
 * CameraSettingState at start. When the camera replies with success, the highlighted row, the
 * cached mode and the description change together and a success toast appears. A Handler
 * registered with CameraManager in initViews and removed in onDestroy turns SD card and recording
 * events into tips, and on disconnect shows a dialog that returns to the connect screen.
 */
package com.lanlevan.f4plus.ui.settings;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.EnumFan;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;

/**
 * 切换风扇模式
 */
public class ActivitySettingFan extends ActivityWithToolbar{
    private RecyclerView recyclerView;
    /**
     * Holds the fan labels and the selected row. It is moved only when the camera confirms a new
     * mode, so a failed command keeps the old highlight.
     */
    private RecyclerAdapter recyclerAdapter;
    /**
     * Description under the list, written by messageWithFan. It must be looked up before the first
     * messageWithFan call in initViews.
     */
    private TextView tvDescription;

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
    public View getViewContent(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        // Sets a white toolbar and inflates the setting-detail layout, which must provide both
        // tv_description and recycler_view.
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return layoutInflater.inflate(R.layout.activity_setting_detail, viewGroup, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.setting_fan_control);
        toggleToolLightMode(true);

        // Found before messageWithFan runs a few lines below, which writes into it; reversing the
        // order would leave it null at that call.
        tvDescription = (TextView) this.findViewById(R.id.tv_description);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The label order must follow EnumFan's declaration order. The current mode picks its row
        // by ordinal, and a tap converts the position back with EnumFan.values().
        String[] fans = getResources().getStringArray(R.array.setting_fan);
        EnumFan enumFan = CameraSettingState.getInstance().getFan();
        messageWithFan(enumFan);

        recyclerAdapter = new RecyclerAdapter(fans,enumFan.ordinal());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, long id) {
                // For example, tapping the first row sends EnumFan.values()[0]. A position past
                // the enum's length throws ArrayIndexOutOfBoundsException.
                final EnumFan fan = EnumFan.values()[position];
                F4PlusSdk.getInstance().fanControl(fan, new CommandRequestListener<ResultBase>() {

                    @Override
                    public void onSuccess(ResultBase resultBase) {
                        super.onSuccess(resultBase);
                        // Row, cache, description and toast are all updated only after the camera
                        // accepts, so the screen stays in step with the device.
                        recyclerAdapter.setSelectedIndex(position);
                        CameraSettingState.getInstance().setFan(fan);
                        messageWithFan(fan);
                        ToastUtil.showToastLong(ActivitySettingFan.this,R.string.setup_success);
                    }

                    @Override
                    public void onFailure(RvalCode rvalCode) {
                        super.onFailure(rvalCode);
                        // The earlier mode stays selected; the tip shows the error text for the
                        // returned code together with the raw code.
                        tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });

        // Paired with removeCameraInfoListener in onDestroy; without that removal, events would
        // keep arriving for a destroyed screen.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * Only FAN_OFF and FAN_ON set text. Any other value leaves the previous description unchanged.
     */
    private void messageWithFan(EnumFan fan){
       switch (fan){
           case FAN_OFF:
               tvDescription.setText(R.string.fan_close_description);
               break;
           case FAN_ON:
               tvDescription.setText(R.string.fan_full_speed_description);
               break;
       }
    }

    /**
     * Raises the dialog only when this activity is on top and the content is non-empty. Pressing
     * OK dismisses it and then disconnects and opens the connect screen.
     */
    private void onCameraDisConnected(String content) {
        boolean isTopActivity = ActivityManager.getInstance().isTopActivity(this);
        if(isTopActivity){
            if(!TextUtils.isEmpty(content)){
                DTTipDialog dialog = new DTTipDialog(this);
                dialog.setTitle(content);
                dialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                    @Override
                    public void onClick(View v, DTDialog dialog) {
                        dialog.dismiss();
                        ActivityConnect.disconnectCameraAndShowConnect(ActivitySettingFan.this);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * msg.obj must be a non-null MsgId: null makes the switch throw NullPointerException, and any
     * other type fails the cast. Unlisted ids fall through silently.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId id = (MsgId) msg.obj;
        int param1 = msg.arg1;
        switch (id){
            case NOTIFY_RECORD_ABORT_FINISHED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED), 0);
                break;
            case NOTIFY_RECORD_TIMECOUNT:
                // arg1 carries the recording time count, which is handed on so CameraManager
                // switches to recording mode.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING,param1);//设置录像中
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
            case NOTIFY_SD_ERROR:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_SD_ERROR), 0);
                break;
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so messages run on the
     * main looper and may update views directly.
     */
    private Handler cameraInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: // camera notification
                    handlerCameraDefaultMessage(msg);
                    break;
                case 1: // connection state change
                    // The connection state comes from CameraManager itself; only DISCONNECTED
                    // leads to any action.
                    final CameraManager.CameraConnectState cameraConnectState = CameraManager.getInstance().getConnectState();
                    switch (cameraConnectState) {
                        case CONNECTED:
                            break;
                        case DISCONNECTED:
                            if(msg.obj!=null && msg.obj instanceof RvalCode){
                                RvalCode responRvalCode = (RvalCode) msg.obj;
                                // Error text is followed by the code in brackets; for example,
                                // code 3 gives the message ending in "[3]".
                                String content = CameraManager.getErrorString(responRvalCode)
                                        + "["+responRvalCode.rvalCode+"]";
                                onCameraDisConnected(content);
                            }else if(msg.obj!=null && msg.obj instanceof MsgId){
                                MsgId headBean = (MsgId) msg.obj;
                                String content = CameraManager.getErrorStringWithMsgId(headBean);
                                onCameraDisConnected(content);
                            }else {
                                // An unrecognized or missing payload yields null content, which
                                // onCameraDisConnected ignores.
                                String content = null;
                                onCameraDisConnected(content);
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
