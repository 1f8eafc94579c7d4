/*
 * Groups the callback interfaces that other classes pass around; the class holds no state or
 * logic, only nested interface declarations.
 */
package com.lanredex;

import org.json.JSONObject;

public class GMInterface {

    public interface WelcomeCallback {
        void onAction(String event);
    }

    public interface PrivacyCallback {
        void Agree();
    }

    //注册事件
    public interface RegisterCallback {
        void onSuccess(String userid, String username);
    }

    //登录事件
    public interface LoginCallback {
        /**
         * usertype carries an ENUserType, whose index holds the numeric login code.
         */
        void onSuccess(String userid, String username, EnumDT.ENUserType usertype);
    }
    //获取Appinfo事件

    public interface AppConfigCallback {
        void OnSuccess();
        void OnError();
    }

    /**
     * AppEvent passes these to comm.Http_GET and reads the Result text only when isSuccess is
     * true; on false it changes the monitor status and ignores the text.
     */
    public interface HttpCallback {
        void Result(boolean isSuccess, String Result);
    }

    public interface HttpJsonCallback {
        void Result(boolean isSuccess, JSONObject oValue);

    }



    public interface OnShareListener {
        void run(boolean issuccess);
    }
    //支付事件
    public interface PayCallback {
        void onSuccess(String payresult);

        void onError(String error);
    }

    public interface onResult {
        void onSuccess(Object result);

        void onError(int ErrorCode,String ErrorMessage);
    }

    public interface UserListCallback {
        void onSuccess(String userid, String nickname);

    }

    public interface AdIdCallback {
        void onResult(Object result);
    }

    public interface MainTheardCallback {
        void run();
    }

    public interface SDKBrowserCallback {
        void onClose();
    }
}
