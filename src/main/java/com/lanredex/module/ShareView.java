/*
 * A bare Dialog with only its base class's default behaviour.
 */
package com.lanredex.module;

import android.app.Dialog;
import android.content.Context;

//////////
// 分享頁
//////////
public class ShareView extends Dialog {
    public ShareView(Context context) {
        super(context);

    }

}
