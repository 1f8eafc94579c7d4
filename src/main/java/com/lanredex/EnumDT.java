/*
 * Pairs each login type and pay type with the integer code its constructor stores in index;
 * toString returns that code as text, so Guest prints as 1001 and Googleplay as 36, not as the
 * constant name.
 */
package com.lanredex;

public class EnumDT {
    public enum ENUserType {
        UserLogin(1003), //自定登录
        Facebook(1), //facebook 登录
        Guest(1001), //游客
        Wechat(1007); //微信

        public int index;

        private ENUserType(int value) {
            index = value;
        }

        @Override
        public String toString() {
            return String.valueOf(index);
        }
    }

    public enum ENPayTypeId {
        Googleplay(36),
        ChannelPay(193),
        TokenPay(195),
        ;

        public int index;

        private ENPayTypeId(int value) {
            index = value;
        }

        //  36=Googleplay   193=渠道充值   195=token充值
        @Override
        public String toString() {
            return String.valueOf(index);
        }
    }
}
