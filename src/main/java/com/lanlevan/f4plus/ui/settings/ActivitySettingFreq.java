/*
 * Lists the camera's light-frequency options and sends the tapped one with the SDK setLightFreq
 * command. The starting highlight comes from CameraSettingState. A success reply moves the
 * highlight, stores the new value in CameraSettingState, rewrites the description and shows a
 * toast, while a failure shows an error tip. A Handler added to CameraManager in initViews and
 * removed in onDestroy reacts to camera notifications and, on disconnect, offers a dialog that
 * goes back to the connect screen.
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
import com.lanlevan.f4_plus_sdk.enitity.ResultWithParam;
import com.lanlevan.f4_plus_sdk.type.EnumFreq;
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
 * 切换频率
 */
public class ActivitySettingFreq extends ActivityWithToolbar {
    private RecyclerView recyclerView;
    /**
     * Carries the frequency labels and the highlighted index; the index changes only from the
     * success callback.
     */
    private RecyclerAdapter recyclerAdapter;
    /**
     * Hidden in initViews, yet messageWithFreq still writes text into it on start and after each
     * successful change.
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
        // White toolbar, then the shared setting-detail layout that holds the description and the
        // list.
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return layoutInflater.inflate(R.layout.activity_setting_detail, viewGroup, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.light_freq);
        toggleToolLightMode(true);

        tvDescription = (TextView) this.findViewById(R.id.tv_description);
        // Set to GONE right after lookup, so text from messageWithFreq stays invisible unless the
        // visibility is changed.
        tvDescription.setVisibility(View.GONE);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Row order must match EnumFreq's declaration order, because a tapped position is
        // converted with EnumFreq.values().
        String[] fans = getResources().getStringArray(R.array.setting_freq);
        EnumFreq enumFreq = CameraSettingState.getInstance().getFreq();
        messageWithFreq(enumFreq);
        // The starting row is taken from the constant's value field, not its ordinal. The label
        // order, the value field and the enum order must all line up for the highlighted row to be
        // the one whose tap sends that same constant.
        recyclerAdapter = new RecyclerAdapter(fans,enumFreq.value);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, long id) {
                // For example, tapping the second row sends EnumFreq.values()[1]; a position past
                // the enum's end throws ArrayIndexOutOfBoundsException.
                final EnumFreq enumFreq = EnumFreq.values()[position];
                F4PlusSdk.getInstance().setLightFreq(enumFreq,new CommandRequestListener<ResultWithParam>(){

                    @Override
                    public void onSuccess(ResultWithParam resultWithParam) {
                        super.onSuccess(resultWithParam);
                        // Everything here runs only once the camera accepts, keeping the list, the
                        // cache and the description consistent with the device.
                        recyclerAdapter.setSelectedIndex(position);
                        CameraSettingState.getInstance().setFreq(enumFreq);
                        messageWithFreq(enumFreq);
                        ToastUtil.showToastLong(ActivitySettingFreq.this,R.string.setup_success);
                    }

                    @Override
                    public void onFailure(RvalCode rvalCode) {
                        super.onFailure(rvalCode);
                        // The highlight stays on the previous frequency; the tip shows the mapped
                        // error text plus the raw code.
                        tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });

        // Removed again in onDestroy; the two calls must stay paired so camera events stop once
        // the screen is gone.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * Writes a fixed label for FREQ_AUTO, FREQ_50HZ and FREQ_60HZ; any other constant leaves the
     * text unchanged.
     */
    private void messageWithFreq(EnumFreq freq){
        switch (freq){
            case FREQ_AUTO:
                tvDescription.setText("Auto");
                break;
            case FREQ_50HZ:
                tvDescription.setText("50HZ");
                break;
            case FREQ_60HZ:
                tvDescription.setText("60HZ");
                break;
        }
    }

    /**
     * Does nothing unless this activity is on top and content is non-empty. OK dismisses the
     * dialog, then disconnects the camera and shows the connect screen.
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
                        ActivityConnect.disconnectCameraAndShowConnect(ActivitySettingFreq.this);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Requires msg.obj to be a non-null MsgId: null makes the switch throw NullPointerException
     * and another type fails the cast. Ids without a case are ignored.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId id = (MsgId) msg.obj;
        int param1 = msg.arg1;
        switch (id){
            case NOTIFY_RECORD_ABORT_FINISHED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED), 0);
                break;
            case NOTIFY_RECORD_TIMECOUNT:
                // The count from arg1 is passed so CameraManager marks the camera as recording.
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
     * The no-argument Handler binds to the constructing thread's looper, the main one for an
     * activity field, so the UI calls inside are made on that thread.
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
                    // Read from CameraManager rather than the message; CONNECTED and any state
                    // other than DISCONNECTED are ignored.
                    final CameraManager.CameraConnectState cameraConnectState = CameraManager.getInstance().getConnectState();
                    switch (cameraConnectState) {
                        case CONNECTED:
                            break;
                        case DISCONNECTED:
                            if(msg.obj!=null && msg.obj instanceof RvalCode){
                                RvalCode responRvalCode = (RvalCode) msg.obj;
                                // For example, result code 7 produces its error text followed by
                                // "[7]".
                                String content = CameraManager.getErrorString(responRvalCode)
                                        + "["+responRvalCode.rvalCode+"]";
                                onCameraDisConnected(content);
                            }else if(msg.obj!=null && msg.obj instanceof MsgId){
                                MsgId headBean = (MsgId) msg.obj;
                                String content = CameraManager.getErrorStringWithMsgId(headBean);
                                onCameraDisConnected(content);
                            }else {
                                // Null content makes onCameraDisConnected skip the dialog
                                // entirely.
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
