/*
 * Serves as a manual test screen for the SDK. Each button in the activity_control layout calls one
 * SDK entry point with fixed sample arguments and shows the outcome through GMDialog or Log. On
 * creation the layout is set and a diagnostic block is written into the Content box before the
 * click handlers are bound. Activity and permission results are passed on to SDKApp.
 */
package com.lanredex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.Users;

import java.math.BigDecimal;

public class ControlActivity extends Activity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(Res.layout(mContext, "activity_control"));
        // setContentView must run first, because init writes into the Content view, BtnEventInit
        // binds listeners on views of this layout, and findViewById finds nothing before a layout
        // is set.
        init();
        BtnEventInit();
    }

    /**
     * Binds one listener per test button; every handler builds its dialogs and SDK helpers fresh
     * from mContext, so the activity itself keeps no state between clicks.
     */
    private void BtnEventInit() {
        findViewById(Res.Id(mContext, "GMLogin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the success callback is implemented; it shows the returned user key
                // followed by the success text.
                SDKApp.Login(mContext, "1", new GMInterface.LoginCallback() {
                    @Override
                    public void onSuccess(String userKey, String registerUserKey, EnumDT.ENUserType userType) {
                        GMDialog.init(mContext).task(userKey + "登錄成功");

                    }
                });
            }
        });

        findViewById(Res.Id(mContext, "GMPay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every order, product, amount and role argument is a fixed sample literal;
                // success shows the order string handed back, and failure shows the message as-is.
                SDKApp.Payment(mContext,
                        "CP2019010911311254DX",
                        "jxy_gp_hjsy_60",
                        "1000",
                        "1066",
                        "中文名字",
                        50,
                        "key1=value1&key2=value2",
                        new GMInterface.PayCallback() {
                            @Override
                            public void onSuccess(String order) {
                                GMDialog.init(mContext).task("支付成功，接收到的订单号：" + order);
                            }

                            @Override
                            public void onError(String msg) {
                                GMDialog.init(mContext).task(msg);
                            }
                        }, 8, 5000, 0);
            }
        });

        findViewById(Res.Id(mContext, "btnDialog")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two tips are requested back to back, each through its own GMDialog.init call.
                GMDialog.init(mContext).tip("測試1");
                GMDialog.init(mContext).tip("測試2");
            }
        });

        findViewById(Res.Id(mContext, "GMShare")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKApp.taskInShareView(mContext, new GMInterface.OnShareListener() {
                    @Override
                    public void run(boolean isSuccess) {
                        // Only a successful share is logged; a failed one produces no output.
                        if(isSuccess) Log.i("GMLog","分享成功");
                    }
                });
            }
        });
        findViewById(Res.Id(mContext, "btnFloat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatMenuButton.init(mContext).show();
            }
        });


        // Fires the analytics events in lifecycle order (register, login, tutorial done, level up
        // from 50 to 51, then a purchase), all with fixed sample values.
        findViewById(Res.Id(mContext, "btnGMAnaysis")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1、註冊
                EventLogs.init(mContext).Register(EnumDT.ENUserType.UserLogin,"50000002");
                //2、登錄
                EventLogs.init(mContext).Login(EnumDT.ENUserType.UserLogin,"50000002");

                //3、完成教學
                EventLogs.init(mContext).Complete_Teaching("1","1066","中文名字",50);

                //4、升級
                EventLogs.init(mContext).LevelUp("1", "1066", "中文名字", 51);

                //5、進行支付
                EventLogs.init(mContext).Payment(new BigDecimal(500), "USD", "item_gp_test");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Activity results are delivered to the activity, so forwarding them is how SDKApp gets
        // results of screens started from here; it runs before super, while the permission handler
        // calls super first.
        SDKApp.onActivityResult(requestCode,resultCode,intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKApp.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void init() {
        // Lines end in CRLF, and values are concatenated directly, so any null value prints as the
        // word null.
        String str = String.format("PackName=%s\r\nfbs=%s\r\n", mContext.getPackageName(), comm.getKeyHash(mContext));
        str += "UserKey=" + new Users(mContext).getLoginUserKey() + "\r\n";

        AppData appdata = new AppData(mContext);
        str += "giftcode=" + appdata.get("giftcode") + "\r\n";
        str += "promoCode=" + appdata.get("promoCode") + "\r\n";

        AddLog("初始化", str + new AppConfig(mContext).printConfig());
    }

    /**
     * Puts title above everything already in the box and msg below it: existing text A with title
     * T and msg M gives T, A, M on three lines; a second call with T2 and M2 gives T2, T, A, M,
     * M2.
     */
    private void AddLog(String title, String msg) {
        // The update is handed to comm.postMainThread as a callback, which captures title and msg,
        // so both must stay effectively final.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                String content = ((EditText)findViewById(Res.Id(mContext,"Content"))).getText().toString() + "\n";
                content += msg;
                ((EditText) findViewById(Res.Id(mContext, "Content"))).setText(title + "\n" + content);
            }
        });
    }
}
