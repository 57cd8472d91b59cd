/*
 * Handles the DL channel over HTTP GET: sendDLToken checks a DL login token and fills the shared
 * accountManager account fields, and getDLOrder asks the pay server for an order and builds a
 * DLOrder from the reply. Both build a query string from a server URL, a string resource chosen by
 * the current appId, and accountManager values, then send it uncached and asynchronously through
 * GalHttpRequest. Results never return to the caller; they go to every listener in
 * accountManager's callback lists once the response, or a null on network failure, arrives.
 * getDLOrder reads userId and middleId, which in this file are written only by sendDLToken.
 */
package mobi.quadelia.protocal.dl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.quadelia.galhttprequest.GalHttpRequest;
import mobi.quadelia.protocal.PureAccountManagerParent;
import mobi.quadelia.sdk.dl.DLOrder;
import mobi.quadelia.service.SyncLocalAppService;
import mobi.quadelia.util.EGameConstants;
import mobi.quadelia.util.EGameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PureAccountManager extends PureAccountManagerParent {
    /**
     * Created lazily by getInstance. The Context from the first call is kept, and the contexts of
     * later callers are ignored.
     */
    private static PureAccountManager pureAccountManager = null;

    public static PureAccountManager getInstance(Context context) {
        if (pureAccountManager == null) {
            pureAccountManager = new PureAccountManager(context);
        }
        return pureAccountManager;
    }

    public PureAccountManager(Context context) {
        super(context);
    }

    /**
     * Returns null for null input, which then appears in the URL as the text "null". If UTF-8 were
     * unsupported, the raw value would be used unencoded. Example: "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void sendDLToken(String mid, String token) {
        // The DL app id is read from a string resource whose name ends in the app's own appId;
        // appId 5, for example, gives "j7_dl_app_id_5".
        int id = EGameUtils.findId(context, "j7_dl_app_id_" + EGameUtils.getAppInfo("appId"), "string");
        String dlAppId = context.getResources().getString(id);
        String requestType = "dlUserLoginValid";
        String requestUrl = EGameConstants.SERVER_URL;

        // mid and token are URL-encoded, other values are appended as they are, and nothing
        // separates mac from the getParameterString() output, so any leading '&' has to come from that string.
        requestUrl = requestUrl + "method=" + requestType + "&mid=" + encodeParam(mid) + "&token=" + encodeParam(token) + "&dlAppId=" + dlAppId + "&mac=" + accountManager.mac + accountManager.getParameterString();

        // Caching is off, so every token check reaches the server. The callback below runs when
        // the text arrives and treats a null text as a network error.
        GalHttpRequest request = GalHttpRequest.requestWithURL(context, requestUrl);
        request.setCacheEnable(false);
        request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
            @Override
            public void textLoaded(String param) {

                // These defaults cover every path not matched below: an unknown loginStatus or a
                // JSONException part-way through leaves both flags false, and msg stays empty
                // unless the server sent one.
                boolean ucLogin = false;
                boolean isBind = false;
                String msg = "";

                if (param != null) {
                    try {
                        JSONObject entries = new JSONObject(param);
                        int result = EGameUtils.getJSONInt(entries,
                                "result");
                        // Only result 1 reads the data object; any other value just passes the
                        // server's msg text on to the callbacks.
                        switch (result) {
                            case 1:
                                JSONObject jsonObj = entries
                                        .getJSONObject("data");
                                int loginStatus = EGameUtils.getJSONInt(
                                        jsonObj, "loginStatus");
                                // loginStatus 1 fills the account and reports ucLogin true.
                                // loginStatus 0 records only the middle ids and the bindable user
                                // names and reports isBind true. Any other value leaves the
                                // account untouched.
                                switch (loginStatus) {
                                    case 1:// 绑定
                                        accountManager.logined = true;
                                        // 拿到sex
                                        if ("null".equals(EGameUtils.getJSONString(
                                                jsonObj, "sex"))
                                                || EGameUtils.getJSONString(jsonObj,
                                                "sex") == null
                                                || "".equals(EGameUtils.getJSONString(
                                                jsonObj, "sex"))) {
                                            // A missing, empty or literal "null" sex becomes 0;
                                            // any other non-integer text also becomes 0.
                                            accountManager.sex = 0;
                                        } else {
                                            try {
                                                accountManager.sex = Integer
                                                        .parseInt(EGameUtils
                                                                .getJSONString(
                                                                        jsonObj, "sex"));
                                            } catch (NumberFormatException nfe) {
                                                accountManager.sex = 0;
                                            }
                                        }
                                        // 拿到icon
                                        accountManager.photo = EGameUtils.getJSONInt(
                                                jsonObj, "photo");
                                        accountManager.photoUrlString = EGameUtils
                                                .getJSONString(jsonObj, "photoUrl");
                                        EGameUtils.getJSONString(
                                                jsonObj, "nickName");
                                        accountManager.phoneNumber = EGameUtils
                                                .getJSONString(jsonObj,
                                                        "phoneNumber");
                                        accountManager.isPayPwd = EGameUtils
                                                .getJSONInt(jsonObj, "isPayPwd");
                                        accountManager.isPWDProtection = EGameUtils
                                                .getJSONInt(jsonObj,
                                                        "isPWDProtection");

                                        // sessionId, userName and userId replace the previous
                                        // account's values, so later requests such as getDLOrder
                                        // send this user.
                                        accountManager.sessionId = EGameUtils
                                                .getJSONString(jsonObj, "sessionId");
                                        accountManager.userName = EGameUtils
                                                .getJSONString(jsonObj, "userName");
                                        accountManager.userId = EGameUtils.getJSONInt(
                                                jsonObj, "userId");

                                        // qhUserId and qhUserName are stored as middleId and
                                        // middleUserName in both branches, and getDLOrder sends
                                        // them back as qhUserId and qhUserName.
                                        accountManager.middleId = EGameUtils
                                                .getJSONString(jsonObj, "qhUserId");
                                        accountManager.middleUserName = EGameUtils
                                                .getJSONString(jsonObj, "qhUserName");
                                        ucLogin = true;
                                        break;
                                    case 0:// 未绑定
                                        accountManager.middleId = EGameUtils
                                                .getJSONString(jsonObj, "qhUserId");
                                        accountManager.middleUserName = EGameUtils
                                                .getJSONString(jsonObj, "qhUserName");

                                        SharedPreferences accountInfo = context
                                                .getSharedPreferences(
                                                        "egame_preference",
                                                        Context.MODE_PRIVATE);
                                        accountInfo.getString(
                                                "bindUserList", "");
                                        // The names are joined with single spaces and the trailing
                                        // space is trimmed; ["ann","bo"] builds "ann bo " and
                                        // stores "ann bo". An empty array stores "", and each
                                        // store replaces any earlier list.
                                        String bindUserList = "";
                                        JSONArray array = jsonObj
                                                .getJSONArray("userNameList");
                                        for (int i = 0; i < array.length(); i++) {
                                            bindUserList = bindUserList
                                                    + array.getString(i) + " ";
                                        }
                                        // commit() writes synchronously, so the list is saved
                                        // before the bind callbacks below are invoked.
                                        accountInfo
                                                .edit()
                                                .putString(
                                                        "bindUserList",
                                                        bindUserList.trim()).commit();
                                        ucLogin = false;
                                        isBind = true;
                                        break;
                                }
                                break;
                            default:
                                msg = EGameUtils.getJSONString(entries, "msg");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response is the network-error case: the localized j7_network_error
                    // string becomes msg and both flags stay false.
                    int id = EGameUtils.findId(context, "j7_network_error", "string");
                    msg = context.getResources()
                            .getString(id);
                }
                // Every registered bind callback receives the same three values, in list order; if
                // none is registered, the result is dropped.
                for (int i = 0; i < accountManager.accountBindCallback.size(); i++) {
                    if (accountManager.accountBindCallback != null) {
                        accountManager.accountBindCallback.get(i).accountBind(
                                ucLogin, msg, isBind);
                    }
                }

                // The sync service starts after every response, success or failure, once the
                // callbacks have returned.
                Intent intent = new Intent(context, SyncLocalAppService.class);
                context.startService(intent);

            }
        });
    }

    public void
    getDLOrder(int appId, int amount, String orderId, String productDesc, String productCurrency) {
        // The dlAppId comes from the same appId-named resource lookup as in sendDLToken.
        int id = EGameUtils.findId(context, "j7_dl_app_id_" + EGameUtils.getAppInfo("appId"), "string");
        String dlAppId = context.getResources().getString(id);

        String merRemark = "";
        try {
            // productDesc is URL-encoded here; if encoding fails, merRemark stays "".
            merRemark = URLEncoder.encode(productDesc, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String requestType = "payToAppByQihoo";
        String requestUrl = EGameConstants.PAY_URL;

        // userId, amount, appId, middleId, dlAppId and mac go in as raw text, orderId and
        // middleUserName go through encodeParam, and productDesc goes in as merRemark. The
        // parameterString field is appended directly with no separator, whereas sendDLToken calls
        // getParameterString().
        requestUrl = requestUrl +
                "method=" + requestType +
                "&customType=" + "dl" +
                "&userId=" + accountManager.userId +
                "&amount=" + amount +
                "&merOrderId=" + encodeParam(orderId) +
                "&appId=" + appId +
                "&merRemark=" + merRemark +
                "&qhUserId=" + accountManager.middleId +
                "&qhUserName=" + encodeParam(accountManager.middleUserName) +
                "&dlAppId=" + dlAppId +
                "&mac=" + accountManager.mac +
                accountManager.parameterString
                ;

        GalHttpRequest request = GalHttpRequest.requestWithURL(context, requestUrl);
        request.setCacheEnable(false);
        request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

            @Override
            public void textLoaded(String param) {
                // dlOrder is always created, so callbacks receive a non-null order even when
                // success is false; its fields are set only on result 1.
                DLOrder dlOrder = new DLOrder();
                boolean success = false;
                String msg = "";
                if (param != null) {
                    try {
                        JSONObject entries = new JSONObject(param);
                        // getInt throws if result is missing or not numeric, and the broad catch
                        // below then leaves success false and msg empty.
                        switch (entries.getInt("result")) {
                            case 1:
                                JSONObject jsonObj = entries.getJSONObject("data");
                                dlOrder.setPrivateData(EGameUtils.getJSONString(jsonObj, "privateData"));
                                String amount = EGameUtils.getJSONString(jsonObj, "amount");
                                // The amount arrives as text and is parsed as a float, so "6.00"
                                // gives 6.0f. Unparsable text throws NumberFormatException, which
                                // is caught below, with privateData already set but success still
                                // false.
                                dlOrder.setAmount(Float.parseFloat(amount));
                                int id = EGameUtils.findId(context, "app_name", "string");
                                String appName = context.getResources().getString(id).trim();
                                // The product name is the trimmed app_name resource followed
                                // directly by the server's productName with no separator; "Game"
                                // and "60 Gems" give "Game60 Gems".
                                String productName = appName + EGameUtils.getJSONString(jsonObj, "productName");
                                dlOrder.setProductName(productName);
                                success = true;
                                break;
                            default:
                                // Unlike the msg read in sendDLToken, getString throws when msg is
                                // absent, so msg then stays "".
                                msg = entries.getString("msg");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    int id = EGameUtils.findId(context, "j7_network_error", "string");
                    msg = context.getResources().getString(id);
                }
                // Each non-null order callback receives the same success flag, order and msg, in
                // list order.
                for (int i = 0; i < accountManager.orderInfoCallback.size(); i++) {
                    if (accountManager.orderInfoCallback.get(i) != null) {
                        accountManager.orderInfoCallback.get(i).PureOrderInfo(success, dlOrder, msg);
                    }
                }
            }
        });
    }
}
