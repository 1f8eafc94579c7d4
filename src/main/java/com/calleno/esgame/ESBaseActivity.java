/*
 * Base Unity activity that bridges native code and the game. It publishes itself in the static
 * mActivity when created and sends messages to a named Unity GameObject. It also offers helpers
 * for string resources, manifest metadata, login results, JSON parsing, a QQ group deep link and
 * an MD5 digest of the app signature. callUnityFunc depends on setUnityGameObjectName having run
 * first; until then every message, including the one from loginSuccess, is dropped with an error
 * log.
 */
package com.calleno.esgame;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ESBaseActivity extends UnityPlayerActivity {
	public static final String TAG = "unity.support";

	/**
	 * Assigned in onCreate and read by ESADManager to show ads and to forward reward results.
	 */
	public static ESBaseActivity mActivity;

	// 上报用
	protected String CurrentUserId = "";
	protected boolean enterGameReported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		ESADManager.getInstance().init();
	}

	/**
	 * json字符串保存到map
	 */
	public HashMap<String, String> stringToMap(String strJson) {
		// 去掉最后一个字符并补上 "}"
		strJson=strJson.substring(0,strJson.length()-1);
		// The line above drops the final character and this one appends a closing brace, so
		// {"a":"1", becomes {"a":"1"}. The input must not be empty: an empty string throws
		// StringIndexOutOfBoundsException before the try block is reached.
		strJson=strJson+"}";
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			Iterator<String> iterator = jsonObj.keys();
			String json_key;
			String json_value;
			while(iterator.hasNext()){
				json_key = iterator.next();
				json_value = jsonObj.optString(json_key);
				Log.d("lyy","json_key:"+json_key);
				Log.d("lyy","json_value:"+json_value);
				map.put(json_key,json_value);
			}
		} catch (Exception e) {
			// A malformed string fails inside the JSONObject constructor, so the map comes back
			// empty.
			Log.e("lyy",e.toString());
		}
		return map;
	}

	public String getUserId_2()
	{
		return CurrentUserId;
	}
	private String gameObjectName;
	public void setUnityGameObjectName(String names)
	{

		gameObjectName = names;
		Log.d("lyy", "gameObjectName="+gameObjectName);
	}

	protected String getResString(String resName)
	{
		try
		{
			int id = 0;
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws; the catch
			// turns that into a null result.
			id = getResources().getIdentifier(resName, "string", this.getPackageName());
			return this.getString(id);
		}
		catch(Exception e)
		{
			Log.i(TAG, "找不到string资源:" + resName);
			return null;
		}
	}

	public String getConfigValue(String configName)
	{
		return getResString(configName);
	}

	/**
	 * 退出游戏
	 */
	public void exitGame() {
		finish();
		System.exit(0);
	}

	/**
	 * 调用Unity函数
	 * @param funcName
	 * @param param
	 */
	public void callUnityFunc(String funcName, String param)
	{
		if(TextUtils.isEmpty(gameObjectName))
		{
			Log.e(TAG, "gameObject is null, please set gameObject first" );
		}
		else
		{
			// funcName must name a method on that GameObject, and that method receives param as
			// its single string argument.
			UnityPlayer.UnitySendMessage(gameObjectName, funcName, param);
		}
	}

	/**
	 * 显示消息框
	 */
	public void showDialogMsg(String msg){
		new android.app.AlertDialog.Builder(mActivity)
				.setMessage(msg)
				.show();
	}

	/**
	 * 读取app中指定的metaData的值
	 * @param name
	 * @param def
	 * @return
	 */
	protected String readMetaDataFromApplication(String name, String def)
	{
		String val = def;
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Returns def both when the manifest has no meta-data block and when the key is
			// absent.
			if (appInfo.metaData != null) val = appInfo.metaData.getString(name, def);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return val;
	}

	public void accountLogin(String account, String pwd)
	{

	}

	/**
	 * 登录成功回调
	 * @param userID
	 * @param userToken
	 * @param msg
	 */
	protected void loginSuccess(String userID,String userToken,String userName, String msg)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userID);
			json.put("userToken", userToken);
			json.put("userName", userName);
			// The msg argument is sent under "prefix", while the "msg" key is always set to
			// "success".
			json.put("msg", "success");
			json.put("prefix", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CurrentUserId = userID;
		callUnityFunc("onLoginSuccess", json.toString());

	}

	/* tracking */
	public String getDataAnalystAppParam() {
		return "";
	}

	/**
	 * 加入QQ群
	 *
	 * @param key 加入群闲的key
	 */
	public void joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			Log.d(TAG, e.toString());
		}
	}


	/** MD5 加密 */
	public static String encryptionMD5(byte[] buffer) {
		StringBuffer md5StrBuff = new StringBuffer();
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(buffer);
			byte[] byteDigest = digest.digest();
			int i;
			for (i = 0; i < byteDigest.length; i++) {
				// Each byte is masked to 0-255 and padded to two hex digits, so 0x0A becomes "0a"
				// and the full digest yields 32 characters. If MD5 is unavailable, the result is
				// an empty string.
				if (Integer.toHexString(0xFF & byteDigest[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteDigest[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteDigest[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5StrBuff.toString();
	}

	public String getSignMd5Str(){
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] signs = packageInfo.signatures;
			// Only the first signing certificate is digested.
			Signature sign = signs[0];

			return encryptionMD5(sign.toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

}
