package com.lanredex.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GMEncrypt {

    /** Base64 解碼 */
    public static String Base64Decoding(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
