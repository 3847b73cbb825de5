/*
 * Calls Q1SdkHelper's static methods as the app does and checks what arrives in Q1PlatformSDK: its
 * SdkConfig and Q1Configuration through getConfig and getConfiguration, everything else from
 * messages logged under the tag Q1PlatformSDK. Each test builds a plain Activity and hands it over
 * first, since permission checks and requests, links and the settings screen go through that
 * activity. Q1PlatformSDK keeps its state in static fields, so tearDown puts idAuth back to 0.
 */
package com.bravaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.DefaultCallback;
import com.q1.sdk.callback.Q1Callback;
import com.q1.sdk.entity.PayParams;
import com.q1.sdk.entity.SdkConfig;
import com.q1.sdk.entity.SdkTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Q1SdkHelper's calls, run as a caller runs them, on the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Q1SdkHelperTest {
    /**
     * Checked by identity in assertConfig, so the helper must hand on this very object.
     */
    private final Q1Callback callback = new DefaultCallback();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Q1PlatformSDK.setActivity also reads the device into its Q1Configuration, which the
        // configuration test compares against.
        Q1SdkHelper.setActivity(activity);
    }

    @After
    public void tearDown() {
        Q1PlatformSDK.setIdAuth(0);
    }

    private static String sdkLog() {
        // Joined with "\n", so a message ending in a space, such as "trackUpdateBegin " with an
        // empty extra, shows a space before the newline.
        return ShadowLog.getLogsForTag("Q1PlatformSDK").stream().map(item -> item.msg)
                .collect(Collectors.joining("\n"));
    }

    private static void assertConfig(SdkTypeEnum sdkType, int environment, Q1Callback callback) {
        SdkConfig config = Q1PlatformSDK.getConfig();
        assertEquals(sdkType, config.getSdkType());
        assertEquals(environment, config.getEnvironment());
        assertSame(callback, config.getCallback());
    }

    @Test
    public void initGivesTheSdkGlacierEnvironment0AndTheCallback() {
        Q1SdkHelper.init(activity, callback);
        assertConfig(SdkTypeEnum.Glacier, 0, callback);
    }

    @Test
    public void initWithPropertiesFileCopiesTheAssetOnceThenReadsTheCopy() throws Exception {
        // The helper's copy of the asset lives in the external cache folder and must be absent
        // before the first call.
        File copy = new File(activity.getExternalCacheDir(), "demo.properties");
        assertFalse(copy.exists());

        // The first call copies the bundled asset, whose sdkType=1 and environment=0 become
        // Glacier and 0.
        Q1SdkHelper.initWithPropertiesFile(activity, callback);
        assertEquals("sdkType=1\nenvironment=0\n", Files.readString(copy.toPath()));
        assertConfig(SdkTypeEnum.Glacier, 0, callback);

        // Overwriting the copy changes the result, so later calls read the copy without copying
        // again: sdkType 2 gives Channel and environment 3 is taken as is.
        Files.writeString(copy.toPath(), "sdkType=2\nenvironment=3\n");
        Q1SdkHelper.initWithPropertiesFile(activity, callback);
        assertConfig(SdkTypeEnum.Channel, 3, callback);

        Files.writeString(copy.toPath(), "sdkType=3\nenvironment=1\n");
        Q1SdkHelper.initWithPropertiesFile(activity, callback);
        // 3 is no known type and gives null, while environment 1 is still read.
        assertConfig(null, 1, callback);

        // An environment that is not a number drops the whole file to the defaults, so even
        // sdkType=2 yields Glacier and 0.
        Files.writeString(copy.toPath(), "sdkType=2\nenvironment=test\n");
        Q1SdkHelper.initWithPropertiesFile(activity, callback);
        assertConfig(SdkTypeEnum.Glacier, 0, callback);
    }

    @Test
    public void payFormsPutEachValueInItsField() {
        PayParams params = new PayParams();
        params.orderNo = "P0";
        // Gives the SDK a callback, since Q1PlatformSDK.pay answers through config.getCallback();
        // with only orderNo set, the first pay shows serverId 0 and nulls.
        Q1SdkHelper.init(activity, callback);
        Q1SdkHelper.pay(params);
        // Order is serverId, roleId, userId, orderNo, money, orderItem, orderSign, currencyType;
        // the nine-argument form puts developerPayload before currencyType, the eight-argument
        // form leaves it null.
        Q1SdkHelper.pay(3, "r9", "u1", "B1", "6", "gems", "sig", "CNY");
        Q1SdkHelper.pay(3, "r9", "u1", "B2", "6", "gems", "sig", "payload", "CNY");

        String sdk = sdkLog();
        assertTrue(sdk.contains("pay serverId=0, roleId=null, userId=null, orderNo=P0,"));
        assertTrue(sdk.contains("pay serverId=3, roleId=r9, userId=u1, orderNo=B1, money=6, orderItem=gems, "
                + "orderSign=sig, developerPayload=null, currencyType=CNY"));
        assertTrue(sdk.contains("orderNo=B2, money=6, orderItem=gems, orderSign=sig, developerPayload=payload, "
                + "currencyType=CNY"));
    }

    @Test
    public void trackingReachesTheSdkWithItsFields() {
        Q1SdkHelper.trackStartEvent("2", "unpacked");
        Q1SdkHelper.trackUpdateBegin();
        Q1SdkHelper.trackUpdateError("disk full");
        // Arguments run serverId, userId, roleId, roleName, roleLevel, then the message, which
        // becomes extra=msg=banned.
        Q1SdkHelper.trackRoleLoginError(3, "u1", "r9", "Hero", 7, "banned");
        Q1SdkHelper.trackUserEvent(3, "u1", "r9", "Hero", 7, "quest", "q12");

        String sdk = sdkLog();
        assertTrue(sdk.contains("trackStartEvent userId=null, roleId=null, serverId=0, roleName=null, roleLevel=0, "
                + "action=2, amount=null, orderNo=null, payCurrencyType=null, extra=unpacked"));
        // The no-argument form passes an empty extra, and the error form prefixes its text with
        // msg=.
        assertTrue(sdk.contains("trackUpdateBegin \n"));
        assertTrue(sdk.contains("trackUpdateError msg=disk full"));
        assertFalse(sdk.contains("trackUpdateEnd"));
        assertTrue(sdk.contains("trackRoleLoginError userId=u1, roleId=r9, serverId=3, roleName=Hero, roleLevel=7,"));
        assertTrue(sdk.contains("extra=msg=banned"));
        assertTrue(sdk.contains("trackUserEvent userId=u1, roleId=r9, serverId=3, roleName=Hero, roleLevel=7, "
                + "action=quest, amount=null, orderNo=null, payCurrencyType=null, extra=q12"));
    }

    @Test
    public void payEventsCarryTheOrderInTheExtraString() {
        // Arguments run serverId 7, userId u1, money "6", roleId r9, roleName Hero, roleLevel 2,
        // orderNo A1, orderItem gem, orderSign s, currencyType CNY, then the error message.
        Q1SdkHelper.trackPayBegin(7, "u1", "6", "r9", "Hero", 2, "A1", "gem", "s", "CNY");
        Q1SdkHelper.trackPayError(7, "u1", "6", "r9", "Hero", 2, "A1", "gem", "s", "CNY", "declined");
        Q1SdkHelper.trackPayError(7, "u1", "6", "r9", "Hero", 2, "A1", "gem", "s", "CNY", "");

        // The extra joins the order fields with ";" in this fixed order, and action stays null.
        String order = "amount=6, orderNo=A1, payCurrencyType=CNY, "
                + "extra=orderNo=A1;orderItem=gem;orderSign=s;currencyType=CNY;serverId=7;money=6";
        String sdk = sdkLog();
        assertTrue(sdk.contains("trackPayBegin userId=u1, roleId=r9, serverId=7, roleName=Hero, roleLevel=2, "
                + "action=null, " + order + "\n"));
        // A non-empty message is appended as ;msg=declined; an empty one adds nothing, so the last
        // error ends right after money=6.
        assertTrue(sdk.contains(order + ";msg=declined\n"));
        assertTrue(sdk.endsWith("trackPayError userId=u1, roleId=r9, serverId=7, roleName=Hero, roleLevel=2, "
                + "action=null, " + order));
    }

    @Test
    public void configurationIsReadFromTheSdk() {
        Q1SdkHelper.setRadidAndRsid("ad7", "rs8");

        assertEquals("ad7", Q1SdkHelper.getRadid());
        assertEquals("rs8", Q1SdkHelper.getRsid());
        // pid "0" and the package name as appId; uuid and imeiMd5 must match Q1Configuration, and
        // imei the device's ANDROID_ID.
        assertEquals("0", Q1SdkHelper.getPid());
        assertEquals("com.bravaTor", Q1SdkHelper.getAppId());
        assertEquals(Q1SdkHelper.getUuid(), Q1PlatformSDK.getConfiguration().getUuid());
        assertEquals(Q1SdkHelper.getImei(),
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        assertEquals(Q1SdkHelper.getImeiMd5(), Q1PlatformSDK.getConfiguration().getImeiMd5());

        // State 0 reads as not authenticated; 2 reads as authenticated and comes back as is.
        assertFalse(Q1SdkHelper.isIdAuth());
        Q1PlatformSDK.setIdAuth(2);
        assertEquals(2, Q1SdkHelper.getIdAuth());
        assertTrue(Q1SdkHelper.isIdAuth());
    }

    @Test
    public void permissionsAreCheckedAndRequestedThroughAndroid() {
        // Robolectric grants no runtime permission by default, so CAMERA is missing and counts as
        // refused.
        assertFalse(Q1SdkHelper.hasPermission(Manifest.permission.CAMERA));
        assertTrue(Q1SdkHelper.hasRefusalPermission(Manifest.permission.CAMERA));
        List<Boolean> answers = new ArrayList<>();

        Q1SdkHelper.requestCameraPermissionIfNeed(answers::add);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Feeding the recorded request code and a granted result back completes the held camera
        // request with true.
        Q1SdkHelper.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Granted beforehand, so the record request answers true at once without asking Android.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Q1SdkHelper.requestRecordPermissionIfNeed(answers::add);

        assertEquals(List.of(true, true), answers);
        assertTrue(Q1SdkHelper.hasPermission(Manifest.permission.RECORD_AUDIO));
        // None of these three is granted, so each asks Android and none answers; the last asked
        // for POST_NOTIFICATIONS.
        Q1SdkHelper.requestSdcardPermissionIfNeed(answers::add);
        Q1SdkHelper.requestReadPhoneStatePermissionIfNeed(answers::add);
        Q1SdkHelper.requestNotificationIfNeed(answers::add);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void linksAndSettingsOpenThroughAndroid() {
        // Even an inner link opens as an ACTION_VIEW intent on the URL.
        Q1SdkHelper.openLink("https://game.example/notice", true);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://game.example/notice", link.getDataString());

        Q1SdkHelper.openPermissionSetting(1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.bravaTor", settings.getDataString());
    }

    @Test
    public void passThroughsReachTheSdk() {
        Q1SdkHelper.init(activity, callback);
        // setSdkType and setEnvironment change the config that init set, in place.
        assertFalse(Q1SdkHelper.isChannelSDK());
        Q1SdkHelper.setSdkType(SdkTypeEnum.Channel);
        Q1SdkHelper.setEnvironment(2);
        assertConfig(SdkTypeEnum.Channel, 2, callback);
        assertTrue(Q1SdkHelper.isChannelSDK());
        assertTrue(Q1SdkHelper.shouldShowChannelPrivacyPolicy());
        Q1SdkHelper.setCallBack(null);
        assertNull(Q1PlatformSDK.getConfig().getCallback());
        assertNotNull(Q1SdkHelper.sdkVersion());
        // Robolectric's build values count as a simulator.
        assertTrue(Q1SdkHelper.isSimulator());
        assertFalse(Q1SdkHelper.isVisitor());
        assertEquals(0, Q1SdkHelper.getRealNameStatus());

        Q1SdkHelper.register();
        Q1SdkHelper.switchAccount();
        Q1SdkHelper.logout();
        Q1SdkHelper.visitorUpgrade();
        Q1SdkHelper.authentication();
        // Expected to log authentication too, so the list below looks for it twice in a row.
        Q1SdkHelper.idAuth(true);
        Q1SdkHelper.channelQueryAntiAddiction();
        Q1SdkHelper.channelRealNameRegister();
        Q1SdkHelper.channelShowProtocol(activity);
        Q1SdkHelper.showChannelPrivacyPolicy(null);
        Q1SdkHelper.showPrivacyPolicyView();
        Q1SdkHelper.onStart();
        Q1SdkHelper.onResume();
        Q1SdkHelper.onPause();
        Q1SdkHelper.onStop();
        Q1SdkHelper.onDestroy();
        Q1SdkHelper.onNewIntent(new Intent("x"));
        Q1SdkHelper.onConfigurationChanged(activity.getResources().getConfiguration());
        Q1SdkHelper.onActivityResult(1, 2, null);
        Q1SdkHelper.onWindowFocusChanged(true);
        Q1SdkHelper.onAttachedToWindow();
        Q1SdkHelper.onDetachedFromWindow();
        String sdk = sdkLog();
        for (String call : new String[] {"register", "switchAccount", "logout", "visitorUpgrade", "authentication\n"
                + "authentication", "channelQueryAntiAddiction", "channelRealNameRegister", "channelShowProtocol",
                "showChannelPrivacyPolicy", "showPrivacyPolicyView", "onStart", "onResume", "onPause", "onStop",
                "onDestroy", "onNewIntent", "onConfigurationChanged", "onActivityResult 1 2",
                "onWindowFocusChanged true", "onAttachedToWindow", "onDetachedFromWindow"}) {
            assertTrue(call, sdk.contains(call));
        }
    }
}
