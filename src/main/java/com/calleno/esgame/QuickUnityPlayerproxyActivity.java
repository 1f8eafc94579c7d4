/*
 * Connects the game layer to the SDKApp SDK through an abstract activity. On creation it keeps
 * itself as the context and starts ad setup, then offers request methods for login, payment,
 * sharing, logout and channel data. A login result passes from the SDKApp.Login callback through
 * the _isLogin guard into sdkLoginSuccess. That method stores a LOGIN_TYPE flag in the "LOGIN"
 * shared preferences, which requestAutoLogin checks and requestLogout removes. Payments turn a
 * charge id into an item code before calling SDKApp.Payment, and permission and activity results
 * go to SDKApp after the superclass has handled them.
 */
package com.calleno.esgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lanredex.GMInterface;
import com.lanredex.SDKApp;
import com.lanredex.module.dialog.GMDialog;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuickUnityPlayerproxyActivity extends ESBaseActivity {

    /**
     * Set in onCreate and passed to every SDKApp and GMDialog call, so the request methods must
     * not run before onCreate.
     */
    private Context mContext;
    /**
     * Guards login success so that sdkLoginSuccess runs at most once per login or auto-login
     * request; each request and logout resets it to false.
     */
    boolean _isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs after mContext is set, so the ad manager starts with the activity fully assigned.
        doInit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass handles the permission result first, then the same arguments go to SDKApp
        // unchanged.
        SDKApp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static, so one table is shared by every instance of every subclass.
     */
    private static Dictionary<String,String> dic = new Hashtable<>();

    public void doInit(){
        mActivity = this;
        ESADManager.getInstance().InitAds();
    }
    public void requestUpdateRole(String userId, String userName, String serverId, String accountRole,
                                  String accountZone, String accountReputation, String accountLv, String accountGuild, String accountIsFirstRole,
                                  String accountPower, String accountVipLevel, String accountBalance, String accountSex, String accountProfession, String accountPower1, String accountBalance1, String functionId, String accountGender, String callback) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to SDKApp after the superclass, in the same order as
        // permission results.
        SDKApp.onActivityResult(requestCode, resultCode, data);
    }

    public void requestPay(String chargeId, String chargeType, String unePrice, String formattedPrice, String orderId, String orderStatuses, String priceCurrencyCode,
                           String functionId,  String accountZone,  String accountReputation,
                           String productId, String accountRole, String accountServerId, String serverName, String productName, String callBack,
                           String priceIndex, String productNumber, String ext) {
        // Unknown charge ids pass through unchanged as the item code (see the default branch of
        // GetItemCodeByChargeId).
        String itemId = GetItemCodeByChargeId(chargeId);
        // priceIndex must be a decimal integer string; anything else throws NumberFormatException
        // before any SDK call is made.
        int price = Integer.parseInt(priceIndex);

        // The order id is sent twice: as the order id and inside the "cpOrderId=<orderId>" extra
        // string. Payment results are only shown in a dialog and logged here; nothing is sent back
        // to the game layer.
        SDKApp.Payment(mContext, orderId, itemId, accountRole, serverName, accountServerId, price, "cpOrderId=" + orderId, new GMInterface.PayCallback() {
            @Override
            public void onSuccess(String receiptData) {
                GMDialog.init(mContext).task("支付成功，接收到的订单号："+receiptData);
                Log.e("EKI", "pay success" + receiptData);
            }

            @Override
            public void onError(String objError) {
                GMDialog.init(mContext).task(objError);
                Log.e("EKI", "pay fail" +objError );
            }
        },0,0L,0);
    }

    public void requestShare(String bundle, String objXml, byte[] img) {
        // Calling equals on bundle throws if bundle is null; any other bundle value returns
        // without doing anything.
        if (bundle.equals("FaceBook")) {
            SDKApp.taskInShareView(mContext, new GMInterface.OnShareListener() {
                @Override
                public void run(boolean status) {
                    if (status) {
                        //分享成功
                        JSONObject json = new JSONObject();
                        // If a put fails, the trace is printed and whatever fields were already
                        // set are still sent.
                        try {
                            json.put("type", bundle);
                            json.put("param", objXml);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callUnityFunc("onShareSuccess", json.toString());
                        Log.e("GMLog","分享成功");
                    } else {
                        //分享失败
                        callUnityFunc("onShareFiled","{\"msg\":\"\"}");
                        Log.e("GMLog","分享失败");

                    }
                }
            });
        }
    }

    public void requestAutoLogin() {
        // Reset so that the next login callback is accepted.
        _isLogin = false;
        SharedPreferences LoginUserinfo = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // The -1 default means no successful login has been stored, or it was removed by
        // requestLogout; in that case no SDK call is made and failure is reported at once.
        int loginType = LoginUserinfo.getInt("LOGIN_TYPE", -1);
        if (loginType == -1) {
            autoLoginFail();
        } else {
            StartSDKLogin();
        }
    }

    public void requestLogin() {
        _isLogin = false;
        StartSDKLogin();

    }

    public void StartSDKLogin() {
        // The callback's second value and its login type are ignored; only the user id is used.
        SDKApp.Login(mContext,"1", (String userID, String v, com.lanredex.EnumDT.ENUserType loginType) -> {
            GMDialog.init(mContext).task(userID + "登錄成功");
            // The SDK callback may fire more than once; only the first call after a reset moves on
            // to sdkLoginSuccess, although the dialog appears every time.
            if (!_isLogin) {
                Log.e("EKI","登录成功"+userID);
                _isLogin = true;
                sdkLoginSuccess(userID);
            }
        });
    }

    public void sdkLoginSuccess(String userID) {
        SharedPreferences LoginUserinfo = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before loginSuccess runs and a later
        // requestAutoLogin will see it.
        LoginUserinfo.edit().putInt("LOGIN_TYPE", 1).commit();
        loginSuccess(userID, "", "", "LorneVio");
    }


    private void autoLoginFail() {
        // Sends the same empty-msg JSON shape as the share failure path.
        callUnityFunc("onLoginFailed", "{\"msg\":\"\"}");
    }

    public void requestLogout() {
        _isLogin = false;

        SharedPreferences LoginUserinfo = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // apply writes in the background, but the in-memory preferences already lack the key, so a
        // requestAutoLogin that follows immediately still fails.
        LoginUserinfo.edit().remove("LOGIN_TYPE").apply();
        callUnityFunc("onLogoutSuccess", "");


    }

    public boolean isChannelHasExitDialog() {
        return false;
    }

    public void requestExit() {

    }

    /**
     * Only function id 10001 can return true, and only when ESADManager reports ad support; every
     * other id returns false.
     */
    public boolean isFuncSupport(int functionID) {
        boolean isSupport = false;
        switch (functionID) {
            case 10001:
                if (ESADManager.isSupportAd()) {
                    isSupport = true;
                }
                break;
        }
        return isSupport;
    }

    public String getChannelName() {
        // A resource value of "empty" is replaced by the default name.
        String channel = getResString("SparkChannel");
        if ( channel.equals("empty"))
            channel =  "Dradevex";
        String md5 = "3C01FEA7876A4E27C48E1817BE8A3C30";
        // Only the signature string is upper-cased before the comparison. On any mismatch "C" is
        // appended, so "empty" with a different signature gives "DradevexC".
        if (!getSignMd5Str().toUpperCase().equals(md5)) {
            channel += "C";
        }
        return channel;
    }

    public int getChannelType() {
        return 2020;
    }

    public String getChannelVersion() {
        return "1.0";
    }

    public String getSDKVersion() {
        return "1.0";
    }

    /**
     * Builds a JSON object that maps charge id strings to price strings, for example "8" to
     * "4.99". Ids 1 to 11 and 30 have entries, and ids 21 and up (other than 30) have none. Each
     * put uses a non-null string key, and all of them run even if one fails.
     */
    public String getChargePrice() {

        JSONObject priceObjs = new JSONObject();
        String table1Key = "8",table1Value = "4.99";
        String table2Key = "9",table2Value = "9.99";
        String table3Key = "11",table3Value = "14.99";
        String table4Key = "30",table4Value = "14.99";
        String table5Key = "10",table5Value = "27.99";
        String su1Key = "1",su1Value = "0.99";
        String su2Key = "2",su2Value = "4.99";
        String su3Key = "3",su3Value = "9.99";
        String su4Key = "4",su4Value = "14.99";
        String su5Key = "5",su5Value = "29.99";
        String su6Key = "6",su6Value = "49.99";
        String su7Key = "7",su7Value = "99.99";
        try {
            priceObjs.put(table1Key, table1Value);
            priceObjs.put(table2Key, table2Value);
            priceObjs.put(table3Key, table3Value);
            priceObjs.put(table4Key, table4Value);
            priceObjs.put(table5Key, table5Value);
            priceObjs.put(su1Key, su1Value);
            priceObjs.put(su2Key, su2Value);
            priceObjs.put(su3Key, su3Value);
            priceObjs.put(su4Key, su4Value);
            priceObjs.put(su5Key, su5Value);
            priceObjs.put(su6Key, su6Value);
            priceObjs.put(su7Key, su7Value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return priceObjs.toString();
    }

    /**
     * Maps a game charge id to an SDK item code. Several ids can share one code: "22", "32", "42"
     * and "52" all give "dxcdxh_gp_cz4". Ids with no case, such as "99", are returned as they are.
     */
    private String GetItemCodeByChargeId(String chargeId){
        String itemIdStr = "";

        switch (chargeId){
            case "1":
                itemIdStr = "dxcdxh_gp_zs60";
                break;
            case "2":
                itemIdStr = "dxcdxh_gp_zs300";
                break;
            case "3":
                itemIdStr = "dxcdxh_gp_zs680";
                break;
            case "4":
                itemIdStr = "dxcdxh_gp_zs980";
                break;
            case "5":
                itemIdStr = "dxcdxh_gp_zs1980";
                break;
            case "6":
                itemIdStr = "dxcdxh_gp_zs3280";
                break;
            case "7":
                itemIdStr = "dxcdxh_gp_zs6480";
                break;
            case "8":
                itemIdStr = "dxcdxh_gp_msz1";
                break;
            case "9":
                itemIdStr = "dxcdxh_gp_qs1";
                break;
            case "10":
                itemIdStr = "dxcdxh_gp_cs1";
                break;
            case "11":
                itemIdStr = "dxcdxh_gp_jj1";
                break;
            case "30":
                itemIdStr = "dxcdxh_gp_hjg1";
                break;
            case "21":
                itemIdStr = "dxcdxh_gp_cz2";
                break;
            case "22":
                itemIdStr = "dxcdxh_gp_cz4";
                break;
            case "23":
                itemIdStr = "dxcdxh_gp_cz1";
                break;
            case "31":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "32":
                itemIdStr = "dxcdxh_gp_cz4";
                break;
            case "33":
                itemIdStr = "dxcdxh_gp_cz6";
                break;
            case "34":
                itemIdStr = "dxcdxh_gp_cz8";
                break;
            case "35":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            // Grouped labels fall through, so "36" to "40" all give "dxcdxh_gp_cz10"; the same
            // applies to "46" to "50", "56" to "60" and "66" to "70".
            case "36":
            case "37":
            case "38":
            case "39":
            case "40":
                itemIdStr = "dxcdxh_gp_cz10";
                break;
            case "41":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "42":
                itemIdStr = "dxcdxh_gp_cz4";
                break;
            case "43":
                itemIdStr = "dxcdxh_gp_cz6";
                break;
            case "44":
                itemIdStr = "dxcdxh_gp_cz8";
                break;
            case "45":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            case "46":
            case "47":
            case "48":
            case "49":
            case "50":
                itemIdStr = "dxcdxh_gp_cz10";
                break;
            case "51":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "52":
                itemIdStr = "dxcdxh_gp_cz4";
                break;
            case "53":
                itemIdStr = "dxcdxh_gp_cz6";
                break;
            case "54":
                itemIdStr = "dxcdxh_gp_cz8";
                break;
            case "55":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            case "56":
            case "57":
            case "58":
            case "59":
            case "60":
                itemIdStr = "dxcdxh_gp_cz10";
           break;
            case "61":
                itemIdStr = "dxcdxh_gp_cz1";
                break;
            case "62":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "63":
                itemIdStr = "dxcdxh_gp_cz5";
                break;
            case "64":
                itemIdStr = "dxcdxh_gp_cz7";
                break;
            case "65":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            case "66":
            case "67":
            case "68":
            case "69":
            case "70":
                itemIdStr = "dxcdxh_gp_cz10";
                break;
            case "71":
                itemIdStr = "dxcdxh_gp_cz1";
                break;
            case "72":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "73":
                itemIdStr = "dxcdxh_gp_cz5";
                break;
            case "74":
                itemIdStr = "dxcdxh_gp_cz7";
                break;
            case "75":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            case "76":
                itemIdStr = "dxcdxh_gp_cz10";
                break;
            case "81":
                itemIdStr = "dxcdxh_gp_cz1";
                break;
            case "82":
                itemIdStr = "dxcdxh_gp_cz2";
                break;
            case "83":
                itemIdStr = "dxcdxh_gp_cz3";
                break;
            case "84":
                itemIdStr = "dxcdxh_gp_cz4";
                break;
            case "85":
                itemIdStr = "dxcdxh_gp_cz5";
                break;
            case "86":
                itemIdStr = "dxcdxh_gp_cz6";
                break;
            case "87":
                itemIdStr = "dxcdxh_gp_cz7";
                break;
            case "88":
                itemIdStr = "dxcdxh_gp_cz8";
                break;
            case "89":
                itemIdStr = "dxcdxh_gp_cz9";
                break;
            case "90":
                itemIdStr = "dxcdxh_gp_cz10";
                break;
            default:
                // The input string itself is returned, so an id with no case reaches
                // SDKApp.Payment as the item code.
                itemIdStr = chargeId;
                break;
        }

        return itemIdStr;
    }
}
