/*
 * Shows a privacy notice loaded from app assets, chosen by the device country and with the app
 * name filled in, and closes once the user agrees, telling the callback.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;

import com.lanredex.GMInterface;
import com.lanredex.comm;

import java.util.Locale;

public class PrivacyView extends SDKBaseView {

    private GMInterface.PrivacyCallback _cb;

    public PrivacyView(Context context, final GMInterface.PrivacyCallback cb) {
        super(context, "sdk_privacyview", false, false, true);
        super.show();

        _cb = cb;

        InitControl();
    }

    private void InitControl() {

        String Language = "EN";

        // Country TW, HK or CN in any case picks that file, e.g. "hk" loads "funsprivacy/HK.txt";
        // any other or empty country uses EN.txt.
        String CountryCode = Locale.getDefault().getCountry();
        switch (CountryCode.toUpperCase()) {
            case "TW":
            case "HK":
            case "CN":
                Language = CountryCode.toUpperCase();
                break;
        }

        String files = comm.getAssetsFile(mContext, "funsprivacy/" + Language + ".txt");
        // Every {TITLE} placeholder in the text becomes the app's name.
        files = files.replace("{TITLE}", comm.getAppName(mContext));

        getEditText("txtPrivacy").setText(files);

        setOnClick("btnAgree", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agree is called before the view closes.
                _cb.Agree();
                close();
            }
        });
    }

}
