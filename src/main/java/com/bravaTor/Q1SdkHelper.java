/*
 * Wraps the static Q1PlatformSDK facade in one set of static calls for the game side. Two init
 * paths build an SdkConfig, either from fixed values or from a properties file copied from assets
 * into the external cache, and then hand it to Q1PlatformSDK.init. Nearly every other method
 * forwards its arguments unchanged, covering activity lifecycle, permissions, login, payment and
 * configuration getters. The tracking methods assemble EventParams with its builder, and the
 * payment ones also encode order data into a semicolon-separated extra string through
 * wrapperPayExtra. The class holds no state of its own; all state lives in the SDK.
 */
package com.bravaTor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.q1.common.util.FileIOUtils;
import com.q1.common.util.ObjectUtils;
import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.PermissionCallback;
import com.q1.sdk.callback.PrivacyPolicyCallback;
import com.q1.sdk.callback.Q1Callback;
import com.q1.sdk.entity.EventParams;
import com.q1.sdk.entity.PayParams;
import com.q1.sdk.entity.Q1Configuration;
import com.q1.sdk.entity.SdkConfig;
import com.q1.sdk.entity.SdkTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class Q1SdkHelper {

    private static final String TAG = "Q1SdkHelper";

    /**
     * Numeric codes that the sdkType property is compared against in initWithPropertiesFile, where
     * 1 selects Glacier and 2 selects Channel.
     */
    private static final int SDK_TYPE_GLACIER = 1;
    private static final int SDK_TYPE_CHANNEL = 2;
    private static final int SDK_TYPE_VEST = 3;

    /**
     * Serves both as the asset name and as the file name under the external cache dir; the cached
     * copy is the one parsed on every start.
     */
    private static final String FILE_NAME_PROPERTIES = "demo.properties";

    /** 初始化方式一：直接传参入口 */
    public static void init(Activity activity, Q1Callback q1Callback) {
        // Fixed values, Glacier type and environment 0, the same pair that both fallback branches
        // of initWithPropertiesFile apply.
        Q1PlatformSDK.init(activity, new SdkConfig.Builder()
                .sdkType(SdkTypeEnum.Glacier) // SDK 类型
                .environment(0) // 环境
                .callback(q1Callback) // 回调
                .build());
    }

    /** 初始化方式二：使用配置文件入口 */
    public static void initWithPropertiesFile(final Activity activity, Q1Callback q1Callback) {
        // open local file
        File file = new File(activity.getExternalCacheDir(), FILE_NAME_PROPERTIES);
        // The callback is set before any parsing, so it is kept in every branch below; only the
        // type and environment vary between branches.
        SdkConfig.Builder builder = new SdkConfig.Builder()
                .callback(q1Callback);
        // Stays null when the cached file already exists, so the outer finally has an asset stream
        // to close only on the first start.
        InputStream is = null;
        // first time, write local file
        try {
            // The asset is copied only when no cached copy exists. After that the cached file is
            // read as it is, so edits to it persist across starts, and a changed asset is not
            // picked up until the cached copy is removed.
            if (!file.exists()) {
                Log.d(TAG, "第一次启动，复制 demo.properties");
                is = activity.getAssets().open(FILE_NAME_PROPERTIES);
                FileIOUtils.writeIS(file, is);
            }

            // start read local file
            FileInputStream inputStream = new FileInputStream(file);
            Properties properties;
            try {
                properties = new Properties();
                properties.load(inputStream);
                // A missing key makes getProperty return null, and parseInt then throws
                // NumberFormatException. That lands in the catch below and selects the defaults; a
                // non-numeric value such as sdkType=abc ends the same way.
                int sdkType = Integer.parseInt(properties.getProperty("sdkType"));
                int environment = Integer.parseInt(properties.getProperty("environment"));
                // sdkType=1 gives Glacier and 2 gives Channel. Any other number, 3 included,
                // leaves the builder's type untouched, while the environment is still applied.
                if (SDK_TYPE_GLACIER == sdkType) {
                    builder.sdkType(SdkTypeEnum.Glacier);
                } else if (SDK_TYPE_CHANNEL == sdkType) {
                    builder.sdkType(SdkTypeEnum.Channel);
                }
                builder.environment(environment);
                Log.d(TAG, "配置文件初始化"
                        + ", SDK_TYPE: " + sdkType
                        + ", environment: " + environment);
            } catch (Exception e) {
                // when have exception, use default config
                builder.sdkType(SdkTypeEnum.Glacier)
                        .environment(0)
                        .build();
                Log.d(TAG, "默认方式初始化");
            } finally {
                // Closes the cache-file stream whether parsing succeeded or threw.
                ObjectUtils.closeQuietly(inputStream);
            }
        } catch (Exception e) {
            // Reached when the asset copy or opening the cached file throws; the same Glacier/0
            // defaults as a parse failure are applied.
            builder.sdkType(SdkTypeEnum.Glacier)
                    .environment(0)
                    .build();
            Log.d(TAG, "默认方式初始化");
        } finally {
            ObjectUtils.closeQuietly(is);
        }
        // Runs on every path, so init always happens, with either the file values or the defaults.
        Q1PlatformSDK.init(activity, builder.build());
    }

    public static Q1Configuration getConfiguration() {
        return Q1PlatformSDK.getConfiguration();
    }

    /**
     * This and the other lifecycle methods pass the call on unchanged from the matching Activity
     * callback.
     */
    public static void onStart() {
        Q1PlatformSDK.onStart();
    }

    public static void onNewIntent(Intent intent) {
        Q1PlatformSDK.onNewIntent(intent);
    }
    
    /** 在 Activity 的 onConfigurationChanged 中回调此生命周期 */
    public static void onConfigurationChanged(Configuration newConfig) {
        Q1PlatformSDK.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards the varargs array as it is; a call with no arguments passes an empty array.
     */
    public static boolean hasRefusalPermission(String... permissions) {
        return Q1PlatformSDK.hasRefusalPermission(permissions);
    }

    public static void onResume() {
        Q1PlatformSDK.onResume();
    }

    public static void onPause() {
        Q1PlatformSDK.onPause();
    }

    public static void onStop() {
        Q1PlatformSDK.onStop();
    }

    public static void onDestroy() {
        Q1PlatformSDK.onDestroy();
    }

    /** 在 Activity 中调用该方法，将 onActivityResult 转发给 SDK */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Q1PlatformSDK.onActivityResult(requestCode, resultCode, data);
    }

    /** 系统权限授权回调 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Q1PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** 直接传对象方法 */
    public static void pay(PayParams params) {
        Q1PlatformSDK.pay(params);
    }

    /** 调用支付的方法 */
    public static void pay(int serverId, String roleId, String userId,
            String orderNo, String money, String orderItem,
            String orderSign, String currencyType) {
        PayParams params = new PayParams();
        params.serverId = serverId;
        params.orderItem = orderItem;
        params.money = money;
        params.roleId = roleId;
        params.userId = userId;
        params.orderNo = orderNo;
        params.orderSign = orderSign;
        params.currencyType = currencyType;
        Q1PlatformSDK.pay(params);
    }

    /**
     * Same as the overload above plus developerPayload, which sits just before currencyType in the
     * parameter list, so positional callers must match this order.
     */
    public static void pay(int serverId, String roleId, String userId,
            String orderNo, String money, String orderItem,
            String orderSign, String developerPayload, String currencyType) {
        PayParams params = new PayParams();
        params.serverId = serverId;
        params.orderItem = orderItem;
        params.money = money;
        params.roleId = roleId;
        params.userId = userId;
        params.orderNo = orderNo;
        params.developerPayload = developerPayload;
        params.orderSign = orderSign;
        params.currencyType = currencyType;
        Q1PlatformSDK.pay(params);
    }

    /** 登陆方法 */
    public static void login() {
        Q1PlatformSDK.login();
    }

    /** 注册方法 */
    public static void register() {
        Q1PlatformSDK.register();
    }

    /** 切换帐号方法 */
    public static void switchAccount() {
        Q1PlatformSDK.switchAccount();
    }

    /*----------------------打点接口-----------------------*/

    public static void trackStartEvent(String step, String stepDesc) {
        Q1PlatformSDK.trackStartEvent(new EventParams.Builder()
                .action(step)
                .extra(stepDesc)
                .build());
    }

    /**
     * Passes an empty string as the SDK argument; trackUpdateEnd does the same.
     */
    public static void trackUpdateBegin() {
        Q1PlatformSDK.trackUpdateBegin("");
    }

    public static void trackUpdateEnd() {
        Q1PlatformSDK.trackUpdateEnd("");
    }

    /**
     * Prefixes the text with msg=, so "timeout" is sent as "msg=timeout", the same key the pay
     * extra uses for errors.
     */
    public static void trackUpdateError(String msg) {
        Q1PlatformSDK.trackUpdateError("msg=" + msg);
    }

    public static void trackSdkLogin(String userId) {
        Q1PlatformSDK.trackSdkLogin(new EventParams.Builder()
                .userId(userId)
                .build());
    }

    /**
     * Same msg= prefix as trackUpdateError, carried in the extra field.
     */
    public static void trackSdkLoginError(String errorMsg) {
        Q1PlatformSDK.trackSdkLoginError(new EventParams.Builder()
                .extra("msg=" + errorMsg)
                .build());
    }

    public static void trackUserLogin(String userId) {
        Q1PlatformSDK.trackUserLogin(new EventParams.Builder()
                .userId(userId)
                .build());
    }

    public static void trackUserLoginError(String userId, String errorMsg) {
        Q1PlatformSDK.trackUserLoginError(new EventParams.Builder()
                .userId(userId)
                .extra("msg=" + errorMsg)
                .build());
    }

    public static void trackSelectServer(int serverId, String userId) {
        Q1PlatformSDK.trackSelectServer(new EventParams.Builder()
                .userId(userId)
                .serverId(serverId)
                .build());
    }

    public static void trackCreateRole(int serverId, String userId, String roleId, String roleName, int roleLv) {
        Q1PlatformSDK.trackCreateRole(new EventParams.Builder()
                .userId(userId)
                .roleId(roleId)
                .serverId(serverId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .build());
    }

    /**
     * The only tracking call that takes a free-form action and extra from the caller; the others
     * fix which fields are set.
     */
    public static void trackUserEvent(int serverId, String userId, String roleId, String roleName, int roleLv, String action, String extra) {
        Q1PlatformSDK.trackUserEvent(new EventParams.Builder()
                .userId(userId)
                .roleId(roleId)
                .serverId(serverId)
                .roleName(roleName)
                .action(action)
                .extra(extra)
                .roleLevel(roleLv)
                .build());
    }

    public static void trackRoleLogin(int serverId, String userId, String roleId, String roleName, int roleLv) {
        Q1PlatformSDK.trackRoleLogin(new EventParams.Builder()
                .userId(userId)
                .roleId(roleId)
                .serverId(serverId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .build());
    }

    public static void trackRoleLoginError(int serverId, String userId, String roleId, String roleName, int roleLv, String errorMsg) {
        Q1PlatformSDK.trackRoleLoginError(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .extra("msg=" + errorMsg)
                .build());
    }

    public static void trackLevelUp(int serverId, String userId, String roleId, String roleName, int roleLv) {
        Q1PlatformSDK.trackLevelUp(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .build());
    }

    /**
     * amount is set as the event amount and is also passed, as money, into the extra string.
     * orderItem and orderSign reach the SDK only through that extra.
     */
    public static void trackPayBegin(int serverId, String userId, String amount, String roleId, String roleName, int roleLv,
                                     String orderNo, String orderItem, String orderSign, String currencyType) {
        String extra = wrapperPayExtra(orderNo, orderItem, orderSign, currencyType, amount, serverId);
        Q1PlatformSDK.trackPayBegin(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .amount(amount)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .orderNo(orderNo)
                .payCurrencyType(currencyType)
                .extra(extra)
                .build());
    }

    /**
     * Builds the same fields as trackPayBegin; only the SDK method that receives them differs.
     */
    public static void trackPayEnd(int serverId, String userId, String amount, String roleId, String roleName, int roleLv,
                                   String orderNo, String orderItem, String orderSign, String currencyType) {
        String extra = wrapperPayExtra(orderNo, orderItem, orderSign, currencyType, amount, serverId);
        Q1PlatformSDK.trackPayEnd(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .amount(amount)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .orderNo(orderNo)
                .payCurrencyType(currencyType)
                .extra(extra)
                .build());
    }

    /**
     * Builds the same fields as trackPayBegin; only the SDK method that receives them differs.
     */
    public static void trackPayCancel(int serverId, String userId, String amount, String roleId, String roleName, int roleLv,
                                      String orderNo, String orderItem, String orderSign, String currencyType) {
        String extra = wrapperPayExtra(orderNo, orderItem, orderSign, currencyType, amount, serverId);
        Q1PlatformSDK.trackPayCancel(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .amount(amount)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .orderNo(orderNo)
                .payCurrencyType(currencyType)
                .extra(extra)
                .build());
    }

    /**
     * Like trackPayBegin, except errorMsg is appended to the extra as a final msg entry rather
     * than set as a field of its own.
     */
    public static void trackPayError(int serverId, String userId, String amount, String roleId, String roleName, int roleLv,
                                     String orderNo, String orderItem, String orderSign, String currencyType, String errorMsg) {
        String extra = wrapperPayExtra(orderNo, orderItem, orderSign, currencyType, amount, serverId, errorMsg);
        Q1PlatformSDK.trackPayError(new EventParams.Builder()
                .serverId(serverId)
                .userId(userId)
                .amount(amount)
                .roleId(roleId)
                .roleName(roleName)
                .roleLevel(roleLv)
                .orderNo(orderNo)
                .payCurrencyType(currencyType)
                .extra(extra)
                .build());
    }

    /**
     * Delegates with an empty errorMsg, which the isEmpty check below treats as absent, so no msg
     * entry is added.
     */
    private static String wrapperPayExtra(String orderNo, String orderItem, String orderSign, String currencyType, String money
            , int serverId) {
        return wrapperPayExtra(orderNo, orderItem, orderSign, currencyType, money
                , serverId, "");
    }

    private static String wrapperPayExtra(String orderNo, String orderItem, String orderSign, String currencyType, String money
            , int serverId, String errorMsg) {
        // 支付打点 extra 格式:
        // extra="orderNo=orderNo;orderItem=orderItem;orderSign=orderSign;
        // currencyType=currencyType;serverId=serverId;money=money;msg=msg"
        StringBuilder sb = new StringBuilder();
        // Example: orderNo "A1", orderItem "gem", orderSign "s", currencyType "CNY", serverId 3,
        // money "6" gives
        // "orderNo=A1;orderItem=gem;orderSign=s;currencyType=CNY;serverId=3;money=6". A null
        // argument appears as the text null.
        sb.append("orderNo=" + orderNo + ";");
        sb.append("orderItem=" + orderItem + ";");
        sb.append("orderSign=" + orderSign + ";");
        sb.append("currencyType=" + currencyType + ";");
        sb.append("serverId=" + serverId + ";");
        sb.append("money=" + money);
        // TextUtils.isEmpty is true for both null and "", so a null message is also left out
        // rather than written as msg=null; "timeout" adds ";msg=timeout".
        if (!TextUtils.isEmpty(errorMsg)) {
            sb.append(";msg=" + errorMsg);
        }
        return sb.toString();
    }

    /*----------------------配置接口-----------------------*/

    /** 获取产品 id (pid) */
    public static String getPid() {
        // Concatenating with an empty string converts the pid, whatever type the configuration
        // returns, to its String form.
        return "" + getConfiguration().getPid();
    }

    /** 获取Radid */
    public static String getRadid() {
        return getConfiguration().getRadid();
    }

    /** 获取Rsid */
    public static String getRsid() {
        return getConfiguration().getRsid();
    }

    /** 获取UUID */
    public static String getUuid() {
        return getConfiguration().getUuid();
    }

    /** 获取IMEI */
    public static String getImei() {
        return getConfiguration().getImei();
    }

    public static String getImeiMd5() {
        return getConfiguration().getImeiMd5();
    }

    /** 获取APP_ID */
    public static String getAppId() {
        return getConfiguration().getAppId();
    }

    /** 判断是否有权限 */
    public static boolean hasPermission(String... permissions) {
        return Q1PlatformSDK.hasPermission(permissions);
    }

    /** 请求读写存储空间权限 */
    public static void requestSdcardPermissionIfNeed(PermissionCallback callback) {
        Q1PlatformSDK.requestSdcardPermissionIfNeed(callback);
    }

    /** 请求录音权限 */
    public static void requestRecordPermissionIfNeed(PermissionCallback callback) {
        Q1PlatformSDK.requestRecordPermissionIfNeed(callback);
    }

    /** 请求读取手机状态权限 */
    public static void requestReadPhoneStatePermissionIfNeed(PermissionCallback callback) {
        Q1PlatformSDK.requestReadPhoneStatePermissionIfNeed(callback);
    }

    /** 请求相机权限 */
    public static void requestCameraPermissionIfNeed(PermissionCallback callback) {
        Q1PlatformSDK.requestCameraPermissionIfNeed(callback);
    }

    /** 请求通知权限 */
    public static void requestNotificationIfNeed(PermissionCallback callback) {
        Q1PlatformSDK.requestNotificationIfNeed(callback);
    }

    /** 打开设置，跳转手机系统授权界面 */
    public static void openPermissionSetting(int openSettingType) {
        // openSettingType is passed through unchanged; its accepted values are defined by the SDK.
        Q1PlatformSDK.openPermissionSetting(openSettingType);
    }

    public static void openLink(String url, boolean inner) {
        Q1PlatformSDK.openLink(url, inner);
    }

    /** 判断是否模拟器 */
    public static boolean isSimulator() {
        return Q1PlatformSDK.isSimulator();
    }

    /** 配置环境 */
    public static void setEnvironment(int environment) {
        // Forwards the numeric environment unchanged, the same kind of value that init and the
        // properties file give the builder.
        Q1PlatformSDK.setEnvironment(environment);
    }

    /** 配置SDK类型 */
    public static void setSdkType(SdkTypeEnum sdkType) {
        Q1PlatformSDK.setSdkType(sdkType);
    }

    /** 是否实名认证：实名认证状态不为 0 即视为已认证 */
    public static boolean isIdAuth() {
        // Any non-zero status, negative values included, counts as authenticated; getIdAuth below
        // returns the raw number instead.
        return Q1PlatformSDK.getIdAuth() != 0;
    }

    /** 实名认证，参数未使用 */
    public static void idAuth(boolean inner) {
        // Calls the same SDK method as authentication() below, so both entry points behave alike.
        Q1PlatformSDK.authentication();
    }

    /** 是否可以显示渠道SDK的隐私弹窗 */
    public static boolean shouldShowChannelPrivacyPolicy() {
        return Q1PlatformSDK.shouldShowChannelPrivacyPolicy();
    }

    /** 展示渠道SDK的隐私弹窗 */
    public static void showChannelPrivacyPolicy(PrivacyPolicyCallback privacyPolicyCallback) {
        Q1PlatformSDK.showChannelPrivacyPolicy(privacyPolicyCallback);
    }

    /** 展示公司的隐私协议弹窗 */
    public static void showPrivacyPolicyView() {
        Q1PlatformSDK.showPrivacyPolicyView();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        Q1PlatformSDK.onWindowFocusChanged(hasFocus);
    }

    /** 登出 */
    public static void logout() {
        Q1PlatformSDK.logout();
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        Q1PlatformSDK.setRadidAndRsid(radid, rsid);
    }

    public static int getIdAuth() {
        return Q1PlatformSDK.getIdAuth();
    }

    public static void onAttachedToWindow() {
        Q1PlatformSDK.onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        Q1PlatformSDK.onDetachedFromWindow();
    }

    /** 是否是渠道SDK */
    public static boolean isChannelSDK() {
        return Q1PlatformSDK.isChannelSDK();
    }

    /** SDK版本号 */
    public static String sdkVersion() {
        return Q1PlatformSDK.sdkVersion();
    }

    /**
     * Forwards the activity to the SDK, separately from the one passed to init.
     */
    public static void setActivity(Activity activity) {
        Q1PlatformSDK.setActivity(activity);
    }

    public static void setCallBack(Q1Callback q1Callback) {
        // Sets the callback on the config object that getConfig returns, without running init
        // again.
        Q1PlatformSDK.getConfig().setCallback(q1Callback);
    }

    public static void visitorUpgrade() {
        Q1PlatformSDK.visitorUpgrade();
    }

    public static void authentication() {
        Q1PlatformSDK.authentication();
    }

    public static boolean isVisitor() {
        return Q1PlatformSDK.isVisitor();
    }

    public static int getRealNameStatus() {
        return Q1PlatformSDK.getRealNameStatus();
    }

    /**
     * Channel-specific calls forwarded unchanged; their booleans come straight from the SDK.
     */
    public static boolean channelQueryAntiAddiction() {
        return Q1PlatformSDK.channelQueryAntiAddiction();
    }
    public static boolean channelRealNameRegister() {
        return Q1PlatformSDK.channelRealNameRegister();
    }
    public static void channelShowProtocol(Activity activity){
        Q1PlatformSDK.channelShowProtocol(activity);
    }
}
