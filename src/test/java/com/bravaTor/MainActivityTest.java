/*
 * Drives MainActivity under Robolectric from launch to exit, with a local AppConfigServer
 * answering the app's configuration request and a faked OpenGL ES version on the ActivityManager
 * shadow. start builds the activity, takes its private nativeAndroid engine by reflection and runs
 * the main looper until a logged condition holds. The tests then play the game's side through
 * engine.callFromGame and read results back from ShadowLog messages under the tags
 * EgretNativeAndroid, Q1PlatformSDK, Q1SDK and Advertiser. Tear-down resets the system property
 * and Q1PlatformSDK's static pay result so no test sees another's state.
 */
package com.bravaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.Q1Callback;
import com.q1.sdk.entity.LoginResult;
import com.sun.net.httpserver.HttpServer;

import example.config.AppConfigServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The app as it launches and as the game calls it: MainActivity, its engine and the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Game address the tests expect the engine to be initialized with when the default data file
     * is served; the exit test also expects it in the engine's exitGame message.
     */
    private static final String GAME_URL = "https://game.example/bravaTor/index.html";
    /**
     * Role as the game sends it: the tests expect its userId r9 to come out as roleId=r9, name as
     * roleName and level as roleLevel, while the tracked userId is the SDK account read by
     * userId().
     */
    private static final String ROLE = "{\"serverId\":3,\"userId\":\"r9\",\"name\":\"Hero\",\"level\":7}";
    /**
     * One %s for the SDK account id, e.g. String.format(ROLE_FIELDS, "abc") gives "userId=abc,
     * roleId=r9, serverId=3, roleName=Hero, roleLevel=7".
     */
    private static final String ROLE_FIELDS = "userId=%s, roleId=r9, serverId=3, roleName=Hero, roleLevel=7";
    /**
     * The pay test expects billNo B1 as orderNo=B1, pay "6" as money=6 and the JSON userId r9 as
     * roleId=r9, with currencyType CNY, which the JSON does not carry; removing orderSign makes an
     * order with a missing parameter.
     */
    private static final String ORDER = "{\"serverId\":3,\"pay\":\"6\",\"userId\":\"r9\",\"billNo\":\"B1\",\"itemId\":11,"
            + "\"num\":1,\"name\":\"gem\",\"orderSign\":\"sig\",\"orderItem\":\"gems\"}";

    private HttpServer configServer;
    /**
     * Set by start(); the engine comes from the activity's private nativeAndroid field so tests
     * can call into it as the game does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    /**
     * Every test starts with the default data file and a device reporting OpenGL ES 2.0 (0x20000,
     * major version in the upper 16 bits), so the launch passes its device check unless a test
     * lowers it.
     */
    @Before
    public void startConfigServer() throws Exception {
        useConfigServer(AppConfigServer.DATA_FILE);
        setGlEsVersion(0x20000);
    }

    /**
     * Q1PlatformSDK keeps the pay result in a static field that outlives the test, so it goes back
     * to -1, its starting value, at which pay answers unpaid.
     */
    @After
    public void stopConfigServer() {
        configServer.stop(0);
        System.clearProperty("bravaTor.configHost");
        Q1PlatformSDK.setPayResult(-1);
    }

    /**
     * Stops any running server first so only one listens; the port is read from the started
     * server, and tests call this before start so the launch reads the new host.
     */
    private void useConfigServer(String dataFile) throws Exception {
        if (configServer != null) {
            configServer.stop(0);
        }
        configServer = AppConfigServer.start(dataFile);
        System.setProperty("bravaTor.configHost", "http://127.0.0.1:" + configServer.getAddress().getPort());
    }

    /**
     * The application's ActivityManager shadow returns this ConfigurationInfo from
     * getDeviceConfigurationInfo, where reqGlEsVersion is read.
     */
    private static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setDeviceConfigurationInfo(info);
    }

    /** Starts MainActivity as the launcher does; then the main looper runs until the condition holds. */
    private void start(BooleanSupplier until) throws Exception {
        // setup() runs create, start, postCreate, resume and makes the activity visible, as a
        // launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A rename of that private field breaks every test here.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        engine = (EgretNativeAndroid) field.get(activity);
        // Up to 200 rounds: each sleeps 25 ms of real time so work off the main thread, such as
        // the configuration fetch, can progress, then runs 100 ms of looper time so posted and
        // delayed work runs; the wait is bounded near 5 s real and 20 s looper time.
        for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(100);
        }
        // Checked once more so a timeout fails here with a message rather than later on a missing
        // log.
        assertTrue("the launch went on as expected", until.getAsBoolean());
    }

    private void launch() throws Exception {
        // "initialize " in the engine's log shows the configuration arrived and the engine was
        // started with a game address.
        start(() -> log("EgretNativeAndroid").contains("initialize "));
    }

    private void launchAndLogIn() throws Exception {
        launch();
        engine.callFromGame("__login", "");
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock by the given time and runs whatever falls due in
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String log(String tag) {
        // Joined with "\n", so one contains check can span consecutive messages, as "login
        // true\nregister true" does in the role test.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** The rest of the last message logged under the tag that starts with the prefix. */
    private static String lastLogged(String tag, String prefix) {
        // With no matching message, found.get(-1) throws IndexOutOfBoundsException and the test
        // fails.
        List<String> found = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
        return found.get(found.size() - 1).substring(prefix.length());
    }

    /** What the app last sent to the game under that name. */
    private static JSONObject sentToGame(String name) throws Exception {
        // E.g. a logged "to game __login {\"code\":0,...}" gives the JSON after the name and its
        // space.
        return new JSONObject(lastLogged("EgretNativeAndroid", "to game " + name + " "));
    }

    private static String userId() {
        // Q1PlatformSDK.login makes a random UUID account on first use, so tests read it from the
        // "login " log rather than fix it.
        return lastLogged("Q1PlatformSDK", "login ");
    }

    @Test
    public void launchInitializesTheEngineWithTheConfiguredGameUnderTheCyclingLoadingText() throws Exception {
        launch();

        assertTrue(log("EgretNativeAndroid").contains("initialize " + GAME_URL));
        // The engine's root layout lies under the loading view, the only two children of the
        // content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        assertSame(activity.viewLoading, content.getChildAt(1));
        TextView text = activity.viewLoading.findViewById(R.id.textView3);
        String[] texts = {"游戏启动中，请稍等.", "游戏启动中，请稍等..", "游戏启动中，请稍等..."};
        // Counts the dots already shown, so the loop starts from whatever step the cycle is on.
        int dots = text.getText().length() - "游戏启动中，请稍等".length();
        for (int second = 0; second < 4; second++) {
            idle(1000);
            // Next step of the one-two-three cycle: 3 % 3 + 1 = 1, 1 % 3 + 1 = 2, 2 % 3 + 1 = 3;
            // two dots now must be three after one more second.
            dots = dots % 3 + 1;
            System.out.println("loading text: " + text.getText());
            assertEquals(texts[dots - 1], text.getText().toString());
        }
    }

    @Test
    public void withoutGlEs2TheGameIsNotLoaded() throws Exception {
        // 0x10001 is OpenGL ES 1.1, below 2.0; nothing is to be waited for, and the idle second
        // lets the toast be posted.
        setGlEsVersion(0x10001);
        start(() -> true);
        idle(1000);

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertFalse(log("EgretNativeAndroid").contains("initialize"));
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aConfigWithoutGameUrlEndsTheWaitWithAnError() throws Exception {
        // The served data has an entry only for the key 200.android, so the answer carries no game
        // address for this app.
        File otherApps = File.createTempFile("app-config", ".properties");
        Files.writeString(otherApps.toPath(), "200.android=https://game.example/other/index.html\n");
        useConfigServer(otherApps.getPath());

        // Waits only until the request is logged, then gives the answer five seconds of looper
        // time to be handled.
        start(() -> log("Q1SDK").contains("==> get:"));
        idle(5000);

        assertFalse(log("EgretNativeAndroid").contains("initialize"));
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals("Could not load the game configuration.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginHidesTheLoadingViewAndSendsTheSessionToTheGame() throws Exception {
        launch();
        // Kept before login, which sets activity.viewLoading to null.
        View loading = activity.viewLoading;
        TextView text = loading.findViewById(R.id.textView3);

        engine.callFromGame("__login", "");

        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertNull(activity.viewLoading);
        CharSequence shown = text.getText().toString();
        // Three seconds later the text has not moved on, so the dot cycle stopped with the view.
        idle(3000);
        assertEquals(shown, text.getText().toString());
        JSONObject answer = sentToGame("__login");
        assertEquals(0, answer.getInt("code"));
        assertFalse(answer.getString("token").isEmpty());
        // The same SDK account id must reach both Advertiser and the SDK login tracking.
        assertTrue(log("Advertiser").contains("setUserUniqueId " + userId()));
        assertTrue(log("Q1PlatformSDK").contains("trackSdkLogin userId=" + userId() + ","));
    }

    @Test
    public void loginAgainOn1000AndAnErrorOnAnyOtherResult() throws Exception {
        launch();
        // The callback the app handed to the SDK, called directly to play answers the login never
        // gives.
        Q1Callback callback = Q1PlatformSDK.getConfig().getCallback();

        // Code 1000 makes the app log in again; Q1PlatformSDK.login then answers with code 0, so
        // the game's last __login answer is 0.
        callback.onLoginCallback(new LoginResult(1000, "", null));
        assertEquals(0, sentToGame("__login").getInt("code"));

        // Any other code reaches the game as -1 with the SDK message and is tracked with no user
        // or role, since nobody has signed in.
        callback.onLoginCallback(new LoginResult(7, "denied", null));
        JSONObject answer = sentToGame("__login");
        assertEquals(-1, answer.getInt("code"));
        assertEquals("denied", answer.getString("msg"));
        assertTrue(log("Q1PlatformSDK").contains("trackSdkLoginError userId=null, roleId=null"));
        assertTrue(log("Q1PlatformSDK").contains("extra=msg=denied"));
    }

    @Test
    public void payHandsTheOrderToTheSdkAndItsResultToTheGame() throws Exception {
        launchAndLogIn();
        String order = "pay serverId=3, roleId=r9, userId=" + userId() + ", orderNo=B1, money=6, orderItem=gems, "
                + "orderSign=sig, developerPayload=null, currencyType=CNY";

        // Q1PlatformSDK.pay answers with its pay result, -1 here, so the game hears -1 and
        // Advertiser records no purchase.
        engine.callFromGame("__pay", ORDER);
        assertTrue(log("Q1PlatformSDK").contains(order));
        assertEquals(-1, sentToGame("__pay").getInt("code"));
        assertFalse(log("Advertiser").contains("purchase"));

        // 0 is paid: the game hears 0 and Advertiser gets the money "6" as the double 6.0.
        Q1PlatformSDK.setPayResult(0);
        engine.callFromGame("__pay", ORDER);
        assertEquals(0, sentToGame("__pay").getInt("code"));
        assertTrue(log("Advertiser").contains("purchase 6.0"));

        // Counts SDK messages so the next check proves the incomplete order never reached the
        // SDK's pay.
        int pays = ShadowLog.getLogsForTag("Q1PlatformSDK").size();
        engine.callFromGame("__pay", ORDER.replace("\"orderSign\":\"sig\",", ""));
        assertTrue(log("Q1SDK").contains("==> 充值接口调用异常，参数缺失"));
        assertEquals(pays, ShadowLog.getLogsForTag("Q1PlatformSDK").size());
    }

    @Test
    public void gameBackLoginTracksTheUserLoginOrItsError() throws Exception {
        launchAndLogIn();

        // "0" tracks a user login, "1" a user login error whose extra carries the app's fixed
        // session-check message.
        engine.callFromGame("__gameBackLogin", "0");
        assertTrue(log("Q1PlatformSDK").contains("trackUserLogin userId=" + userId() + ","));

        engine.callFromGame("__gameBackLogin", "1");
        assertTrue(log("Q1PlatformSDK").contains("trackUserLoginError userId=" + userId() + ","));
        assertTrue(log("Q1PlatformSDK").contains("extra=msg=游戏端校验session失败"));
    }

    @Test
    public void roleEventsAreTrackedAndReachAdvertiser() throws Exception {
        launchAndLogIn();
        String fields = String.format(ROLE_FIELDS, userId());

        // __onLogin maps to trackRoleLogin, __onUpdate to trackLevelUp, __onRegister to
        // trackCreateRole and __onServerSelect to trackSelectServer, which has a server but no
        // role.
        engine.callFromGame("__onLogin", ROLE);
        engine.callFromGame("__onUpdate", ROLE);
        engine.callFromGame("__onRegister", ROLE);
        engine.callFromGame("__onServerSelect", "{\"serverId\":3}");
        String sdk = log("Q1PlatformSDK");
        assertTrue(sdk.contains("trackRoleLogin " + fields));
        assertTrue(sdk.contains("trackLevelUp " + fields));
        assertTrue(sdk.contains("trackCreateRole " + fields));
        assertTrue(sdk.contains("trackSelectServer userId=" + userId() + ", roleId=null, serverId=3,"));
        assertTrue(log("Advertiser").contains("login true\nregister true"));

        // With only a server id both are reported as failures; endsWith makes them the last two
        // Advertiser messages.
        engine.callFromGame("__onLogin", "{\"serverId\":3}");
        engine.callFromGame("__onRegister", "{\"serverId\":3}");
        assertTrue(log("Advertiser").endsWith("login false\nregister false"));
    }

    @Test
    public void exitTracksTheExitAndEndsTheActivityAndTheProcess() throws Exception {
        launchAndLogIn();

        // Status 0 is required; the checks after it read what happened before System.exit was
        // stopped.
        assertEquals(0, exitStatusOf(() -> engine.callFromGame("__onExit", ROLE)));
        assertTrue(log("Q1PlatformSDK").contains("trackExitGame " + String.format(ROLE_FIELDS, userId())));
        assertTrue(log("EgretNativeAndroid").contains("exitGame " + GAME_URL));
        assertTrue(activity.isFinishing());

        // Even a body that is not JSON still exits with status 0.
        assertEquals(0, exitStatusOf(() -> engine.callFromGame("__onExit", "not json")));
    }

    /** Runs the call with System.exit trapped, and gives the status it exited with. */
    @SuppressWarnings("removal")
    private static int exitStatusOf(Runnable call) {
        // A SecurityException, the type checkExit may throw, so it passes up through System.exit
        // to the catch below carrying the status.
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager before = System.getSecurityManager();
        // Allows every permission, so only exiting is stopped and the later
        // setSecurityManager(before) goes through; on Java 18 and later the JVM must run with
        // java.security.manager=allow, or setSecurityManager throws UnsupportedOperationException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            call.run();
            // Reached only if the call returned; fail throws, and the return only satisfies the
            // compiler.
            fail("the process did not exit");
            return -1;
        } catch (Exit exit) {
            return exit.status;
        } finally {
            // Puts back the previous manager so System.exit behaves normally for the next test.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void logoutSignsOutOfTheSdk() throws Exception {
        launchAndLogIn();
        engine.callFromGame("__logout", "");
        assertTrue(log("Q1PlatformSDK").endsWith("logout"));
    }

    @Test
    public void clipboardTakesTheGamesText() throws Exception {
        launch();
        engine.callFromGame("__clipboard", "invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backKeyGoesToTheGameAndTheActivityStays() throws Exception {
        launch();
        // true means the activity consumed the key; the game gets __onKeyback and the activity
        // does not finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(log("EgretNativeAndroid").contains("to game __onKeyback "));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activityEventsReachTheSdk() throws Exception {
        launch();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        controller.configurationChange(landscape);
        // "Intent { act=com.bravaTor.TEST" is how Intent.toString begins, as logged by
        // onNewIntent.
        controller.newIntent(new Intent("com.bravaTor.TEST"));
        controller.windowFocusChanged(true);
        activity.onRequestPermissionsResult(5, new String[] {"android.permission.CAMERA"}, new int[] {0});
        activity.onActivityResult(6, 1, null);
        activity.onAttachedToWindow();
        activity.onDetachedFromWindow();
        // Runs the lifecycle down, up again and to destroy, so each callback including onRestart
        // fires.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();

        String sdk = log("Q1PlatformSDK");
        for (String event : new String[] {"onConfigurationChanged", "onNewIntent Intent { act=com.bravaTor.TEST",
                "onWindowFocusChanged true", "onRequestPermissionsResult 5", "onActivityResult 6 1",
                "onAttachedToWindow", "onDetachedFromWindow", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onDestroy"}) {
            assertTrue(event, sdk.contains(event));
        }
        // The controller still holds the first activity, so the orientation change went to
        // onConfigurationChanged instead of recreating it.
        assertSame(activity, controller.get());
    }
}
