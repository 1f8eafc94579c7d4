/* Stand-in for the WeChat OpenSDK's BaseResp: WeChat's answer, with its error code. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
        public static final int ERR_BAN = -6;

        private ErrCode() {
        }
    }

    public int errCode;
}
