/*
 * Splash screen that starts push registration, fills in the user's registration id and sends a
 * one-time device registration request. After a three-second delay it opens either the main screen
 * or the guide. onCreate starts the push agent, posts sleepRunnable and then calls deviceRegister.
 * The registration id can come at once from UmengRegistrar or later through mRegisterCallback, and
 * either path fills the shared user object's id only while that id is empty. The back key is
 * swallowed, so the splash cannot be dismissed before it forwards.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.obvilor.R;
import com.obvilor.model.UserModel;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import me.dawson.kisstools.utils.DateTimeUtil;
import me.dawson.kisstools.utils.FileUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class Welcome extends Activity {
	private PushAgent mPushAgent;
	
	private UserModel user;
	
	public static final String TAG = "demoapp";
	/**
	 * Handler bound to the thread that creates the activity, used to move the push callback's work
	 * onto that thread.
	 */
	public Handler handler1 = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_welcome);
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		
		String device_token = UmengRegistrar.getRegistrationId(this);
		user = MyApplication.getInstance().getUser_2();
		// Only an empty id is replaced, so an id the user already holds is kept; the callback
		// applies the same rule.
		if (user.getRegistrationId().equals(""))
		{
			user.setRegistrationId(device_token);
		}
		
		// After 3000 ms sleepRunnable picks the next screen and finishes this one; deviceRegister
		// below runs without waiting for it.
		new Handler().postDelayed(sleepRunnable, 3000);
		
		deviceRegister();
	}

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() { //获取device_token成功会回调该方法
		String device_token = "";

		@Override
		public void onRegistered(final String registrationId) {

			// The id is kept in the callback's field and applied through handler1, so the user
			// object is changed only on the activity's thread.
			device_token = registrationId;
			
			handler1.post(new Runnable() {
				@Override
				public void run() {
					if (user.getRegistrationId().equals(""))
					{
						user.setRegistrationId(device_token);
					}
					
				}
			});

		}
	};

	private Runnable sleepRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = null;
			
			// A stored value of 0 means no welcome date was ever saved, which sends the user to
			// the guide.
			long last = FileUtil.readSharedLong("obvilor_system", "welcomeDate2");
			if (last != 0)
			{
				// A day difference from dateDiff of less than 3 goes straight to MainActivity; for
				// example, 2 opens MainActivity, while 3 or more opens Guide2 with showType 0.
				if (DateTimeUtil.dateDiff("d", DateTimeUtil.getDateFromMillis(last), DateTimeUtil.getNowDateTime()) < 3)
				{
					intent = new Intent(Welcome.this, MainActivity.class);
				}
				else
				{
					intent = new Intent(Welcome.this, Guide2.class);
					Bundle bundle = new Bundle();
					bundle.putInt("showType", 0);
					intent.putExtras(bundle);
				}
			} 
			else	//从未记录过
			{
				intent = new Intent(Welcome.this, Guide2.class);
				Bundle bundle = new Bundle();
				bundle.putInt("showType", 0);
				intent.putExtras(bundle);
			}

			startActivity(intent);
			new Handler().removeCallbacks(sleepRunnable);
			finish();
		}
	};
	
	public void deviceRegister()
	{
		// The "true" flag is written only after an accepted server reply, so once it is stored
		// registration is skipped; failures leave it unset and the next launch tries again.
		String strExist = FileUtil.readSharedString("obvilor_system", "SaveDeviceRegisterMarkObvilor");
		if (strExist.equals("true"))
		{
			Log.d(TAG, "device is register:" + strExist);
			return;
		}
		
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;
        String strMetrics = width + "x" + height;
        
        String strDeviceID = TCAgent.getDeviceId(this);
        String strOSName = "Android OS";
        String strBrand = android.os.Build.BRAND;
        String strModel = android.os.Build.MODEL;
        String strVersion = android.os.Build.VERSION.RELEASE;
        
        RequestParams params = new RequestParams();
        params.put("TDID", strDeviceID);
		params.put("OS", strOSName); 
		// Version joins the OS release and app version with an underscore, giving
		// "release_versionName"; Model joins brand and model with a hyphen.
		params.put("Version", strVersion + "_" + getAppVersionName()); 
		params.put("Model", strBrand + "-" + strModel); 
		params.put("Res", strMetrics); 
		params.put("Qdid", "official");

		MyHttpRestClient.get("sbzc", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Only a reply that MyApplication.success accepts sets the flag; both onFailure
				// overloads only log.
				if (MyApplication.success(response))
				{
					FileUtil.writeShared("obvilor_system", "true", "SaveDeviceRegisterMarkObvilor");
					Log.d(TAG, "deviceRegister:true");
				}
				else
				{
					Log.d(TAG, "deviceRegister:false");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				Log.d(TAG, "deviceRegister:false, message:" + errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Log.d(TAG, "deviceRegister:false");
			}
		});
	}
	
	/**
	 * Returns the app's versionName, or an empty string when it is null or empty or when the
	 * package lookup throws.
	 */
	public String getAppVersionName()
	{
		// 获取packagemanager的实例
		String versionName = "";
		
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
			
			if (versionName != null && versionName.length() > 0)
				return versionName;
			else
				versionName = "";
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back is consumed and ignored, so the splash leaves only through sleepRunnable.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
