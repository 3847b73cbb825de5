package com.q1.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.q1.sdk.callback.PermissionCallback;
import com.q1.sdk.callback.PrivacyPolicyCallback;
import com.q1.sdk.entity.EventParams;
import com.q1.sdk.entity.LoginResult;
import com.q1.sdk.entity.PayParams;
import com.q1.sdk.entity.PaymentResult;
import com.q1.sdk.entity.Q1Configuration;
import com.q1.sdk.entity.SdkConfig;
import com.q1.sdk.entity.SdkTypeEnum;
import com.q1.sdk.entity.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the Q1 platform SDK, whose sign-in, billing and tracking services are not to be had
 * here. login() signs in one local account with a fresh session; pay() answers unpaid unless a
 * test has called setPayResult; real-name state is "not authenticated" unless a test has called
 * setIdAuth. Tracking, account and lifecycle calls are logged with what they got. Permission
 * checks and requests, links and the settings screen are handed on to Android.
 */
public final class Q1PlatformSDK {
    private static final String TAG = "Q1PlatformSDK";
    private static final int PERMISSION_REQUEST_CODE = 0x51;

    private static SdkConfig config = new SdkConfig.Builder().build();
    private static final Q1Configuration configuration = new Q1Configuration();
    private static Activity activity;
    private static String localUserId;
    private static int payResult = -1;
    private static int idAuth;
    private static PermissionCallback pendingPermissionCallback;

    private Q1PlatformSDK() {
    }

    public static void init(Activity activity, SdkConfig sdkConfig) {
        config = sdkConfig;
        setActivity(activity);
        Log.i(TAG, "init " + sdkConfig);
    }

    public static SdkConfig getConfig() {
        return config;
    }

    public static Q1Configuration getConfiguration() {
        return configuration;
    }

    public static void setActivity(Activity newActivity) {
        activity = newActivity;
        configuration.readDevice(newActivity);
    }

    /** Signs in the local account, made on first use, and answers with a fresh session. */
    public static void login() {
        if (localUserId == null) {
            localUserId = UUID.randomUUID().toString();
        }
        Log.i(TAG, "login " + localUserId);
        UserInfo user = new UserInfo(localUserId, UUID.randomUUID().toString());
        config.getCallback().onLoginCallback(new LoginResult(0, "", user));
    }

    public static void pay(PayParams params) {
        Log.i(TAG, "pay " + params);
        config.getCallback().onPaymentCallback(new PaymentResult(payResult));
    }

    /** For tests only: the result that pay() answers with; 0 is paid. */
    public static void setPayResult(int result) {
        payResult = result;
    }

    /** For tests only: the real-name state that getIdAuth() answers with. */
    public static void setIdAuth(int state) {
        idAuth = state;
    }

    public static int getIdAuth() {
        return idAuth;
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        configuration.setRadidAndRsid(radid, rsid);
    }

    public static void setEnvironment(int environment) {
        config.setEnvironment(environment);
    }

    public static void setSdkType(SdkTypeEnum sdkType) {
        config.setSdkType(sdkType);
    }

    public static boolean isChannelSDK() {
        return config.getSdkType() == SdkTypeEnum.Channel;
    }

    public static boolean shouldShowChannelPrivacyPolicy() {
        return isChannelSDK();
    }

    public static String sdkVersion() {
        return "stand-in";
    }

    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /*---------------- permissions, links and settings: handed on to Android ----------------*/

    public static boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasRefusalPermission(String... permissions) {
        return !hasPermission(permissions);
    }

    public static void requestSdcardPermissionIfNeed(PermissionCallback callback) {
        requestIfNeed(callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestRecordPermissionIfNeed(PermissionCallback callback) {
        requestIfNeed(callback, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestReadPhoneStatePermissionIfNeed(PermissionCallback callback) {
        requestIfNeed(callback, Manifest.permission.READ_PHONE_STATE);
    }

    public static void requestCameraPermissionIfNeed(PermissionCallback callback) {
        requestIfNeed(callback, Manifest.permission.CAMERA);
    }

    public static void requestNotificationIfNeed(PermissionCallback callback) {
        requestIfNeed(callback, Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void requestIfNeed(PermissionCallback callback, String... permissions) {
        if (hasPermission(permissions)) {
            callback.onPermissionResult(true);
            return;
        }
        pendingPermissionCallback = callback;
        activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
        if (requestCode != PERMISSION_REQUEST_CODE || pendingPermissionCallback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = pendingPermissionCallback;
        pendingPermissionCallback = null;
        callback.onPermissionResult(granted);
    }

    /** Opens this app's page of the system settings, where its permissions are granted. */
    public static void openPermissionSetting(int openSettingType) {
        Log.i(TAG, "openPermissionSetting " + openSettingType);
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Opens the link in the device's browser; the stand-in has no page of its own for inner links. */
    public static void openLink(String url, boolean inner) {
        Log.i(TAG, "openLink " + url + " inner=" + inner);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /*---------------- account, real-name and channel calls: logged ----------------*/

    public static void register() {
        Log.i(TAG, "register");
    }

    public static void switchAccount() {
        Log.i(TAG, "switchAccount");
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void visitorUpgrade() {
        Log.i(TAG, "visitorUpgrade");
    }

    public static boolean isVisitor() {
        return false;
    }

    public static void authentication() {
        Log.i(TAG, "authentication");
    }

    public static int getRealNameStatus() {
        return idAuth;
    }

    public static boolean channelQueryAntiAddiction() {
        Log.i(TAG, "channelQueryAntiAddiction");
        return isChannelSDK();
    }

    public static boolean channelRealNameRegister() {
        Log.i(TAG, "channelRealNameRegister");
        return isChannelSDK();
    }

    public static void channelShowProtocol(Activity activity) {
        Log.i(TAG, "channelShowProtocol");
    }

    public static void showChannelPrivacyPolicy(PrivacyPolicyCallback privacyPolicyCallback) {
        Log.i(TAG, "showChannelPrivacyPolicy");
    }

    public static void showPrivacyPolicyView() {
        Log.i(TAG, "showPrivacyPolicyView");
    }

    /*---------------- tracking: logged ----------------*/

    public static void trackStartEvent(EventParams params) {
        Log.i(TAG, "trackStartEvent " + params);
    }

    public static void trackUpdateBegin(String extra) {
        Log.i(TAG, "trackUpdateBegin " + extra);
    }

    public static void trackUpdateEnd(String extra) {
        Log.i(TAG, "trackUpdateEnd " + extra);
    }

    public static void trackUpdateError(String extra) {
        Log.i(TAG, "trackUpdateError " + extra);
    }

    public static void trackSdkLogin(EventParams params) {
        Log.i(TAG, "trackSdkLogin " + params);
    }

    public static void trackSdkLoginError(EventParams params) {
        Log.i(TAG, "trackSdkLoginError " + params);
    }

    public static void trackUserLogin(EventParams params) {
        Log.i(TAG, "trackUserLogin " + params);
    }

    public static void trackUserLoginError(EventParams params) {
        Log.i(TAG, "trackUserLoginError " + params);
    }

    public static void trackSelectServer(EventParams params) {
        Log.i(TAG, "trackSelectServer " + params);
    }

    public static void trackCreateRole(EventParams params) {
        Log.i(TAG, "trackCreateRole " + params);
    }

    public static void trackUserEvent(EventParams params) {
        Log.i(TAG, "trackUserEvent " + params);
    }

    public static void trackRoleLogin(EventParams params) {
        Log.i(TAG, "trackRoleLogin " + params);
    }

    public static void trackRoleLoginError(EventParams params) {
        Log.i(TAG, "trackRoleLoginError " + params);
    }

    public static void trackLevelUp(EventParams params) {
        Log.i(TAG, "trackLevelUp " + params);
    }

    public static void trackPayBegin(EventParams params) {
        Log.i(TAG, "trackPayBegin " + params);
    }

    public static void trackPayEnd(EventParams params) {
        Log.i(TAG, "trackPayEnd " + params);
    }

    public static void trackPayCancel(EventParams params) {
        Log.i(TAG, "trackPayCancel " + params);
    }

    public static void trackPayError(EventParams params) {
        Log.i(TAG, "trackPayError " + params);
    }

    public static void trackExitGame(EventParams params) {
        Log.i(TAG, "trackExitGame " + params);
    }

    /*---------------- activity and window events: logged ----------------*/

    public static void onStart() {
        Log.i(TAG, "onStart");
    }

    public static void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged " + newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public static void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow");
    }

    public static void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow");
    }
}
