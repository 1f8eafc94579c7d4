/*
 * Launches a separate token payment app for an order; when that app is missing, it downloads and
 * opens its installer, then polls until the app appears and retries the launch. Start is the entry
 * point. If the package is present, it sends ItemCode and OrderSN as extras. Otherwise
 * Download_TokenApp passes the URL to DownloadFile, whose callback opens the installer and starts
 * checkInstallApp and check_runnable, which post each other on check_handler every second. The
 * ItemCode and OrderSN fields hold the order across that wait.
 */
package com.lanredex.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;

import java.io.File;

public class Comm_TokenApp {
	
    /**
     * Request code the launched activity's result comes back with, so the host Activity's
     * onActivityResult can pick it out.
     */
    public static final int TokenApp_RequestCode = 1234;
	
	private Context mContext;
	private AppConfig _config;
	private GMDialog _dialog;

	private String ItemCode = "";
	private String OrderSN = "";
	private int CheckCount = 0;
	private  int CheckRunTime = 1000;

	/**
	 * Static, so shared by every instance; each is read from AppConfig by the first constructor
	 * that finds it null or empty, and kept after that.
	 */
	private static String TokenAppPackage = null;
	private static String TokenAppView = null;
	private static String TokenAppDownloadUrl = null;


	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
	 * object, and check_runnable runs there.
	 */
	private Handler check_handler = new Handler();

	
	public Comm_TokenApp(Context context)
	{
		mContext = context;
		_config = new AppConfig(mContext);
		_dialog = new GMDialog(context);

		if (TokenAppPackage == null || TokenAppPackage.length() == 0 || TokenAppPackage.equals(""))
		{
			TokenAppPackage = _config.get("TokenAppPackage");
		}
		
		if (TokenAppView == null || TokenAppView.length() == 0 || TokenAppView.equals(""))
		{
			TokenAppView = _config.get("TokenAppView");
		}
		
		if (TokenAppDownloadUrl == null || TokenAppDownloadUrl.length() == 0 || TokenAppDownloadUrl.equals(""))
		{
			TokenAppDownloadUrl = _config.get("TokenAppDownloadUrl");
		}
	}

	public boolean InstallCheck()
	{
        return comm.checkApk(mContext, TokenAppPackage);
	}
	
    public void Start(String _ItemCode,String _OrderSN)
    {
    	ItemCode = _ItemCode;
    	OrderSN = _OrderSN;
        Log.i("GMComm_TokenApp", "GMLog:  令牌支付开始，检查是否安装令牌App");
        if (comm.checkApk(mContext, TokenAppPackage))
        {
            Log.i("GMComm_TokenApp", "GMLog:  已经安装令牌App，发起支付");
        	
            // mContext is cast to Activity, so the constructor must have been given an Activity;
            // the reply arrives in its onActivityResult under TokenApp_RequestCode.
            ComponentName componentName = new ComponentName(TokenAppPackage,TokenAppView);
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("OrderSN", _OrderSN);
            extras.putString("ItemCode", _ItemCode);
            intent.putExtras(extras);
            intent.setComponent(componentName);
            ((Activity)mContext).startActivityForResult(intent,TokenApp_RequestCode);
        	
        }
        else
        {
            Log.i("GMComm_TokenApp", "GMLog:  没有安装令牌App，进行下载");
            _dialog.task(Res.getString(mContext, "installtoken"));
        	Download_TokenApp();
        }

    }
    
    private void Download_TokenApp()
    {
		if (TokenAppDownloadUrl != null && TokenAppDownloadUrl.length() != 0 && !TokenAppDownloadUrl.equals(""))
		{
			Log.i("GMComm_TokenApp", "GMLog:  开始下载令牌App");
			ProgressDialog pdialog = new ProgressDialog(mContext);
			pdialog.setTitle(Res.getString(mContext, "ExitTitle"));
			pdialog.setMessage("downloading...");
			pdialog.setIndeterminate(false);
			pdialog.setMax(100);
			pdialog.setCancelable(false);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdialog.show();
			new DownloadFile(pdialog, new DownloadFile.DownloadResult() {

				@Override
				public void onEnd(File file) {
					Log.i("GMComm_TokenApp", "GMLog:  下载完毕，即将打开文件");
					// A null file means the download failed, and then neither the installer nor
					// the polling is started.
					if(file!=null){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						mContext.startActivity(intent);
						CheckCount = 0;
						checkInstallApp();
						
					}
				}
			}).execute(new String[]{TokenAppDownloadUrl });
			
		}

	}
   
    // Polls for the installed app, giving up after 60 checks
    private void checkInstallApp()
	{
		// The count passes 60 only after the 61st check, so with CheckRunTime at 1000 ms the error
		// dialog shows about a minute after the installer opens, and no further check is posted.
		if(CheckCount > 60)
		{
			_dialog.task(Res.getString(mContext, "NetworkError"));
			return;
		}
		check_handler.postDelayed(check_runnable,CheckRunTime);
	}
    private Runnable check_runnable = new Runnable()
	{
        public void run()
        {
        	CheckCount++;
        	try
        	{
        		
                Log.i("GMComm_TokenApp", "GMLog:  下载完成，监控是否安装令牌App，检查次数：" + CheckCount);
                
        		// Once the app is installed, Start runs again with the saved order fields and now
        		// launches the payment. An exception is logged and ends the polling, because no
        		// further check is posted.
        		if (comm.checkApk(mContext, TokenAppPackage))
        		{
                    Log.i("GMComm_TokenApp", "GMLog:  令牌App已安装，检查次数：" + CheckCount+"，自动发起支付请求");
        			Start(ItemCode,OrderSN);
        		}
        		else
        		{
                    checkInstallApp();
        		}
        	}
        	catch (Exception ex)
        	{
        		Log.i("GMComm_TokenApp", "GMLog:  check_runnable Error=" + ex.getMessage());
        		ex.printStackTrace();
        	}
        }
    };

    
}
