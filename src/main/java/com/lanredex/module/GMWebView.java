/*
 * A WebView subclass that lays its own controls over the page: a thin progress bar and an 80 px
 * toolbar strip with back, forward, refresh, share and close buttons. The inner WebChromeClient
 * shows the loading progress on the bar. onScrollChanged() moves both overlays to the current
 * scroll offset so they stay fixed on screen while the content scrolls. Back and forward first run
 * a page script, then step through history if they can. Close finishes the hosting Activity unless
 * a GMWebBtnCloseListener was set. Public setters change the strip's position, colour, alpha,
 * image, button drawables and share visibility.
 */
package com.lanredex.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanredex.Res;

public class GMWebView extends WebView {
    private Context mContext;

    private RelativeLayout mMainLayout;
    private RelativeLayout mMenuLayout;

    private ProgressBar mProgressBar;


    private Button btnBack;
    private Button btnGo;
    private Button btnRefresh;
    private Button btnShare;
    private Button btnClose;

    private GMWebBtnCloseListener _btnCloseListener;

    /**
     * Set up by the constructor, so page progress drives mProgressBar.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("ProgressWebView", "GMLog:  WebView Progres:" + newProgress + "%");
            // At 100 the bar is hidden. Any lower value makes it visible again, so a later load
            // shows it once more.
            if (newProgress == 100)
                mProgressBar.setVisibility(GONE);
            else {
                if (mProgressBar.getVisibility() == GONE)
                    mProgressBar.setVisibility(VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * The progress bar is added before the menu layout, so the menu is drawn over it. Both must
     * exist before the chrome client is set, because its callbacks use mProgressBar.
     */
    public GMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWebViewProgressBar();
        setMainMenuButton();
        setWebChromeClient(new WebChromeClient());
    }

    // progres
    private void setWebViewProgressBar(){
        // The horizontal progress bar style is looked up by attribute name through Res.
        mProgressBar = new ProgressBar(mContext, null, Res.attr(mContext, "progressBarStyleHorizontal"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
        mProgressBar.setLayoutParams(layoutParams);
        // Max 100 matches the 0–100 range that onProgressChanged reports.
        mProgressBar.setMax(100);
        addView(mProgressBar);
    }

    // buttons
    private void setMainMenuButton(){

        // A full-size layer that holds the toolbar. Because it fills the whole view, the toolbar
        // can be pinned to its top or bottom edge.
        mMainLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMainLayout.setLayoutParams(layoutParams);

        mMenuLayout = new RelativeLayout(mContext);
        mMenuLayout.setBackgroundColor(Color.parseColor("#000000"));
        // An alpha of 200 out of 255 leaves the black strip partly see-through.
        mMenuLayout.getBackground().setAlpha(200);
        mMenuLayout.setGravity(Gravity.BOTTOM);

        RelativeLayout.LayoutParams menuParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
               80);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMenuLayout.setLayoutParams(menuParams);

        // back
        btnBack = new Button(mContext);
        // Each button gets a 50×50 px drawable from Res and a caption read by resource name.
        btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back")));
        btnBack.setText(Res.getString(mContext, "sdk_cap_back"));
        RelativeLayout.LayoutParams  backParams = new RelativeLayout.LayoutParams(50, 50);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Each left-aligned button has its own start margin (50, 250, 450, 650 px); Close is
        // aligned right with a 50 px end margin instead.
        backParams.setMarginStart(50);
        backParams.setMargins(0,0,0,15);

        btnBack.setLayoutParams(backParams);
        btnBack.setGravity(Gravity.CENTER);
        btnBack.setOnClickListener(btnBack_Event);

        mMenuLayout.addView(btnBack);

        // Go
        btnGo = new Button(mContext);
        btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go")));
        btnGo.setText(Res.getString(mContext, "sdk_cap_go"));
        RelativeLayout.LayoutParams  goParams = new RelativeLayout.LayoutParams(50, 50);
        goParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        goParams.setMarginStart(250);
        goParams.setMargins(0,0,0,15);

        btnGo.setLayoutParams(goParams);
        btnGo.setGravity(Gravity.CENTER);
        btnGo.setOnClickListener(btnGo_Event);

        mMenuLayout.addView(btnGo);

        //  Refresh
        btnRefresh = new Button(mContext);
        btnRefresh.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_refresh")));
        btnRefresh.setText(Res.getString(mContext, "sdk_cap_refresh"));
        RelativeLayout.LayoutParams  refreshParams = new RelativeLayout.LayoutParams(50, 50);
        refreshParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        refreshParams.setMarginStart(450);
        refreshParams.setMargins(0,0,0,15);

        btnRefresh.setLayoutParams(refreshParams);
        btnRefresh.setGravity(Gravity.CENTER);
        btnRefresh.setOnClickListener(btnRefresh_Event);

        mMenuLayout.addView(btnRefresh);

        // Share
        btnShare = new Button(mContext);
        btnShare.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_share")));
        btnShare.setText(Res.getString(mContext, "sdk_cap_share"));
        RelativeLayout.LayoutParams  shareParams = new RelativeLayout.LayoutParams(50, 50);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shareParams.setMarginStart(650);
        shareParams.setMargins(0,0,0,15);

        btnShare.setLayoutParams(shareParams);
        btnShare.setGravity(Gravity.CENTER);
        btnShare.setOnClickListener(btnShare_Event);
        // Share starts hidden; only setButtonShare(true) shows it.
        btnShare.setVisibility(GONE);
        mMenuLayout.addView(btnShare);

        // Close
        btnClose = new Button(mContext);
        btnClose.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_close")));
        btnClose.setText(Res.getString(mContext, "sdk_cap_close"));
        RelativeLayout.LayoutParams  closeParams = new RelativeLayout.LayoutParams(50, 50);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMarginEnd(50);
        closeParams.setMargins(0,0,0,15);

        btnClose.setGravity(Gravity.CENTER);
        btnClose.setLayoutParams(closeParams);
        btnClose.setOnClickListener(btnClose_Event);
        mMenuLayout.addView(btnClose);


        //add view to main  and add main to webview
        mMainLayout.addView(mMenuLayout);
        addView(mMainLayout);
    }

    // button event
    protected Button.OnClickListener btnBack_Event = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs a page function named pageTransfer with -1 before navigating; the javascript:
            // URL runs in the current page and does not load a new one. History moves back only
            // when there is an earlier entry.
            loadUrl("javascript:apppay.pageTransfer(-1)");
            if(canGoBack())
                goBack();
        }
    };

    protected Button.OnClickListener btnGo_Event = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs the same page function with 1, then moves forward only when there is a later
            // entry.
            loadUrl("javascript:apppay.pageTransfer(1)");
            if(canGoForward())
                goForward();
        }
    };

    protected Button.OnClickListener btnRefresh_Event = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {
            reload();
        }
    };

    protected Button.OnClickListener btnShare_Event = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    protected Button.OnClickListener btnClose_Event = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With no listener set, mContext must be an Activity, or the cast fails.
            if(_btnCloseListener == null)
                ((Activity)mContext).finish();
            else
                _btnCloseListener.onClick();
        }
    };

    //針對progressbar
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // WebView is an AbsoluteLayout, so its children sit at x/y in content coordinates. Setting
        // both overlays to the new scroll offset (l, t) keeps them over the visible area. The cast
        // expects the layout params the WebView gave the bar when it was added.
        android.widget.AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        mProgressBar.setLayoutParams(layoutParams);

        //針對menu
        android.widget.AbsoluteLayout.LayoutParams mainParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, l,t);

        mMainLayout.setLayoutParams(mainParams);
    }

    // 設定menu top
    public void setMenuTop(boolean top){
        // The strip's params are replaced each time, keeping its 80 px height and pinning it to
        // the top or bottom of the main layer.
        if(top){
            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    80);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMenuLayout.setLayoutParams(layoutParams);
        }else{
            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    80);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMenuLayout.setLayoutParams(layoutParams);
        }
    }

    // 背景顏色
    public void setMenuBackgroundColor(String color){

        // Accepts Color.parseColor strings such as "#000000"; other text throws
        // IllegalArgumentException.
        mMenuLayout.setBackgroundColor(Color.parseColor(color));
    }

    // 背景透明 0to255
    public void setMenuBackgroundAlpha(int alpha){
        // Changes the alpha of the drawable currently in the background, so after
        // setMenuBackgroundImage() it applies to that image.
        mMenuLayout.getBackground().setAlpha(alpha);
    }

    // 背景圖片
    public  void   setMenuBackgroundImage(int res){
        mMenuLayout.setBackgroundResource(res);
    }

    // 設定有無前一頁
    public void setButtonBackPress(boolean isClick){
        // Only the drawable changes; the click listener stays active either way.
        if(isClick)
            btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back" ) ));
        else
            btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back_false") ));
    }

    // 設定有無下一頁
    public void setButtonGoPress(boolean isClick){
        if(isClick)
            btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go" ) ));
        else
            btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go_false" ) ));
    }

    // 設定有無分享
    public void setButtonShare(boolean isShow){
        if(isShow){
            btnShare.setVisibility(VISIBLE);
        }else{
            btnShare.setVisibility(GONE);
        }
    }

    // 設定關閉
    public void setCloseListener(GMWebBtnCloseListener listener){
        // Passing null brings back the default of finishing the Activity.
        _btnCloseListener = listener;
    }

    public interface GMWebBtnCloseListener{
            void onClick();
    }
}
