/*
 * Singleton entry point that games call to log in, switch account, open the center, account,
 * charge, pay and game-info screens, and log out. Each entry records an API number in currentApi,
 * and most of them reject overlapping calls through inProcess. The entry then starts
 * DummyActivity, whose ApiHandler calls the matching do* method. A do* method either opens the
 * platform screen through startCenterActivity or, when no account is logged in, parks the API in
 * nextApi and starts login. AccountManager then calls back into versionChecked, onText, login and
 * logout, which resume the parked API through doingApiCall. background ends each flow by reporting
 * cancels, unregistering listeners and clearing inProcess.
 */
package mobi.quadelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import com.garvotor.insdk.activity.ContainerActivity;
import com.garvotor.insdk.matrix.Matrix;
import com.garvotor.sdk.protocols.IDispatcherCallback;

import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.AccountPayByCardActivity;
import mobi.quadelia.ActivityRecommendsList;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.account.PayListener;
import mobi.quadelia.account.TextListener;
import mobi.quadelia.account.VersionCheckListener;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入类，声明了对接游戏中心主要功能的入口。
 */
public final class J7GameCenter implements PayListener, LoginListener, VersionCheckListener, TextListener
{
    /**
     * Sent as response_type by login360 to ask the 360 login for an authorization code, which
     * parseAuthCode later extracts.
     */
    protected static final String RESPONSE_TYPE_CODE = "code";
    
    /**
     * Created on the first getInstance call and then shared by every caller, ApiHandler and both
     * callback classes.
     */
    private static J7GameCenter instance = null;
    
    private AccountManager accountManager;
    private Context context;
    /**
     * Host activity for the running API, set by setActivity and doLogin. The login and logout
     * callbacks cast it to DummyActivity, so it must be one whenever those callbacks fire.
     */
    private Activity activity;
    
    /**
     * Package-visible so that LoginCallback can report a failed 360 login directly.
     */
    OnLoginProcessListener loginListener;
    private OnPayProcessListener payListener;
    private OnCenterBackground centerBackgroundListener;
    private OnInitProcessListener initListener;
    private OnSignoffProcessListener signoffListener;
    private J7Order order;
    
    private boolean showLoginUi = true;
    // -1 means no API
    private int currentApi = -1;
    /**
     * True from an entry method until background runs, doLogin finds no network, or login(boolean,
     * String) ends. While it is true, enterCenter, enterUserAccount, enterAccountCharge,
     * enterGameIntroduce, enterPay, switchAccount and loginFlow's native-prompt branch refuse with
     * ERROR_IN_PROCESS. logout neither checks nor sets it.
     */
    private boolean inProcess = false;
    
    private int gameId = 0;
    private String gameName = null;
    
    /**
     * API to run once login or logout completes, or -1 for none. It uses the same codes as
     * currentApi: 0 login, 1 switchAccount, 2 enterCenter, 3 enterUserAccount, 4
     * enterAccountCharge, 5 enterPay, 6 logout, 8 enterGameIntroduce. The do* methods park their
     * own code here when no account is logged in.
     */
    private int nextApi = -1;
    /**
     * Set by the login callback and cleared by both logout methods. isLogined answers from this
     * flag, not from AccountManager.
     */
    private boolean loggedIn = false;
    private String appKey = "";
    /**
     * One callback instance, reused for every 360 login started by login360.
     */
    private IDispatcherCallback loginCallback = new LoginCallback(this);
    
    /**
     * AppConfig.init runs once, when getInstance creates the single instance.
     */
    private J7GameCenter()
    {
        AppConfig.init();
    }
    
    /**
     * The native prompt is on unless the promptId property is exactly "0". With it on, a busy
     * center reports ERROR_IN_PROCESS. A logged-in state with a listener reports SUCCESS with the
     * stored user id and salt. Otherwise, including logged in with no listener, it marks busy and
     * starts DummyActivity to dispatch API 0. With the prompt off, this center becomes an account
     * listener and a version check starts, whose callback leads to autoLogin.
     */
    final void loginFlow()
    {
        boolean isNativePrompt = ("0".equals(AppUtils.getAppInfoProperty("promptId")) ? false : true);
        if (isNativePrompt)
        {
            if (inProcess)
            {
                if (loginListener != null)
                {
                    loginListener.finishLoginProcess(J7ErrorCode.ERROR_IN_PROCESS, 0, null, null);
                }
            }
            else if (isLogined(context) && loginListener != null)
            {
                loginListener.finishLoginProcess(J7ErrorCode.SUCCESS, accountManager.getUserId(), null, accountManager.getSalt());
            }
            else
            {
                setInProcess(true);
                startDummyActivity(context);
            }
        }
        else
        {
            accountManager = AccountManager.getInstance(context.getApplicationContext());
            accountManager.addAccountListener(this);
            if (!accountManager.isLoggedIn())
            {
                accountManager.checkVersion();
            }
        }
    }
    
    /**
     * Opens the platform screen for currentApi. It first writes Cancel=false to the
     * egame_preference file, which background reads to decide on ERROR_CANCEL, so a cancel left by
     * an earlier screen does not carry into this one. API 6 and any unknown code open nothing.
     */
    private void startCenterActivity(Context context)
    {
        context.getSharedPreferences("egame_preference", 0).edit().putBoolean("Cancel", false).commit();
        switch (currentApi)
        {
        case 0: // login
        {
            Intent intent = new Intent(context, AccountHomeActivity.class);
            intent.putExtra("SDKLogin", true);
            context.startActivity(intent);
            break;
        }
        
        // switchAccount opens the same login screen with the same SDKLogin extra as login.
        case 1: // switchAccount
        {
            Intent intent = new Intent(context, AccountHomeActivity.class);
            intent.putExtra("SDKLogin", true);
            context.startActivity(intent);
            break;
        }
        
        case 2: // enterCenter
            context.startActivity(new Intent(context, ActivityRecommendsList.class));
            break;
        
        case 3: // enterUserAccount
            context.startActivity(new Intent(context, AccountHomeActivity.class));
            break;
        
        case 4: // enterAccountCharge
            context.startActivity(new Intent(context, AccountPayByCardActivity.class));
            break;
        
        case 5: // enterPay
        {
            Intent intent = new Intent(context, CheckStandActivity.class);
            // The order must be non-null. enterPay stores it before it ever dispatches API 5.
            J7Order o = getOrder();
            intent.putExtra("productId", o.getProductId());
            intent.putExtra("orderSerial", o.getSerial());
            intent.putExtra("productName", o.getProductName());
            intent.putExtra("productDesc", o.getDescription());
            intent.putExtra("productPrice", o.getProductPrice());
            context.startActivity(intent);
            break;
        }
        
        case 8: // enterGameIntroduce
        {
            Intent intent = new Intent(context, GameInfoActivity.class);
            intent.putExtra("id", gameId);
            intent.putExtra("name", gameName);
            intent.putExtra("showMore", true);
            context.startActivity(intent);
            break;
        }
        
        default:
            break;
        }
    }
    
    /**
     * Every write to inProcess goes through this synchronized setter.
     */
    private synchronized void setInProcess(boolean inProcess)
    {
        this.inProcess = inProcess;
    }
    
    /**
     * Returns content.code only when error_code is 0 and a content object exists; optInt yields 0
     * when error_code is missing. Null or empty data and malformed JSON give null. Example:
     * {"error_code":0,"content":{"code":"abc"}} gives "abc", while {"error_code":5,...} gives
     * null. A content object without a code field gives an empty string from optString, not null.
     */
    static String parseAuthCode(String data)
    {
        String code = null;
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                JSONObject jo = new JSONObject(data);
                if (jo.optInt("error_code") == 0 && jo.optJSONObject("content") != null)
                {
                    code = jo.optJSONObject("content").optString("code");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Log.d("SdkUserBaseActivity", "parseAuthorizationCode found=" + (code != null));
        return code;
    }
    
    /**
     * Used by every entry that goes through ApiHandler. login reaches it only through loginFlow's
     * native-prompt branch.
     */
    private static void startDummyActivity(Context context)
    {
        context.startActivity(new Intent(context, DummyActivity.class));
    }
    
    /**
     * 获得游戏中心API的实例。
     * 
     * @return 游戏中心API实例
     */
    public static J7GameCenter getInstance()
    {
        if (instance == null)
        {
            instance = new J7GameCenter();
        }
        return instance;
    }
    
    /**
     * Runs from DummyActivity.onResume once the launched screen is left. It reports a cancel for
     * login, switchAccount or enterPay, unregisters every listener and clears inProcess so the next API can
     * start.
     */
    public final void background(Context context)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        
        // Cancel is reported only for login or switchAccount (0, 1) to loginListener, or for pay
        // (5) to payListener. For any other API the flag is ignored.
        if (context.getSharedPreferences("egame_preference", 0).getBoolean("Cancel", false))
        {
            if ((currentApi == 0 || currentApi == 1) && loginListener != null)
            {
                loginListener.finishLoginProcess(J7ErrorCode.ERROR_CANCEL, 0, null, null);
            }
            else if (currentApi == 5 && payListener != null)
            {
                payListener.finishPayProcess(J7ErrorCode.ERROR_CANCEL);
            }
        }
        // All three listener kinds are removed whichever API added them, so a late AccountManager
        // event cannot reach a finished flow.
        accountManager.removeLoginListener(this);
        accountManager.removeRegisterListener(this);
        accountManager.removeAccountListener(this);
        setInProcess(false);
        
        // The game's background listener hears about every finished flow, cancelled or not.
        if (centerBackgroundListener != null)
        {
            centerBackgroundListener.onCenterBackground();
        }
    }
    
    /**
     * 充值接口，用于调用游戏中心的充值界面。
     * 
     * @return SUCCESS，若已有操作在执行则为 ERROR_IN_PROCESS
     */
    public final int enterAccountCharge(Context context, int channelId, String extras)
    {
        // Same sequence as the other screen entries: refuse if busy, mark busy, record the context
        // and API code, clear nextApi, start DummyActivity.
        if (inProcess)
        {
            return J7ErrorCode.ERROR_IN_PROCESS;
        }
        setInProcess(true);
        
        this.context = context;
        currentApi = 4;
        // Clearing nextApi drops any API left parked by an earlier unfinished login.
        nextApi = -1;
        
        startDummyActivity(context);
        return J7ErrorCode.SUCCESS;
    }
    
    /**
     * 显示游戏中心
     * 
     * @return SUCCESS，若已有操作在执行则为 ERROR_IN_PROCESS
     */
    public final int enterCenter(Context context, int consumeId)
    {
        if (inProcess)
        {
            return J7ErrorCode.ERROR_IN_PROCESS;
        }
        setInProcess(true);
        
        this.context = context;
        // API 2 reaches doEnterCenter, which opens the recommends list once an account is logged
        // in.
        currentApi = 2;
        nextApi = -1;
        
        startDummyActivity(context);
        return J7ErrorCode.SUCCESS;
    }
    
    /**
     * 显示游戏介绍界面
     * 
     * @param context - 你的Activity，用来被叠在 dummyActivity 后面
     * @param gameId - 游戏ID
     * @param gameName - 游戏名称
     * @return SUCCESS，若已有操作在执行则为 ERROR_IN_PROCESS
     */
    public final int enterGameIntroduce(Context context, int gameId, String gameName, int consumeId)
    {
        if (inProcess)
        {
            return J7ErrorCode.ERROR_IN_PROCESS;
        }
        
        setInProcess(true);
        
        this.context = context;
        currentApi = 8;
        // gameId and gameName are kept for startCenterActivity to put into the game-info intent.
        this.gameId = gameId;
        this.gameName = gameName;
        nextApi = -1;
        
        startDummyActivity(context);
        return J7ErrorCode.SUCCESS;
    }
    
    /**
     * 显示支付界面
     * 
     * @param order - 支付的订单
     */
    public final int enterPay(Context context, J7Order order, OnPayProcessListener listener)
    {
        if (inProcess)
        {
            return J7ErrorCode.ERROR_IN_PROCESS;
        }
        
        // The order must be non-null, because its price is read here. A zero price is refused
        // before inProcess is set, and the listener receives ERROR_PAY_PRICE_INVALID as well as
        // the return value.
        if (order.getProductPrice() == 0)
        {
            if(listener != null){
                listener.finishPayProcess(J7ErrorCode.ERROR_PAY_PRICE_INVALID);
            }
            return J7ErrorCode.ERROR_PAY_PRICE_INVALID;
        }
        
        setInProcess(true);
        this.context = context;
        currentApi = 5;
        
        this.order = order;
        // Replaced on each call, so payResult and background report to the listener of the latest
        // accepted enterPay.
        payListener = listener;
        nextApi = -1;
        
        startDummyActivity(context);
        return J7ErrorCode.SUCCESS;
    }
    
    /**
     * 显示用户账户界面
     * 
     * @return SUCCESS，若已有操作在执行则为 ERROR_IN_PROCESS
     */
    public final int enterUserAccount(Context context, int consumeId)
    {
        if (inProcess)
        {
            return J7ErrorCode.ERROR_IN_PROCESS;
        }
        setInProcess(true);
        
        this.context = context;
        // API 3 reaches doEnterCenter, which opens the user account screen.
        currentApi = 3;
        nextApi = -1;
        
        startDummyActivity(context);
        return J7ErrorCode.SUCCESS;
    }
    
    /**
     * 获取 AppID
     */
    public final int getAppId()
    {
        // Integer.parseInt throws NumberFormatException if the appId property is missing or not a
        // whole number.
        return Integer.parseInt(AppUtils.getAppInfoProperty("appId"));
    }
    
    /**
     * 获取应用名称
     */
    public final String getAppName()
    {
        return AppUtils.getAppInfoProperty("appName");
    }
    
    /**
     * When showDialog is true, the batch id is also shown as a long toast before being returned.
     */
    public final String getBatchId(Context context, boolean showDialog)
    {
        if (showDialog)
        {
            Toast.makeText(context, AppUtils.getBatchId(context), Toast.LENGTH_LONG).show();
        }
        return AppUtils.getBatchId(context);
    }
    
    public final int getCurrentApi()
    {
        return currentApi;
    }
    
    public final J7Order getOrder()
    {
        return order;
    }
    
    /**
     * Rebinds accountManager from the application context, then returns its login type.
     */
    public final int getSmsFeeCustom(Context context)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        return accountManager.getLoginType();
    }
    
    /**
     * ApiHandler uses this to hold back apiExecuted while a parked API is still waiting for login
     * or logout to finish.
     */
    public final boolean hasNextApi()
    {
        return nextApi != -1;
    }
    
    /**
     * Checks batchId against each entry of the j7_360_batchId string array. A null batchId never
     * matches, because equals on a non-null element returns false.
     */
    public final boolean is360(String batchId, Context context)
    {
        boolean result = false;
        String[] strs = context.getResources().getStringArray(R.array.j7_360_batchId);
        for (String str : strs)
        {
            if (str.equals(batchId))
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * 判断是否已经登录
     */
    public final boolean isLogined(Context context)
    {
        // The context is not read. This reflects only the flag kept by the login and logout
        // callbacks.
        return loggedIn;
    }
    
    /**
     * 显示登录界面
     * 
     * @param context - 你的Activity，用来被叠在 dummyActivity 后面
     * @param showLoginUi - 是否显示登录的客户端界面
     * @param listener - 登录回调函数
     */
    public final void login(Context context, boolean showLoginUi, OnLoginProcessListener listener)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        this.context = context;
        this.showLoginUi = showLoginUi;
        loginListener = listener;
        currentApi = 0;
        nextApi = -1;
        
        // Channels whose batch id is in the 360 list log in through login360 first, and
        // LoginCallback runs loginFlow once a code arrives. Other channels go straight to
        // loginFlow. This method does not check inProcess itself.
        if (is360(AppUtils.getBatchId(context), context))
        {
            login360();
        }
        else
        {
            loginFlow();
        }
    }
    
    /**
     * Called by AccountManager with the login outcome. On success it sets loggedIn. If an API is
     * parked, it moves that API to currentApi and calls doingApiCall, so the same screen now opens
     * logged in. For example, enterPay while logged out parks 5; after login, currentApi becomes 5
     * and doEnterPay opens the checkout. With nothing parked, it greets the user, reports SUCCESS
     * and closes the host activity.
     */
    @Override
    public final void login(boolean success, String message)
    {
        if (success)
        {
            if (showLoginUi)
            {
                loggedIn = true;
                
                // Only a parked API counts here; -1 means none, and login itself is never parked.
                if (nextApi > 0)
                {
                    currentApi = nextApi;
                    nextApi = -1;
                    if (currentApi == 5)
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                    else if (currentApi == 8)
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                    else
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                }
                else
                {
                    // The greeting is built from the account's nickname and user name in the form
                    // nickname(username).
                    Toast.makeText(activity.getApplicationContext(), new StringBuilder(String.valueOf(accountManager.getNickName())).append("(").append(accountManager.getUserName()).append(") 欢迎回来!").toString(), Toast.LENGTH_LONG).show();
                    if (loginListener != null)
                    {
                        loginListener.finishLoginProcess(J7ErrorCode.SUCCESS, accountManager.getUserId(), null, accountManager.getSalt());
                    }
                    activity.finish();
                }
            }
            else
            {
                loggedIn = true;
                
                if (nextApi > 0)
                {
                    currentApi = nextApi;
                    nextApi = -1;
                    if (currentApi == 5)
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                    else if (currentApi == 8)
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                    else
                    {
                        ((DummyActivity)activity).doingApiCall();
                    }
                }
                else
                {
                    Toast.makeText(activity.getApplicationContext(), new StringBuilder(String.valueOf(accountManager.getNickName())).append("(").append(accountManager.getUserName()).append(") 欢迎回来!").toString(), Toast.LENGTH_LONG).show();
                    if (loginListener != null)
                    {
                        loginListener.finishLoginProcess(J7ErrorCode.SUCCESS, accountManager.getUserId(), null, accountManager.getSalt());
                    }
                    activity.finish();
                }
            }
        }
        else if (currentApi != 1)
        {
            // A failed manual login on the login screen (api 1) is shown there; only a failed
            // automatic login opens that screen.
            nextApi = -1;
            // API 1 makes doingApiCall run doSwitchAccount. With no account logged in, that opens
            // the login screen for the user to retry.
            currentApi = 1;
            ((DummyActivity)activity).doingApiCall();
        }
        
        // Cleared for every outcome, including right after a parked API has been dispatched.
        setInProcess(false);
    }
    
    /**
     * Reads the QHOPENSDK_APPKEY meta-data into appKey; a missing package leaves appKey as it was.
     * It then opens the 360 container activity in authorization-code mode with the IMEI, app
     * version, key and channel. loginCallback receives the result. context must already be set,
     * which login does first.
     */
    public final void login360()
    {
        try
        {
            this.appKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        Bundle mapSdkData = new Bundle();
        mapSdkData.putBoolean("screen_orientation", false);
        mapSdkData.putBoolean("login_bg_transparent", false); // 登录界面背景是否透明
        mapSdkData.putString("response_type", RESPONSE_TYPE_CODE); // 授权码模式
        
        mapSdkData.putString("app_imei", AppUtils.getImei(this.context));
        mapSdkData.putString("app_version", Matrix.getAppVersionName(this.context));
        mapSdkData.putString("app_key", this.appKey);// 取自 meta-data 中的 QHOPENSDK_APPKEY
        mapSdkData.putString("app_channel", AppUtils.getBatchId(this.context));
        mapSdkData.putInt("function_code", 1);
        
        Intent it = new Intent(this.context, ContainerActivity.class);
        it.putExtras(mapSdkData);
        
        Matrix.invokeActivity(this.context, it, this.loginCallback);
    }
    
    /**
     * 登出接口，用于触发游戏中心的登出操作。
     * 
     * @param context - 用来被dummyActivity 叠在上面
     */
    public final void logout(Context context)
    {
        
        // Logout starts DummyActivity for API 6 without checking or setting inProcess. doLogout
        // then asks AccountManager to log out.
        this.context = context;
        currentApi = 6;
        nextApi = -1;
        loggedIn = false;
        
        startDummyActivity(context);
    }
    
    /**
     * Reports the result to the signoff listener, with failure mapped to ERROR_LOGIN_FAIL. Only a
     * parked switchAccount (1), which doSwitchAccount parks, continues: doingApiCall reruns
     * doSwitchAccount, which now finds no login and opens the login screen. Any other parked API
     * just closes the host activity. With none parked, nothing more happens here.
     */
    @Override
    public final void logout(boolean success)
    {
        loggedIn = false;
        if (signoffListener != null)
        {
            signoffListener.finishSignoffProcess(success ? J7ErrorCode.SUCCESS : J7ErrorCode.ERROR_LOGIN_FAIL, null);
        }
        
        if (nextApi > 0)
        {
            currentApi = nextApi;
            nextApi = -1;
            if (currentApi == 1)
            {
                currentApi = 1;
                ((DummyActivity)activity).doingApiCall();
            }
            else
            {
                activity.finish();
            }
        }
    }
    
    @Override
    public final void payResult(boolean success, int orderSerial, String productId)
    {
        // The listener receives only SUCCESS or ERROR_PAY_FAIL; the order serial and product id
        // are not passed on.
        int errCode = success ? J7ErrorCode.SUCCESS : J7ErrorCode.ERROR_PAY_FAIL;
        if (payListener != null)
        {
            payListener.finishPayProcess(errCode);
        }
    }
    
    public final void send360Code(String code)
    {
        // accountManager must already be set; login sets it before login360 runs. The code, device
        // MAC and appKey are appended as query parameters to AppConfig.SERVER_URL.
        String url = AppConfig.SERVER_URL + "method=" + "get360TokenInfo" + "&code=" + code + "&mac=" + accountManager.getMac() + "&appKey=" + this.appKey;
        HttpRequest request = HttpRequest.create(this.context, url.toString());
        request.setShowProgress(false);
        // The server reply goes to Send360CodeCallback.
        request.loadText(new Send360CodeCallback(this));
    }
    
    public final void setActivity(Activity activity)
    {
        // The activity also becomes the context, so later AccountManager lookups and screen
        // launches in the do* methods use it.
        this.activity = activity;
        context = activity;
    }
    
    public final void setOnCenterBackground(OnCenterBackground listener)
    {
        centerBackgroundListener = listener;
    }
    
    /**
     * 显示登录界面，并触发切换账号操作。
     * 
     * @param context - 用来被dummyActivity 叠在上面
     * @param listener - 登录回调函数
     */
    public final void switchAccount(Context context, OnLoginProcessListener listener)
    {
        // Unlike login, a busy center refuses at once and reports ERROR_IN_PROCESS to the listener
        // passed in.
        if (inProcess)
        {
            if (listener != null)
            {
                listener.finishLoginProcess(J7ErrorCode.ERROR_IN_PROCESS, 0, null, null);
            }
            return;
        }
        
        setInProcess(true);
        this.context = context;
        
        loginListener = listener;
        currentApi = 1;
        nextApi = -1;
        
        startDummyActivity(context);
    }
    
    @Override
    public final void versionChecked(String version, String build, String apkUrl, String descn)
    {
        Log.e("versionChecked", "version: " + version + " build: " + build + " apkUrl: " + apkUrl + " desc: " + descn);
        // 检测版本，启动自动登录
        
        if (!accountManager.isLoggedIn())
        {
            accountManager.autoLogin();
        }
    }
    
    /**
     * The charge, alipay and balance callbacks need no action in this class.
     */
    @Override
    public final void chargeResult(boolean success, int amount, String message)
    {
    }
    
    @Override
    public final void alipay(String orderSerial, String subject, String body, String price)
    {
    }
    
    @Override
    public final void balanceGot(boolean success, int balance)
    {
    }
    
    public final void checkPaySuccess(String transactionId, Context context, J7CallbackListener listener)
    {
        
    }
    
    /**
     * Handles APIs 2, 3 and 4. With no login, it parks the API and starts doLogin; login(boolean,
     * String) later reruns this method through doingApiCall.
     */
    public final void doEnterCenter(Activity activity, int api)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        
        if (!accountManager.isLoggedIn())
        {
            nextApi = api;
            doLogin(activity);
        }
        else
        {
            // the sign-in that registered this is over: a login on these screens is theirs
            accountManager.removeLoginListener(this);
            startCenterActivity(activity);
        }
    }
    
    /**
     * With no login, API 8 is parked and login starts. Otherwise the game-info screen opens with
     * the stored id and name.
     */
    public final void doEnterGameIntroduce(Activity activity)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        
        if (!accountManager.isLoggedIn())
        {
            nextApi = 8;
            doLogin(activity);
        }
        else
        {
            startCenterActivity(activity);
        }
    }
    
    /**
     * With no login, API 5 is parked and login starts, so checkout reopens after a successful
     * login.
     */
    public final void doEnterPay(Activity activity)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        
        if (!accountManager.isLoggedIn())
        {
            nextApi = 5;
            doLogin(activity);
        }
        else
        {
            // This center stays a register listener while the checkout is open, until background
            // removes it.
            accountManager.addRegisterListener(this);
            startCenterActivity(activity);
        }
    }
    
    /**
     * Registers this center as login, account and text listener and records the activity as the
     * host. With a network, it switches AppConfig to mobile settings when not on Wi-Fi, shows the
     * progress dialog and starts checkVersion; versionChecked, autoLogin and login(boolean,
     * String) follow. Without a network, it shows a toast, reports ERROR_NET_INVALID, clears
     * inProcess and closes the host.
     */
    public final void doLogin(Activity activity)
    {
        context = activity;
        this.activity = activity;
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        accountManager.addLoginListener(this);
        accountManager.addAccountListener(this);
        accountManager.setTextListener(this);
        if (AppUtils.isNetworkAvailable(context))
        {
            if (!AppUtils.isWifiConnected(context))
            {
                AppConfig.useMobileNetwork();
            }
            this.activity.showDialog(DummyActivity.PROGRESS_ID);
            accountManager.checkVersion();
        }
        else
        {
            Toast.makeText(this.activity.getApplicationContext(), context.getResources().getString(R.string.j7_network_error), Toast.LENGTH_LONG).show();
            if (loginListener != null)
            {
                loginListener.finishLoginProcess(J7ErrorCode.ERROR_NET_INVALID, 0, null, null);
            }
            setInProcess(false);
            this.activity.finish();
        }
    }
    
    /**
     * The outcome arrives at logout(boolean), which reports it to the signoff listener.
     */
    public final void doLogout(Context context)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        accountManager.logout();
    }
    
    /**
     * When logged in, it logs out and parks API 1. logout(boolean) then reruns this method, which
     * now finds no login and opens the login screen. When logged out, it opens the login screen at
     * once.
     */
    public final void doSwitchAccount(Context context)
    {
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        accountManager.addLoginListener(this);
        if (accountManager.isLoggedIn())
        {
            accountManager.logout();
            nextApi = 1;
        }
        else
        {
            startCenterActivity(context);
        }
    }
    

    /**
     * 初始化：保存初始化与注销的回调，读取配置后报告成功。
     */
    public final void initSDK(Context context, OnInitProcessListener initListener, OnSignoffProcessListener signoffListener, int appId, int consumeId)
    {
        this.context = context;
        this.initListener = initListener;
        this.signoffListener = signoffListener;
        // accountManager is bound here, so methods reached before any login or entry call can
        // already use it.
        accountManager = AccountManager.getInstance(context.getApplicationContext());
        if (initListener != null)
        {
            initListener.finishInitProcess(J7ErrorCode.SUCCESS, appId);
        }
    }
    
    /**
     * 设置平台界面的屏幕方向：true 竖屏，false 横屏。每个平台界面创建时由 AppUtils.initActivity 应用。
     */
    public final void setOrientation(Context context, boolean portrait)
    {
        // The setting is stored through J7Control and applied by AppUtils.initActivity whenever a
        // platform screen is created.
        J7Control.getIntence(context).setOrientation(portrait);
    }
    
    /**
     * 退出游戏：平台没有退出前要做的事，直接报告成功。
     */
    public final void exitGame(Context context, OnExitProcessListener listener)
    {
        if (listener != null)
        {
            listener.finishExitProcess(J7ErrorCode.SUCCESS, 0);
        }
    }
    
    /**
     * 游戏 Activity 的生命周期事件（onPause、onResume、onActivityResult ...）。本版本平台不需要处理。
     */
    public final void sendMethod(Activity activity, String name, Map arg)
    {
        Log.d("J7GameCenter", "sendMethod " + name);
    }
    
    /**
     * 首次安装没有保存的账号时，autoLogin 查询本机是否已注册（accountCheckRegister）后回到这里：
     * 由 checkRegister 登录本机已注册的账号，或为本机快速注册后登录。
     */
    @Override
    public final void onText(String userName)
    {
        accountManager.checkRegister();
    }
}
