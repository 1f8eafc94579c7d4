/*
 * Registers a new account. A tap on the register button checks, in order, the privacy checkbox,
 * the username format, the password format, the password confirmation and the network, and any
 * failed check shows a tip. It then calls GMAPI.Register; on success the view closes and the
 * username and password go to the RegisterCallback. A server error only shows its message and
 * leaves the form open, and _cb is not called. The privacy link opens PrivacyView with an empty
 * Agree callback.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.tools.Comm_NetWork;

/**
 * 注册帐号事件类
 */
public class RegView extends SDKBaseView {
    private GMInterface.RegisterCallback _cb;
    private GMDialog _dialog;
    private GMAPI _gmapi;

    public RegView(Context activity,GMInterface.RegisterCallback cb) {
        super(activity, "sdk_regview",true,true,true);
        super.show();
        _cb=cb;
        _dialog=new GMDialog(activity);
        _gmapi = new GMAPI(activity);
        BtnEvent();
    }

    private void BtnEvent(){
       // Looked up once and made final so the click listener can read its checked state.
       final CheckBox cbAgree=_view.findViewById(Res.Id(mContext,"cbAgree"));
        //注册帐号
        setOnClick("btnUserLogin", new View.OnClickListener(){
            public void onClick(View v) {
                //必須同意隱私政策
                if (!cbAgree.isChecked()) {
                    GMDialog.init(mContext).tip(Res.getString(mContext,"sdk_pleaseagreeprivacy"));
                    return;
                }
                final String UserName=getEditText("txtusername").getText().toString();
                final String Password=getEditText("txtpassword").getText().toString();
                String val_password=getEditText("txtpassword1").getText().toString();
                // The username must start with a letter followed by 5 to 31 letters or digits, 6
                // to 32 characters in all: "a12345" passes, while "1abcde" and "ab" fail.
                if (!UserName.matches("^[a-zA-Z][a-zA-Z0-9]{5,31}$")) {
                    _dialog.tip(Res.getString(mContext,"sdk_tip_UserName"));
                    return;
                }
                // matches() must cover the whole string, so this means 6 to 32 characters with no
                // whitespace: "abc 123" fails and "abc123" passes.
                if (!Password.matches("[^\\s]{6,32}$")) {
                    _dialog.tip(Res.getString(mContext,"sdk_tip_Password"));
                    return;
                }
                // The confirmation is compared only after the password format has passed.
                if (!Password.equals(val_password)){
                    _dialog.tip(Res.getString(mContext,"sdk_tip_PasswordVerify"));
                    return;
                }

                //网络状态检查
                if (!Comm_NetWork.isNetworkConnected(mContext)) {
                    _dialog.tip(Res.getString(mContext,"sdk_networkError"));
                    return;
                }

                _dialog.loading(mContext.getString(Res.string(mContext,"sdk_registering")));
                _gmapi.Register(UserName, Password, new GMInterface.onResult() {
                    @Override
                    public void onSuccess(final Object Data) {
                        //获取到注册参数
                        _dialog.loadingClose();
                        // The view closes before the credentials are handed to the callback.
                        close();
                        _cb.onSuccess(UserName,Password);
                    }
                    @Override
                    public void onError(int code, String msg) {
                        _dialog.loadingClose();
                        _dialog.task(msg);
                    }
                });
            }
        });

        //隱私政策
        _view.findViewById(Res.Id(mContext, "txtAgree")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Agree does nothing, so reading the policy does not tick cbAgree; the user must
                // still check it.
                new PrivacyView(mContext, new GMInterface.PrivacyCallback() {
                    @Override
                    public void Agree() {

                    }
                });
            }
        });
    }
}
