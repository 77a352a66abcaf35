/*
 * Lets the user pick a value for one camera setting from a scrolling wheel and then applies it.
 * setTitleAndData chooses the setting by key and fills the shared options list. onCreateView binds
 * that list to the wheel, starts the wheel at the ordinal cached in CameraSettingState and
 * installs a selection listener. While the camera is recording, time-lapse recording or interval
 * capturing, the listener refuses the change; otherwise it turns the wheel index into an enum
 * constant and either stores it locally or sends it to the camera through the SDK. A progress
 * dialog covers most camera round trips, and refresh reloads the options, position and title while
 * the fragment is visible.
 */
package com.lanlevan.f4plus.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bruce.pickerview.LoopScrollListener;
import com.bruce.pickerview.LoopView;
import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingOptions;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTProgressDialog;
import com.lanlevan.f4plus.widget.DTTipWithIconDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设置明细Fragment
 */
public class FragmentSettingDetail extends Fragment {
    /**
     * Wheel picker created in onCreateView and null before then; refresh only touches it after
     * isVisible confirms the view exists.
     */
    private LoopView loopView;
    /**
     * Key of the setting being edited. It selects the option texts, the title, the cached ordinal
     * and the branch of the selection switch, so it must be set through setTitleAndData before the
     * view is created.
     */
    private String settingKey;
    /**
     * A single list instance shared with the wheel and refilled in place. Its order must match the
     * declaration order of the enum for the current key, because a wheel index is used directly as
     * an enum ordinal.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each wait gets a
     * dialog bound to whatever activity is current at that moment.
     */
    private DTProgressDialog dtProgressDialog;
    private TextView tvCaptureSettingBack;

    /**
     * Switches the fragment to another setting. It does not touch the wheel; when a view already
     * exists, refresh calls this and then rebinds the wheel.
     */
    public void setTitleAndData(String key) {
        settingKey = key;
        List<String> temp = new ArrayList<>();
        // The texts are copied into a temporary list first, so options is cleared only after the
        // lookup for the key has returned its array.
        Collections.addAll(temp, CameraSettingOptions.getTextArrayByKey(key));
        options.clear();
        options.addAll(temp);

        // Records which setting type was opened as an analytics event; the title for the key
        // serves as the event value.
        MobclickAgent.onEvent(getContext(), "SelectParameterType", CameraSettingOptions.getTitleByKey(key));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Builds the wheel for the current settingKey, so setTitleAndData must have run before the
        // view is created.
        View view = inflater.inflate(R.layout.fragment_setting_detail, container, false);
        loopView = (LoopView) view.findViewById(R.id.loop_view);
        loopView.setDataList(options);
        // The wheel opens at the ordinal of the cached value. For example, if the cached ISO is
        // the third constant of its enum, the wheel starts at index 2.
        loopView.setInitPosition(CameraSettingState.getInstance().getOrdinalByKey(settingKey));
        loopView.setLoopListener(new LoopScrollListener() {
            // Handles a settled selection. It returns false without changing anything when the
            // fragment is detached or the camera is busy, and true once the selection has been
            // dispatched, even if a camera request is still pending.
            @Override
            public boolean onItemSelect(int item) {
                // A detached fragment has no activity to host toasts or dialogs, so the selection
                // is dropped.
                if (getActivity() == null) {
                    return false;
                }
                // Settings may not change during a normal recording or a time-lapse recording;
                // both cases show the same recording toast.
                if (CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())
                        ) {
                    ToastUtil.showToastShort(getActivity(), R.string.recording);
                    return false;
                }
                if (CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode())
                        ) {
                    ToastUtil.showToastShort(getActivity(), R.string.recording);
                    return false;
                }

                // Interval capture also blocks changes, but shows its own tip text.
                if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.INTERVAL_CAPTURE) {
                    ToastUtil.showToastShort(getActivity(), R.string.tip_interval_capturing);
                    return false;
                }

                //处理参数设置逻辑

                switch (settingKey) {
                    // Camera-side settings share one pattern: show progress, map the item to an
                    // enum constant and send the command. On success the value is stored in
                    // CameraSettingState; on failure the wheel moves back to the cached ordinal so
                    // the UI matches what the camera holds.
                    case "ev":
                        showProgress();
                        // The item is used as the ordinal directly, so item 0 becomes the first
                        // EnumEv constant. An index past values().length - 1 would throw
                        // ArrayIndexOutOfBoundsException.
                        final EnumEv enumEv = EnumEv.values()[item];
                        F4PlusSdk.getInstance().setEValue(enumEv, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);

                                // The cache changes only after the camera confirms, so until the
                                // reply arrives the wheel and the cache can disagree.
                                CameraSettingState.getInstance().setEv(enumEv);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","ev设置成功"+enumEv.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                // Reads back the last confirmed value, not the rejected one, to
                                // undo the user's scroll.
                                int ordinal = CameraSettingState.getInstance().getEv().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","ev设置失败"+enumEv.name());
                            }
                        });
                        break;

                    case "awb":
                        showProgress();
                        final EnumAwb enumAwb = EnumAwb.values()[item];
                        F4PlusSdk.getInstance().setAwb(enumAwb, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                CameraSettingState.getInstance().setWb(enumAwb);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","白平衡设置成功"+enumAwb.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getWb().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","白平衡设置失败"+enumAwb.name());
                            }
                        });
                        break;

                    case "iso":
                        showProgress();
                        final EnumIso enumIso = EnumIso.values()[item];
                        F4PlusSdk.getInstance().setIso(enumIso, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                CameraSettingState.getInstance().setIso(enumIso);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","ISO设置成功"+enumIso.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getIso().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","ISO设置失败"+enumIso.name());
                            }
                        });
                        break;

                    // The viewfinder is stopped before the resolution changes. stopVf is sent with
                    // no listener, then the resolution request follows. resetVf restarts the
                    // preview as soon as the request has been issued, not from inside its
                    // callbacks.
                    case "video_resolution":
                        showProgress();
                        //视频录像停止预览时，切换分辨率
                        F4PlusSdk.getInstance().stopVf(null);
                        final EnumVideoResolution enumVideoResolution = EnumVideoResolution.values()[item];
                        F4PlusSdk.getInstance().setRecordResolution(enumVideoResolution, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                CameraSettingState.getInstance().setRecordResolution(enumVideoResolution);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","录像质量设置成功"+enumVideoResolution.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getRecordResolution().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","录像质量设置失败"+enumVideoResolution.name());
                            }
                        });

                        //无论成功还是失败，都要重启预览
                        CameraManager.getInstance().resetVf();

                        break;

                    // Shutter is applied through the exposure-length command; caching and rollback
                    // work as in the EV case.
                    case "shutter":
                        showProgress();
                        final EnumShutter enumShutter = EnumShutter.values()[item];
                        F4PlusSdk.getInstance().setExposureLong(enumShutter, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                CameraSettingState.getInstance().setShutter(enumShutter);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","快门设置成功"+enumShutter.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getShutter().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","快门设置失败"+enumShutter.name());
                            }
                        });
                        break;

                    case "sharpness":
                        showProgress();
                        final EnumSharpness enumSharpness = EnumSharpness.values()[item];
                        F4PlusSdk.getInstance().setSharpness(enumSharpness, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                CameraSettingState.getInstance().setSharpness(enumSharpness);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","锐度设置成功"+enumSharpness.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getSharpness().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","锐度设置失败"+enumSharpness.name());
                            }
                        });
                        break;

                    // Delay values live only in CameraSettingState, so there is no progress
                    // dialog, no camera request and no failure path to roll back.
                    case "delay_capturetime":
                        //设置本地，无需与相机通信
                        final EnumDelayTime enumDelayTime = EnumDelayTime.values()[item];
                        CameraSettingState.getInstance().setDelayCaptureTime(enumDelayTime);
                        MobclickAgent.onEvent(getContext(),"SelectParameterValue","定时拍照设置成功"+enumDelayTime.name());
                        break;

                    case "delay_recordtime": //设置本地，无需与相机通信
                        final EnumDelayTime enumRecordDelayTime = EnumDelayTime.values()[item];
                        CameraSettingState.getInstance().setDelayRecordTime(enumRecordDelayTime);
                        MobclickAgent.onEvent(getContext(),"SelectParameterValue","定时录像设置成功"+enumRecordDelayTime.name());
                        break;
                    // This branch sends its request without calling showProgress. The
                    // dismissProgress calls in its callbacks close a dialog only if one is still
                    // showing, and otherwise just clear the field.
                    case "cal_3a_switch":
                        final Enum3ASwitch enum3ASwitch = Enum3ASwitch.values()[item];
                        F4PlusSdk.getInstance().set3A(enum3ASwitch, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                //一次成功后，缓存与界面位置
                                CameraSettingState.getInstance().set3A(enum3ASwitch);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","3A设置成功"+enum3ASwitch.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().get3A().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","3A设置失败"+enum3ASwitch.name());
                            }
                        });
                        break;
                    // Metering follows the same pattern as the 3A switch: no dialog before
                    // sending, a cache update on success and a wheel rollback on failure.
                    case "metering_mode":
                        final EnumMetering enumMetering = EnumMetering.values()[item];
                        F4PlusSdk.getInstance().setMetering(enumMetering, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                //一次成功后，缓存与界面位置
                                CameraSettingState.getInstance().setMetering(enumMetering);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","测光设置成功"+enumMetering.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                int ordinal = CameraSettingState.getInstance().getMetering().ordinal();
                                loopView.setInitPosition(ordinal);
                                dismissProgress();
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","测光设置失败"+enumMetering.name());
                            }
                        });
                        break;
                    // Time-lapse length is stored locally only, like the delay settings.
                    case "local_timelapse":
                        final EnumTimelapseTime enumTimelapseTime = EnumTimelapseTime.values()[item];
                        CameraSettingState.getInstance().setLocalTimelapse(enumTimelapseTime);
                        MobclickAgent.onEvent(getContext(),"SelectParameterValue","缩时录影设置成功"+enumTimelapseTime.name());
                        break;
                    // The interval is cached on success. The failure and finish overrides only
                    // defer to the base listener, so the wheel stays where the user left it.
                    case "key_interval":
                        final EnumIntervalCapture enumIntervalCapture = EnumIntervalCapture.values()[item];
                        F4PlusSdk.getInstance().setIntervalTime(enumIntervalCapture, new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase resultEmpty) {
                                super.onSuccess(resultEmpty);
                                //一次成功后，缓存与界面位置
                                CameraSettingState.getInstance().setIntervalCapture(enumIntervalCapture);
                                MobclickAgent.onEvent(getContext(),"SelectParameterValue","间隔拍照设置成功"+enumIntervalCapture.name());
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                            }
                             @Override
                             public void onFinish() {
                                 super.onFinish();
                             }
                        });
                        break;
                    // An unrecognised key changes nothing and only closes any open progress
                    // dialog.
                    default:
                        dismissProgress();
                        break;
                }

                return true;
            }
        });

        // The header shows the setting's title and also works as a back button.
        tvCaptureSettingBack = (TextView) view.findViewById(R.id.tv_capture_setting_back);
        tvCaptureSettingBack.setText(CameraSettingOptions.getTitleByKey(settingKey));
        tvCaptureSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ActivityCapture2 is asked to return to the setting group list; in any other
                // host activity the tap does nothing.
                if (getActivity() != null && getActivity() instanceof ActivityCapture2) {
                    ((ActivityCapture2) getActivity()).showFragmentSettingGroup();
                }
            }
        });

        return view;
    }


    /**
     * Shows a success or failure tip with the transparent dialog theme.
     */
    protected void tipWithIcon(boolean success, String message) {
        tipWithIcon(success, message, false);
    }

    /**
     * getString needs the fragment to be attached, so call this only while it has a context.
     */
    protected void tipWithIcon(boolean success, int stringId) {
        tipWithIcon(success, getString(stringId), false);
    }

    /**
     * Returns quietly when the fragment is detached, because the dialog needs an activity to be
     * built.
     */
    protected void tipWithIcon(boolean success, String message, boolean usePopStyle) {
        if (getActivity() == null) {
            return;
        }
        // usePopStyle true picks dt_dialog; false picks dt_dialog_transparent, which both shorter
        // overloads use.
        int theme = usePopStyle ? R.style.dt_dialog : R.style.dt_dialog_transparent;
        DTTipWithIconDialog dtTipWithIconDialog = new DTTipWithIconDialog(getActivity(), theme);
        dtTipWithIconDialog.updataMessage(message);
        dtTipWithIconDialog.setState(success);
        dtTipWithIconDialog.show();
    }

    /**
     * Skips the call while the fragment is detached, since the dialog is built from the activity.
     */
    protected void showProgress() {
        if (getActivity() == null) {
            return;
        }
        // Reuses the existing dialog and shows it only if it is hidden, so back-to-back calls, as
        // when a request follows a request, still show a single dialog.
        if (dtProgressDialog == null) {
            dtProgressDialog = new DTProgressDialog(getActivity());
        }
        if (!dtProgressDialog.isShowing()) {
            dtProgressDialog.show();
        }

    }

    /**
     * Safe to call when no dialog exists or when it is already hidden; both checks guard the
     * dismiss.
     */
    protected void dismissProgress() {
        if (dtProgressDialog != null && dtProgressDialog.isShowing()) {
            dtProgressDialog.dismiss();
        }
        // The reference is cleared even if nothing was showing, so the next showProgress builds a
        // fresh dialog for the current activity.
        dtProgressDialog = null;

    }

    /**
     * Reloads the options, wheel position and title for the current key from CameraSettingOptions
     * and CameraSettingState.
     */
    public void refresh() {
        // Does nothing unless the fragment is visible, which also guarantees that loopView and
        // tvCaptureSettingBack have been created.
        if (isVisible()) {
            Timber.i("detail refresh");
            // Going through setTitleAndData refills the shared list and logs the opened-setting
            // analytics event again.
            setTitleAndData(settingKey);
            // The wheel is handed the same list again after the in-place refill, so it picks up
            // the new texts.
            loopView.setDataList(options);
            loopView.setInitPosition(CameraSettingState.getInstance().getOrdinalByKey(settingKey));
            tvCaptureSettingBack.setText(CameraSettingOptions.getTitleByKey(settingKey));
        }
    }
}
