/*
 * Hosts the native game runtime and connects it to a platform SDK for login, payment and event
 * tracking. At start it animates a loading text and fetches an app config over HTTP. A 100 ms poll
 * starts the runtime once the config supplies a game address, then lays the loading view over the
 * game. The game calls named interfaces with JSON strings, and their handlers pass the values to
 * the SDK helper. SDK results come back through mCallback and go to the game as JSON through
 * callExternalInterface. The logged-in user and the last payment amount are fields shared by both
 * directions, and lifecycle events are forwarded to the SDK.
 */
package com.bravaTor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.q1.sdk.Advertiser;
import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.callback.DefaultCallback;
import com.q1.sdk.callback.Q1Callback;
import com.q1.sdk.entity.AuthResult;
import com.q1.sdk.entity.EventParams;
import com.q1.sdk.entity.LoginResult;
import com.q1.sdk.entity.PaymentResult;
import com.q1.sdk.entity.UserInfo;
import com.q1.sdk.utils.Q1LogUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "Q1SDK";
    private EgretNativeAndroid nativeAndroid;
    /**
     * Set only by a successful login result; the game's pay, tracking and session handlers read
     * its user id, so they rely on login having finished first.
     */
    private UserInfo user;
    /**
     * Amount of the most recent pay request from the game, parsed from its "pay" string; a later
     * successful payment result reports this value, so with overlapping payments it holds the last
     * request's amount.
     */
    private double payNum;
    /**
     * Empty means the address is still unknown; the config response sets it, and the poll in
     * initEgretGame starts the game once it is non-empty.
     */
    private String gameUrl = "";
    /**
     * Loading overlay; set to null once the game's first __login call hides it, which keeps that
     * hiding from running twice.
     */
    View viewLoading;
    /**
     * Index into the three loading texts; it runs 0, 1, 2 and then wraps back to 0.
     */
    private int timeCount = 0;
    // The loading text's animation and the wait for the game's address; onDestroy stops both.
    private Handler loadingTextHandler;
    private Handler gameUrlPollHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this activity and mCallback before the game loads, because the game's
        // __login call leads to Q1SdkHelper.login(), whose results this activity handles in
        // mCallback.
        Q1SdkHelper.setActivity(this);
        Q1SdkHelper.setCallBack(mCallback);
        Advertiser.getInstance().init(this.getApplication());
        //加载游戏
        initEgretGame();
    }

    /**
     * Turns SDK results into JSON messages for the game: login results go out as "__login" and
     * payment results as "__pay", each with code 0 on success and -1 on failure.
     */
    private Q1Callback mCallback = new DefaultCallback() {
        @Override
        public void onLoginCallback(LoginResult loginResult) {
            int code = loginResult.getResult();
            Log.d(TAG, "==> onLoginCallback:" + code);
            // Result 0 is success, 1000 restarts login, and any other code is a failure whose
            // message is passed on to the game.
            if (code == 0) {
                Log.d(TAG, "==> 登录成功回调:");
                // Stored before anything else uses it; later game callbacks read the account id
                // from here.
                user = loginResult.getUserInfo();
                Advertiser.getInstance().setUserUniqueId(user.getUserId());
                String token = user.getSession();
                JSONObject loginObj = new JSONObject();
                try {
                    loginObj.put("code", 0);
                    // The session goes to the game under the key token, e.g.
                    // {"code":0,"token":"..."}.
                    loginObj.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Q1SdkHelper.trackSdkLogin(user.getUserId());
                nativeAndroid.callExternalInterface("__login", loginObj.toString());
            } else if (code == 1000) {
                // Code 1000 asks the SDK to log in again instead of reporting a failure to the
                // game.
                Q1SdkHelper.login();
            } else {
                String errorMsg = loginResult.getMessage();
                Q1SdkHelper.trackSdkLoginError(errorMsg);
                JSONObject errObj = new JSONObject();
                try {
                    errObj.put("code", -1);
                    errObj.put("msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("__login", errObj.toString());
            }
        }

        @Override
        public void onAuthCallback(AuthResult authResult) {
            int code = authResult.getResult();
        }

        @Override
        public void onPaymentCallback(PaymentResult paymentResult) {
            //支付
            if (0 == paymentResult.getResult()) {
                //成功
                JSONObject rechObj = new JSONObject();
                try {
                    rechObj.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses payNum from the game's latest __pay call; for example, a request with pay
                // "6" is reported here as 6.0.
                Advertiser.getInstance().purchase(payNum);
                nativeAndroid.callExternalInterface("__pay", rechObj.toString());
            } else {
                //失败
                JSONObject rechObj = new JSONObject();
                try {
                    rechObj.put("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("__pay", rechObj.toString());
            }
        }

        @Override
        public void onAgreePriCallback(boolean isSuccess) {
            super.onAgreePriCallback(isSuccess);
        }
    };

    /**
     * Builds the loading overlay, configures the runtime, starts the config request and registers
     * every interface the game can call; the runtime itself is initialized later by the poll, once
     * the game address is known.
     */
    private void initEgretGame() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewLoading = inflater.inflate(R.layout.loading, null);
        TextView loadingText = viewLoading.findViewById(R.id.textView3);
        final String[] timeTxt = {"游戏启动中，请稍等.", "游戏启动中，请稍等..", "游戏启动中，请稍等..."};

        loadingTextHandler = new Handler();
        final Runnable loadingTextRunnable = new Runnable() {
            @Override
            public void run() {
                // The check runs before indexing, so timeCount 3 becomes 0 and the texts go ".",
                // "..", "...", "." and so on, one per second.
                if(timeCount > 2){
                    timeCount = 0;
                }
                loadingText.setText(timeTxt[timeCount]);
                timeCount++;
                // Reposts itself, so the animation repeats until __login or onDestroy removes it.
                loadingTextHandler.postDelayed(this, 1000);
            }
        };
        loadingTextHandler.postDelayed(loadingTextRunnable, 1000);

        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 support the method returns here: the poll and the config request
        // never start and no game interface is registered, so the loading text keeps animating.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true; // 是否启动沉浸模式
        nativeAndroid.config.useCutout = true; // 全面屏、挖孔屏、刘海屏设置

        // 等待配置请求返回游戏地址后再初始化游戏
        gameUrlPollHandler = new Handler();
        // Polls every 100 ms until the config request's callback assigns gameUrl. If the request
        // fails or the response has no data.game_url, the callback stops this poll.
        gameUrlPollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(gameUrl.isEmpty()){
                    gameUrlPollHandler.postDelayed(this, 100);
                    return;
                }
                // Stops this poll so the runtime is initialized only once.
                gameUrlPollHandler.removeCallbacks(this);

                nativeAndroid.initialize(gameUrl);

                // Replaces the activity's content with the runtime's root layout, so the loading
                // view has to be added again on top of it below.
                MainActivity.this.setContentView(nativeAndroid.getRootFrameLayout());

                FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingLayoutParams.gravity = Gravity.CENTER;

                // addContentView keeps the game layout and lays the loading view over it at full
                // width, centered vertically, until the game calls __login.
                MainActivity.this.addContentView(viewLoading, loadingLayoutParams);
            }
        }, 100);

        // The bravaTor.configHost system property can override the config host; the answer must be
        // JSON with a data object holding game_url.
        Util.httpGet(System.getProperty("bravaTor.configHost", "https://config.example") + "/v1/bravaTor/appConfig?appid=100&zt=android",new Util.CallBack(){
            @Override
            public void onResponse(String data){
                Log.d(TAG, "==> get:" + data);
                try {
                    // data is null when the request failed; "" then fails to parse like a bad answer.
                    JSONObject json = new JSONObject(data == null ? "" : data);
                    JSONObject dataJson = json.getJSONObject("data");

                    // Malformed JSON or a missing key throws before this assignment, which leaves
                    // gameUrl empty.
                    gameUrl = dataJson.getString("game_url");
                    Log.d(TAG, "==> gameUrl:" + gameUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty game_url in a well-formed response also ends up here, the same as a
                // failed request.
                if (gameUrl.isEmpty()) {
                    // Without a game address the game cannot start: stop waiting and say so.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing all pending polls ends the wait; the game then never starts
                            // and the loading text keeps running.
                            gameUrlPollHandler.removeCallbacksAndMessages(null);
                            Toast.makeText(MainActivity.this, "Could not load the game configuration.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });


        // The game calls this once it has loaded; it starts SDK login, and the result comes back
        // to the game under the same interface name from onLoginCallback.
        nativeAndroid.setExternalInterface("__login", new INativePlayer.INativeInterface() {

            public void callback(String message) {
                Log.d(TAG, "==> 游戏加载完成，调用登录接口");
                Q1SdkHelper.login();
                // Only the first call hides the overlay and stops the text animation; later calls
                // still start login.
                if(viewLoading != null){
                    viewLoading.setVisibility(View.INVISIBLE);
                    loadingTextHandler.removeCallbacks(loadingTextRunnable);
                    viewLoading = null;
                }
            }
        });
        nativeAndroid.setExternalInterface("__pay", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "==> 调用支付接口：" + message);
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    // Every key read below, including itemId, num and name, must be present with
                    // the right type; a missing key or a non-numeric pay throws, and the catch
                    // drops the request without calling pay.
                    int serverId = jsonObj.getInt("serverId");
                    String pay = jsonObj.getString("pay");
                    payNum = Double.parseDouble(pay);
                    // The game's userId is the role id; the account id comes from the SDK login
                    // stored in user.
                    String roleId = jsonObj.getString("userId");
                    String userId = user.getUserId();
                    // billNo becomes the order id passed to the SDK.
                    String orderId = jsonObj.getString("billNo");
                    int itemId = jsonObj.getInt("itemId");
                    int num = jsonObj.getInt("num");
                    String itemName = jsonObj.getString("name");
                    String orderSign = jsonObj.getString("orderSign");
                    String orderItem = jsonObj.getString("orderItem");
                    // The currency is fixed to CNY for every order.
                    String currencyType = "CNY";
                    Q1SdkHelper.pay(serverId, roleId, userId, orderId, pay, orderItem, orderSign, currencyType);
                } catch (Exception e) {
                    Log.e(TAG, "==> 充值接口调用异常，参数缺失");
                }
            }
        });
        nativeAndroid.setExternalInterface("__gameBackLogin", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // "0" means the game's server accepted the session and is tracked as a user login;
                // any other text is tracked as a failed login for the same account id.
                if(message.equals("0")){
                    Q1SdkHelper.trackUserLogin(user.getUserId());
                    Log.d(TAG, "==> 游戏后台校验session：" + message);
                }else{
                    Log.e(TAG, "==> 游戏后台校验session失败：" + message);
                    Q1SdkHelper.trackUserLoginError(user.getUserId(),"游戏端校验session失败");
                }
            }
        });

        //角色登录
        nativeAndroid.setExternalInterface("__onLogin", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    // Role events share one message form: JSON with serverId, userId as the role
                    // id, name and level, e.g. {"serverId":1,"userId":"r1","name":"a","level":5}.
                    JSONObject jsonObj = new JSONObject(message);
                    int serverId = jsonObj.getInt("serverId");
                    String roleId = jsonObj.getString("userId");
                    Q1SdkHelper.trackRoleLogin(serverId, user.getUserId(), roleId, jsonObj.getString("name"), jsonObj.getInt("level"));
                    // Reached only after trackRoleLogin returns, so the advertiser gets true only
                    // when parsing and tracking both succeeded; any exception reports false
                    // instead.
                    Advertiser.getInstance().login(true);
                    Log.d(TAG, "==> 角色登录上报trackRoleLogin：" + message);
                } catch (Exception e) {
                    Log.e(TAG, "==> 角色登录上报trackRoleLogin失败：" + message);
                    Advertiser.getInstance().login(false);
                }
            }
        });

        //角色升级
        nativeAndroid.setExternalInterface("__onUpdate", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    int serverId = jsonObj.getInt("serverId");
                    String roleId = jsonObj.getString("userId");
                    // Failures here are only logged; nothing goes back to the game or the
                    // advertiser.
                    Q1SdkHelper.trackLevelUp(serverId, user.getUserId(), roleId, jsonObj.getString("name"), jsonObj.getInt("level"));
                    Log.d(TAG, "==> 游戏角色升级时上报trackLevelUp：" + message);
                } catch (Exception e) {
                    Log.e(TAG, "==> 游戏角色升级时上报trackLevelUp失败：" + message);
                }

            }
        });

        //创建角色
        nativeAndroid.setExternalInterface("__onRegister", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    int serverId = jsonObj.getInt("serverId");
                    String roleId = jsonObj.getString("userId");
                    Q1SdkHelper.trackCreateRole(serverId, user.getUserId(), roleId, jsonObj.getString("name"), jsonObj.getInt("level"));
                    Log.d(TAG, "==> 创角上报trackCreateRole：" + message);
                    // Follows the same rule as role login: register(true) runs only after
                    // trackCreateRole has returned.
                    Advertiser.getInstance().register(true);
                } catch (Exception e) {
                    Log.e(TAG, "==> 创角上报异常,缺少参数trackCreateRole：" + message);
                    Advertiser.getInstance().register(false);
                }
            }
        });

        nativeAndroid.setExternalInterface("__onExit", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    int serverId = jsonObj.getInt("serverId");
                    String roleId = jsonObj.getString("userId");
                    String userId = user.getUserId();
                    String roleName = jsonObj.getString("name");
                    int roleLevel = jsonObj.getInt("level");

                    // Builds the exit event from the same fields as the other role events.
                    Q1PlatformSDK.trackExitGame(
                            new EventParams.Builder()
                                    .userId(userId)
                                    .roleId(roleId)
                                    .serverId(serverId)
                                    .roleName(roleName)
                                    .roleLevel(roleLevel)
                                    .build()
                    );
                    Log.d(TAG, "==> 退出游戏：" + message);
                } catch (Exception e) {
                }

                // Runs whether or not the exit tracking succeeded, since the empty catch swallows
                // any parsing or tracking error.
                exitGame();
            }
        });

        nativeAndroid.setExternalInterface("__logout", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "==> 登出游戏：" + message);
                Q1SdkHelper.logout();
            }
        });

        nativeAndroid.setExternalInterface("__onServerSelect", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    int serverId = jsonObj.getInt("serverId");
                    // Only serverId is read from the message; the account id comes from the
                    // logged-in user.
                    Q1SdkHelper.trackSelectServer(serverId, user.getUserId());
                    Log.d(TAG, "==> 选择服务器trackSelectServer：" + message);
                } catch (Exception e) {
                    Log.e(TAG, "==> 选择服务器trackSelectServer失败：" + message);
                }
            }
        });

        nativeAndroid.setExternalInterface("__clipboard", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The game's message is copied as plain text to the system clipboard, replacing
                // its current content.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", message));
            }
        });
    }

    /**
     * This and the lifecycle and window callbacks below call super and then forward the same event
     * to the platform SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Q1PlatformSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Q1PlatformSDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Q1PlatformSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");
        Q1PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called");
        Q1PlatformSDK.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() called");
        Q1PlatformSDK.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Q1PlatformSDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Q1LogUtils.d("onRequestPermissionsResult" + requestCode + permissions.toString() + grantResults.toString());
        Q1PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Logs before calling super, unlike the other forwarding callbacks.
        Q1LogUtils.d("onActivityResult" + requestCode + ":" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        Q1PlatformSDK.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Q1PlatformSDK.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Q1PlatformSDK.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Q1PlatformSDK.onDetachedFromWindow();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // loadingTextHandler always exists here because it is created before the OpenGL check,
        // while gameUrlPollHandler is missing when that check returned early, hence the null
        // check.
        loadingTextHandler.removeCallbacksAndMessages(null);
        if (gameUrlPollHandler != null) {
            gameUrlPollHandler.removeCallbacksAndMessages(null);
        }

        Q1PlatformSDK.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed and passed to the game with an empty message, so the
                // system never closes the activity on back; leaving goes through the game's
                // __onExit call.
                nativeAndroid.callExternalInterface("__onKeyback", "");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void exitGame() {

        // The runtime is stopped first, then the activity is finished, and System.exit(0) ends the
        // whole process.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }

        finish();

        System.exit(0);
    }
}
