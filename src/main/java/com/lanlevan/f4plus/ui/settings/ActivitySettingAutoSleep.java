/*
 * Shows the camera's auto-sleep choices as a single-choice list and sends the tapped choice to the
 * camera through the SDK. The highlighted row and the value cached in CameraSettingState start
 * from CameraSettingState and change only after the camera confirms a command. A Handler is
 * registered with CameraManager in initViews and removed in onDestroy. It receives camera
 * notifications and connection changes, shows tips for SD card and recording events, and when the
 * camera drops it shows a dialog leading back to the connect screen.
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

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.EnumAutoSleepTime;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;

/**
 * 开启自动休眠
 */
public class ActivitySettingAutoSleep extends ActivityWithToolbar{
    private RecyclerView recyclerView;
    /**
     * Built in initViews with the label array and the index of the current setting. Its selected
     * index is moved only from the SDK success callback, so a failed command leaves the old row
     * highlighted.
     */
    private RecyclerAdapter
            recyclerAdapter;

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
        // Paints the toolbar white before inflating the shared setting-detail layout, which must
        // contain the recycler_view that initViews looks up.
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return layoutInflater.inflate(R.layout.activity_setting_detail, viewGroup, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.auto_sleep);
        toggleToolLightMode(true);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The order of the label array must match the declaration order of EnumAutoSleepTime. The
        // current value picks its row by ordinal, and a tapped row is turned back into a constant
        // by position.
        String[] fans = getResources().getStringArray(R.array.setting_auto_sleep_time);
        EnumAutoSleepTime autoSleepTime = CameraSettingState.getInstance().getAutoSleepTime();
        recyclerAdapter = new RecyclerAdapter(fans, autoSleepTime.ordinal());

        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, long id) {
                // Maps the row back to a constant; for example, tapping the third row sends
                // EnumAutoSleepTime.values()[2]. A label array longer than the enum would throw
                // ArrayIndexOutOfBoundsException here.
                final EnumAutoSleepTime autoSleepTime1 = EnumAutoSleepTime.values()[position];
                F4PlusSdk.getInstance().setAutoSleepTime(autoSleepTime1, new CommandRequestListener<ResultBase>() {

                    @Override
                    public void onSuccess(ResultBase resultBase) {
                        super.onSuccess(resultBase);
                        // The selection and the cached setting are updated only here, after the
                        // camera accepts the command, so the list never shows a value the camera
                        // rejected.
                        recyclerAdapter.setSelectedIndex(position);
                        CameraSettingState.getInstance().setAutoSleepTime(autoSleepTime1);
                    }

                    @Override
                    public void onFailure(RvalCode rvalCode) {
                        super.onFailure(rvalCode);
                        // Leaves the previous selection in place and shows an error tip built from
                        // the result code, also passing the raw code along.
                        tipWithIcon(false, CameraManager.getErrorString(rvalCode), rvalCode.rvalCode);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });

        // Must stay paired with the removal in onDestroy so that camera events stop reaching this
        // screen once it is destroyed.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * Shows nothing when this activity is not on top, so a screen hidden behind another raises no
     * dialog of its own. It also shows nothing when content is null or empty. Otherwise the
     * dialog's OK button dismisses it and returns to the connect screen.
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
                        ActivityConnect.disconnectCameraAndShowConnect(ActivitySettingAutoSleep.this);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Expects msg.obj to be a non-null MsgId: another type fails the cast, and null makes the
     * switch throw NullPointerException. MsgIds not listed here are ignored.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId id = (MsgId) msg.obj;
        int param1 = msg.arg1;
        switch (id){
            case NOTIFY_RECORD_ABORT_FINISHED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED), 0);
                break;
            case NOTIFY_RECORD_TIMECOUNT:
                // A record-time tick passes its count from arg1 to CameraManager, which marks the
                // camera as recording.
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
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity, which is the main thread; that is why it can touch the UI
     * directly.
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
                    // The state is read from CameraManager, not from the message. CONNECTED does
                    // nothing, and so does any state other than DISCONNECTED.
                    final CameraManager.CameraConnectState cameraConnectState = CameraManager.getInstance().getConnectState();
                    switch (cameraConnectState) {
                        case CONNECTED:
                            break;
                        case DISCONNECTED:
                            if(msg.obj!=null && msg.obj instanceof RvalCode){
                                RvalCode responRvalCode = (RvalCode) msg.obj;
                                // A result code becomes its error text with the code appended in
                                // brackets; for example, code 5 gives the text followed by "[5]".
                                String content = CameraManager.getErrorString(responRvalCode)
                                        + "["+responRvalCode.rvalCode+"]";
                                onCameraDisConnected(content);
                            }else if(msg.obj!=null && msg.obj instanceof MsgId){
                                MsgId headBean = (MsgId) msg.obj;
                                String content = CameraManager.getErrorStringWithMsgId(headBean);
                                onCameraDisConnected(content);
                            }else {
                                // With no recognized payload the content is null, so
                                // onCameraDisConnected shows no dialog.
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
