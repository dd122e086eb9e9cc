/*
 * Starts the game: it shows a loading layout, sets the SDK language, and starts the SDK. Only a
 * successful init callback runs startApp, which builds the game engine, registers the JavaScript
 * interfaces, loads the game page, and puts a full-screen cover image on top. The game page calls
 * into native code by interface name for login, payment, role reports, copying and hiding the
 * cover. The SDK results go back to the page through callExternalInterface as onUserInfo, onLogout
 * and onInitializeComplete. The activity lifecycle calls and activity results are passed on to
 * both the engine and the SDK.
 */
package com.zenmero.snowlegend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.LoginUserInfo;
import com.dradavik.gamesdk.open.RoleInfo;
import com.dradavik.gamesdk.open.SDKCode;
import com.dradavik.gamesdk.open.SDKPayListener;
import com.dradavik.gamesdk.open.SdkCallbackListener;
import com.dradavik.gamesdk.open.SdkLoginListener;
import com.dradavik.gamesdk.open.SdkPayInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    /**
     * This stays null until startApp runs after SDK init succeeds. The null checks in the
     * callbacks and lifecycle methods depend on that.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * This holds the cover image only while it is shown and is null otherwise, so the hide and
     * login paths can test it.
     */
    private ImageView imageView = null;
    /**
     * The engine's root frame is assigned in startApp before showLoadingView adds the cover to it.
     */
    private FrameLayout rootLayout = null;
    private GameUpdateComponent guc;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout stays on screen until startApp replaces it with the engine's root
        // view. It also stays if init fails.
        setContentView(R.layout.loding);
        mActivity =this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        twLanguage();
        sdkInit();
    }

    //sdk初始化必需参数
    public void sdkInit() {
        // Only SUCCESS starts the engine. FAILURE shows a toast with the reason and leaves the
        // loading layout up, and any other type is ignored.
        CavemanGameSdk.getInstance().cavemanSdkInit(mActivity, new SdkCallbackListener<String>() {
            @Override
            public void callback(int type, String info) {
                switch (type) {
                    case SDKCode.SUCCESS://初始化成功
                        startApp();
                        break;
                    case SDKCode.FAILURE://初始化失败
                        Toast.makeText(MainActivity.this.mActivity, "初始化失败"+info, Toast.LENGTH_SHORT).show();
                        return;
                }
            }
        });

        // The login and logout results from the SDK are passed on to the game page. Failure and
        // cancel only show a toast.
        CavemanGameSdk.getInstance().cavemanSetSdkLoginListener(new SdkLoginListener() {
            @Override
            public void onLogin(int code, LoginUserInfo userInfo) {
                if (code == SDKCode.SUCCESS) {   // 表示登录成功
                    // The JSON sent to the game has keys uid and user_id, both holding the SDK
                    // user ID, plus session and a fixed type of 1.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", userInfo.getUserID());
                    map.put("user_id", userInfo.getUserID());
                    map.put("session", userInfo.getSession());
                    map.put("type", 1);
                    JSONObject j = new JSONObject(map);
                    System.out.println("我进入游戏了........."+userInfo.getUserID());
                    // If a login arrives before the engine exists, it is not forwarded to the
                    // game.
                    if (nativeAndroid != null) {
                        nativeAndroid.callExternalInterface("onUserInfo",j.toString());
                    }
                } else if (code == SDKCode.FAILURE) {
                    Toast.makeText(MainActivity.this.mActivity, "登录失败：失败原因-->" + userInfo.getErrorMsg(), Toast.LENGTH_SHORT).show();
                } else if (code == SDKCode.CANCLE) {
                    Toast.makeText(MainActivity.this.mActivity, "登录取消", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLogout(int code, String logout) {
                if (code == SDKCode.SUCCESS) {//注销成功
                    Log.e("11111", "注销成功");
                    // The game learns of a logout through onLogout with an empty message.
                    nativeAndroid.callExternalInterface("onLogout","");
                } else if (code == SDKCode.FAILURE) {//注销失败
                    Log.e("11111", "注销失败" + logout);
                }
            }

        });
        CavemanGameSdk.getInstance().cavemanSetAccountBindListener(new SdkCallbackListener<String>() {
            @Override
            public void callback(int code, String message) {
                // Bind results are only shown to the user. Codes other than these three are
                // ignored.
                if (code == SDKCode.BIND_FAILURE) {
                    Toast.makeText(MainActivity.this.mActivity, "绑定失败", Toast.LENGTH_SHORT).show();
                } else if (code == SDKCode.BIND_GOOGLE_SUCCESS) {
                    Toast.makeText(MainActivity.this.mActivity, "google绑定成功", Toast.LENGTH_SHORT).show();
                } else if (code == SDKCode.BIND_FACEBOOK_SUCCESS) {
                    Toast.makeText(MainActivity.this.mActivity, "facebook绑定成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // SDK 初始化成功后启动游戏引擎

    public void startApp() {

        guc = new GameUpdateComponent(getApplicationContext(), this);
        // If startApp runs again, the previous engine is exited before a new one replaces it.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        nativeAndroid = new EgretNativeAndroid(this);
        //检测是否支持
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 引擎在初始化的时候会做一系列的配置工作
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // Cached and updated game files go under the app's external files folder, in update/.
        nativeAndroid.config.preloadPath = guc.preloadPath;

        // The interfaces are registered before initialize loads the game page.
        setExternalInterfaces();
        if (!nativeAndroid.initialize("https://game.example/gameapp2/android/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The engine's root view replaces the loading layout. The window flags from onCreate are
        // set again after this content change.
        setContentView(nativeAndroid.getRootFrameLayout());
        /** 软键盘隐藏 **/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        /** 保持屏幕常亮 **/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootLayout = nativeAndroid.getRootFrameLayout();
        // The cover is added after the content change, so it sits above the engine view until the
        // game calls hideLoadingView or login starts.
        showLoadingView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lifecycle can run before SDK init succeeds, when no engine exists yet.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        CavemanGameSdk.getInstance().onPause(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        CavemanGameSdk.getInstance().onResume(mActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CavemanGameSdk.getInstance().onStop(mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the activity result before the framework default handling.
        CavemanGameSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    //简体繁体代码
    public void twLanguage() {
        // The SDK language is always set to traditional Chinese, before init runs.
        CavemanGameSdk.getInstance().cavemanSwitchLanguage(Locale.TRADITIONAL_CHINESE);
    }

    /**
     * Set external interfaces.
     * 设置 js 接口
     */
    private void setExternalInterfaces() {

        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                // This is an echo channel: the same text goes back to the page through sendToJS,
                // prefixed with "Get message: ".
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });


        // The engine state, engine error and JavaScript error channels are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });


        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("hideLoadingView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "hideLoadingView: " + message);
                hideLoadingView();
            }
        });

        nativeAndroid.setExternalInterface("initializationSDK", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "initializationSDK: " + message);
                // The reply is fixed: code 0 and gameVersion "1009.1", whatever the message holds.
                Map<String, Object> map = new HashMap<>();
                map.put("code", 0);
                map.put("gameVersion", "1009.1");
                JSONObject j = new JSONObject(map);
                System.out.println("SDK初始化完成了"+j.toString());
                nativeAndroid.callExternalInterface("onInitializeComplete", j.toString());
            }
        });

        nativeAndroid.setExternalInterface("onClickLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "onClickLogin: " + message);
                onClickLogin(message);
            }
        });

        nativeAndroid.setExternalInterface("@onCopy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onCopy: " + message);
                // The message text is put on the system clipboard with the label "Label", and then
                // a toast confirms the copy.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", message);
                cmb.setPrimaryClip(clipData);
                Toast.makeText(MainActivity.this,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });

        nativeAndroid.setExternalInterface("reportInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "reportInfo: " + message);
                // A malformed report is printed and dropped, and nothing is sent to the SDK.
                try {
                    reportPlayerData(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("onClickPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "onClickPay: " + message);
                // A malformed payment message is printed and dropped, and no payment starts.
                try {
                    onClickPay(message);    //这里是接sdk 的支付
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    private void onClickPay(String message) throws JSONException {
        // All eight keys read below must be in the JSON. A missing key makes get return null and
        // toString throw a NullPointerException. The order key is spelled orderID, and the role
        // key is roleId.
        Map fields = stringChangeMap(message);
        final String orderId = fields.get("orderID").toString();
        final String productId = fields.get("productId").toString();
        final String serverId = fields.get("serverId").toString();
        final String productName = fields.get("productName").toString();
        final String roleName =fields.get("roleName").toString();
        final String roleId = fields.get("roleId").toString();
        final String extension = fields.get("extension").toString();
        final String money = fields.get("money").toString();


		SdkPayInfo sdkPayInfo = new SdkPayInfo();
		sdkPayInfo.setCpOrderSn(orderId);//这里传cp订单号
		sdkPayInfo.setSkuId(productId);
		sdkPayInfo.setGameServer(serverId);
		sdkPayInfo.setGoodsName(productName);
		sdkPayInfo.setRoleId(roleId);
		sdkPayInfo.setRoleName(roleName);
		sdkPayInfo.setExt(extension);
		// The currency is always "US". The amount is the text from money, passed on unchanged, for
		// example "4.99".
		sdkPayInfo.setCurrencyType("US");
		sdkPayInfo.setCurrencyAmount(money);

		// A failure shows a toast. A finished payment does nothing here, and nothing is sent back
		// to the game page.
		CavemanGameSdk.getInstance().cavemanSdkPay(this, sdkPayInfo, new SDKPayListener() {
			@Override
			public void onPayFailed(String info) {
				Toast.makeText(MainActivity.this.mActivity,"支付失败-->" + info, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPayFinish() {
			}
		});
    }

    private void reportPlayerData(String message) throws JSONException {
        Map fields = stringChangeMap(message);
        // dataType must be an integer in text form, or parseInt throws a NumberFormatException.
        // Values other than 12, 4 and 1000 are ignored.
        int code = Integer.parseInt(fields.get("dataType").toString());
        // 12: 进入游戏, 4: 角色升级, 1000: 创建角色
        if (code == 12 || code == 4 || code == 1000) {
            // These keys differ from the payment message: here it is roleID, and the server id is
            // read from serverOriginaId.
            String roleId =fields.get("roleID").toString();
            String name = fields.get("roleName").toString();
            int grade = Integer.parseInt(fields.get("roleLevel").toString());
            String serverName = fields.get("serverName").toString();
            String serverId = fields.get("serverOriginaId").toString();
            String gang = fields.get("guildName").toString();
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setServerID(serverId);//设置服务器id
            roleInfo.setServerName(serverName);//设置服务器名称
            roleInfo.setRoleId(roleId);//设置角色id
            roleInfo.setRoleName(name);//设置角色名称
            roleInfo.setUnion(gang);//设置帮派
            roleInfo.setRoleLevel(grade);//设置角色等级
            // Power is always "0". The server start time is the device's current time, not a value
            // from the game.
            roleInfo.setPower("0");//设置战力
            roleInfo.setServerStartTime(System.currentTimeMillis());//游戏服开服时间，毫秒
            // For example, dataType "4" gives ROLE_UPDATE and "12" gives START_GAME. Only 1000
            // reaches the last branch, which gives CREATE_ROLE.
            roleInfo.setReportType(code == 12 ? RoleInfo.START_GAME : code == 4 ? RoleInfo.ROLE_UPDATE : RoleInfo.CREATE_ROLE);
            CavemanGameSdk.getInstance().cavemanReportRoleData(this, roleInfo);
        }
    }
    /**
     * Turns the top level of a JSON object into string values. For example,
     * {"money":4.99,"serverId":3} becomes "4.99" and "3", a nested object becomes its JSON text,
     * and JSON null becomes "null". Text that is not a JSON object throws a JSONException.
     */
    private Map stringChangeMap(String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        Iterator<String> iterator = json.keys();
        Map<String,String> ret = new HashMap<>();
        while (iterator.hasNext()) {
            String next = iterator.next();
            ret.put(next,json.get(next)+"");
        }

       return ret;
    }

    /**
     * The message is only logged by the caller. The cover gets the bg image again and is then
     * removed before the SDK login UI opens.
     */
    private void onClickLogin(String message){
        if (imageView != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.bg);
            imageView.setImageDrawable(drawable);
        }
        hideLoadingView();
        CavemanGameSdk.getInstance().cavemanSdkLogin(this);
    }

    private void showLoadingView() {
        // This is a full-screen, center-cropped image added last to the root, so it draws over the
        // engine's views.
        imageView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.bg);
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, layoutParams);
    }

    private void hideLoadingView() {
        if (imageView != null) {
            // The cover is detached, its drawable and drawable callback are cleared, and the field
            // is set to null, so later calls do nothing.
            rootLayout.removeView(imageView);
            Drawable drawable = imageView.getDrawable();
            imageView.setImageDrawable(null);
            drawable.setCallback(null);
            imageView = null;
        }
    }




    @Override
    protected void onDestroy() {
        // There is no cleanup here. The engine is exited only from the exit dialog or when
        // startApp runs again.
        super.onDestroy();
    }


    /**
     * 退出提示框
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key opens the exit confirmation and returns false instead of running the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitAlert();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 弹出退出游戏提示框
     */
    private void exitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出游戏吗？");
        builder.setPositiveButton("确 认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (nativeAndroid != null) {
                    // The engine is exited first, and then System.exit(0) ends the whole process.
                    nativeAndroid.exitGame();
                }
                System.exit(0);
            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        updateAlertDialog(builder);
    }

    /**
     * 重置弹出窗口宽度
     */
    private void updateAlertDialog(AlertDialog.Builder bld) {
        // The dialog is created and shown first, and then its window attributes are changed in
        // place.
        AlertDialog d = bld.create();
        d.show();

        Window dialogWindow = d.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The width is half the screen width, truncated. For example, 1080 px gives 540, and 1081
        // px gives 540.5, which becomes 540.
        p.width = (int) (width * 0.5); // 宽度设置为屏幕宽度的50%
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p); // 设置生效
    }
}
