/*
 * Shows the camera's current shooting settings as a one-column list and lets the user open, reset
 * or switch them. Three key lists hold the rows for capture, record and live modes. The adapter,
 * the row click handler and getItemCount each pick a list by asking CameraManager for its mode:
 * record is tested first, then capture, and any other mode uses the live list. Row values are read
 * from the CameraSettingState singleton, which the reset and exposure handlers update after SDK
 * commands succeed and before they redraw the list. The host activity calls refresh when the mode
 * may have changed, and a handler registered with CameraManager redraws rows when a listed setting
 * key is reported.
 */
package com.lanlevan.f4plus.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultQueryAllSetting;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumExposureMode;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingOptions;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.account.project.camera.ActivityProjectCapture;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettingGroup extends Fragment {

    /**
     * Row keys for capture mode. The set depends on the exposure mode and the host activity, and
     * it is rebuilt both in onCreateView and in updateUIWithExposure, so the two copies of that
     * logic must be kept in step.
     */
    private final List<String> captureOptions = new ArrayList<>();
    /**
     * Row keys for record mode, cleared and refilled on each onCreateView.
     */
    private final List<String> recordOptions = new ArrayList<>();
    /**
     * Row keys for live mode, filled only while empty, so a recreated view does not append
     * duplicates.
     */
    private final List<String> liveOptions = new ArrayList<>();

    private RecyclerView rvCaptureSetting;
    private CaptureSettingAdapter captureSettingAdapter;
    private TextView tvProperty;
    private ImageView ivReset;
    /**
     * Built lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss makes a new dialog.
     */
    private DTProgressDialog dtProgressDialog;

    /**
     * The mode family last handled by refresh, stored as RECORD, CAPTURE or LIVE once refresh has
     * run. refresh compares it with the camera's live mode to skip redundant redraws.
     */
    private CameraManager.CameraMode currentMode = CameraManager.DEFAULT_CAMERA_MODE;

    /**
     * Builds the row lists, inflates the layout and wires the reset button, the dividers and the
     * adapter. It then registers the handler for setting changes, which onDestroyView removes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        //拍照模式有条件
        if (CameraSettingState.getInstance().getExposureMode() == EnumExposureMode.AUTO) {
            //自动曝光
            captureOptions.clear();
            // In auto exposure the capture list has no iso or shutter rows. For example, an
            // ordinary host gets seven rows (key_exposure, ev, awb, sharpness, delay_capturetime,
            // key_interval and metering_mode), while ActivityProjectCapture gets five.
            captureOptions.add("key_exposure");
            captureOptions.add("ev");
            captureOptions.add("awb");
            captureOptions.add("sharpness");


            //project 模式下不能定时拍照
            if (getActivity() != null && !(getActivity() instanceof ActivityProjectCapture)) {
                // The check needs an attached activity, so while getActivity is null both timed
                // rows are also left out.
                captureOptions.add("delay_capturetime");
                captureOptions.add("key_interval");
            }

            captureOptions.add("metering_mode");

        } else {
            //手动曝光
            captureOptions.clear();
            // Manual exposure swaps ev for iso and shutter, so the list has eight rows for an
            // ordinary host and six under project capture.
            captureOptions.add("key_exposure");
            captureOptions.add("iso");
            captureOptions.add("shutter");
            captureOptions.add("awb");
            captureOptions.add("sharpness");

            //project 模式下不能定时拍照
            if (getActivity() != null && !(getActivity() instanceof ActivityProjectCapture)) {
                captureOptions.add("delay_capturetime");
                captureOptions.add("key_interval");
            }

            captureOptions.add("metering_mode");

        }

        //录像模式有条件
        recordOptions.clear();
        // The record list keeps the same five keys whatever the exposure mode is, and it is
        // cleared first so repeated view creation does not duplicate rows.
        recordOptions.add("ev");
        recordOptions.add("awb");
        recordOptions.add("delay_recordtime");
        recordOptions.add("local_timelapse");
        recordOptions.add("metering_mode");

        //直播模式
        if (liveOptions.isEmpty()) {
            // The live_resolution row gets a fixed value and opens no detail page; see
            // onBindViewHolder and the row click handler.
            liveOptions.add("ev");
            liveOptions.add("awb");
            liveOptions.add("live_resolution");
            liveOptions.add("metering_mode");
        }

        View view = inflater.inflate(R.layout.fragment_setting_group, container, false);

        //view
        rvCaptureSetting = (RecyclerView) view.findViewById(R.id.rvCaptureSetting);
        // The header text is set later by refresh, not here.
        tvProperty = (TextView) view.findViewById(R.id.tv_property);

        ivReset = (ImageView) view.findViewById(R.id.iv_reset);
        // Reset is refused with a toast while interval capture, recording or timelapse recording
        // is running. Otherwise the current mode family chooses which reset command is sent.
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置
                if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.INTERVAL_CAPTURE) {
                    //正在间隔拍照，设置不可用
                    ToastUtil.showToastShort(getActivity(), R.string.tip_interval_capturing);
                } else if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.RECORDING) {
                    //正在录像，设置不可用
                    ToastUtil.showToastShort(getActivity(), R.string.recording);
                } else if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.RECORDING_TIMELAPSE) {
                    //正在timelapse录像
                    ToastUtil.showToastShort(getActivity(), R.string.tip_stop_record_first);
                }else {
                    // Each branch runs the same sequence: show the dialog, send the reset, wait
                    // one second, query all settings, copy the results into CameraSettingState and
                    // redraw. The dialog stays up through the delay because the reset's onFinish
                    // does not hide it.
                    if (isCaptureMode()) {
                        showProgress();
                        F4PlusSdk.getInstance().resetPhotoParam(new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase entity) {
                                super.onSuccess(entity);

                                // Posting to the main looper with a 1000 ms delay sends the
                                // settings query, and later applies its results, on the main
                                // thread one second after the reset reply.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        F4PlusSdk.getInstance().queryAllCurrentSetting(new CommandRequestListener<ResultQueryAllSetting>() {
                                            @Override
                                            public void onSuccess(ResultQueryAllSetting entity) {
                                                super.onSuccess(entity);
                                                // Capture reset refreshes the widest set of values:
                                                // white balance, sharpness, metering, interval,
                                                // exposure mode, EV, ISO and shutter.
                                                EnumAwb wb = EnumAwb.valueOf(entity.getParam().getAwb());
                                                CameraSettingState.getInstance().setWb(wb);

                                                EnumSharpness sharpness = EnumSharpness.valueOf(entity.getParam().getSharpness());
                                                CameraSettingState.getInstance().setSharpness(sharpness);

                                                EnumMetering metering = EnumMetering.valueOf(entity.getParam().getMetering_mode());
                                                CameraSettingState.getInstance().setMetering(metering);

                                                // Interval capture is decoded by position in
                                                // EnumIntervalCapture's declared order. capture_loop
                                                // must therefore lie between zero and the constant
                                                // count minus one, or the array index throws, and
                                                // reordering the enum changes the mapping.
                                                EnumIntervalCapture enumIntervalCapture = EnumIntervalCapture.values()[entity.getParam().getCapture_loop()];
                                                CameraSettingState.getInstance().setIntervalCapture(enumIntervalCapture);

                                                EnumExposureMode exposureMode = EnumExposureMode.valueOf(entity.getParam().getPhotoExposureMode());
                                                CameraSettingState.getInstance().setExposureMode(exposureMode);

                                                EnumEv enumEv = EnumEv.valueOf(entity.getParam().getPhotoEV());
                                                CameraSettingState.getInstance().setEv(enumEv);

                                                EnumIso iso = EnumIso.valueOf(entity.getParam().getPhotoISO());
                                                CameraSettingState.getInstance().setIso(iso);

                                                EnumShutter shutter = EnumShutter.valueOf(entity.getParam().getPhotoShutterTime());
                                                CameraSettingState.getInstance().setShutter(shutter);

                                                // Delay capture is not read from the query; it is
                                                // set to DELAY_CLOSE locally after every capture
                                                // reset.
                                                CameraSettingState.getInstance().setDelayCaptureTime(EnumDelayTime.DELAY_CLOSE);

                                                // This only redraws. captureOptions keeps the rows
                                                // it was last built with, and only
                                                // updateUIWithExposure or a new onCreateView
                                                // rebuilds it.
                                                captureSettingAdapter.notifyDataSetChanged();

                                            }

                                            @Override
                                            public void onFailure(RvalCode rvalCode) {
                                                super.onFailure(rvalCode);
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                // The dialog is hidden here whether the query
                                                // succeeds or fails; the query's onFailure leaves
                                                // CameraSettingState unchanged.
                                                dismissProgress();
                                            }
                                        });
                                    }
                                }, 1000);

                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                // A failed reset hides the dialog directly, because no query
                                // follows to do it.
                                dismissProgress();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

                    } else if (isRecordMode()) {
                        showProgress();
                        // Record reset re-reads only white balance, metering and EV, and clears
                        // delay recording and local timelapse locally.
                        F4PlusSdk.getInstance().resetRecordParam(new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase entity) {
                                super.onSuccess(entity);

                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        F4PlusSdk.getInstance().queryAllCurrentSetting(new CommandRequestListener<ResultQueryAllSetting>() {
                                            @Override
                                            public void onSuccess(ResultQueryAllSetting entity) {
                                                super.onSuccess(entity);
                                                EnumAwb wb = EnumAwb.valueOf(entity.getParam().getAwb());
                                                CameraSettingState.getInstance().setWb(wb);

                                                EnumMetering metering = EnumMetering.valueOf(entity.getParam().getMetering_mode());
                                                CameraSettingState.getInstance().setMetering(metering);


                                                // Record and live resets both take EV from the
                                                // query's photo EV field.
                                                EnumEv enumEv = EnumEv.valueOf(entity.getParam().getPhotoEV());
                                                CameraSettingState.getInstance().setEv(enumEv);


                                                // Both values are forced off rather than read back
                                                // from the camera.
                                                CameraSettingState.getInstance().setDelayRecordTime(EnumDelayTime.DELAY_CLOSE);
                                                CameraSettingState.getInstance().setLocalTimelapse(EnumTimelapseTime.TIMELAPSE_CLOSE);


                                                captureSettingAdapter.notifyDataSetChanged();

                                            }

                                            @Override
                                            public void onFailure(RvalCode rvalCode) {
                                                super.onFailure(rvalCode);
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                dismissProgress();
                                            }
                                        });
                                    }
                                }, 1000);

                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                dismissProgress();

                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

                    } else {

                        showProgress();
                        // This branch is reached for any mode that is neither record nor capture,
                        // and live reset re-reads only white balance, metering and EV.
                        F4PlusSdk.getInstance().resetLiveParam(new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase entity) {
                                super.onSuccess(entity);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        F4PlusSdk.getInstance().queryAllCurrentSetting(new CommandRequestListener<ResultQueryAllSetting>() {
                                            @Override
                                            public void onSuccess(ResultQueryAllSetting entity) {
                                                super.onSuccess(entity);
                                                EnumAwb wb = EnumAwb.valueOf(entity.getParam().getAwb());
                                                CameraSettingState.getInstance().setWb(wb);

                                                EnumMetering metering = EnumMetering.valueOf(entity.getParam().getMetering_mode());
                                                CameraSettingState.getInstance().setMetering(metering);


                                                EnumEv enumEv = EnumEv.valueOf(entity.getParam().getPhotoEV());
                                                CameraSettingState.getInstance().setEv(enumEv);


                                                captureSettingAdapter.notifyDataSetChanged();

                                            }

                                            @Override
                                            public void onFailure(RvalCode rvalCode) {
                                                super.onFailure(rvalCode);
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                dismissProgress();
                                            }
                                        });
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                dismissProgress();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

                    }
                }
            }
        });

        rvCaptureSetting.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Draws a one-pixel divider under each visible row and reserves one pixel of space below
        // rows.
        rvCaptureSetting.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent) {
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#28FFFFFF"));
                c.save();

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    // Each line spans the row's width at its bottom edge, from y to y plus one. It
                    // uses the row's x and y, which include translation, so the line moves with
                    // animated rows.
                    c.drawLine(view.getX(), view.getY() + view.getHeight(),
                            view.getX() + view.getWidth(), view.getY() + view.getHeight() + 1, paint);
                }
                c.restore();
            }

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // This compares an adapter position with the number of attached children, not with
                // the item count. For example, with five rows on screen, positions 0 to 3 get a
                // one-pixel bottom gap.
                if (itemPosition < (parent.getChildCount() - 1)) {
                    outRect.bottom = 1;
                }
            }
        });

        // The adapter reads the lists and the mode every time it binds, so the handler registered
        // next only needs to call notifyDataSetChanged.
        captureSettingAdapter = new CaptureSettingAdapter();
        rvCaptureSetting.setAdapter(captureSettingAdapter);


        //监听设置改变
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the handler added in onCreateView. Without this, CameraManager would keep
        // calling a handler whose adapter belongs to a destroyed view.
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * Does nothing while the fragment is detached, because the dialog needs the activity as its
     * context. Calling it twice still shows only one dialog.
     */
    protected void showProgress() {
        if (getActivity() == null) {
            return;
        }
        Timber.i("showProgress");
        if (dtProgressDialog == null) {
            dtProgressDialog = new DTProgressDialog(getActivity());
        }

        if (!dtProgressDialog.isShowing()) {
            dtProgressDialog.show();
        }

    }

    /**
     * Works when no dialog exists or it is already hidden. Clearing the field makes the next
     * showProgress build a fresh dialog.
     */
    protected void dismissProgress() {

        if (dtProgressDialog != null && dtProgressDialog.isShowing()) {
            dtProgressDialog.dismiss();

        }
        dtProgressDialog = null;

    }

    /**
     * True for every record-family mode, including preparing, delay counting and timelapse
     * recording. Callers test this before isCaptureMode, so a mode in neither set counts as live.
     */
    private boolean isRecordMode() {
        return CameraManager.CameraMode.RECORD.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.RECORD_PREPARING.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.RECORDING.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.DELAY_RECORD_COUNTING.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.RECORDING_TIMELAPSE.equals(CameraManager.getInstance().getCameraMode());
    }

    /**
     * INTERVAL_CAPTURE is in this set, so a running interval capture still shows the capture list.
     */
    private boolean isCaptureMode() {
        return CameraManager.CameraMode.CAPTURE.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.CAPTURING.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.DELAY_CAPTURE_COUNTING.equals(CameraManager.getInstance().getCameraMode())
                || CameraManager.CameraMode.INTERVAL_CAPTURE.equals(CameraManager.getInstance().getCameraMode());
    }

    /**
     * Created when the fragment is constructed, so the no-argument Handler binds to that thread's
     * looper and handles messages there. Messages with what 10 carry a setting key in obj; each
     * listed key redraws the whole list, and other keys are ignored.
     */
    private Handler cameraInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // obj must be a non-null String: a null key throws in the string switch, and
                // another type fails the cast.
                switch ((String) msg.obj) {
                    case "key_exposure":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "ev":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "iso":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "shutter":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "awb":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;

                    case "delay_capturetime":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "delay_recordtime":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "cal_3a_switch":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "metering_mode":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;

                    case "video_resolution":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "local_timelapse":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "live_resolution":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;
                    case "sharpness":
                        captureSettingAdapter.notifyDataSetChanged();
                        break;

                }
            }
        }
    };

    /**
     * Holds one row's views. The exposure radio group and the value text share the row layout, and
     * onBindViewHolder chooses which of them is visible.
     */
    private class CaptureSettingHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvValue;
        public ImageView ivGo;

        public RadioGroup rgExposure;
        public RadioButton rbAuto;
        public RadioButton rbManual;

        public CaptureSettingHolder(final View itemView) {
            super(itemView);

            Timber.i("CaptureSettingHolder");
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
            ivGo = (ImageView) itemView.findViewById(R.id.iv_go);

            //曝光模式
            rgExposure = (RadioGroup) itemView.findViewById(R.id.rg_exposure);
            rbAuto = (RadioButton) itemView.findViewById(R.id.rb_auto);
            rbManual = (RadioButton) itemView.findViewById(R.id.rb_manual);

            // A row click resolves its key with the same mode order the adapter uses, and acts
            // only when the host is ActivityCapture2.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String key;
                    if (isRecordMode()) {
                        key = recordOptions.get(getAdapterPosition());
                    } else if (isCaptureMode()) {
                        key = captureOptions.get(getAdapterPosition());
                    } else {
                        key = liveOptions.get(getAdapterPosition());
                    }
                    if (getActivity() != null && getActivity() instanceof ActivityCapture2) {
                        ActivityCapture2 activityCapture = (ActivityCapture2) getActivity();
                        // The exposure and live resolution rows open nothing: exposure is changed
                        // in the row by its radio group, and live resolution is fixed.
                        if (!(key.equals("live_resolution") || key.equals("key_exposure"))) {
                            // Delay capture and interval capture exclude each other. With interval
                            // on, the delay row shows a toast; with a delay set, the interval row
                            // shows the same toast; only otherwise does the click go through.
                            if (CameraSettingState.getInstance().getIntervalCapture() != EnumIntervalCapture.INTERVAL_OFF && key.equals("delay_capturetime")) {
                                if (getActivity() != null) {
                                    //开启间隔拍照，延时拍照不可用
                                    ToastUtil.showToastShort(getActivity(), R.string.tip_interval_delay_capture);
                                }
                            } else if (CameraSettingState.getInstance().getDelayCaptureTime() != EnumDelayTime.DELAY_CLOSE && key.equals("key_interval")) {
                                //开启延时拍照，间隔拍照不可用
                                if (getActivity() != null) {
                                    ToastUtil.showToastShort(getActivity(), R.string.tip_interval_delay_capture);
                                }

                            } else {
                                // The host receives the row key and shows the detail page for that
                                // key.
                                activityCapture.showFragmentSettingDetail(key);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Adapter over whichever key list matches the current mode. It keeps no list of its own, so a
     * change to a list or to the mode takes effect at the next notifyDataSetChanged.
     */
    private class CaptureSettingAdapter extends RecyclerView.Adapter<CaptureSettingHolder> {

        @Override
        public CaptureSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Timber.i("onCreateViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capture_setting_item, parent, false);
            return new CaptureSettingHolder(view);
        }

        /**
         * Builds the title from the key and the value text from CameraSettingState, then chooses
         * one of three row layouts. Keys without a case, such as key_exposure, keep an empty
         * value.
         */
        @Override
        public void onBindViewHolder(final CaptureSettingHolder holder, int position) {

            Timber.i("onBindViewHolder");
            List<String> list;
            if (isRecordMode()) {
                list = recordOptions;
            } else if (isCaptureMode()) {
                list = captureOptions;
            } else {
                list = liveOptions;
            }
            String title = CameraSettingOptions.getTitleByKey(list.get(position));
            String value = "";
            switch (list.get(position)) {
                case "ev":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getEv());
                    break;
                case "awb":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getWb());
                    break;
                case "iso":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getIso());
                    break;
                case "shutter":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getShutter());
                    break;
                case "delay_capturetime":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getDelayCaptureTime());
                    break;
                case "delay_recordtime":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getDelayRecordTime());
                    break;
                case "key_interval":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getIntervalCapture());
                    break;

                case "cal_3a_switch":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().get3A());
                    break;
                case "metering_mode":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getMetering());
                    break;
                case "local_timelapse":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getLocalTimelapse());
                    break;
                case "auto_sleep_time":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getAutoSleepTime());
                    break;
                case "video_resolution":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getRecordResolution());
                    break;
                case "sharpness":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getSharpness());
                    break;
                case "hdr":
                    value = CameraSettingOptions.getTextByEnum(CameraSettingState.getInstance().getHdr());
                    break;
                case "live_resolution":
                    // Live resolution is shown as fixed text, not read from CameraSettingState.
                    value = "1080P";
                    break;
            }

            // The exposure row shows the radio group in place of the value text and the arrow.
            if (list.get(position).equals("key_exposure")) {
                holder.tvValue.setVisibility(View.GONE);
                holder.rbAuto.setVisibility(View.VISIBLE);
                holder.rbManual.setVisibility(View.VISIBLE);
                holder.ivGo.setVisibility(View.GONE);
                holder.tvTitle.setText(title);
                holder.rgExposure.setVisibility(View.VISIBLE);

                // In capture mode the radio group sends commands. In record mode it only shows the
                // stored exposure mode, and in live mode this bind sets neither the check nor a
                // listener.
                if (isCaptureMode()) {
                    if (CameraSettingState.getInstance().getExposureMode() == EnumExposureMode.AUTO) {
                        holder.rbAuto.setChecked(true);
                        holder.rbAuto.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                    } else {
                        holder.rbManual.setChecked(true);
                        holder.rbManual.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                    }
                    // Each button sends setExposureMode. On success the state, text colours and
                    // capture rows follow the chosen mode; on failure they are set to the other
                    // mode. For example, tapping manual while in auto and failing sets the state
                    // back to AUTO and rebuilds the seven-row auto list.
                    holder.rgExposure.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.rb_auto: {

                                    Timber.i("rb_auto");
                                    showProgress();
                                    F4PlusSdk.getInstance().setExposureMode(EnumExposureMode.AUTO, new CommandRequestListener<ResultBase>() {
                                        @Override
                                        public void onSuccess(ResultBase entity) {
                                            super.onSuccess(entity);
                                            holder.rbAuto.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                                            holder.rbManual.setTextColor(0xFFEEEEEE);
                                            CameraSettingState.getInstance().setExposureMode(EnumExposureMode.AUTO);
                                            updateUIWithExposure(true);
                                        }

                                        @Override
                                        public void onFailure(RvalCode rvalCode) {
                                            super.onFailure(rvalCode);
                                            updateUIWithExposure(false);
                                            holder.rbAuto.setTextColor(0xFFEEEEEE);
                                            CameraSettingState.getInstance().setExposureMode(EnumExposureMode.MANUAL);
                                            holder.rbManual.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            dismissProgress();
                                        }
                                    });
                                }
                                break;
                                case R.id.rb_manual: {
                                    Timber.i("rb_manual");
                                    showProgress();
                                    F4PlusSdk.getInstance().setExposureMode(EnumExposureMode.MANUAL, new CommandRequestListener<ResultBase>() {
                                        @Override
                                        public void onSuccess(ResultBase entity) {
                                            super.onSuccess(entity);
                                            updateUIWithExposure(false);
                                            holder.rbAuto.setTextColor(0xFFEEEEEE);
                                            CameraSettingState.getInstance().setExposureMode(EnumExposureMode.MANUAL);
                                            holder.rbManual.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                                        }

                                        @Override
                                        public void onFailure(RvalCode rvalCode) {
                                            super.onFailure(rvalCode);
                                            holder.rbAuto.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                                            holder.rbManual.setTextColor(0xFFEEEEEE);
                                            CameraSettingState.getInstance().setExposureMode(EnumExposureMode.AUTO);
                                            updateUIWithExposure(true);
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            dismissProgress();
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    });
                } else if (isRecordMode()) {
                    if (CameraSettingState.getInstance().getExposureMode() == EnumExposureMode.AUTO) {
                        holder.rbAuto.setChecked(true);
                        holder.rbAuto.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                    } else {
                        holder.rbManual.setChecked(true);
                        holder.rbManual.setTextColor(getContext().getResources().getColor(R.color.public_color_dialog_permission_ok));
                    }
                }
            } else if (list.get(position).equals("live_resolution")) {
                //live streaming 的 分辨率
                holder.ivGo.setVisibility(View.INVISIBLE);
                // The live resolution row shows its value but keeps the arrow INVISIBLE, so the
                // arrow still takes up space while the row opens nothing.
                holder.tvValue.setVisibility(View.VISIBLE);
                holder.rbAuto.setVisibility(View.GONE);
                holder.rbManual.setVisibility(View.GONE);
                holder.tvTitle.setText(title);
                holder.tvValue.setText(value);
                holder.rgExposure.setVisibility(View.GONE);

            } else {
                // Ordinary rows show the value text plus the arrow that leads to a detail page.
                holder.tvValue.setVisibility(View.VISIBLE);
                holder.rbAuto.setVisibility(View.GONE);
                holder.rbManual.setVisibility(View.GONE);
                holder.ivGo.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(title);
                holder.tvValue.setText(value);
                holder.rgExposure.setVisibility(View.GONE);
            }

        }

        /**
         * Uses the same mode order as onBindViewHolder and the click handler, so all three agree
         * on which list is in use.
         */
        @Override
        public int getItemCount() {
            Timber.i("getItemCount");
            if (isRecordMode()) {
                return recordOptions.size();
            } else if (isCaptureMode()) {
                return captureOptions.size();
            } else {
                return liveOptions.size();
            }
        }
    }

    /**
     * Rebuilds captureOptions for the given exposure mode by the same rules as onCreateView, then
     * redraws. The exposure SDK callbacks call it after setting the state.
     */
    private void updateUIWithExposure(boolean isAuto) {
        if (isAuto) {
            //自动曝光
            captureOptions.clear();
            captureOptions.add("key_exposure");
            captureOptions.add("ev");
            captureOptions.add("awb");
            captureOptions.add("sharpness");


            //project 模式下不能定时拍照
            if (getActivity() != null && !(getActivity() instanceof ActivityProjectCapture)) {
                captureOptions.add("delay_capturetime");
                captureOptions.add("key_interval");
            }

            captureOptions.add("metering_mode");


        } else {
            //手动曝光
            captureOptions.clear();
            captureOptions.add("key_exposure");
            captureOptions.add("iso");
            captureOptions.add("shutter");
            captureOptions.add("awb");
            captureOptions.add("sharpness");


            //project 模式下不能定时拍照
            if (getActivity() != null && !(getActivity() instanceof ActivityProjectCapture)) {
                captureOptions.add("delay_capturetime");
                captureOptions.add("key_interval");
            }

            captureOptions.add("metering_mode");

        }

        // The redraw is posted to the main looper, so it runs on the main thread after the current
        // callback returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                captureSettingAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * True only when refresh last classed the mode as record, or, before refresh has run, when the
     * initial default is RECORD.
     */
    public boolean isRecordSettingState() {
        return CameraManager.CameraMode.RECORD.equals(currentMode);
    }


    /**
     * Sets the header, then redraws only if force is true or the camera's mode family differs from
     * currentMode. Returns true when nothing needed doing or the redraw happened, and false when
     * currentMode was updated but the fragment is not visible or not hosted by ActivityCapture2.
     */
    public boolean refresh(boolean force) {
        // tvProperty is used without a null check, so refresh must only be called after
        // onCreateView.
        tvProperty.setText(R.string.capture_setting);
        // Example: with currentMode at CAPTURE, the camera in CAPTURING and force false, this
        // returns true at once. If the camera moves to RECORDING, currentMode becomes RECORD and
        // the list redraws when visible.
        if (!force) {
            // 当前模式未变化
            if (isRecordMode() && CameraManager.CameraMode.RECORD.equals(currentMode)) {
                return true;
            }
            if (isCaptureMode() && CameraManager.CameraMode.CAPTURE.equals(currentMode)) {
                return true;
            }
            if (!isRecordMode() && !isCaptureMode() && CameraManager.CameraMode.LIVE.equals(currentMode)) {
                return true;
            }
        }
        // Maps the many camera modes onto three markers, so moving within one family, such as from
        // RECORD to RECORDING, counts as no change.
        if (isRecordMode()) {
            currentMode = CameraManager.CameraMode.RECORD;
        } else if (isCaptureMode()) {
            currentMode = CameraManager.CameraMode.CAPTURE;
        } else {
            currentMode = CameraManager.CameraMode.LIVE;
        }

        if (isVisible() && getActivity() != null && getActivity() instanceof ActivityCapture2) {

            captureSettingAdapter.notifyDataSetChanged();

            return true;

        }
        // The new mode is already stored at this point, so a later non-forced call in the same
        // family returns true without redrawing, even though this call did not redraw.
        return false;

    }

}
