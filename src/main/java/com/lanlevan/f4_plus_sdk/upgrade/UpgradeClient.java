/*
 * Checks whether a camera device needs a firmware upgrade and, if so, streams firmware files to it
 * over TCP port 7667 on Constant.ROUTER_HOST. checkUpgrade compares the versions in a
 * ResultCameraInformation with two JSON config resources and posts one of newest, needUpgrade,
 * needForceUpgrade or appNeedUpgrade to the main thread, recording the outcome in upgradeState.
 * startUpgrade stores which modules to upgrade and asks the camera for a heartbeat. If the
 * battery, storage and recording state allow it, it queues RunnableUpgrade on a single-thread
 * executor. RunnableUpgrade sends a check packet and then, for each selected module in turn, a
 * start packet carrying the file's MD5 followed by the file in acknowledged chunks. The socket,
 * the connection flag, the module counter and the cancel flag are shared by all of these steps.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultCameraInformation;
import com.lanlevan.f4_plus_sdk.enitity.ResultHeartBeat;
import com.lanlevan.f4_plus_sdk.type.EnumCameraState;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeReval;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeCheckPacket;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeResult;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeSendPacket;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeStartPacket;
import com.lanlevan.f4_plus_sdk.utils.MD5Util;
import com.lanlevan.f4_plus_sdk.utils.StringUtil;
import timber.log.Timber;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally reach it through getInstance, but the constructor is public, so separate
 * instances with their own socket and executor can also exist.
 */
public class UpgradeClient {
    private final static String TAG = "UpgradeClient";
    /**
     * Asset name of the camera board package; the camera step opens it from the app's assets both
     * to hash it in start and to stream it in sendData.
     */
    public final static String FIRMWARE_FILE_NAME = "detu_f4_plus_fw.zip";
    /**
     * Classpath resource whose top-level entries each parse into UpgradeAppFwInfo (camera version,
     * router app min and max, router system version, release notes).
     */
    public final static String FIRMWARE_CONFIG = "/assets/firmware_upgrade_config";
    /**
     * Copy of the upgrade config that checkUpgrade writes and then reads when isPacketConfig is
     * false.
     */
    public final static String FIRMWARE_CONFIG_SDCARD = "/sdcard/detu/firmware_upgrade_config.txt";
    /**
     * Classpath resource keyed by router app version; each entry parses into
     * UpgradeFwConsistencyInfo and lists the camera and router system versions expected with that
     * app version.
     */
    public final static String FIRMWARE_CONSIS_CONFIG = "/assets/firmware_version_consistency";
    /**
     * Copy of the consistency config used when isPacketConfig is false; both sdcard copies are
     * refreshed together when isUpgradeFile reports a changed version.
     */
    public final static String FIRMWARE_CONSIS_CONFIG_SDCARD = "/sdcard/detu/firmware_version_consistency.txt";


    /**
     * Opened from the app's assets by start and sendData during the router app step.
     */
    public final static String ROUTER_APP_FILE_NAME = "f4_plus_app"; //路由板应用固件文件名
    /**
     * Opened from the app's assets by start and sendData during the router system step, which runs
     * only when isRouteSysUpgrade is set.
     */
    public final static String ROUTER_SYS_FILE_NAME = "image"; //路由板系统固件文件名
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static UpgradeClient mUpgradeClient;
    /**
     * Chunk size in bytes for firmware streaming; a file of 25000 bytes goes out as two full
     * chunks plus one of 4560 bytes, so total is 3.
     */
    public final static int SEND_PACKET_LENGTH = 10240;
    /**
     * Milliseconds allowed for the TCP connect in connect().
     */
    private final static int DEFAULT_SOCKET_CONNECT_TIME_OUT = 5000;
    /**
     * Applied as SO_TIMEOUT before connecting; once connected the channel is non-blocking, so
     * reply waits are bounded by the timeOut passed to read().
     */
    private final static int DEFAULT_SOCKET_READ_TIME_OUT = 15000;
    /**
     * When false, checkUpgrade reports newest without looking at versions or config files.
     */
    private boolean isUpgrade = true;
    /**
     * When false, the two configs are copied to the sdcard paths and read from there, so a file
     * edited on the device is used until the stored version changes.
     */
    private boolean isPacketConfig = true; //使用assets目录下的配置文件
    /**
     * Set by startUpgrade; together with routeAppState it decides whether the camera and router
     * app steps run and how sendData splits the progress range.
     */
    private boolean isCameraUpgrade = false; //是否升级相机板
    /**
     * Set by startUpgrade; enables the router system step, and sendData uses it to choose between
     * two and three progress segments.
     */
    private boolean isRouteSysUpgrade = false; //是否升级路由板系统程序
    /**
     * Written by checkUpgrade while classifying each config entry and overwritten by startUpgrade
     * with the caller's choice. UPGRADE_FORCE and UPGRADE_NO_FORCE both make RunnableUpgrade run
     * the camera and router app steps.
     */
    private UpgradeRouteApp routeAppState = UpgradeRouteApp.NO_UPGRADE;
    /**
     * Filled in checkUpgrade from the router app version through StringUtil.getCameraFwVersion; it
     * is also the key looked up in the consistency config.
     */
    private String routeAppVersion = null;
    private String routeSysVersion = null;
    /**
     * Camera board version from the same camera information; compared with each config entry's
     * camera version and with the consistency entry.
     */
    private String cameraVersion = null;
    /**
     * Passed to every checkUpgrade callback except newest.
     */
    private String serialNumber = null;
    /**
     * Updated inside the runnables posted to the main thread, so a read right after checkUpgrade
     * returns can still see the previous value.
     */
    private UpgradeState upgradeState = UpgradeState.NO_UPGRADE;
    /**
     * Rebuilt by checkUpgrade before each needUpgrade or needForceUpgrade post; the posted
     * runnable reads this field when it runs, not a local copy.
     */
    private UpgradeInfo upgradeInfo = null;
    /**
     * Null until the first connect and again after disconnect closes it; every packet write and
     * reply read in the document goes through this one channel.
     */
    private SocketChannel socketChannel;
    /**
     * Bound to the main looper so listener callbacks from checkUpgrade run on the UI thread.
     */
    private Handler uiHandler;
    private UpgradeListener upgradeListener = null;
    /**
     * Guards connect, disconnect and read; read returns null at once while it is false.
     */
    private boolean isConnect = false;
    /**
     * Host that connect dials on port 7667.
     */
    private static String pathCamera = Constant.ROUTER_HOST;

    /** 发送开始命令读取超时时间 */
    private final int START_TIMEOUT = 5000;
    /** 发送开始命令读取间隔 */
    private final int START_INTERVAL = 500;
    /** 发送数据读取超时时间 */
    private final int SEND_TIMEOUT = 15000;
    /** 发送数据读取间隔 */
    private final int SEND_INTERVAL = 30;
    /** 查询超时时间 */
    private final int CHECK_TIMEOUT = 5000;
    /** 查询间隔 */
    private final int CHECK_INTERVAL = 500;

    //是否配置文件中3个版本号一致
    private boolean bConsis = false;
    //当前是第几个升级的模块
    private int curPacket = 0;
    //是否取消升级
    private boolean isCancel = false;
    /**
     * Version string for the bundled config files; isUpgradeFile compares it with the value stored
     * in preferences, and checkUpgrade stores it after copying the configs.
     */
    private String version = "1.0.0";
    /**
     * Single-thread executor, so RunnableUpgrade and the async check, start and sendData tasks run
     * one after another and never use the socket at the same time.
     */
    private ExecutorService executorService;
    /**
     * Heartbeat failures since the current startUpgrade call; reset there and raised by each
     * retry.
     */
    private int spaceBatteryFailureCount = 0;
    /**
     * With 10, a run of heartbeat failures triggers 10 retries 3 seconds apart, and the eleventh
     * failure reports onFailure.
     */
    private int ALLOW_FAILURE_NUM = 10;//命令失败允许的重试次数

    public UpgradeClient() {
        // Uses the lazy getter, which creates the executor here because the field is still null.
        executorService = getExecutorService();
        // The handler works from any calling thread because it targets the main looper explicitly.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 命令执行线程池是否正在运行
     *
     * @return true
     */
    public boolean isThreadPoolRunning() {
        // True only when an executor exists and has been neither shut down nor terminated.
        if ((executorService != null) &&!executorService.isTerminated() &&!executorService.isShutdown()) {
            return true;
        } else {
            return false;
        }
    }

    public ExecutorService getExecutorService() {
        // Replaces a null or shut-down executor with a new single-thread one, so work can be
        // submitted again after a shutdown.
        if ((this.executorService == null) || (this.executorService.isShutdown()))
            this.executorService = Executors.newSingleThreadExecutor();
        return this.executorService;
    }

    public static UpgradeClient getInstance() {
        // Lazily creates the shared instance on first use; later calls return it unchanged.
        if (mUpgradeClient == null)
            mUpgradeClient = new UpgradeClient();
        return mUpgradeClient;
    }

    public void setVersion(String version) {
        // Takes effect on the next checkUpgrade call that reads the sdcard configs, through
        // isUpgradeFile and setUpgradeFileVersion.
        this.version = version;
    }
    /**
     * 创建命令socke链接
     */

    public boolean connect() {
        // Returns true without touching the socket when already connected. Otherwise it opens a
        // blocking channel, connects with a 5000 ms limit, and then switches to non-blocking so
        // that read() can poll without stalling. A refused or failed connect only logs and returns
        // false.
        if (isConnect) return true;
        try {
            // 初始化socketChannel，链接到相机的7667端口（连接后设为非阻塞模式）
                socketChannel = SocketChannel.open();
                socketChannel.socket().setTcpNoDelay(true);
                socketChannel.socket().setKeepAlive(true);
                socketChannel.socket().setSoTimeout(DEFAULT_SOCKET_READ_TIME_OUT);
                Timber.tag(TAG).i("开始连接命令socket");

                // The connect goes through the blocking socket so the connect timeout applies; the
                // channel is switched to non-blocking only afterwards.
                socketChannel.socket().connect(new InetSocketAddress(pathCamera, 7667), DEFAULT_SOCKET_CONNECT_TIME_OUT);

            // The connection state is taken from the channel itself, so a connect that returns
            // without throwing marks the client connected.
            isConnect = socketChannel.isConnected();
            // From here on socketChannel.read returns 0 when no bytes are waiting, and read()
            // handles that by sleeping for its interval and trying again.
            socketChannel.configureBlocking(false);
            Timber.i("是否阻塞："+socketChannel.isBlocking());
            Timber.tag(TAG).i( "命令socket连接成功! :" + isConnect);

        } catch (ConnectException e) {
            Timber.i("7667端口连接异常 :" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isConnect;
    }

    /**
     * 关闭socket链接
     */
    public void disconnect() {
        // Does nothing unless isConnect is set. The flag is cleared only when close succeeds, and
        // the channel reference is dropped in either case, so the next connect opens a fresh
        // channel.
        Timber.i("disconnect");
        if (!isConnect) return;
        if (socketChannel.socket().isConnected()) {
            try {
                socketChannel.socket().close();
                Timber.tag(TAG).i( "命令socket断开!");
                isConnect = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socketChannel = null;
        }
    }


    /**
     * 在超时时间内循环读取相机的返回数据，解析出完整数据包后返回
     */
    private UpgradeResult read(ByteBuffer byteBuffer, int timeOut, int interval) {
        // Polls the non-blocking channel until a whole reply has arrived or timeOut milliseconds
        // pass. Every byte read is appended to baos, and the full accumulation is parsed each
        // round, so a reply split across several reads still completes. It returns null when not
        // connected, on timeout, on IOException or if the sleep is interrupted. With CHECK_TIMEOUT
        // 5000 and CHECK_INTERVAL 500 that is about eleven polls.
        if(!isConnect)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = null;
        long sTime = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - sTime <= timeOut) {
                // In non-blocking mode this returns 0 when nothing has arrived, so data becomes an
                // empty array and the parse below sees only earlier bytes.
                int len = socketChannel.read(byteBuffer);
                // Moves the position back to 0 so exactly the len bytes just received are copied
                // out; clear() then makes the whole buffer free for the next read.
                byteBuffer.rewind();
                data = new byte[len];
                byteBuffer.get(data);
                baos.write(data);
                byteBuffer.clear();
                if(null != data) {
                    // Parses everything received so far rather than only the last read, because
                    // one reply may arrive in pieces.
                    UpgradeResult result = UpgradeParsePacket.parse(baos.toByteArray());
                    if (result.isPacketOk) {
                        printBytes("固件接收的数据:", baos.toByteArray(), baos.toByteArray().length);
                        return result;
                    }
                    else {
                        Timber.e("数据包没有接受完毕");
                    }
                }
                try {
                    // Paces the polling: interval is 500 ms for check and start replies and 30 ms
                    // for chunk acknowledgements.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
    public UpgradeState getUpgradeState() {
        return upgradeState;
    }

    /**
     * 获取固件升级信息
     */
    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * 获取相机序列号
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 判断升级文件是否发生变化
     */
    public boolean isUpgradeFile(){
        // Returns true when the stored "key_version" differs from version, with "1.0.0" used when
        // nothing is stored. With version "1.0.1" and "1.0.0" stored it returns true; with the
        // default version and nothing stored it returns false.
        SharedPreferences sharedPreferences = F4PlusSdk.getApplication().getSharedPreferences("app_first", Context.MODE_PRIVATE);
        String curVersion = sharedPreferences.getString("key_version", "1.0.0");
        if(version.equals(curVersion)){
            return false;
        }

        return true;
    }

    /**
     * 设置升级文件版本号
     */
    public void setUpgradeFileVersion(String version){
        // commit writes synchronously, so a later isUpgradeFile call sees the new value at once.
        SharedPreferences sharedPreferences = F4PlusSdk.getApplication().getSharedPreferences("app_first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //存入数据
        editor.putString("key_version", version);
        editor.commit();
    }

    /**
     *获取相机和路由板当前的固件版本，从配置文件中读取固件信息，做版本对比。
     */
    public void checkUpgrade(final UpgradeCheckListener upgradeCheckListener, ResultCameraInformation resultCameraInformation) {
        // Classifies the camera's versions against the bundled configs and reports one outcome
        // through the listener. Missing router app or router system versions, or an unreadable
        // config, end in newest. A router app version missing from the consistency config can end
        // in appNeedUpgrade. Otherwise every entry of the upgrade config is classified in turn and
        // each one posts its own callback.
        if(!isUpgrade){
            if (upgradeCheckListener != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Timber.i("UpgradeCheckListener newest");
                        upgradeCheckListener.newest();
                upgradeState = UpgradeState.NO_UPGRADE;
            }
            });
            }
            return;
        }
        else {
            //相机和路由板信息
            if(resultCameraInformation.getParam().getRouterAppVer()!=null) {
                // The router app version is required first, because it is the lookup key in the
                // consistency config; without it the method calls newest directly on the calling
                // thread, not through the handler.
                routeAppVersion = StringUtil.getCameraFwVersion(resultCameraInformation.getParam().getRouterAppVer());
                if(resultCameraInformation.getParam().getRouterSysVer()!=null) {
                    // The router system version is required as well; the camera version and serial
                    // number are read only after both router versions are present.
                    routeSysVersion = StringUtil.getCameraFwVersion(resultCameraInformation.getParam().getRouterSysVer());
                    //相机板
                    cameraVersion = StringUtil.getCameraFwVersion(resultCameraInformation.getParam().getCameraSoftVer());
                    serialNumber = resultCameraInformation.getParam().getSerialNum();
                }
                else{
                    Timber.i("获取路由系统版本为空");
                    if (upgradeCheckListener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Timber.i("UpgradeCheckListener newest5555");
                                upgradeCheckListener.newest();
                                upgradeState = UpgradeState.NO_UPGRADE;
                            }
                        });
                    }
                    return;
                }
            }
            else{
                Timber.i("获取路由应用版本为空");
                if (upgradeCheckListener != null) {
                    Timber.i("UpgradeCheckListener newest4444");
                    upgradeCheckListener.newest();
                    upgradeState = UpgradeState.NO_UPGRADE;
                }
                return;
            }
            Timber.i("当前相机板版本 :" + cameraVersion + ",路由app版本:" + routeAppVersion+",路由系统版本:"+routeSysVersion);
            InputStream is_json = null;
            InputStream is_consis = null;
            // Chooses where both configs come from: the bundled resources directly, or the sdcard
            // copies that the else branch creates or refreshes.
            if (isPacketConfig == true) {
                //使用assets目录下的配置文件
                is_json = this.getClass().getResourceAsStream(FIRMWARE_CONFIG);
                is_consis = this.getClass().getResourceAsStream(FIRMWARE_CONSIS_CONFIG);
            } else {
                //将配置文件复制到sdcard后读取
                try {
                    File file = new File(FIRMWARE_CONFIG_SDCARD);
                    File file_consis = new File(FIRMWARE_CONSIS_CONFIG_SDCARD);
                    // Copies the bundled config when the sdcard file is missing or the stored
                    // version differs from version; the buffer is sized by available() and the
                    // loop writes until read returns -1.
                    if (!file.exists()||isUpgradeFile()) {
                        InputStream is_asset = this.getClass().getResourceAsStream("/assets/firmware_upgrade_config");
                        FileOutputStream fos = new FileOutputStream(file);
                        // The copy loop writes each read's length only, so a final short read does
                        // not write stale bytes from the buffer.
                        byte[] bs = new byte[is_asset.available()];
                        int length = -1;
                        try {
                            while (true) {
                                length = is_asset.read(bs);
                                if (length == -1)
                                    break;
                                Timber.i( "读到的配置文件大小 ：" + length);
                                fos.write(bs, 0, length);
                            }
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The stored version is updated only after this second copy, so both
                    // isUpgradeFile checks see the same old value and the two files are refreshed
                    // together.
                    if (!file_consis.exists()||isUpgradeFile()) {
                        InputStream is_asset = this.getClass().getResourceAsStream(FIRMWARE_CONSIS_CONFIG);
                        FileOutputStream fos_consis = new FileOutputStream(file_consis);
                        byte[] bs_consis = new byte[is_asset.available()];
                        int length = -1;
                        try {
                            while (true) {
                                length = is_asset.read(bs_consis);
                                if (length == -1)
                                    break;
                                Timber.i( "读到的配置文件大小 ：" + length);
                                fos_consis.write(bs_consis, 0, length);
                            }
                            fos_consis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        setUpgradeFileVersion(version);
                    }
                    // The files are opened only after any copy, so the reads below see the
                    // refreshed content; if either step throws, is_consis is set to null and the
                    // method falls through to newest.
                    is_json = new FileInputStream(file);
                    is_consis = new FileInputStream(file_consis);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    is_consis = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    is_consis = null;
                }

            }
            // Both configs must be open; if either is missing the listener gets newest directly on
            // the calling thread.
            if (is_json != null&&is_consis!=null) {
                try {
                    // Each config is read whole into an array sized by available(); the empty
                    // while loops keep reading until end of stream.
                    byte[] json_byte = new byte[is_json.available()];
                    byte[] consis_byte = new byte[is_consis.available()];
                    int len = 0;
                    while ((len = is_json.read(json_byte)) != -1) ;
                    while ((len = is_consis.read(consis_byte)) != -1) ;
                    // Trimmed so that trailing whitespace or newlines in the files do not disturb
                    // JSON parsing.
                    String json = new String(json_byte, "UTF-8").trim();
                    String consis = new String(consis_byte, "UTF-8").trim();

                    boolean isNewApp = true;
                    JSONObject jsonObject_consis = null;
                    try {
                        jsonObject_consis = new JSONObject(consis);
                        if (jsonObject_consis != null) {
                            // getJSONObject throws JSONException when routeAppVersion is not a
                            // key, which moves control to the catch below instead of setting
                            // bConsis.
                            JSONObject json_item = jsonObject_consis.getJSONObject(routeAppVersion);
                            UpgradeFwConsistencyInfo upgradeFwConsistencyInfo = new Gson().fromJson(json_item.toString(), UpgradeFwConsistencyInfo.class);
                            Timber.i( "一致性相机板版本 :" + upgradeFwConsistencyInfo.getCamera_version() + ",路由APP版本:" + routeAppVersion+",路由系统版本:"+upgradeFwConsistencyInfo.getRoute_sys_vesion());
                            // bConsis becomes true only when both the router system version and
                            // the camera version equal the entry listed for the current router app
                            // version.
                            if(routeSysVersion.equals(upgradeFwConsistencyInfo.getRoute_sys_vesion())&&cameraVersion.equals(upgradeFwConsistencyInfo.getCamera_version())){
                                bConsis = true;
                            }
                            else{
                                bConsis = false;
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when the current router app version has no consistency entry, or
                        // when the entry cannot be read.
                        e.printStackTrace();
                        // Scans every key of the consistency config and stops at the first one for
                        // which StringUtil.compareVersion(key, routeAppVersion) returns false.
                        Iterator<String> iterator = jsonObject_consis.keys();
                        while (iterator.hasNext()) {
                            //只需要比较路由版本，第一层版本为路由版本
                            if (!StringUtil.compareVersion(iterator.next().toString(), routeAppVersion)) {
                                // Once a key fails the comparison the method does not return here;
                                // it goes on to the upgrade config with bConsis keeping whatever
                                // value it already had.
                                isNewApp = false;
                                break;
                            }
                        }
                        //当前路由版本不在配置文件中，需要升级应用程序
                        if(isNewApp){
                            // Every key passed the comparison, so appNeedUpgrade is posted and the
                            // upgrade config is not examined.
                            if (upgradeCheckListener != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        upgradeCheckListener.appNeedUpgrade(serialNumber);
                                        upgradeState = UpgradeState.APP_UPGRADE;
                                    }
                                });
                            }
                            return;
                        }
                    }
                    JSONObject jsonObject = null;
                    try {
                        // Each top-level entry of the upgrade config is classified independently,
                        // and each one posts a callback when a listener is given.
                        jsonObject = new JSONObject(json);
                        if (jsonObject != null) {

                            // The keys themselves are not used; only their values are parsed into
                            // UpgradeAppFwInfo.
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                JSONObject json_item = jsonObject.getJSONObject(iterator.next().toString());
                                UpgradeAppFwInfo upgradeAppFwInfo = new Gson().fromJson(json_item.toString(), UpgradeAppFwInfo.class);
                                Timber.i( "APP存储的相机板版本 :" + upgradeAppFwInfo.getCamera_version() + ",路由APP低版本:" + upgradeAppFwInfo.getRoute_app_version_min()+",路由APP高版本:"+upgradeAppFwInfo.getRoute_app_version_max()+",路由系统版本:"+upgradeAppFwInfo.getRoute_sys_vesion()+",更新内容:"+upgradeAppFwInfo.getContent());
                                // Both flags come from StringUtil.compareVersion with the device
                                // version first and the configured version second; they become
                                // upgradeInfo's camera and router system upgrade flags.
                                boolean isCamareNewVersion = StringUtil.compareVersion(cameraVersion, upgradeAppFwInfo.getCamera_version());
                                boolean isSysNewVersion = StringUtil.compareVersion(routeSysVersion, upgradeAppFwInfo.getRoute_sys_vesion());
                                Timber.e("路由APP是否升级 :" + isCamareNewVersion + ",路由系统是否升级 :" + isSysNewVersion);
                                // Classification of the router app: if the configured maximum
                                // equals the current version the state is NO_UPGRADE. For example,
                                // max "2.0.0" and current "2.0.0" give NO_UPGRADE whatever the
                                // minimum is. Any other pair goes through the two comparisons
                                // below.
                                if(!upgradeAppFwInfo.getRoute_app_version_max().equals(routeAppVersion)){//最新版本描述和当前版本不同
                                    // Checked before the maximum, so when this comparison holds
                                    // the state is UPGRADE_FORCE regardless of how the maximum
                                    // compares.
                                    if(StringUtil.compareVersion(routeAppVersion, upgradeAppFwInfo.getRoute_app_version_min())){//当前APP版本小于最小版本号
                                        {//需要强制升级
                                            // UPGRADE_FORCE later reaches the listener through
                                            // needForceUpgrade.
                                            routeAppState = UpgradeRouteApp.UPGRADE_FORCE;
                                        }
                                    }else{//路由板当前版本大于等于最低版本号，升级非强制
                                        // When compareVersion(max, current) holds the state is
                                        // APP_UPGRADE, which becomes appNeedUpgrade; otherwise it
                                        // is UPGRADE_NO_FORCE.
                                        if(StringUtil.compareVersion(upgradeAppFwInfo.getRoute_app_version_max(), routeAppVersion)){//配置的最高版本小于当前版本
                                            routeAppState = UpgradeRouteApp.APP_UPGRADE;
                                        }
                                        else{
                                            routeAppState = UpgradeRouteApp.UPGRADE_NO_FORCE;
                                        }
                                    }
                                }
                                else{//最新版本描述和当前版本相同，不需要升级
                                    routeAppState = UpgradeRouteApp.NO_UPGRADE;
                                }
                                // routeAppState is computed even without a listener, but
                                // upgradeInfo is built and a callback posted only when one is
                                // present.
                                if (upgradeCheckListener != null) {
                                    // When the versions do not match the consistency entry, the
                                    // result is always a forced upgrade; the router app state
                                    // computed above is carried in upgradeInfo unchanged.
                                    if (!bConsis) {
                                        Timber.e("三个固件版本不一致");
                                        //3个版本不一致，需要强制升级
                                        upgradeInfo= new UpgradeInfo();
                                        // Release notes in four languages and the configured
                                        // maximum router app version are copied so the caller can
                                        // show them.
                                        upgradeInfo.setContent(upgradeAppFwInfo.getContent());
                                        upgradeInfo.setContentEn(upgradeAppFwInfo.getContentEn());
                                        upgradeInfo.setContentTw(upgradeAppFwInfo.getContentTw());
                                        upgradeInfo.setContentFr(upgradeAppFwInfo.getContentFr());
                                        upgradeInfo.setVersion(upgradeAppFwInfo.getRoute_app_version_max());
                                        upgradeInfo.setCameraUpgrade(isCamareNewVersion);
                                        upgradeInfo.setRouteAppState(routeAppState);
                                        upgradeInfo.setRouteSysUpgrade(isSysNewVersion);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                upgradeCheckListener.needForceUpgrade(upgradeInfo, serialNumber);
                                                upgradeState = UpgradeState.FIRMWARE_FORCE_UPGRADE;
                                            }
                                        });
                                    }else{
                                        //按照配置文件升级
                                        if (routeAppState == UpgradeRouteApp.NO_UPGRADE) {
                                            // With the router app up to date, an upgrade is
                                            // offered only if the camera or router system flag is
                                            // set; otherwise newest is posted.
                                            if (isCamareNewVersion == true || isSysNewVersion == true) {
                                                upgradeInfo= new UpgradeInfo();
                                                upgradeInfo.setContent(upgradeAppFwInfo.getContent());
                                                upgradeInfo.setContentEn(upgradeAppFwInfo.getContentEn());
                                                upgradeInfo.setContentTw(upgradeAppFwInfo.getContentTw());
                                                upgradeInfo.setContentFr(upgradeAppFwInfo.getContentFr());
                                                upgradeInfo.setVersion(upgradeAppFwInfo.getRoute_app_version_max());
                                                upgradeInfo.setCameraUpgrade(isCamareNewVersion);
                                                upgradeInfo.setRouteAppState(UpgradeRouteApp.NO_UPGRADE);
                                                upgradeInfo.setRouteSysUpgrade(isSysNewVersion);
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        upgradeCheckListener.needUpgrade(upgradeInfo, serialNumber);
                                                        upgradeState = UpgradeState.FIRMWARE_UPGRADE;
                                                    }
                                                });
                                            }
                                            else{
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Timber.i("UpgradeCheckListener newest3333");
                                                        upgradeCheckListener.newest();
                                                        upgradeState = UpgradeState.NO_UPGRADE;
                                                    }
                                                });
                                            }

                                        }
                                        else if(routeAppState == UpgradeRouteApp.UPGRADE_NO_FORCE){
                                            //可以升级，不强制
                                            upgradeInfo= new UpgradeInfo();
                                            // Non-forced router app upgrade: needUpgrade is posted
                                            // with the camera and router system flags as computed
                                            // for this entry.
                                            upgradeInfo.setContent(upgradeAppFwInfo.getContent());
                                            upgradeInfo.setContentEn(upgradeAppFwInfo.getContentEn());
                                            upgradeInfo.setContentTw(upgradeAppFwInfo.getContentTw());
                                            upgradeInfo.setContentFr(upgradeAppFwInfo.getContentFr());
                                            upgradeInfo.setVersion(upgradeAppFwInfo.getRoute_app_version_max());
                                            upgradeInfo.setCameraUpgrade(isCamareNewVersion);
                                            upgradeInfo.setRouteAppState(UpgradeRouteApp.UPGRADE_NO_FORCE);
                                            upgradeInfo.setRouteSysUpgrade(isSysNewVersion);
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    upgradeCheckListener.needUpgrade(upgradeInfo, serialNumber);
                                                    upgradeState = UpgradeState.FIRMWARE_UPGRADE;
                                                }
                                            });

                                        }
                                        else if(routeAppState == UpgradeRouteApp.UPGRADE_FORCE) {
                                            //必须升级
                                            upgradeInfo= new UpgradeInfo();
                                            // Forced router app upgrade: same payload as the
                                            // non-forced case, but delivered through
                                            // needForceUpgrade.
                                            upgradeInfo.setContent(upgradeAppFwInfo.getContent());
                                            upgradeInfo.setContentEn(upgradeAppFwInfo.getContentEn());
                                            upgradeInfo.setContentTw(upgradeAppFwInfo.getContentTw());
                                            upgradeInfo.setContentFr(upgradeAppFwInfo.getContentFr());
                                            upgradeInfo.setVersion(upgradeAppFwInfo.getRoute_app_version_max());
                                            upgradeInfo.setCameraUpgrade(isCamareNewVersion);
                                            upgradeInfo.setRouteAppState(UpgradeRouteApp.UPGRADE_FORCE);
                                            upgradeInfo.setRouteSysUpgrade(isSysNewVersion);
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    upgradeCheckListener.needForceUpgrade(upgradeInfo, serialNumber);
                                                    upgradeState = UpgradeState.FIRMWARE_FORCE_UPGRADE;
                                                }
                                            });
                                        }else if ((routeAppState == UpgradeRouteApp.APP_UPGRADE)) {
                                            // APP_UPGRADE reports only the serial number;
                                            // upgradeInfo is left as it was.
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    upgradeCheckListener.appNeedUpgrade(serialNumber);
                                                    upgradeState = UpgradeState.APP_UPGRADE;
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed upgrade config is only logged, so in that case no callback
                        // reaches the listener.
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // No listener null check here, unlike the other newest paths.
                Timber.i( "UpgradeCheckListener newest22222");
                upgradeCheckListener.newest();
                upgradeState = UpgradeState.NO_UPGRADE;
            }
        }

    }

    /**
     * Records which modules to upgrade and the listener that will receive progress and results.
     * Returns without any callback when nothing is selected. Otherwise it resets the heartbeat
     * retry counter and starts the precondition check.
     */
    public void startUpgrade(boolean isCameraUpgrade, UpgradeRouteApp routeAppState, boolean isRouteSysUpgrade, UpgradeListener listener) {
        this.isCameraUpgrade = isCameraUpgrade;
        this.isRouteSysUpgrade = isRouteSysUpgrade;
        this.routeAppState = routeAppState;
        upgradeListener = listener;
        // Nothing to do when the camera flag is off, the router app state is neither UPGRADE_FORCE
        // nor UPGRADE_NO_FORCE, and the router system flag is off; APP_UPGRADE alone counts as
        // nothing.
        if(!this.isCameraUpgrade&&this.routeAppState != UpgradeRouteApp.UPGRADE_FORCE&&this.routeAppState != UpgradeRouteApp.UPGRADE_NO_FORCE&& !this.isRouteSysUpgrade){
            Timber.i("当前固件版本已经是最新版本");
            return;
        }
        // Reset here and not in the private overload, so the retries scheduled on failure share
        // one budget of ALLOW_FAILURE_NUM.
        spaceBatteryFailureCount = 0;
        // Calling the private overload sends a heartbeat; the upgrade itself starts only from its
        // success callback.
        startUpgrade();
    }

    /**
     * Sends a heartbeat and checks its result in order: recording → onRecording; remaining
     * capacity below 204800 (200 * 1024) → onLowSpace; adapter "in" or battery at least 30 →
     * RunnableUpgrade is queued; anything else → onLowBattery. A failed heartbeat is retried after
     * 3 seconds.
     */
    private void startUpgrade(){
        Timber.i( "spaceBatteryFailureCount :" + spaceBatteryFailureCount);
        F4PlusSdk.getInstance().sendHeartbeat(new CommandRequestListener<ResultHeartBeat>() {
            @Override
            public void onSuccess(ResultHeartBeat resultData) {
                super.onSuccess(resultData);

                int batteryPer = resultData.getParam().getBat_percent();
                //判断是否插有电源
                if ("in".equals(resultData.getParam().getAdapter())) {
                    // A battery value of -1 marks external power, but the final else branch runs
                    // only without an adapter, so onLowBattery never receives -1.
                    batteryPer = -1;
                }
                EnumCameraState state = EnumCameraState.valueOf(resultData.getParam().getCamera_state());
                // A recording camera blocks the upgrade before space or battery are looked at.
                if (state == EnumCameraState.F4PRO_RECORDING) {//录像中
                    if (null != upgradeListener){
                        upgradeListener.onRecording();
                    }
                } else if(resultData.getParam().getRemain_capacity() < (200 * 1024)){//可用空间不足
                    // The remaining capacity is passed on as reported by the heartbeat, in the
                    // same units compared against 204800.
                    if(null != upgradeListener){
                        upgradeListener.onLowSpace(resultData.getParam().getRemain_capacity());
                    }
                }else if(resultData.getParam().getAdapter().equals("in") || batteryPer >= 30){
                            //开始升级固件
                    executorService.submit(new RunnableUpgrade());
                }else {//电量小于30% +  无外部电源
                    // Reached only when no adapter is plugged in and the battery is below 30
                    // percent, for example at 25 percent on battery.
                    if (upgradeListener != null){
                        upgradeListener.onLowBattery(batteryPer);
                    }
                }

            }

            @Override
            public void onFailure(RvalCode errorCode) {
                //出错后间隔3秒再次获取
                if(spaceBatteryFailureCount < ALLOW_FAILURE_NUM){
                    // The counter rises before the retry is scheduled; failures while it is still
                    // below ALLOW_FAILURE_NUM are retried, and the next failure goes to onFailure.
                    spaceBatteryFailureCount++;
                    //延时3000执行
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        // The retry runs on the main looper 3000 ms later and sends a new
                        // heartbeat through the private overload.
                        @Override
                        public void run() {
                            startUpgrade();
                        }
                    }, 3000);
                }
                else if(null != upgradeListener){
                    // Reported once the retry budget is used up; the upgrade does not start.
                    upgradeListener.onFailure("获取空间电量出错");
                }

            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Runs the upgrade on the executor thread: connect, check whether the camera is busy or
     * faulty, then the camera, router app and router system steps in that order. Each step sends a
     * start packet and then the file, and any null or non-SUCCESS result ends the run. Every exit
     * path calls disconnect, so the next run reconnects.
     */
    private class RunnableUpgrade implements Runnable {
        @Override
        public void run() {
            // Only the connect is done while holding the instance lock; the packet exchange that
            // follows runs without it.
            synchronized(UpgradeClient.this){

                if (!isConnect) {
                    isConnect = connect();
                    Timber.tag(TAG).i("连接相机:" + isConnect);
                    if (!isConnect) {
                        if (upgradeListener != null) {
                            upgradeListener.onFailure("连接相机失败");
                        }
                        return;
                    }
                }
            }

            // onStart is reported before the busy check, so a listener may see onStart followed
            // straight away by onFailure.
            if (upgradeListener != null)
                upgradeListener.onStart();
            Timber.i("需要升级的固件有 相机板"+isCameraUpgrade+",路由APP:"+routeAppState+",路由系统 ："+isRouteSysUpgrade);
            // The check reply decides whether to go on: CAMERA_UPLOADING or any of the four camera
            // errors stop the run, and every other reply value is treated as clear to proceed.
            UpgradeResult upgradeResult = check();
            if (upgradeResult != null) {
                Timber.tag(TAG).i("检查相机是否在升级 :" + upgradeResult.reval);
                if (upgradeResult.reval == UpgradeReval.CAMERA_UPLOADING) {
                    if (upgradeListener != null)
                        upgradeListener.onFailure("检查相机是否在升级 :" + upgradeResult.reval);
                    disconnect();
                } else if (upgradeResult.reval == UpgradeReval.CAMERA_1_ERROR
                        || upgradeResult.reval == UpgradeReval.CAMERA_2_ERROR
                        || upgradeResult.reval == UpgradeReval.CAMERA_3_ERROR
                        || upgradeResult.reval == UpgradeReval.CAMERA_4_ERROR) {
                    if (upgradeListener != null)
                        upgradeListener.onFailure("相机板出错 :" + upgradeResult.reval);
                    disconnect();
                } else {
                    // Resetting curPacket makes sendData's first module use the first progress
                    // segment, and clearing isCancel keeps an earlier cancelUpgrade from stopping
                    // this run.
                    curPacket = 0;
                    isCancel = false;
                    // The camera board step shares its condition with the router app step below,
                    // so the two always run together and the camera file goes first.
                    if(isCameraUpgrade||routeAppState == UpgradeRouteApp.UPGRADE_NO_FORCE||routeAppState == UpgradeRouteApp.UPGRADE_FORCE) {
                        Timber.i("更新相机板");
                        // The start packet must be acknowledged with SUCCESS before any chunk of
                        // that file is sent.
                        UpgradeResult uResult = start(UpgradeType.CAMERA_UPGRADE, FIRMWARE_FILE_NAME);
                        if (uResult == null) {
                            Timber.tag(TAG).i("相机板发送开始命令为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("相机板发送开始命令为空");
                            disconnect();
                            return;
                        } else {
                            Timber.tag(TAG).i("相机板发送开始命令 :" + uResult.reval);
                            if (uResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null)
                                    upgradeListener.onFailure("相机板发送开始命令 :" + uResult.reval);
                                disconnect();
                                return;
                            }
                        }
                        // sendData raises curPacket, so the progress segment used for each module
                        // follows the order in which the steps run.
                        UpgradeResult sResult = sendData(FIRMWARE_FILE_NAME);
                        if (sResult == null) {//上传失败
                            Timber.tag(TAG).i("相机板上传数据为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("相机板上传数据为空");
                            disconnect();
                            return;
                        } else {
                            Timber.tag(TAG).i("相机板上传数据 :" + sResult.reval);
                            // A CANCEL result comes from cancelUpgrade and is reported as
                            // onCancel; any other non-SUCCESS value is reported as a failure.
                            if (sResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null) {
                                    // Each step ends the same way on any non-SUCCESS reply:
                                    // onCancel or onFailure, then disconnect and return.
                                    if(sResult.reval == UpgradeReval.CANCEL)
                                        upgradeListener.onCancel();
                                    else
                                        upgradeListener.onFailure("相机板上传数据 :" + sResult.reval);
                                }
                                disconnect();
                                return;
                            }
                        }
                    }

                    // Same condition as the camera step, so the router app package is sent right
                    // after the camera package.
                    if(isCameraUpgrade||routeAppState == UpgradeRouteApp.UPGRADE_NO_FORCE||routeAppState == UpgradeRouteApp.UPGRADE_FORCE) {
                        Timber.i("更新路由APP");
                        // The router app package goes out under ROUTE_APP_UPGRADE with its own MD5
                        // in the start packet.
                        UpgradeResult uResult = start(UpgradeType.ROUTE_APP_UPGRADE, ROUTER_APP_FILE_NAME);
                        if (uResult == null) {
                            Timber.tag(TAG).i("路由APP发送开始命令为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("路由APP发送开始命令为空");
                            disconnect();
                            return;
                        } else {
                            Timber.tag(TAG).i("路由APP发送开始命令 :" + uResult.reval);
                            if (uResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null)
                                    upgradeListener.onFailure("路由APP发送开始命令 :" + uResult.reval);
                                disconnect();
                                return;
                            }
                        }
                        // Streamed chunk by chunk; sendData checks isCancel before each chunk, so
                        // a cancel takes effect between chunks.
                        UpgradeResult sResult = sendData(ROUTER_APP_FILE_NAME);
                        if (sResult == null) {//上传失败
                            Timber.tag(TAG).i("路由APP上传数据为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("路由APP上传数据为空");
                            disconnect();
                            return;//异常退出
                        } else {
                            Timber.tag(TAG).i("路由APP上传数据 :" + sResult.reval);
                            if (sResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null) {
                                    if(sResult.reval == UpgradeReval.CANCEL)
                                        upgradeListener.onCancel();
                                    else
                                        upgradeListener.onFailure("路由APP上传数据 :" + sResult.reval);
                                }
                                disconnect();
                                return;
                            }
                            else if(isRouteSysUpgrade){
                                // Once the router app is sent and a router system upgrade follows,
                                // the listener is told that cancelling is no longer allowed.
                                if (upgradeListener != null)
                                    upgradeListener.onNotCancel(); //设置不允许取消
                            }
                        }
                    }
                    // The router system step runs last and only when requested; with no camera or
                    // router app step it is the only module, and sendData maps its progress onto 0
                    // to 100.
                    if(isRouteSysUpgrade) {
                        Timber.i("更新路由系统");
                        // The router system image goes out under ROUTE_SYS_UPGRADE with its own
                        // MD5.
                        UpgradeResult uResult = start(UpgradeType.ROUTE_SYS_UPGRADE, ROUTER_SYS_FILE_NAME);
                        if (uResult == null) {
                            Timber.tag(TAG).i("路由系统发送开始命令为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("路由系统发送开始命令为空");
                            disconnect();
                            return;
                        } else {
                            Timber.tag(TAG).i("路由系统发送开始命令 :" + uResult.reval);
                            if (uResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null)
                                    upgradeListener.onFailure("路由系统发送开始命令 :" + uResult.reval);
                                disconnect();
                                return;
                            }
                        }
                        // The router system image is streamed last; a CANCEL result still reaches
                        // onCancel through the check below.
                        UpgradeResult sResult = sendData(ROUTER_SYS_FILE_NAME);
                        if (sResult == null) {//上传失败
                            Timber.tag(TAG).i("路由系统上传数据为空");
                            if (upgradeListener != null)
                                upgradeListener.onFailure("路由系统上传数据为空");
                            disconnect();
                            return;//异常退出
                        } else {
                            Timber.tag(TAG).i("路由系统上传数据 :" + sResult.reval);
                            if (sResult.reval != UpgradeReval.SUCCESS) {
                                if (upgradeListener != null) {
                                    if(sResult.reval == UpgradeReval.CANCEL)
                                        upgradeListener.onCancel();
                                    else
                                        upgradeListener.onFailure("路由系统上传数据 :" + sResult.reval);
                                }
                                disconnect();
                                return;
                            }
                        }
                    }
                    // Progress is forced to 100 before onSuccess, because the segment arithmetic
                    // in sendData can end below 100.
                    if (upgradeListener != null) {
                        upgradeListener.onProgress(100);
                        upgradeListener.onSuccess();
                    }
                    // The connection is closed after success too, so every run starts from a fresh
                    // connect.
                    disconnect();
                }
            } else {
                // No reply to the check packet within CHECK_TIMEOUT also ends the run as a
                // failure.
                Timber.tag(TAG).i("检查相机是否在升级为空");
                if (upgradeListener != null)
                    upgradeListener.onFailure("检查相机是否在升级为空");
                disconnect();
            }
        }
    }

    /**
     * 发送查询指令
     */
    private UpgradeResult check() {
        // Sends the check packet and waits up to CHECK_TIMEOUT for the reply, polling every
        // CHECK_INTERVAL; returns null on a write error or on no complete reply.
        if (!isConnect)
            connect();

        // The packet class supplies the bytes and the buffer sent below.
        UpgradeCheckPacket packet = new UpgradeCheckPacket();
        ByteBuffer byteBuffer=packet.getByteBuffer();
        printBytes("<查询>固件发送的数据:", byteBuffer.array(), byteBuffer.array().length);
        /** 发送数据到sdkServer*/
        try {
            // Written as is, with the buffer position as supplied by the packet class.
            socketChannel.write(byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Clearing lets the packet's buffer be reused; it does not discard anything already
        // written.
        byteBuffer.clear();
        /* 读取返回信息,此处耗时*/
        ByteBuffer revBuffer=ByteBuffer.allocate(1024);
        // Waits for the complete reply to the check packet; null means it did not arrive within
        // CHECK_TIMEOUT.
        return read(revBuffer,CHECK_TIMEOUT,CHECK_INTERVAL);
    }

    /**
     * 发送查询指令,在线程中执行
     */
    public void check(final UpgradeResultListener upgradeCmdListener) {
        // Does the same exchange as check() but on the executor, and hands the result to the
        // listener. A failed connect is reported as a synthetic result with reval CMAERA_NOTBUSY,
        // a failed write as null, and a timeout also as null.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                 if(!isConnect) {
                     if (!UpgradeClient.this.connect()) {
                         if (upgradeCmdListener != null) {
                             UpgradeResult upgradeResult = new UpgradeResult();
                             // The synthetic result carries only the reval; its other fields keep
                             // the defaults of a new UpgradeResult.
                             upgradeResult.reval = UpgradeReval.CMAERA_NOTBUSY;
                             upgradeCmdListener.onReceiveResult(upgradeResult);
                         }
                         return;
                     }
                }
                // Same packet and timings as the synchronous check.
                UpgradeCheckPacket upgradeCheckPacket = new UpgradeCheckPacket();
                ByteBuffer byteBuffer = upgradeCheckPacket.getByteBuffer();
                printBytes("<查询>固件发送的数据:", byteBuffer.array(), byteBuffer.array().length);
                /** 发送数据到sdkServer*/
                try {
                    socketChannel.write(byteBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unlike the connect-failure path, this one reports without a listener null
                    // check.
                    upgradeCmdListener.onReceiveResult(null);
                    return;
                }
                byteBuffer.clear();
                /* 读取返回信息,此处耗时*/
                ByteBuffer revBuffer = ByteBuffer.allocate(1024);
                UpgradeResult upgradeResult = read(revBuffer, CHECK_TIMEOUT, CHECK_INTERVAL);
                // Delivered on the executor thread, not through uiHandler, so listener code that
                // touches UI must switch threads itself.
                upgradeCmdListener.onReceiveResult(upgradeResult);
                return;
            }
        });
    }

    /**
     * 发送开始命令
     */
    private UpgradeResult start(UpgradeType upgradeType, String fileName) {
        // Announces one module to the camera: opens the asset, logs its size, hashes it with
        // MD5Util, and sends an UpgradeStartPacket with the type, the lower-cased MD5 and the file
        // name. Waits up to START_TIMEOUT for the reply, polling every START_INTERVAL.
        if (!isConnect)
            connect();

        // Each call opens a new stream from the app's assets; sendData opens its own to read the
        // same file again.
        InputStream input = null;
        try {
            input = F4PlusSdk.getApplication().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The size from available() is only logged here; the chunk count is worked out again
            // in sendData.
            Timber.tag(TAG).i("固件大小 :" + input.available());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        // Lower-cased so the MD5 string in the start packet is always in one letter case.
        String MD5 = MD5Util.getMd5(input).toLowerCase();
        Timber.i("MD5 :" + MD5+",fileName :"+fileName);
        // The packet carries the module type and file name together with the hash, so the device
        // knows which module the following chunks belong to.
        UpgradeStartPacket packet = new UpgradeStartPacket(upgradeType, MD5, fileName);
        ByteBuffer byteBuffer = packet.getByteBuffer();
        printBytes("<开始>固件发送的数据:", byteBuffer.array(), byteBuffer.array().length);

        try {
            // The reply read below is only meaningful if this write reached the device; a write
            // error returns null.
            socketChannel.write(byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byteBuffer.clear();

        // 1024 bytes per poll; longer replies are put together across several polls by read().
        ByteBuffer revBuffer = ByteBuffer.allocate(1024);
        // Waits for the reply to the start packet; RunnableUpgrade goes on to send data only if
        // this is SUCCESS.
        return read(revBuffer,START_TIMEOUT,START_INTERVAL);
    }
    /**
     * Does a start exchange on the executor and hands the reply to the listener, or null when
     * reading the asset size or writing the packet fails.
     */
    private void start(final UpgradeType upgradeType,final String fileName, final UpgradeResultListener upgradeCmdListener) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Connects if needed before opening the asset, in the same order as the
                // synchronous version.
                if (!isConnect) {
                    connect();
                }


                InputStream input = null;
                try {
                    input = F4PlusSdk.getApplication().getAssets().open(fileName);
                } catch (IOException e) {
                    e.printStackTrace();

                }
                try {
                    Timber.tag(TAG).i("固件大小 :" + input.available());
                } catch (IOException e) {
                    e.printStackTrace();
                    upgradeCmdListener.onReceiveResult(null);
                    return;
                }

                // The hash is used as returned by MD5Util here, without the lower-casing the
                // synchronous version applies.
                String MD5 = MD5Util.getMd5(input);
                UpgradeStartPacket packet = new UpgradeStartPacket(UpgradeType.CAMERA_UPGRADE, MD5, FIRMWARE_FILE_NAME);
                ByteBuffer byteBuffer = packet.getByteBuffer();
                printBytes("<开始>固件发送的数据:", byteBuffer.array(), byteBuffer.array().length);

                try {
                    socketChannel.write(byteBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    upgradeCmdListener.onReceiveResult(null);
                    return;
                }
                byteBuffer.clear();

                ByteBuffer revBuffer = ByteBuffer.allocate(1024);
                // Reply handling matches the synchronous start: up to START_TIMEOUT, polling every
                // START_INTERVAL.
                UpgradeResult upgradeResult = read(revBuffer, START_TIMEOUT, START_INTERVAL);
                upgradeCmdListener.onReceiveResult(upgradeResult);
                return;
            }
        });
    }
    /**
     * Streams a file on the executor and hands the last parsed reply, or null, to the listener.
     * Each chunk is written, then the socket is read until the accumulated bytes parse into a
     * complete packet, and only then is the next chunk sent.
     */
    private void sendData(final String fileName, final UpgradeResultListener upgradeCmdListener) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!isConnect) {
                    connect();
                }
                // One buffer is reused for every chunk; ByteBuffer.wrap(buffer, 0, length) limits
                // each packet to the bytes just read.
                byte[] buffer = new byte[SEND_PACKET_LENGTH];
                InputStream input = null;
                try {
                    input = F4PlusSdk.getApplication().getAssets().open(fileName);
                } catch (IOException e) {
                    e.printStackTrace();

                }
                UpgradeResult upgradeResult = null;
                try {
                    int length = -1;
                    int len = input.available();
                    // Ceiling division: 10240 bytes give total 1, 10241 bytes give 2.
                    int total = len % SEND_PACKET_LENGTH == 0 ? len / SEND_PACKET_LENGTH : len / SEND_PACKET_LENGTH + 1;
                    int count = 0;
                    // Here the progress is split into three segments when the router system is
                    // included and two otherwise.
                    int totalBit = isRouteSysUpgrade ? 3 : 2;
                    // Incremented once per file, so the first file streamed in a run uses segment
                    // 1.
                    curPacket++;
                    // read returns the bytes filled, up to SEND_PACKET_LENGTH, and -1 at the end
                    // of the asset, which ends the loop.
                    while ((length = input.read(buffer, 0, SEND_PACKET_LENGTH)) != -1) {
                        count++;

                        Timber.i("读取固件包 :" + length + "," + count);
                        // The packet carries the total and the 1-based chunk index, so the
                        // receiver knows where this chunk sits in the file.
                        UpgradeSendPacket packet = new UpgradeSendPacket(total, count, ByteBuffer.wrap(buffer, 0, length), length);
                        ByteBuffer byteBuffer = packet.getByteBuffer();
                        /** 发送数据到server*/
                        try {
                            socketChannel.write(byteBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            upgradeCmdListener.onReceiveResult(upgradeResult);
                            return;
                        }
                        byteBuffer.clear();
                        /*读取数据包响应*/
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // A fresh receive buffer and accumulator for each chunk, so leftover bytes
                        // from one reply do not mix into the next.
                        ByteBuffer revBuffer = ByteBuffer.allocate(1024);
                        byte[] revBackData = null;
                        // A read error on the reply is only logged; the outer loop then sends the
                        // next chunk.
                        try {
                            // Repeats until a reply for this chunk has been received and
                            // processed, then breaks to the next chunk.
                            while (true) {
                                // On the non-blocking channel this returns 0 when nothing is
                                // waiting, which still produces an empty array and another parse
                                // of the bytes gathered so far.
                                int len_ = socketChannel.read(revBuffer);
                                // -1 means the stream has ended; the array and parse steps are
                                // skipped for that read.
                                if (len_ != -1) {
                                    Timber.i("读到数据包大小 :" + len_);
                                    // The same rewind, get and clear sequence as in read(),
                                    // copying only the len_ bytes just received.
                                    revBuffer.rewind();
                                    revBackData = new byte[len_];
                                    revBuffer.get(revBackData);
                                    baos.write(revBackData);
                                    revBuffer.clear();
                                    if (null != revBackData) {
                                        // Parses everything received for this chunk so far;
                                        // continue keeps reading while the reply is incomplete.
                                        upgradeResult = UpgradeParsePacket.parse(baos.toByteArray());
                                        // 如果数据包没有接受完毕，再次获取
                                        if (!upgradeResult.isPacketOk) {
                                            // Logged on each poll that has not yet produced a
                                            // whole reply.
                                            Timber.i("<发送数据包>数据包没有接受完毕");
                                            continue;
                                        }
                                        // Integer arithmetic left to right: with curPacket 1,
                                        // totalBit 2, count 5 and total 10, it gives 100/2 = 50,
                                        // times 5 = 250, divided by 10 = 25.
                                        if (upgradeListener != null)
                                            upgradeListener.onProgress(curPacket*100/totalBit*count/total);
                                    }
                                }
                                // Runs after a complete reply or after a read that returned -1.
                                // The accumulated bytes are parsed again and the loop breaks to
                                // send the next chunk, whether or not the reply parsed as
                                // complete.
                                if(revBackData != null) {
                                    printBytes("<发送数据包>固件接收的数据:", baos.toByteArray(), baos.toByteArray().length);
                                    // Reparsed from the same bytes, so the result matches the one
                                    // found above when that parse completed.
                                    upgradeResult = UpgradeParsePacket.parse(baos.toByteArray());
                                    Timber.i("发送数据包结果:" + upgradeResult.isPacketOk);
                                    if (upgradeResult.isPacketOk) {
                                        if (upgradeListener != null) {
                                            // Three modules share 0-60, 60-80 and 80-100; with
                                            // curPacket 2, count 6 and total 12 the value is 60 +
                                            // 120/12 = 70.
                                            if(totalBit == 3){
                                                if(curPacket==1)
                                                    upgradeListener.onProgress( (60) * count / total);
                                                else if(curPacket==2)
                                                    upgradeListener.onProgress( 60 + 20 * count / total);
                                                else
                                                    upgradeListener.onProgress(80 + 20 * count / total);
                                            }
                                            else if(totalBit==2){
                                                // Two modules share 0-80 and 80-100; with curPacket
                                                // 1, count 3 and total 4 the value is 240/4 = 60.
                                                if(curPacket==1)
                                                    upgradeListener.onProgress(  80 * count / total);
                                                else
                                                    upgradeListener.onProgress(80 + 20 * count / total);
                                            }
                                            else if(totalBit==1){
                                                // A single module uses the whole 0-100 range.
                                                upgradeListener.onProgress( (100) * count / total);
                                            }

                                        }
                                    }
                                    else {
                                        Timber.i("<发送数据包>接收的数据出错");
                                    }
                                    //继续发送下一个数据包
                                    break;
                                }
                                else{
                                    Timber.i("发送数据包空");
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reports the last parsed reply, or null when no chunk was sent or no reply was
                // parsed.
                upgradeCmdListener.onReceiveResult(upgradeResult);
            }
        });
    }

    /**
     * 发送固件数据
     */
    private UpgradeResult sendData(String fileName) {
        // Streams one module's file synchronously in SEND_PACKET_LENGTH chunks, waiting for an
        // acknowledgement after each. It returns at once on a cancel, a write error, or any reply
        // that is missing, incomplete or not SUCCESS. After the last chunk it returns the last
        // reply. An empty file sends nothing and returns null, which RunnableUpgrade treats as a
        // failure.
        if (!isConnect)
            connect();

        // One buffer reused for every chunk; only the first length bytes are wrapped into each
        // packet.
        byte[] buffer = new byte[SEND_PACKET_LENGTH];
        InputStream input = null;
        try {
            input = F4PlusSdk.getApplication().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        UpgradeResult upgradeResult = null;
        try {
            int length = -1;
            int len = input.available();
            // Chunks needed for the file, rounded up: 20480 bytes give 2, 20481 give 3.
            int total = len % SEND_PACKET_LENGTH == 0 ? len / SEND_PACKET_LENGTH : len / SEND_PACKET_LENGTH + 1;
            int count = 0;
            // Overwritten right below; the value that counts is set by the module flags.
            int totalBit = 4;
            boolean bApp = false;
            // The same condition that makes RunnableUpgrade run the camera and router app steps,
            // so bApp means two modules, plus the router system when its flag is set. That gives
            // totalBit 3, 2, 1 or 0, and at 0 no progress is reported.
            if(isCameraUpgrade||routeAppState==UpgradeRouteApp.UPGRADE_FORCE||routeAppState == UpgradeRouteApp.UPGRADE_NO_FORCE)
                bApp = true;
            //根据需要升级的模块数量确定进度分段，只升级路由系统时为1
            if(bApp&&isRouteSysUpgrade)
                totalBit = 3;
            else if(bApp&&!isRouteSysUpgrade)
                totalBit = 2;
            else if(!bApp&&isRouteSysUpgrade)
                totalBit = 1;
            else
                totalBit = 0;
            // Raised once per file before any chunk is sent; RunnableUpgrade resets it, so the
            // camera, router app and router system files get 1, 2 and 3 in that order.
            curPacket++;
            // Stops when the asset returns -1; a last short read still produces a packet of that
            // length.
            while ((length = input.read(buffer, 0, SEND_PACKET_LENGTH)) != -1) {
                // Checked before each chunk, so cancelUpgrade takes effect between chunks and
                // never in the middle of one.
                if(isCancel){
                    Timber.i("取消固件上传");
                    // The synthetic result is marked complete with reval CANCEL, which
                    // RunnableUpgrade reports through onCancel.
                    upgradeResult = new UpgradeResult();
                    upgradeResult.isPacketOk = true;
                    upgradeResult.reval = UpgradeReval.CANCEL;
                    return upgradeResult;
                }
                count++;
                Timber.i("读取固件包index :" + curPacket + ",当前index :" + count + ",total :" + total);
                // The 1-based count and the total let the receiver place each chunk; count reaches
                // total on the last chunk.
                UpgradeSendPacket packet = new UpgradeSendPacket(total, count, ByteBuffer.wrap(buffer, 0, length), length);
                ByteBuffer byteBuffer = packet.getByteBuffer();
                /** 发送数据到sdkServer*/
                try {
                    // A write error ends the upload with null, which the caller reports as a
                    // failed upload.
                    socketChannel.write(byteBuffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                byteBuffer.clear();
                /* 读取返回信息,此处耗时*/
                try {
                    // A short pause before polling for the acknowledgement; an interrupt here is
                    // logged and the send carries on.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each chunk waits up to SEND_TIMEOUT, 15000 ms, polling every 30 ms; a missing
                // acknowledgement returns null from read().
                upgradeResult = read(ByteBuffer.allocate(1024),SEND_TIMEOUT,SEND_INTERVAL);
                //如果发送数据出错，直接返回信息给应用程序
                if(null == upgradeResult ||!upgradeResult.isPacketOk||upgradeResult.reval != UpgradeReval.SUCCESS){
                    Timber.i("<发送数据包>接收的数据出错");
                    // The failing reply is returned unchanged, or null after a timeout, and the
                    // caller reports its reval.
                    return upgradeResult;
                }
                else {
                    //按升级的模块分段计算进度
                    if (upgradeListener != null) {
                        // Three modules split the bar into 0-60, 60-80 and 80-100; with curPacket
                        // 3, count 5 and total 10 the value is 80 + 100/10 = 90.
                        if (totalBit == 3) {
                            if (curPacket == 1)
                                upgradeListener.onProgress((60) * count / total);
                            else if (curPacket == 2)
                                upgradeListener.onProgress(60 + 20 * count / total);
                            else
                                upgradeListener.onProgress(80 + 20 * count / total);
                        } else if (totalBit == 2) {
                            // Two modules split it into 0-90 and 90-100; with curPacket 1, count 3
                            // and total 12 the value is 270/12 = 22 after integer division.
                            if (curPacket == 1)
                                upgradeListener.onProgress(90 * count / total);
                            else
                                upgradeListener.onProgress(90+ 10 * count / total);
                        } else if (totalBit == 1) {
                            // With only the router system upgrading, curPacket is 1 and the file
                            // takes the whole 0-100 range.
                            upgradeListener.onProgress((100) * count / total);
                        }

                    }
                }


            }

            // Reached after every chunk was acknowledged with SUCCESS, so the result carries the
            // last chunk's reply.
            return upgradeResult;

        } catch (IOException e) {
            e.printStackTrace();
            return upgradeResult;
        }
    }

    public void cancelUpgrade(){
        // Only sets isCancel; sendData sees it before its next chunk on the executor thread, and
        // RunnableUpgrade clears it at the start of each run.
        Timber.i("cancelUpgrade");
        isCancel = true;
    }

    /**
     * 输出log
     */
    public static void printBytes(String error, byte[] buffer, int realLength) {
        // Builds a hex dump of the first realLength bytes, two characters per byte and 16 bytes
        // per line. realLength must not exceed the array length.
        StringBuffer str = new StringBuffer();
        // A null buffer is logged as "is null" and no hex is built.
        if (buffer != null) {
            for (int i = 0; i < realLength; i++) {
                // Pads single-digit values: byte 5 gives "5" and becomes "05".
                if (Integer.toHexString(buffer[i]).length() == 1) {
                    str.append("0");
                }
                String temp = Integer.toHexString(buffer[i]);
                // Negative bytes are sign-extended by Integer.toHexString, so (byte) 0xAB, which
                // is -85, gives "ffffffab", and substring(6, 8) keeps "ab".
                if(temp.length()==8){
                    temp = temp.substring(6,8);
                }
                str.append(temp);
                str.append(" ");
                // A newline after every 16th byte, so each dump line shows 16 bytes.
                if ((i + 1) % 16 == 0) {
                    str.append("\n");
                }
            }
            Timber.tag(TAG).i( error + "\n" + str);
        } else {
            Timber.tag(TAG).i( error + " is null");
        }
    }

    /** 相机升级结果的监听 */
    public interface UpgradeResultListener {
        /** 发送命令之后回调 */
        public void onReceiveResult(UpgradeResult upgradeResult);

        /**
         * Declared next to onReceiveResult; the async check reports a failed connect through
         * onReceiveResult, with reval CMAERA_NOTBUSY.
         */
        public void onConnectFailure();
    }

    /**
     * Outcome of the last checkUpgrade callback to run on the main thread, read through
     * getUpgradeState.
     */
    public static enum UpgradeState {
        /** 不需要升级 */
        NO_UPGRADE,
        /** 需要固件升级 */
        FIRMWARE_UPGRADE,
        /** 需要固件强制升级 */
        FIRMWARE_FORCE_UPGRADE,
        /** 需要服务端程序升级 */
        APP_UPGRADE;

    }
    /**
     * Router app classification from checkUpgrade, also passed to startUpgrade. UPGRADE_FORCE and
     * UPGRADE_NO_FORCE make RunnableUpgrade send the camera and router app files; NO_UPGRADE and
     * APP_UPGRADE skip them.
     */
    public static enum UpgradeRouteApp {
        /** 不需要升级 */
        NO_UPGRADE,
        /** 非强制升级 */
        UPGRADE_NO_FORCE,
        /** 需要强制升级 */
        UPGRADE_FORCE,
        /** 需升级服务端程序 */
        APP_UPGRADE;
    }
}
