/*
 * Keeps the signed-in user's code, id and JSON-serialized MineDetailInfo in a private
 * SharedPreferences file, and builds the account-related server requests. Every request method
 * fills a NetParam with an action name and columns, then hands it to the inherited execute with
 * POST or GET. It returns the RequestCall, and the parsed reply goes to the listener. Login state
 * is read back from preferences: isLogin needs both a stored user record and a non-empty user
 * code, and logout blanks all three keys. Third-party login also signs its fields with an MD5
 * digest over a key-sorted parameter string.
 */
package com.lanlevan.module.net.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanlevan.module.DtModule;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.GsonUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MD5Util;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.Method;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;
import com.lanlevan.module.net.player.PlayerData;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [用户认证模块 相关接口]
 */
public class NetIdentity extends NetBase {

    /**
     * All login state lives in one private preferences file named "UserCode", under the keys
     * userCode, userId and userInfo.
     */
    private static SharedPreferences getPreferences() {
        return DtModule.getContext().getSharedPreferences("UserCode",
                Context.MODE_PRIVATE);
    }

    /**
     * Column names for modifyPwd: the old password goes out as "oldpassword", and the new one uses
     * the same "password" key that login sends.
     */
    private static final String COLUMN_OLD_PWD = "oldpassword";
    private static final String COLUMN_NEW_PWD = "password";

    /*************************************************************
     * 本地信息保存
     *************************************************************/

    public static String getUserCode() {
        // Returns an empty string, never null, when nothing has been saved, which is what isLogin
        // tests against.
        return getPreferences().getString("userCode", "");
    }

    public static String getUserId(){
        return getPreferences().getString("userId", "");
    }

    /**
     * Blanks the code and id, then calls saveUserInfo with null, which writes empty code and id a
     * second time before replacing the stored record with what GsonUtil produces for null.
     */
    public static void clearUserInfo() {
        saveUserCode("");
        saveUserId("");
        saveUserInfo(null);
    }

    /**
     * Keeps the three keys in step: code and id are taken from the record, or are empty strings
     * when info is null, and the record itself is stored as JSON, each with its own synchronous
     * commit.
     */
    public static void saveUserInfo(MineDetailInfo info) {
        String userInfo = GsonUtil.getJsonString(info);

        saveUserCode(info == null ? "" : info.getUsercode());
        saveUserId(info == null ? "" : info.getUserId());
        //noinspection ConstantConditions
        getPreferences().edit().putString("userInfo", userInfo).commit();
    }

    /**
     * Returns null when the stored JSON is missing or empty; otherwise parses it back into a
     * MineDetailInfo.
     */
    public static MineDetailInfo getUserInfo() {
        String userInfo = getPreferences().getString("userInfo", "");
        if (!TextUtils.isEmpty(userInfo)) {
            return GsonUtil.createFromJsonString(userInfo, MineDetailInfo.class);
        }
        return null;
    }

    /**
     * A stored record alone is not enough; the stored code must also be non-empty for the user to
     * count as logged in.
     */
    public static boolean isLogin() {
        MineDetailInfo userInfo = getUserInfo();
        return userInfo != null && !TextUtils.isEmpty(getUserCode());
    }

    /**
     * Package-private so MineDetailInfo's setters can persist the code; commit writes
     * synchronously on the calling thread.
     */
    static void saveUserCode(String code) {
        getPreferences().edit().putString("userCode", code).commit();
    }

    static void saveUserId(String userId) {
        getPreferences().edit().putString("userId", userId).commit();
    }


    /**
     * Action name used by requestDelUserData to delete a single record.
     */
    private static final String ACTION_DEL_USER_DATA = "delete_collection";

    /**
     * 修改密码
     *
     * @param oldPwd 旧密码
     * @param newpwd 新密码
     */
    public static RequestCall modifyPwd(String oldPwd, String newpwd,
                                        JsonToDataListener<Void> listener) {
        // ACTION_SET_PASSWORD is declared further down; as a compile-time String constant it can
        // be used here before its declaration.
        NetParam netParam = new NetParam()
                .action(ACTION_SET_PASSWORD)
                .column(COLUMN_OLD_PWD, oldPwd)
                .column(COLUMN_NEW_PWD, newpwd);
        return execute(Method.POST, netParam, listener);
    }

    private static final String ACTION_LOGIN = "login";

    /**
     * 普通账号登录
     */
    public static RequestCall login(String uname, String pwd,
                                    JsonToDataListener<MineDetailInfo> listener) {
        // Delegates with a null label, so no "label" column is sent.
        return login(uname, pwd, null, listener);
    }

    /**
     * 普通账号登录--订单回调
     */
    public static RequestCall loginOrder(String uname, String pwd,
                                         JsonToDataListener<MineDetailInfo> listener) {
        // Same request as login, but tagged with the label "order".
        return login(uname, pwd, "order", listener);
    }

    /**
     * 普通账号登录--具体实现
     */
    public static RequestCall login(String uname, String pwd, String label,
                                    JsonToDataListener<MineDetailInfo> listener) {
        NetParam netParam = new NetParam()
                .action(ACTION_LOGIN)
                .column(COLUMN_USERNAME, uname)
                .column(COLUMN_PWD, pwd);
        // TextUtils.isEmpty skips both null and empty labels, so the column only appears for a
        // real tag such as "order".
        if (!TextUtils.isEmpty(label)) {
            netParam.column("label", label);
        }
        return execute(Method.POST, netParam, listener);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // 直接清除UserInfo 因为UserCode为空 App就会认为处于非登录状态
        clearUserInfo();
    }

    /**
     * 第三方登录
     */
    private static final String ACTION_THIRD_PARTY_LOGIN = "thirdpart_callback";

    /**
     * Forwards with a null label, so neither the request nor the signature contains a label entry.
     */
    public static RequestCall thirdPartyLogin(Map<String, String> user_info, String type,
                                              String openId, String unionid,
                                              String headphoto,
                                              String nickname, int sex, String personalinfo,
                                              JsonToDataListener<MineDetailInfo> listener) throws NoSuchAlgorithmException {
        return thirdPartyLogin(user_info, null, type, openId, unionid, headphoto, nickname, sex, personalinfo, listener);
    }

    /**
     * 第三方登录---订单回调
     */
    public static RequestCall thirdPartyLoginOrder(Map<String, String> user_info, String type,
                                                   String openId, String unionid,
                                                   String headphoto,
                                                   String nickname, int sex, String personalinfo,
                                                   JsonToDataListener<MineDetailInfo> listener) throws NoSuchAlgorithmException {
        return thirdPartyLogin(user_info, "order", type, openId, unionid, headphoto, nickname, sex, personalinfo, listener);
    }

    /**
     * Builds two parallel sets of fields: a TreeMap used only to compute the sign value, and the
     * NetParam that is actually sent. The signed set also holds the app version, app identifier,
     * device model and system version, which this method does not add as columns.
     */
    public static RequestCall thirdPartyLogin(Map<String, String> user_info, String label, String type,
                                              String openId, String unionid,
                                              String headphoto,
                                              String nickname, int sex,
                                              String personalinfo,
                                              JsonToDataListener<MineDetailInfo> listener) throws NoSuchAlgorithmException {
        // Logs the raw third-party user map as JSON; this does not affect the request.
        LogUtil.i("thirdPartyLogin", map2JsonObject(user_info));

        //TreeMap 按键排序，用于生成签名
        Map<String, String> map = new TreeMap<>();
        // Values may be null; the string concatenation below then renders them as the text "null"
        // in the signed string.
        map.put("headphoto", headphoto);//用户头像
        map.put("personalinfo", personalinfo);//用户信息
        map.put("openid", openId);//第三方用户ID
        // sex is signed as its decimal text, e.g. 1 becomes "1", while the request column below
        // carries it as an Integer.
        map.put("sex", String.valueOf(sex));//性别
        map.put("nickname", nickname);//用户昵称
        // email is copied only when the third-party map has that key, and the same test guards the
        // email column below, so the signed and sent sets agree.
        if (user_info != null && user_info.containsKey("email")) {
            map.put("email", user_info.get("email"));//邮箱
        }
        map.put("type", type);//类型
        map.put("appversion", DTUtils.getAppVersion(DtModule.getContext()));//APP当前版本号
        map.put("identifier", DTUtils.getAppIdentifier(DtModule.getContext()));//应用标识
        map.put("mobiledevice", DTUtils.getMobileDevice());//设备型号
        map.put("mobilesystem", DTUtils.getMobileSyetem());//系统版本

        // unionid and label are added only when non-empty, mirroring the optional columns added
        // below.
        if (!TextUtils.isEmpty(unionid)) {
            map.put("unionid", unionid);//第三方统一ID
        }

        if (!TextUtils.isEmpty(label)) {
            map.put("label", label);
        }
        map.put("mobilesystem", DTUtils.getMobileSyetem());//登录平台
        // map按键值升序排序
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates keys in ascending string order. This gives
        // "appversion=..&headphoto=..&identifier=..&mobiledevice=..&mobilesystem=..&nickname=..&openid=..&personalinfo=..&sex=..&type=..&",
        // with email, label and unionid falling into their sorted places when present.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "&");
        }

        // The key is appended directly after the trailing "&", so the digest covers the sorted
        // pairs followed by the key.
        String client_key = "YOUR_CLIENT_KEY";//待签名密钥
        sb.append(client_key);
        NetParam netParam = new NetParam()
                .action(ACTION_THIRD_PARTY_LOGIN)
                .column("headphoto", headphoto)//用户头像
                .column("personalinfo", personalinfo)//用户信息
                .column("openid", openId)//第三方用户ID
                .column("sex", Integer.valueOf(sex))//性别
                .column("nickname", nickname);//用户昵称
        if (user_info != null && user_info.containsKey("email")) {
            //noinspection ConstantConditions
            netParam.column("email", user_info.get("email"));//邮箱
        }
        netParam.column("type", type);//类型
        if (!TextUtils.isEmpty(unionid)) {
            netParam.column("unionid", unionid);//第三方统一ID
        }

        if (!TextUtils.isEmpty(label)) {
            netParam.column("label", label);
        }
        // The MD5 digest of the signed string, lowercased, is sent as the sign column.
        netParam.column("sign",
                MD5Util.getMD5(sb.toString()).toLowerCase());
        return execute(Method.POST, netParam, listener);
    }

    /**
     * Turns a string map into JSON text for logging. A null or empty map yields "{}", and a
     * JSONException on one entry is logged while the loop goes on with the rest.
     */
    private static String map2JsonObject(Map<String, String> keyAndValueMaps) {
        JSONObject jsonObject = new JSONObject();
        if (keyAndValueMaps != null && !keyAndValueMaps.isEmpty()) {
            for (String key : keyAndValueMaps.keySet()) {
                String value = keyAndValueMaps.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    LogUtil.e("map2JsonObject", e);
                }
            }
        }
        return jsonObject.toString();
    }


    /**
     * The SMS and registration actions share "mobile" for the phone number and "code" for the
     * verification code; the username and password keys are also used by login and password reset.
     */
    private static final String ACTION_IDENTIFY_SMS = "get_register_mobile_code";
    private static final String COLUMN_NUMBER = "mobile";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_PWD = "password";
    private static final String COLUMN_CODE = "code";

    /**
     * 获取短信验证码
     */
    public static RequestCall sendIdentifySms(String number,
                                              JsonToDataListener<Void> listener) {
        // Requests a registration verification code for the number; the reply carries no data, as
        // the Void listener shows.
        NetParam netParam = new NetParam()
                .action(ACTION_IDENTIFY_SMS)
                .column(COLUMN_NUMBER, number);
        return execute(Method.POST, netParam, listener);
    }


    private static final String ACTION_IDENTIFY_CHECK_SMS = "check_register_mobile_code";
    /**
     * 获取短信验证 检验
     */
    public static RequestCall check_sendIdentifySms(String number, String code,
                                                    JsonToDataListener<Void> listener) {
        // Asks the server to check a registration code against the number; registerByNumber sends
        // the same pair plus a password.
        NetParam netParam = new NetParam()
                .action(ACTION_IDENTIFY_CHECK_SMS)
                .column(COLUMN_NUMBER, number)
                .column(COLUMN_CODE, code);
        return execute(Method.POST, netParam, listener);
    }


    /**
     * 根据手机号码注册账号
     */
    private static final String ACTION_REGISTER_BY_NUMBER = "mobile_register";

    public static RequestCall registerByNumber(String number, String code,
                                               String password,
                                               JsonToDataListener<MineDetailInfo> listener) {
        // The listener receives the created account parsed as MineDetailInfo.
        NetParam netParam = new NetParam()
                .action(ACTION_REGISTER_BY_NUMBER)
                .column(COLUMN_NUMBER, number)
                .column(COLUMN_CODE, code)
                .column(COLUMN_PWD, password);
        return execute(Method.POST, netParam, listener);
    }

    private static final String ACTION_GETSMS = "find_password";

    /**
     * 获取短信验证码
     * （用户信息请输入绑定邮箱/绑定手机号）
     *
     * @param account 用户信息
     */
    public static RequestCall getIdentifySms(String account,
                                             JsonToDataListener<MineDetailInfo> listener) {
        // Starts password recovery under the "username" column; resetPassword later sends the same
        // account together with the code.
        NetParam netParam = new NetParam()
                .action(ACTION_GETSMS)
                .column(COLUMN_USERNAME, account);
        return execute(Method.POST, netParam, listener);
    }

    private static final String RESET_PASSWORD = "find_reset_password";

    /**
     * 重置密码
     *
     * @param account  用户信息
     * @param password 密码
     * @param code     验证码
     */
    public static RequestCall resetPassword(String account, String password,
                                            String code,
                                            JsonToDataListener<MineDetailInfo> listener) {
        // The literal "code" key here is the same string as COLUMN_CODE.
        NetParam netParam = new NetParam()
                .action(RESET_PASSWORD)
                .column(COLUMN_USERNAME, account)
                .column(COLUMN_PWD, password)
                .column("code", code);

        return execute(Method.POST, netParam, listener);
    }


    private static final String ACTION_SET_PASSWORD = "set_password";

    /**
     * 设置用户信息
     */
    public static RequestCall setUseInfo(String nickname,
                                         int sex,
                                         String address,
                                         String domainname, File headphoto,
                                         JsonToDataListener<MineDetailInfo> listener) {

        // Sends only the fields the caller supplies: null strings and a sex of zero or less are
        // left out. For example, setUseInfo(null, 2, null, null, photo, l) sends only sex and
        // headphoto.
        NetParam netParam = new NetParam()
                .action("set_user_info");
        if (nickname != null) {
            netParam.column("nickname", nickname);
        }
        if (sex > 0) {
            netParam.column("sex", Integer.valueOf(sex));
        }
        if (address != null) {
            netParam.column("address", address);
        }
        if (domainname != null) {
            netParam.column("domainname", domainname);
        }
        if (headphoto != null) {
            // Unlike the other columns, this one holds a File object rather than text.
            netParam.column("headphoto", headphoto);
        }
        return execute(Method.POST, netParam, listener);
    }


    /**
     * Paging keys shared by the collection and like lists; DEFAULT_PAGE_SIZE replaces any page
     * size of zero or less.
     */
    private static final String ACTION_NAME_GET_USER_ALL_COLLECTION = "get_user_all_collection";
    private static final String COLUMN_DOMAINNAME = "domainname";
    private static final String COLUMN_LASTID = "lastid";
    private static final String COLUMN_PAGESIZE = "pagesize";
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 获取个人数据列表
     *
     * @param domainname 域名标识
     * @param lastId     获取数据时加载最后一条记录id （lastid=0，返回最新数据20条记录，若有更多传递lastId获取）
     * @param pageSize   数据条数 （不大于0时，默认 20 条数据）
     * @param listener   获取数据监听器
     */
    public static RequestCall requestUserDataList(String domainname, long lastId, int pageSize,
                                                  JsonToDataListener<PlayerData> listener) {

        // For the page size, 0 or -3 becomes 20, while 50 is sent as 50. This list request uses
        // GET, unlike the account actions.
        NetParam netParam = new NetParam()
                .action(ACTION_NAME_GET_USER_ALL_COLLECTION)
                .column(COLUMN_DOMAINNAME, domainname)
                .column(COLUMN_LASTID, Long.valueOf(lastId))
                .column(COLUMN_PAGESIZE, Integer.valueOf(pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize));

        return execute(Method.GET, netParam, listener);
    }

    private static final String COLUMN_PICMODE = "picmode";

    /**
     * 获取个人数据列表
     *
     * @param domainname 域名标识
     * @param picmode    图片模式
     * @param lastId     获取数据时加载最后一条记录id （lastid=0，返回最新数据20条记录，若有更多传递lastId获取）
     * @param pageSize   数据条数 （不大于0时，默认 20 条数据）
     * @param listener   获取数据监听器
     */
    public static RequestCall requestUserDataList(String domainname, int picmode, long lastId, int pageSize,
                                                  JsonToDataListener<PlayerData> listener) {

        // Same as the overload above, with an extra picmode column sent as an Integer.
        NetParam netParam = new NetParam()
                .action(ACTION_NAME_GET_USER_ALL_COLLECTION)
                .column(COLUMN_DOMAINNAME, domainname)
                .column(COLUMN_PICMODE, Integer.valueOf(picmode))
                .column(COLUMN_LASTID, Long.valueOf(lastId))
                .column(COLUMN_PAGESIZE, Integer.valueOf(pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize));

        return execute(Method.GET, netParam, listener);
    }



    private static final String ACTION_NAME_GET_USER_LIKE_COLLECTION = "get_like";

    /**
     * 获取个人喜欢列表
     *
     * @param domainname 域名标识
     * @param lastId     获取数据时加载最后一条记录id （lastid=0，返回最新数据20条记录，若有更多传递lastId获取）
     * @param pageSize   数据条数 （不大于0时，默认 20 条数据）
     * @param listener   获取数据监听器
     */
    public static RequestCall requestUserLikeDataList(String domainname, long lastId, int pageSize,
                                                      JsonToDataListener<UserLike> listener) {

        // Same paging as requestUserDataList, but against the like action, with results parsed as
        // UserLike.
        NetParam netParam = new NetParam()
                .action(ACTION_NAME_GET_USER_LIKE_COLLECTION)
                .column(COLUMN_DOMAINNAME, domainname)
                .column(COLUMN_LASTID, Long.valueOf(lastId))
                .column(COLUMN_PAGESIZE, Integer.valueOf(pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize));

        return execute(Method.GET, netParam, listener);
    }

    public static RequestCall requestUserLikeDataList(String domainname, int picmode, long lastId, int pageSize,
                                                      JsonToDataListener<UserLike> listener) {

        // Adds picmode to the like request, as the matching requestUserDataList overload does.
        NetParam netParam = new NetParam()
                .action(ACTION_NAME_GET_USER_LIKE_COLLECTION)
                .column(COLUMN_DOMAINNAME, domainname)
                .column(COLUMN_PICMODE, Integer.valueOf(picmode))
                .column(COLUMN_LASTID, Long.valueOf(lastId))
                .column(COLUMN_PAGESIZE, Integer.valueOf(pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize));

        return execute(Method.GET, netParam, listener);
    }

    private static final String COLUMN_ID = "id";

    /**
     * 删除个人数据一条
     *
     * @param id       个人数据id
     * @param listener 获取数据监听器
     */
    public static RequestCall requestDelUserData(long id, JsonToDataListener<NetBase> listener) {
        // The id is boxed to Long before it is added as a column.
        NetParam netParam = new NetParam()
                .action(ACTION_DEL_USER_DATA)
                .column(COLUMN_ID, Long.valueOf(id));
        return execute(Method.POST, netParam, listener);
    }


    private static final String ACTION_DEL_USER_DATAS = "delete_collections";

    /**
     * 批量删除个人数据
     *
     * @param idList   个人数据id
     * @param listener 获取数据监听器
     */
    public static RequestCall requestDelUserDatas(List<Long> idList, JsonToDataListener<NetBase> listener) {

        // Joins the ids into one comma-separated value: [3, 7] gives "3,7,", then "3,7" once the
        // last comma is removed. The list must hold at least one id, since with none lastIndexOf
        // returns -1 and deleteCharAt throws.
        StringBuilder sb = new StringBuilder();
        for (Long id : idList) {
            sb.append(id).append(",");
        }

        sb = sb.deleteCharAt(sb.lastIndexOf(","));

        NetParam netParam = new NetParam()
                .action(ACTION_DEL_USER_DATAS)
                .column("ids", sb.toString());
        return execute(Method.POST, netParam, listener);
    }

    private static final String ACTION_FEEDBACK = "set_feedback";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_CONTACTWAY = "contact";

    public static RequestCall setFeedBackData(String content, String contactway, JsonToDataListener<Void> listener) {
        // Sends the feedback text and the contact detail under "content" and "contact"; the reply
        // carries no data.
        NetParam netParam = new NetParam()
                .action(ACTION_FEEDBACK)
                .column(COLUMN_CONTENT, content)
                .column(COLUMN_CONTACTWAY, contactway);
        return execute(Method.POST, netParam, listener);
    }

}
