/*
 * Keeps the SDK's app configuration as key/value rows in a local SQLite table, and refreshes it
 * from a list of remote configuration servers. CheckVersion saves the game id, package type and
 * server list, then lets a ProcessMonitor drive the work: its continue callback requests a version
 * text, ConfigRequest compares it with the stored version, and setWebConfig downloads the matching
 * JSON, which Load writes row by row. Each step reports back only by setting the monitor's
 * handler_Status to ProcessMonitorError or ProcessMonitorFinish. Getters read from static fields
 * that fall back to the table.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lanredex.tools.ProcessMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * App配置
 */
public class AppConfig {
	private static String TableName = "AppConfig";
	/**
	 * Lazily created by init(). Most fields below are static, so their values are shared by every
	 * AppConfig object.
	 */
	private static AppConfig instance = null;
	private Context mContext;
	/**
	 * Column definitions passed to every SqliteBase: two TEXT columns, key and value. Each
	 * constructor call replaces this static map.
	 */
	private static ContentValues Fields = null;
	private static String ConfigURLs, GameId;
	/**
	 * Version holds the version text just fetched from the server; it is written to the table only
	 * after the matching JSON has been loaded.
	 */
	private static String Version = "", PayTypeList = "", PayURL = "", PayAPIURL = "", AnalysisURL = "", APIDomain = "", AppUserDomain = "";
	/**
	 * The server list split from ConfigURLs; _ConfigListIndex picks the entry that the next
	 * version request will use.
	 */
	private String[] _ConfigList;
	private int _ConfigListIndex = 0;
	private static String ConfigURI, PackageType, WXAppId, FBPermissions = "";
	private static String ForcedUpdateInfo = "";
	private static String GMWebSiteURL = "";
	private static int SystemId, PaymentMode, isShowPrivacy;
	private static long LoginTimeout;
	private static String BuglyAppId = "";
	private static int PaymentModeRuleStatus;//是否展示支付方式说明按钮
	private static String PaymentModeRuleUrl = "";//支付配置规则url
	private static String PaymentModeRule = "";//标题内容
	private static int isOpenWechat;//是否显示微信登陆按钮
	private static String  undisplayWechatVersion = "";//指定版本不显示微信登陆按钮
	/**
	 * These flags start at 1 (or at 0 for the Web and top-up flags) and keep that value until a
	 * stored row parses to something else.
	 */
	private static int OpenRegister = 1;//是否支持注册
	private static int OpenGuest = 1;//是否支持游客登录
	private static int OpenFloatMenu;//是否开启悬浮窗菜单
	private static int OpenFloatMenu_Web = 0;//是否开启悬浮窗Web
	private static int OpenFloatMenu_User = 1;//是否开启悬浮窗用户
	private static int OpenFloatMenu_Payment;//是否开启悬浮窗充值
	private static int OpenFloatMenu_CustomerService = 1;//是否开启悬浮窗客服中心
	private static int OpenFloatMenu_FBGroup;//是否开启悬浮窗FB群组
	private static String OpenFloatMenu_WebURL = "";//悬浮窗Web链接配置
	private static String OpenFloatMenu_CustomerServiceURL = "";//悬浮窗客服链接配置
	private static String OpenFloatMenu_FBGroupURL = "";//悬浮窗FB群组链接配置
	private static int OpenLogTopupEvents = 0;//是否开启充值事件登录(默认关闭)
	private static String Task_ShareEventId = "";//分享成功事件ID
	/**
	 * Set by CheckVersion; the finish listener calls OnSuccess on it and the monitor's other event
	 * calls OnError.
	 */
	private GMInterface.AppConfigCallback _callback;
	private ProcessMonitor _monitor;

	public AppConfig(Context c) {
		mContext = c;
		Fields = new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
	}

	/**
	 * Returns one shared object built from SDKApp.mContext, so SDKApp.mContext must be set before
	 * the first call.
	 */
	public static AppConfig init() {
		if (instance == null) {
			instance = new AppConfig(SDKApp.mContext);
		}
		return instance;
	}

	/**
	 * 获取数据库
	 */
	public SqliteBase getDB() {
		// Builds a new SqliteBase on each call, pointed at this class's table in the app's
		// database.
		return new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
	}

	/**
	 * Entry point for a refresh. It must run before ConfigRequest or setWebConfig, because those
	 * use _monitor and the fields it sets.
	 */
	public void CheckVersion(String gameId, String packageType, String ConfigURLs, GMInterface.AppConfigCallback callback) {

		_callback = callback;
		setGameId(gameId);
		setPackageType(packageType);
		set("ConfigURLs", ConfigURLs);
		// Splits on a literal '|', so "A|B" gives two servers.
		_ConfigList = ConfigURLs.split("\\|");
		// The value passed is ten times the server count, so two servers give 20.
		_monitor = new ProcessMonitor(_ConfigList.length * 10);
		// On a monitor error, moves to the next server. The continue listener wraps the index back
		// to 0 once it passes the last entry.
		_monitor.setMonitorError_EventListener(new ProcessMonitor.OnMonitorError_Event() {

			@Override
			public void run() {
				// 错误后切换下一个配置
				_ConfigListIndex++;
			}
		});

		_monitor.setMonitorFinish_EventListener(new ProcessMonitor.OnMonitorFinish_Event() {

			@Override
			public void run() {
				_callback.OnSuccess();
			}
		});

		_monitor.setMonitorContinue_EventListener(new ProcessMonitor.OnMonitorContinue_Event() {

			@Override
			public void run() {
				// 判断配置是否最后一个
				if (_ConfigListIndex >= _ConfigList.length) {
					// Wraps around. With two servers, an index of 2 becomes 0, so retries go round
					// the list.
					_ConfigListIndex = 0;
				}
				String uri = _ConfigList[_ConfigListIndex];// 配置服务域名
				setConfigURI(uri);
				// With uri "X", gameId "10" and packageType "p", this gives
				// "X/Android/Version/10/p.txt?_t=" followed by the current UTC timestamp, so the
				// URL is different on each request.
				String URL = "[ConfigUrl]/Android/Version/[GameId]/[PackageType].txt?_t=[_t]";
				URL = URL.replace("[ConfigUrl]", uri);
				URL = URL.replace("[GameId]", gameId);
				URL = URL.replace("[PackageType]", packageType);
				URL = URL.replace("[_t]", String.valueOf(comm.getUTCTimeStamp()));
				ConfigRequest(URL);
			}
		});

		// Any other monitor outcome is reported to the caller as OnError; the elapsed time passed
		// in is not used here.
		_monitor.setMonitorOrther_EventListener(new ProcessMonitor.OnMonitorOrther_Event() {
			@Override
			public void run(long longTime) {
				_callback.OnError();
			}
		});

		// Nothing is requested until Start; all requests come from the continue callback.
		_monitor.Start();
	}

	/**
	 * 正式处理版本号检测
	 */
	private void ConfigRequest(String URL) {
		Log.i("App配置回调生命周期", "===EKLog=== " + "当前请求次数：" + _monitor.handler_RunCount);
		Log.i("App配置回调生命周期", "===EKLog=== " + "开始检测版本号：" + URL);
		// The response body is expected to be just a version string. Every branch ends by setting
		// handler_Status, which the monitor uses to pick its next event.
		comm.Http_GET(URL, new GMInterface.HttpCallback() {
			@Override
			public void Result(boolean isSuccess, String msg) {
				if (isSuccess) {
					// 返回的内容即版本号
					msg = msg.replace(" ", "");
					Log.i("App配置回调生命周期", "===EKLog=== " + "配置最新版本：" + msg);
					// Spaces were stripped just above, so a body of only spaces counts as empty
					// here and moves on to the next server.
					if (msg == null || msg.equals("") || msg.length() <= 0) {
						// 如果返回空
						Log.i("App配置回调生命周期", "===EKLog=== " + "检查配置版本号不正确：" + URL);
						Log.i("App配置回调生命周期", "===EKLog=== " + "正在尝试其他配置连接");
						_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
						// 重新检测版本号
					} else {
						// 包含错误信息时
						if (msg.indexOf("<Error") != -1) {
							// A body containing "<Error" is treated as a failed request, even
							// though the HTTP call succeeded.
							_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
							return;
						}
						// 比较本地库中的版本号
						String localVersion = getVersion();
						Log.i("App配置回调生命周期", "===EKLog=== " + "配置当前版本：" + localVersion);
						// 本地版本号跟Web版本号不一致时
						if (!localVersion.equals(msg)) {
							// Kept in the static field until Load saves it. If the download fails,
							// the stored version stays old and the next check fetches again.
							Version = msg;
							// 获取Web的设置配置
							setWebConfig(GameId, msg, PackageType, ConfigURI);
						} else {
							// 如果相等的话，表示版本号已经是最新版本
							_monitor.handler_Status = ProcessMonitor.ProcessMonitorFinish;
						}
					}
				} else {
					Log.i("App配置回调生命周期", "===EKLog=== " + "无法检查配置版本号：" + URL);
					Log.i("App配置回调生命周期", "===EKLog=== " + "正在尝试其他配置连接");
					// The transport failed, so the monitor is told to try the next server.
					_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
					// 失败则重新监测一次
				}
			}

		});

	}

	/**
	 * 获取Web的设置配置
	 */
	void setWebConfig(String gameId, String Version, String packageType, String ConfigURI) {
		// With the same inputs and version "5", this gives "X/Android/Config/10/p_5.json?_t=...";
		// ConfigRequest passes in the server that answered the version check.
		String URL = "[ConfigUrl]/Android/Config/[GameId]/[PackageType]_[Version].json?_t=[_t]"
				.replace("[ConfigUrl]", ConfigURI).replace("[GameId]", gameId).replace("[PackageType]", packageType)
				.replace("[Version]", Version).replace("[_t]", String.valueOf(comm.getUTCTimeStamp()));
		Log.i("AppConfig", "GMLog: " + URL);
		comm.Http_GET(URL, new GMInterface.HttpCallback() {
			@Override
			public void Result(boolean isSuccess, String msg) {
				if (isSuccess == true) {
					// As with the version text, an "<Error" marker in the body means the download
					// failed.
					if (msg.indexOf("<Error") != -1) {
						Log.i("App配置回调生命周期", "===EKLog=== " + "下载配置的内容不正确" + URL);
						Log.i("App配置回调生命周期", "===EKLog=== " + "正在尝试其他配置连接");
						_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
					} else {
						// 入库,保存当前的版本号，只有配置文件成功后，才能保存版本文件
						Load(msg);					
					}

				} else {
					Log.i("App配置回调生命周期", "===EKLog=== " + "下载配置失败：" + URL);
					Log.i("App配置回调生命周期", "===EKLog=== " + "正在尝试其他配置连接");
					_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
				}
			}

		});
	}

	/**
	 * 获取Web配置服务
	 */
	void Load(String msg) {
		// An empty or null body returns without setting any status, so the monitor gets no finish
		// or error signal from this call.
		if (msg != null && msg.length() > 0) {
			try {
				// Each top-level JSON key becomes one row, and existing keys are overwritten. Keys
				// that were not in the JSON keep their old rows.
				JSONObject json = new JSONObject(msg);
				// 配置所有json的key
				String key;
				for (Iterator it = json.keys(); it.hasNext();) {
					key = it.next().toString();
					set(key, json.getString(key));
					Log.i("AppConfig", "GMLog:  set key：" + key + "=" + json.getString(key));
				}
				Log.i("AppConfig", "GMLog: " + msg);
				// json解析完成后，保存版本号
				set("Version", Version);
				// The version is saved only after every key has been written, so a parse failure
				// part way through leaves the old version and forces another download.
				_monitor.handler_Status = ProcessMonitor.ProcessMonitorFinish;

			} catch (Exception e) {
				// Json解析错误，记录错误日志
				Log.i("App配置回调生命周期", "===EKLog=== " + "下载配置成功，JSON格式有可能错误，error=" + e.getMessage());
				Log.i("App配置回调生命周期", "===EKLog=== " + "正在尝试其他配置连接");
				// Keys written before the exception remain in the table, but the version is not
				// updated.
				_monitor.handler_Status = ProcessMonitor.ProcessMonitorError;
			}
		}
		
	}

	/**
	 * 设置配置中心地址
	 */
	private void setConfigURLs(String ConfigURLs) {
		// Assigns the static field through this, so the value is shared by all instances.
		this.ConfigURLs = ConfigURLs;
		this.set("ConfigURLs", ConfigURLs);
	}

	/**
	 * Getter pattern used below: a non-empty cached static value is returned; otherwise the table
	 * is read. A missing key gives "", so it is read again on every call until a value is stored.
	 */
	public String getConfigURLs() {
		if (this.ConfigURLs == null || this.ConfigURLs.equals("") || this.ConfigURLs.length() == 0) {
			ConfigURLs = this.get("ConfigURLs");
		}
		return ConfigURLs;
	}

	/**
	 * 设置游戏标识
	 */
	private void setGameId(String GameId) {
		this.GameId = GameId;
		this.set("GameId", GameId);
	}

	public String getGameId() {
		if (this.GameId == null || this.GameId.equals("") || this.GameId.length() == 0) {
			GameId = this.get("GameId");
		}
		return GameId;
	}

	/**
	 * 设置包的类型
	 */
	private void setPackageType(String PackageType) {
		this.PackageType = PackageType;
		this.set("PackageType", PackageType);
	}

	public String getPackageType() {
		if (this.PackageType == null || this.PackageType.equals("") || this.PackageType.length() == 0) {
			PackageType = this.get("PackageType");
		}
		return PackageType;
	}

	/**
	 * 设置微信AppId
	 */
	public void setWXAppId(String WXAppId) {
		this.WXAppId = WXAppId;
		this.set("WXAppId", WXAppId);
	}

	public String getWXAppId() {
		if (this.WXAppId == null || this.WXAppId.equals("") || this.WXAppId.length() == 0) {
			WXAppId = this.get("WXAppId");
		}
		return WXAppId;
	}

	/**
	 * 设置配置服务地址
	 */
	private void setConfigURI(String ConfigURI) {
		this.ConfigURI = ConfigURI;
		this.set("ConfigURI", ConfigURI);
	}

	public String getConfigURI() {
		if (this.ConfigURI == null || this.ConfigURI.equals("") || this.ConfigURI.length() == 0) {
			ConfigURI = this.get("ConfigURI");
		}
		return ConfigURI;
	}
	
	/**
	 * 设置Bugly的AppId
	 */
	private void setBuglyAppId(String BuglyAppId) {
		this.BuglyAppId = BuglyAppId;
		this.set("BuglyAppId", BuglyAppId);
	}

	public String getBuglyAppId() {
		if (this.BuglyAppId == null || this.BuglyAppId.equals("") || this.BuglyAppId.length() == 0) {
			BuglyAppId = this.get("BuglyAppId");
		}
		return BuglyAppId;
	}

	/**
	 * 游戏系统ID
	 */
	public int getSystemId() {
		// Zero means not loaded yet, so a stored 0 is read again on every call. Integer.parseInt
		// throws NumberFormatException on non-numeric text.
		if (this.SystemId == 0) {
			String tmp = this.get("SystemId");
			if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
				this.SystemId = Integer.parseInt(tmp);
			}
		}
		Log.i("AppConfig", "GMLog:  SystemId：" + SystemId);
		return SystemId;
	}

	/**
	 *  统一组件域名
	 */
	public String getAPIDomain() {
		if (this.APIDomain == null || this.APIDomain.equals("") || this.APIDomain.length() == 0) {
			APIDomain = this.get("APIDomain");
		}
		return APIDomain;
	}

	/**
	 *  用户域名
	 */
	public String getAppUserDomain() {
		if (this.AppUserDomain == null || this.AppUserDomain.equals("") || this.AppUserDomain.length() == 0) {
			AppUserDomain = this.get("AppUserDomain");
		}
		return AppUserDomain;
	}

	/**
	 * 支付组件配置地址
	 */
	public String getPayAPIURL() {
		if (this.PayAPIURL == null || this.PayAPIURL.equals("") || this.PayAPIURL.length() == 0) {
			PayAPIURL = this.get("PayAPIURL");
		}
		return PayAPIURL;
	}

	/**
	 * 获取支付地址
	 */
	public String getPayURL() {
		if (this.PayURL == null || this.PayURL.equals("") || this.PayURL.length() == 0) {
			PayURL = this.get("PayURL");
		}
		return PayURL;
	}

	/**
	 * 获取可用的支付列表
	 */
	public String getPayTypeList() {
		if (this.PayTypeList == null || this.PayTypeList.equals("") || this.PayTypeList.length() == 0) {
			PayTypeList = this.get("PayTypeList");
		}
		return PayTypeList;
	}

	/**
	 * 取当前版本号
	 */
	public String getVersion() {
		// Not cached: the version always comes from the table, and is "" before the first
		// successful load.
		return this.get("Version");
	}

	/**
	 * 登陆超时时间
	 */
	public long getLoginTimeout() {
		// Cached the same way as SystemId. The value is parsed with Integer.parseInt, so it must
		// fit in an int even though the field is long.
		if (LoginTimeout == 0) {
			String tmp = this.get("LoginTimeout");
			if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
				LoginTimeout = Integer.parseInt(tmp);
			}
		}
		return LoginTimeout;
	}

	/**
	 * 数据分析网址
	 */
	public String getAnalysisURL() {
		if (this.AnalysisURL == null || this.AnalysisURL.equals("") || this.AnalysisURL.length() == 0) {
			AnalysisURL = this.get("AnalysisURL");
		}
		return AnalysisURL;
	}

	/**
	 * 支付模式(默认2)
	 */
	public int getPaymentMode() {
		// Read from the table on every call; an empty value gives 2, and "3" gives 3.
		String tmp = this.get("PaymentMode");
		if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
			PaymentMode = Integer.parseInt(tmp);
		} else {
			PaymentMode = 2;
		}
		return PaymentMode;
	}

	/**
	 * 获取强制更新内容
	 */
	public String getForcedUpdateInfo() {
		if (this.ForcedUpdateInfo == null || this.ForcedUpdateInfo.equals("") || this.ForcedUpdateInfo.length() == 0) {
			ForcedUpdateInfo = this.get("ForcedUpdateInfo");
		}
		return ForcedUpdateInfo;
	}
	/**
	 * 是否显示隐私 0不显示、1应该显示
	 */

	public int getisShowPrivacy() {
		// This getter and the flag getters below re-read the table on each call. An empty value
		// keeps the last parsed value or the field's starting value.
		String tmp = this.get("isShowPrivacy");
		if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
			isShowPrivacy = Integer.parseInt(tmp);
		}
		return isShowPrivacy;
	}

	/**
	 * 是否显示支付方式说明按钮 0不显示、1应该显示
	 */
	public int getPaymentModeRuleStatus() {
		String tmp = this.get("PaymentModeRuleStatus");
		if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
			PaymentModeRuleStatus = Integer.parseInt(tmp);
		}
		return PaymentModeRuleStatus;
	}

	/**
	 * 支付方式说明链接
	 */
	public String getPaymentModeRuleUrl() {
		if (this.PaymentModeRuleUrl == null || this.PaymentModeRuleUrl.equals("")
				|| this.PaymentModeRuleUrl.length() == 0) {
			PaymentModeRuleUrl = this.get("PaymentModeRuleUrl");
		}
		return PaymentModeRuleUrl;
	}
	/**
	 * 支付方式说明
	 */
	public String getPaymentModeRule() {
		if (this.PaymentModeRule == null || this.PaymentModeRule.equals("")
				|| this.PaymentModeRule.length() == 0) {
			PaymentModeRule = this.get("PaymentModeRule");
		}
		return PaymentModeRule;
	}
	
	/**
	 * 是否展示微信登录按钮 0不显示、1应该显示
	 */
	public int getisOpenWechat() {
		String tmp = this.get("isOpenWechat");
		if (tmp != null && tmp.equals("") == false && tmp.trim().length() > 0) {
			isOpenWechat = Integer.parseInt(tmp);
		}
		return isOpenWechat;
	}
	/**
	 * 指定版本不显示微信登录按钮
	 */
	public String getundisplayWechatVersion() {
		if (this.undisplayWechatVersion == null || this.undisplayWechatVersion.equals("")
				|| this.undisplayWechatVersion.length() == 0) {
			undisplayWechatVersion = this.get("undisplayWechatVersion");
		}
		return undisplayWechatVersion;
	}
	
	/**
	 * 是否开启注册
	 */
	public int getOpenRegister(){
		String temp = this.get("OpenRegister");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenRegister = Integer.parseInt(temp);
		}
		return OpenRegister;
	}
	
	/**
	 * 是否开启游客登录
	 */
	public int getOpenGuest(){
		String temp = this.get("OpenGuest");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenGuest = Integer.parseInt(temp);
		}
		return OpenGuest;
	}
	
	/**
	 * 是否开启悬浮窗菜单
	 */
	public int getOpenFloatMenu(){
		String temp = this.get("OpenFloatMenu");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu = Integer.parseInt(temp);
		}
		return OpenFloatMenu;
	}
	
	/**
	 * 是否开启悬浮窗Web
	 */
	public int getOpenFloatMenu_Web(){
		String temp = this.get("OpenFloatMenu_Web");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu_Web = Integer.parseInt(temp);
		}
		return OpenFloatMenu_Web;
	}
	
	/**
	 * 是否开启悬浮窗用户
	 */
	public int getOpenFloatMenu_User(){
		String temp = this.get("OpenFloatMenu_User");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu_User = Integer.parseInt(temp);
		}
		return OpenFloatMenu_User;
	}
	
	/**
	 * 是否开启悬浮窗充值
	 */
	public int getOpenFloatMenu_Payment(){
		String temp = this.get("OpenFloatMenu_Payment");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu_Payment = Integer.parseInt(temp);
		}
		return OpenFloatMenu_Payment;
	}
	
	/**
	 * 是否开启悬浮窗客服中心
	 */
	public int getOpenFloatMenu_CustomerService(){
		String temp = this.get("OpenFloatMenu_CustomerService");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu_CustomerService = Integer.parseInt(temp);
		}
		return OpenFloatMenu_CustomerService;
	}
	
	/**
	 * 是否开启悬浮窗FB群组
	 */
	public int getOpenFloatMenu_FBGroup(){
		String temp = this.get("OpenFloatMenu_FBGroup");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenFloatMenu_FBGroup = Integer.parseInt(temp);
		}
		return OpenFloatMenu_FBGroup;
	}
	
	/**
	 * 获取悬浮窗链接
	 */
	public String getOpenFloatMenu_WebURL(){
		if (this.OpenFloatMenu_WebURL == null || this.OpenFloatMenu_WebURL.equals("") || this.OpenFloatMenu_WebURL.length() == 0) {
			OpenFloatMenu_WebURL = this.get("OpenFloatMenu_WebURL");
		}
		return OpenFloatMenu_WebURL;
	}
	
	/**
	 * 获取客服链接
	 */
	public String getOpenFloatMenu_CustomerServiceURL(){
		if (this.OpenFloatMenu_CustomerServiceURL == null || this.OpenFloatMenu_CustomerServiceURL.equals("") || this.OpenFloatMenu_CustomerServiceURL.length() == 0) {
			OpenFloatMenu_CustomerServiceURL = this.get("OpenFloatMenu_CustomerServiceURL");
		}
		return OpenFloatMenu_CustomerServiceURL;
	}
	
	/**
	 * 获取Fb群组链接
	 */
	public String getOpenFloatMenu_FBGroupURL(){
		if (this.OpenFloatMenu_FBGroupURL == null || this.OpenFloatMenu_FBGroupURL.equals("") || this.OpenFloatMenu_FBGroupURL.length() == 0) {
			OpenFloatMenu_FBGroupURL = this.get("OpenFloatMenu_FBGroupURL");
		}
		return OpenFloatMenu_FBGroupURL;
	}
	
	/**
	 * 获取Facebook权限
	 */
	public String getFBPermissions(){
		if (this.FBPermissions == null || this.FBPermissions.equals("") || this.FBPermissions.length() == 0) {
			this.FBPermissions = this.get("FBPermissions");
		}
		return this.FBPermissions;
	}
	
	/**
	 * 是否开启充值登录事件
	 */
	public int getOpenLogTopupEvents() {
		String temp = this.get("OpenLogTopupEvents");
		if(temp != null && temp.equals("") == false && temp.trim().length() > 0){
			OpenLogTopupEvents = Integer.parseInt(temp);
		}
		return OpenLogTopupEvents;
	}
	
	/**
	 * 获取分享成功事件ID
	 */
	public String getTask_ShareEventId() {
		if (this.Task_ShareEventId == null || this.Task_ShareEventId.equals("") || this.Task_ShareEventId.length() == 0) {
			this.Task_ShareEventId = this.get("Task_ShareEventId");
		}
		return this.Task_ShareEventId;
	}
	
	/**
	 * 输出配置项目
	 */
	public String printConfig() {
		// Writes one "key=value" line per row, ending in CRLF. Two rows a=1 and b=2 give
		// "a=1\r\nb=2\r\n".
		StringBuffer sb = new StringBuffer();
		SqliteBase db = this.getDB();
		List<Map<String, String>> l = db.getList(db.GetFieldsString(), null, null, null);
		for (int i = 0; i < l.size(); i++) {
			String key = l.get(i).get("GMKey");
			String gmv = l.get(i).get("GMValue");
			sb.append(String.format("%s=%s\r\n", key, gmv));
		}
		return sb.toString();
	}

	/**
	 * 查询配置,返回Map对象
	 */
	public Map<String, String> getConfig() {
		// Builds a map from every row. If a key appears in more than one row, the row listed later
		// in the result wins.
		SqliteBase db = this.getDB();
		Map<String, String> rm = new HashMap<String, String>();
		List<Map<String, String>> l = db.getList(db.GetFieldsString(), null, null, null);
		for (int i = 0; i < l.size(); i++) {
			rm.put(l.get(i).get("GMKey"), l.get(i).get("GMValue"));
		}
		return rm;
	}

	/**
	 * 新增配置
	 */
	public boolean set(String key, String value) {
		// Works as an upsert. If a row exists the value is updated, otherwise a row is inserted.
		// Returns true when at least one row was affected.
		SqliteBase db = this.getDB();
		if (ExistsKey(key)) {
			ContentValues values = new ContentValues();
			values.put("GMValue", value);
			// The update binds the key as a parameter, so this step does not escape quotes.
			return db.Update("GMKey=?", new String[] { String.valueOf(key) }, values) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("GMKey", key);
			values.put("GMValue", value);
			return db.Insert(values) > 0;
		}
	}

	/**
	 * 查询配置
	 */
	public String get(String key) {
		// The key is put into the WHERE text with each ' doubled, so O'K becomes GMKey='O''K'.
		// With "ID Desc" ordering, the newest row is returned if a key has duplicates.
		SqliteBase db = this.getDB();
		// 转义单引号，避免拼接到SQL条件时出错
		Map<String, String> rm = db.getOne("GMValue", String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")), "ID Desc");
		if (rm != null && rm.size() != 0) {
			return rm.get("GMValue");
		} else {
			// A missing key returns "", never null, which is what the getters' empty checks depend
			// on.
			return "";
		}

	}

	/**
	 * 判断key是否存在
	 */
	private boolean ExistsKey(String key) {
		SqliteBase db = this.getDB();
		// Escapes quotes the same way as get(), so both methods look up the same key.
		return db.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
	}

}
