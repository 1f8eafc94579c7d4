/*
 * Builds a floating menu panel linking out to a site page, account management, payment, customer
 * service and a group page. The constructor shows the panel through SDKBaseView, loads AppConfig
 * and AppData, then wires the buttons. Each entry gets a listener only when its AppConfig switch
 * equals 1; otherwise its container layout is hidden. The site, account and non-facebook
 * customer-service links receive a query block of login type, game, system, user key, language,
 * channel, a header flag and a timestamp, read at click time. Closing the panel shows the floating
 * menu button again.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;

import java.util.Map;

public class FloatMenuView extends SDKBaseView {

    private AppConfig _appConfig;
    private AppData _appData;


    public FloatMenuView(Context context) {
        super(context, "sdk_floatmenuview", false,false,true);
        super.show();
        // Both fields are assigned after super.show(), and BtnEvent must come after them because
        // every branch reads _appConfig.
        _appConfig = new AppConfig(context);
        _appData = new AppData(context);
        BtnEvent();
    }

    private void BtnEvent() {
        // Any switch value other than exactly 1 hides the row; the same rule repeats for each
        // entry below.
        if (_appConfig.getOpenFloatMenu_Web() == 1) {
            setOnClick("btnWeb", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //官網
                    String httpurl = _appConfig.getOpenFloatMenu_WebURL();
                    // An empty configured URL leaves the button doing nothing.
                    if (httpurl.length() == 0) return;

                    // The login map is fetched per click, so the query reflects whoever is logged
                    // in when tapped; a missing key concatenates as the text null.
                    Map<String, String> user = Users.init().getCurrentLogin("");

                    String lang = mContext.getResources().getConfiguration().locale.getLanguage();
                    // Language comes from the configuration locale and falls back to en if it is
                    // null.
                    if (lang == null) lang = "en";

                    // Every parameter is added with a leading ampersand, so a URL without a query
                    // first gets a bare question mark: one ending in /home becomes
                    // /home?&TypeId=..., while one ending in ?a=1 becomes ?a=1&TypeId=....
                    if (httpurl.indexOf("?") == -1) httpurl += "?";
                    httpurl += "&TypeId=" + user.get("RegType");

                    httpurl += "&GameId=" + _appConfig.getGameId();
                    httpurl += "&SystemId=" + _appConfig.getSystemId();
                    httpurl += "&UserKey=" + user.get("UserKey");
                    httpurl += "&Lang=" + lang;
                    httpurl += "&ChannelId=" + _appConfig.get("ChannelId");
                    httpurl += "&isHeader=0";
                    // Appending the current time in milliseconds makes each generated URL differ
                    // between clicks.
                    httpurl += "&_t=" + System.currentTimeMillis();

                    comm.OpenMethodBrowser(
                            mContext,
                            httpurl);
                }
            });
        } else {
            getLinearLayout("layout_Home").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_User() == 1) {
            setOnClick("btnUserManage", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 用戶管理

                    String lang = mContext.getResources().getConfiguration().locale.getLanguage();
                    if (lang == null) lang = "en";

                    // The account page is the configured user domain plus /Main; unlike the other
                    // entries it opens in an SDKBrowserView instead of through
                    // comm.OpenMethodBrowser.
                    String url = String.format("%s/Main",
                            _appConfig.getAppUserDomain());

                    Map<String, String> user = Users.init().getCurrentLogin("");

                    if (url.indexOf("?") == -1) url += "?";
                    url += "&TypeId=" + user.get("RegType");

                    url += "&GameId=" + _appConfig.getGameId();
                    url += "&SystemId=" + _appConfig.getSystemId();

                    // AdsId=0 is added only on this link.
                    url += "&AdsId=0";
                    url += "&UserKey=" + user.get("UserKey");
                    url += "&Lang=" + lang;
                    url += "&ChannelId=" + _appConfig.get("ChannelId");
                    url += "&isHeader=0";
                    url += "&_t=" + System.currentTimeMillis();

                    if (url.length() == 0) return;
                    new SDKBrowserView(mContext, url);
                }
            });
        } else {
            getLinearLayout("layout_User").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_Payment() == 1) {
            setOnClick("btnPayment", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment URL comes whole from GMAPI with no parameters added here; an
                    // empty result skips opening.
                    String url = new GMAPI(mContext).BuildPayUrl_FloatMenuCall();
                    if (url.length() == 0) return;
                    comm.OpenMethodBrowser(mContext, url);
                }
            });
        } else {
            getLinearLayout("layout_Payment").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_CustomerService() == 1) {
            setOnClick("btnCustomerService", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //客服
                    String httpurl = _appConfig.getOpenFloatMenu_CustomerServiceURL();
                    if (httpurl.length() == 0) return;

                    // A facebook.com address is opened exactly as configured; any other address
                    // gets the same user and game parameters as the site link.
                    if (!httpurl.contains("facebook.com")) {
                        Map<String, String> user = Users.init().getCurrentLogin("");

                        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
                        if (lang == null) lang = "en";

                        if (httpurl.indexOf("?") == -1) httpurl += "?";

                        httpurl += "&TypeId=" + user.get("RegType");
                        httpurl += "&GameId=" + _appConfig.getGameId();
                        httpurl += "&SystemId=" + _appConfig.getSystemId();
                        httpurl += "&UserKey=" + user.get("UserKey");
                        httpurl += "&Lang=" + lang;
                        httpurl += "&ChannelId=" + _appConfig.get("ChannelId");
                        httpurl += "&isHeader=0";
                        httpurl += "&_t=" + System.currentTimeMillis();
                    }
                    comm.OpenMethodBrowser(
                            mContext,
                            httpurl);
                }
            });
        } else {
            getLinearLayout("layout_CSC").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_FBGroup() == 1) {
            setOnClick("btnFacebookGroups", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group link is opened exactly as configured, without any user parameters.
                    String httpurl = _appConfig.getOpenFloatMenu_FBGroupURL();
                    if (httpurl.length() == 0) return;
                    comm.OpenMethodBrowser(mContext, httpurl);
                }
            });
        } else {
            getLinearLayout("layout_FBGroups").setVisibility(View.GONE);
        }

    }

    /**
     * Shows the floating menu button again before the base close runs, so the button is back once
     * the panel is gone.
     */
    @Override
    protected void close() {
        FloatMenuButton.init(mContext).show();
        super.close();
    }

    /**
     * Same as close: the floating button is shown again before every view is closed.
     */
    @Override
    protected void closeAll() {
        FloatMenuButton.init(mContext).show();
        super.closeAll();
    }
}
