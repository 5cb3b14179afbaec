/*
 * Hosts the app's main screen: a drawer menu on the left and a content frame whose fragment is
 * swapped by menu taps, push-notice routing and login changes. onCreate builds the views, then
 * loadData picks the first fragment, refreshes the stored user from the server and asks the server
 * whether a newer version exists. Login state flows through setUserLoginIn and setUserLoginOut,
 * which adjust the drawer header and insert or remove three menu rows. These are reached from
 * activity results, from getLogin and from messages posted to the public handler through the
 * static instance. tabSelectIndex records which fragment sits in main_frame, so later casts of
 * findFragmentById pick the right type.
 */
package com.obvilor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.obvilor.R;
import com.obvilor.adapter.LeftMemuAdapter;
import com.obvilor.fragment.Fragment_BankCard;
import com.obvilor.fragment.Fragment_CF;
import com.obvilor.fragment.Fragment_Center;
import com.obvilor.fragment.Fragment_PassWord;
import com.obvilor.fragment.Fragment_ServerWindow;
import com.obvilor.model.LeftMemuModel;
import com.obvilor.model.UserModel;
import com.obvilor.service.ScreenBroadcastReceiver;
import com.obvilor.util.MyApplication;
import com.obvilor.util.MyHttpRestClient;

import java.util.ArrayList;

import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MsgToastUtil;
import me.dawson.kisstools.utils.NetworkHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header and buttons and as the item listener for the menu
 * list, so both routes end in showContent.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Public and static so code outside this class can reach the current screen; it is null before
	 * initView runs and after onDestroy.
	 */
	public static MainActivity instance = null;

	private DrawerLayout mDrawerLayout;
	private RelativeLayout layout_left;
	private LinearLayout layout_cancel;
	private LinearLayout layout_buttons;
	private RelativeLayout layout_head;

	private TextView lbl_user;
	private Button btn_regist;
	private Button btn_login;
	private Button btn_loginout;
	private ImageView img_user;
	private ListView list;

	/**
	 * Backing list for the drawer menu: loadData adds two rows and setUserLoginIn inserts three
	 * more at indices 1 to 3, so home stays at 0 and the update row sits at 1 or 4.
	 */
	private ArrayList<LeftMemuModel> listModels;
	private LeftMemuAdapter listAdapter;

	/**
	 * True while the three logged-in menu rows are present; it stops them being inserted twice or
	 * removed when absent.
	 */
	private boolean isAddInvite = false;

	/**
	 * Which fragment main_frame holds: -1 before the first choice, 0 Fragment_Center, 1
	 * Fragment_ServerWindow, 2 Fragment_BankCard, 3 Fragment_PassWord. doAutoActivity and
	 * setUserLoginOut trust it when deciding whether to replace or reuse the current fragment.
	 */
	private int tabSelectIndex = -1;

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long 			mkeyTime = 0;

	private ScreenBroadcastReceiver mScreenReceiver;

	/**
	 * 广播通知跳转参数
	 */
	public int showType_CF = 0;
	/**
	 * Read by doAutoActivity, setUserLoginOut and the handler before they cast fragments of the
	 * center screen; onItemClick resets it to false.
	 */
	public boolean isShowFirst_tabCF = false;
	public boolean isShowFirst_tabGD = false;


	/**
	 * 检查更新相关参数
	 */
	private String strTitle = "";
	private String strContent = "";
	private String strMustUpdate = "";
	/**
	 * Filled by alertUpdateInfo and read in onActivityResult for request 11: the URL opens on
	 * confirm, and mustupdate decides whether a cancel closes the screen.
	 */
	private String strNewAppDownUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there reads from it.
		setContentView(R.layout.view_main);

		// initView must run first because loadData fills the list and adapter it creates.
		initView();
		loadData();
	}

	private void initView() {
		// Marks in the application object that the main screen exists; it is set back to false in
		// onDestroy and on each path that calls finish.
		MyApplication.getInstance().setHaveMainActivity(true);
		instance=this;
		
		layout_left = (RelativeLayout) findViewById(R.id.layout_left);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		layout_buttons = (LinearLayout)findViewById(R.id.layout_buttons);
		layout_cancel = (LinearLayout)findViewById(R.id.layout_cancel);
		layout_head = (RelativeLayout)findViewById(R.id.layout_head);

		lbl_user = (TextView) findViewById(R.id.lbl_user);
		btn_regist = (Button)findViewById(R.id.btn_regist);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_loginout = (Button)findViewById(R.id.btn_loginout);

		img_user = (ImageView) findViewById(R.id.img_user);

		list = (ListView) findViewById(R.id.list);

		listModels = new ArrayList<LeftMemuModel>();
		// The adapter holds this same list object, so later changes to listModels only need
		// notifyDataSetChanged.
		listAdapter = new LeftMemuAdapter(this.getApplicationContext(), listModels);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);

		layout_head.setOnClickListener(this);

		btn_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_loginout.setOnClickListener(this);
		
		mScreenReceiver = new ScreenBroadcastReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregisterReceiver throws.
		startScreenBroadcastReceiver(mScreenReceiver);
	}

	private void loadData() {
		layout_buttons.setVisibility(android.view.View.VISIBLE);
		layout_cancel.setVisibility(android.view.View.GONE);
		ImageLoader.getInstance().displayImage("",img_user, MyApplication.getInstance().getOptionsHead());

		// Rows are matched later by their title text in onItemClick, so these strings must stay
		// identical there.
		listModels.add(new LeftMemuModel("首页", getResources().getDrawable(R.drawable.icon_left_menu_pressed_0)));
		listModels.add(new LeftMemuModel("检查更新", getResources().getDrawable(R.drawable.icon_left_menu_pressed_5)));
		listAdapter.notifyDataSetChanged();

		// When the app was opened from a push notice, doAutoActivity picks the fragment instead;
		// tabSelectIndex is still -1 here, so it takes its first branch.
		if (MyApplication.getInstance().isNotice()){ //进入推送的消息
			doAutoActivity();
		}else{//首页
			tabSelectIndex = 0;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(
					R.id.main_frame,
					new Fragment_Center())
					.commitAllowingStateLoss();
		}

		// A stored user id means an earlier session, so its details are fetched again and the
		// logged-in layout is applied when the reply arrives.
		if (!MyApplication.getInstance().getUser_2().getUserid().equals("")){
			//已有用户ID时，从网络上更新登录用户的信息
			getLogin();
		}

		//检查更新
		checkNewVersion();
	}

	/**
	 * 检查是否有新版本
	 */
	private void checkNewVersion() {
		// Without a network the user only gets a toast, and no version check is sent.
		if (!NetworkHelper.checkNetWorkStatus()){
			MsgToastUtil.MsgBox(MainActivity.this,
					"当前手机没有连入网络！");
			return;			
		}
		// Stays 0 if the package lookup fails, so the server then compares against version 0.
		int versionCode = 0;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			@SuppressWarnings("unused")
			String versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
		}catch (PackageManager.NameNotFoundException e){

		}
		RequestParams params = new RequestParams();
		params.put("apptype", "and");
		params.put("version", versionCode);
		params.put("udid", MyApplication.getInstance().getUser_2().getRegistrationId());

		// The request is asynchronous; only a successful reply whose content has isupdate equal to
		// "1" leads to the update dialog, and failures are ignored.
		MyHttpRestClient.get("getversionupdateinfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (MyApplication.success(response)){
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent!=null){
								if (JSONUtil.getString(jsonContent, "isupdate").equals("1")){								
									alertUpdateInfo(jsonContent);//要更新
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}
				});
	}

	/**
	 * Keeps the update fields in this activity so onActivityResult can use them once the dialog
	 * returns, then shows the title and text in Dialog_OkCancel under request code 11.
	 */
	private void alertUpdateInfo(JSONObject jsonContent) {		
		strTitle = JSONUtil.getString(jsonContent, "title");
		strContent = JSONUtil.getString(jsonContent, "content");
		strMustUpdate = JSONUtil.getString(jsonContent, "mustupdate");
		strNewAppDownUrl = JSONUtil.getString(jsonContent, "downurl");

		Intent intent=new Intent(this, Dialog_OkCancel.class); 
		Bundle bundle = new Bundle();
		bundle.putString("valueString", strTitle + "\n\n" + strContent);
		bundle.putInt("valueType", 3);
		intent.putExtras(bundle);
		startActivityForResult(intent,11);
	}

	/**
	 * Routes a push notice using its type (0 for the center screen, 1 for the message window) and
	 * its subtype. If neither of those two fragments is showing, it only swaps in the fragment for
	 * the type. If one is showing, it either switches to the other or reuses it, selecting an
	 * inner tab and opening the notice details.
	 */
	public void doAutoActivity(){
		// True for -1, 2 and 3, that is whenever main_frame holds neither Fragment_Center nor
		// Fragment_ServerWindow, so none of the casts below is attempted then.
		if (tabSelectIndex == -1 || !(tabSelectIndex == 0 || tabSelectIndex == 1)){
			switch (MyApplication.getInstance().getNotice_Type()) {
			case 0:
				tabSelectIndex = 0;
				getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.main_frame,
						new Fragment_Center())
						.commitAllowingStateLoss();
				break;
			case 1://消息
				tabSelectIndex = 1;
				getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.main_frame,
						new Fragment_ServerWindow())
						.commitAllowingStateLoss();
				break;
			// Other notice types leave the current fragment and tabSelectIndex as they are.
			default:
				break;
			}
		}else{
			if (tabSelectIndex == 0){
				if (MyApplication.getInstance().getNotice_Type() == 0){
					// When the flag is set, only the first tab of the center screen is selected;
					// otherwise TZ_Info opens with the notice subtype.
					if (isShowFirst_tabCF){

						// The cast relies on tabSelectIndex being 0, which holds only while
						// Fragment_Center was the last fragment placed in main_frame.
						Fragment_Center fragment = (Fragment_Center)getSupportFragmentManager().findFragmentById(R.id.main_frame);
						fragment.setTab1Select();
					}else {
						Intent intent=new Intent(this,TZ_Info.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", MyApplication.getInstance().getNotice_SubType());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{//消息				
					tabSelectIndex = 1;
					getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_frame, new Fragment_ServerWindow())
					.commitAllowingStateLoss();

				}
			}else if (tabSelectIndex == 1){
				if (MyApplication.getInstance().getNotice_Type() == 0){
					tabSelectIndex = 0;
					getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_frame,
							new Fragment_Center())
							.commitAllowingStateLoss();
				}else{
					// The cast depends on tabSelectIndex being 1, which is set each time
					// Fragment_ServerWindow is placed.
					Fragment_ServerWindow fragment = (Fragment_ServerWindow)getSupportFragmentManager().findFragmentById(R.id.main_frame);

					// Each subtype maps to one inner tab: zxhd to showType 0, gg to 1, znx to 2. A
					// tab is selected only when another is showing, and News opens only if the
					// notice carries an id; other subtypes do nothing.
					if (MyApplication.getInstance().getNotice_SubType().equals("zxhd")){
						if (fragment.showType != 0){
							fragment.setTab1Select();
						}                               

						if (!MyApplication.getInstance().getNotice_id().equals("")){//已有服务号消息ID
							Intent intent=new Intent(this,News.class);							
							Bundle bundle = new Bundle();
							bundle.putString("id", MyApplication.getInstance().getNotice_id());
							bundle.putString("cTitle", MyApplication.getInstance().getNotice_Title());
							bundle.putString("tDate", MyApplication.getInstance().getNotice_Fdate());
							bundle.putString("type", MyApplication.getInstance().getNotice_SubType());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else if (MyApplication.getInstance().getNotice_SubType().equals("gg")){
						if (fragment.showType != 1){
							fragment.setTab2Select();
						}                                

						if (!MyApplication.getInstance().getNotice_id().equals("")){//已有服务号消息ID
							Intent intent = new Intent(this,News.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", MyApplication.getInstance().getNotice_id());
							bundle.putString("cTitle", MyApplication.getInstance().getNotice_Title());
							bundle.putString("tDate", MyApplication.getInstance().getNotice_Fdate());
							bundle.putString("type", MyApplication.getInstance().getNotice_SubType());
							intent.putExtras(bundle);
							startActivity(intent);
						}

					}else if (MyApplication.getInstance().getNotice_SubType().equals("znx")){
						if (fragment.showType != 2){
							fragment.setTab3Select();
						}                                

						if (!MyApplication.getInstance().getNotice_id().equals("")){//已有服务号消息ID
							Intent intent = new Intent(this,News.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", MyApplication.getInstance().getNotice_id());
							bundle.putString("cTitle", MyApplication.getInstance().getNotice_Title());
							bundle.putString("tDate", MyApplication.getInstance().getNotice_Fdate());
							bundle.putString("type", MyApplication.getInstance().getNotice_SubType());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * 上传推送uuid
	 */
	private void uploadRegistrationId() {
		if (!NetworkHelper.checkNetWorkStatus()){
			MsgToastUtil.MsgBox(MainActivity.this,
					"当前手机没有连入网络！");
			return;
		}

		// Reports the push registration id together with the user id; the reply and any failure
		// are ignored.
		RequestParams params = new RequestParams();
		params.put("devicetoken",MyApplication.getInstance().getUser_2().getRegistrationId());
		params.put("userid",  MyApplication.getInstance().getUser_2().getUserid());
		params.put("osType", "1");

		MyHttpRestClient.get("reportdevicetoken", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}
				});

	}

	/**
	 * Refreshes the stored user from the server by user id. A reply with content fills the user
	 * model, applies the logged-in layout and may ask for the gesture password. A reply not marked
	 * success, or any failure, marks the user logged out; a successful reply without content
	 * changes nothing.
	 */
	public void getLogin(){
		if (!NetworkHelper.checkNetWorkStatus()){
			MsgToastUtil.MsgBox(MainActivity.this,
					"当前手机没有连入网络！");
			return;			
		}
		RequestParams params = new RequestParams();
		params.put("userid", MyApplication.getInstance().getUser_2().getUserid());

		MyHttpRestClient.get("getUserInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (MyApplication.success(response)){
							JSONObject jsonContent = JSONUtil.getJSONObject(response, "content");
							if (jsonContent!=null){
								// The model must be filled before setUserLoginIn, which reads the
								// avatar and name from it.
								MyApplication.getInstance().getUser_2().initWithJSONObject(jsonContent);

								setUserLoginIn();

								// The prompt needs all three: the stored setting equals 1, a
								// pattern is saved, and the unlock screen is not already showing,
								// which keeps a second unlock screen from opening.
								if (FileUtil.readSharedInteger("obvilor_system", "obvilor_ssmm") == 1){//是否弹出密码输入框
									if (MyApplication.getInstance().getLockPatternUtils().savedPatternExists() && !MyApplication.getInstance().isShowUnlockActivity()){
										Intent onOffIntent=new Intent(instance, GesturePwd_Unlock.class);
										Bundle bundle = new Bundle();
										bundle.putInt("showType", 0);
										onOffIntent.putExtras(bundle);
										startActivity(onOffIntent);
									}
								}
							}
						}else{
							MyApplication.getInstance().getUser_2().setLogin(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorResponse, Throwable throwable) {
						MyApplication.getInstance().getUser_2().setLogin(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						MyApplication.getInstance().getUser_2().setLogin(false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// A header tap opens Login only when logged out; logout goes through a confirm dialog
		// under request 5, and the logout itself happens in onActivityResult.
		switch (v.getId()) {
		case R.id.layout_head://登陆			
			if (!MyApplication.getInstance().getUser_2().isLogin()){				
				//当前是非登陆状态，登陆
				Intent intent=new Intent(this,Login.class); 
				startActivity(intent);
			}
			break;
		case R.id.btn_loginout:
			//注销
			Intent intent=new Intent(this, Dialog_OkCancel.class);
			Bundle bundle = new Bundle();
			bundle.putString("valueString", "确定要退出当前用户吗？");
			bundle.putInt("valueType", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent,5);
			break;
		case R.id.btn_regist:
			Intent regist =new Intent(this,Regist_Step1.class); 
			startActivity(regist);
			break;
		case R.id.btn_login:
			Intent login =new Intent(this,Login.class); 
			startActivity(login);
			break;
		default:
			break;
		}		
		// Runs after every click, including ids the switch ignores, and toggles the drawer.
		showContent();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Cleared on every menu tap, before the title is matched.
		isShowFirst_tabCF = false;
		// Rows are found by title rather than position because the login rows shift positions; a
		// title not listed here only toggles the drawer.
		if (listModels.get(arg2).getTitle().equals("首页")){
			tabSelectIndex = 0;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_frame,new Fragment_Center())
			.commitAllowingStateLoss();

		}else if (listModels.get(arg2).getTitle().equals("我的消息")){			
			tabSelectIndex = 1;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_frame, new Fragment_ServerWindow())
			.commitAllowingStateLoss();

		}else if (listModels.get(arg2).getTitle().equals("帐号绑定")){
			tabSelectIndex = 2;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_frame, new Fragment_BankCard())
			.commitAllowingStateLoss();

		}else if (listModels.get(arg2).getTitle().equals("密码修改")){
			tabSelectIndex = 3;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_frame, new Fragment_PassWord())
			.commitAllowingStateLoss();

		}else if (listModels.get(arg2).getTitle().equals("检查更新")){
			// Auto popup is off so the listener decides: status 0 shows the library's dialog, 1 to
			// 3 show a toast, and other values do nothing.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
						break;
					case 1: // has no update
						MsgToastUtil.MsgBox(MainActivity.this,
								"当前版本已经是最新的了！");
						break;
					case 2: // none wifi
						MsgToastUtil.MsgBox(MainActivity.this,
								"没有wifi连接， 只在wifi下更新");
						break;
					case 3: // time out
						MsgToastUtil.MsgBox(MainActivity.this, "网络连接超时");
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
		}
		showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1){
			switch (requestCode){
			case 1://登陆
				setUserLoginIn();
				break;
			case 3://手势密码创建成功
				// The cast assumes the password fragment still occupies main_frame when the
				// gesture screen returns; case 6 below assumes the same.
				Fragment_PassWord fragment = (Fragment_PassWord)getSupportFragmentManager().findFragmentById(R.id.main_frame);
				fragment.setSSMMOn(1);
				break;
			case 4:
				Intent gpcIntent=new Intent(this, GesturePwd_Create.class);
				startActivityForResult(gpcIntent,3);
				break;
			case 5://注销
				// Clears the stored user and center data first, then resets the drawer and content
				// to the logged-out state.
				MyApplication.getInstance().getUser_2().clear(this);
				MyApplication.getInstance().getUserCenter().clear(this);

				setUserLoginOut();
				break;
			case 6:		
				Fragment_PassWord fragment_del = (Fragment_PassWord)getSupportFragmentManager().findFragmentById(R.id.main_frame);
				fragment_del.setSSMMOn(0);
				break;
			case 7:
				Intent iRZ =new Intent(MainActivity.this, AuthenTication.class);
				Bundle bundleRZ = new Bundle();
				bundleRZ.putInt("showType", 0);				
				startActivity(iRZ);
				break;
			case 8:
				Intent iBindingPhone =new Intent(this, BindingPhone.class);				
				startActivity(iBindingPhone);
				break;
			case 9:
				Intent iModifyPwd =new Intent(this, Modify_PWD.class);
				Bundle bundleModifyPwd = new Bundle();
				bundleModifyPwd.putInt("type", 2);
				iModifyPwd.putExtras(bundleModifyPwd);
				startActivity(iModifyPwd);
				break;
			case 10:
				Intent iBankCard =new Intent(this, BankCard_Add.class);				
				startActivity(iBankCard);
				break;
			case 11:
				// Uses the URL stored by alertUpdateInfo; the system picks an app that can open
				// it.
				Intent updateIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(strNewAppDownUrl));
				startActivity(updateIntent);
				break;
			default:
				break;
			}	
		}

		else if (resultCode == RESULT_CANCELED){//不更新
			// Only the update dialog (request code 11) with mustupdate "1" closes the activity;
			// cancelling any other dialog, such as the logout one, leaves it open.
			if (requestCode == 11 && strMustUpdate.equals("1")){ //强制更新时，确定不更新则退出程序
				MyApplication.getInstance().setHaveMainActivity(false);
				finish();
			}
		}
	}

	/**
	 * 用户登陆后
	 */
	private void setUserLoginIn(){
		// Called on every login path, so the registration id is sent again each time.
		uploadRegistrationId();
		UserModel user = MyApplication.getInstance().getUser_2();        	
		// Avatar and name come from the user model, which must already be filled when this runs.
		ImageLoader.getInstance().displayImage(user.getAvatar(),img_user, MyApplication.getInstance().getOptionsHead());

		//布局改变
		layout_buttons.setVisibility(android.view.View.GONE);
		layout_cancel.setVisibility(android.view.View.VISIBLE);
		lbl_user.setText(MyApplication.getInstance().getUser_2().getCuser());

		// Inserting at 1, 2 and 3 keeps home at 0 and pushes the update row from 1 to 4: [home,
		// update] becomes [home, messages, binding, password, update].
		if (!isAddInvite){
			listModels.add(1, new LeftMemuModel("我的消息", getResources().getDrawable(R.drawable.icon_left_menu_pressed_1)));
			listModels.add(2, new LeftMemuModel("帐号绑定", getResources().getDrawable(R.drawable.icon_left_menu_pressed_4)));
			listModels.add(3, new LeftMemuModel("密码修改", getResources().getDrawable(R.drawable.icon_left_menu_pressed_2)));		
			listAdapter.notifyDataSetChanged();
			isAddInvite = true;
		}
	}

	/**
	 * 用户退出登陆后执行
	 */
	private void setUserLoginOut(){
		ImageLoader.getInstance().displayImage("",img_user, MyApplication.getInstance().getOptionsHead());

		//布局改变
		layout_buttons.setVisibility(android.view.View.VISIBLE);
		layout_cancel.setVisibility(android.view.View.GONE);

		//清除密码图案锁（删除本地保存的密码）
		MyApplication.getInstance().getLockPatternUtils().clearLock();
		FileUtil.writeShared("obvilor_system", 0, "obvilor_ssmm");

		if (isAddInvite){
			// Removing index 1 three times drops the rows at 1, 2 and 3, because each removal
			// shifts the rest down: the five-row list returns to [home, update].
			listModels.remove(1);
			listModels.remove(1);
			listModels.remove(1);
			listAdapter.notifyDataSetChanged();
			isAddInvite = false;	
		}

		if (isShowFirst_tabCF){
			Fragment_Center fragment = (Fragment_Center)getSupportFragmentManager().findFragmentById(R.id.main_frame);
			fragment.setLoginOut();			
		}

		// Any other fragment is replaced by Fragment_Center; when it already shows, it is left in
		// place.
		if (tabSelectIndex != 0){
			tabSelectIndex = 0;
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_frame, new Fragment_Center())
			.commitAllowingStateLoss();
		}
	}

	@SuppressLint("InlinedApi")
	public void showContent() {
		// Toggles the drawer: closes it when open, opens it otherwise.
		if (mDrawerLayout.isDrawerOpen(layout_left)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes an open drawer; otherwise two presses within 2000 ms exit. For
		// example, a press at time T stores T and shows the hint; another at T+1500 finishes the
		// activity, while one at T+2500 shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			if (mDrawerLayout.isDrawerOpen(layout_left)) {				
				mDrawerLayout.closeDrawer(Gravity.START);
			}else{
				if (System.currentTimeMillis() - mkeyTime > 2000) {
					mkeyTime = System.currentTimeMillis();
					MsgToastUtil.MsgBox(this, "再按一次退出程序");
				} else {
					MyApplication.getInstance().setHaveMainActivity(false);
					finish();
				}
			}
		} else {
			// Other keys keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	/**
	 * 动态注册广播
	 * 监听手机屏幕解锁事件
	 * @param mScreenReceiver
	 */
	private void startScreenBroadcastReceiver(ScreenBroadcastReceiver mScreenReceiver) {
		// Screen on, screen off and user present reach ScreenBroadcastReceiver only while it is
		// registered, from initView until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 4369:
				//登陆
				setUserLoginIn();
				break;
			case 4370:
				setUserLoginOut();//退出登陆
				break;
			case 4371://金额变动
				if (isShowFirst_tabCF){
					// Looks in center_frame rather than main_frame, so this assumes Fragment_CF is
					// showing inside the center screen whenever the flag is set.
					Fragment_CF fragment = (Fragment_CF)getSupportFragmentManager().findFragmentById(R.id.center_frame);
					fragment.getPersonAmt(false);
					fragment.setupAlertView();
				}
				break;
			case 4372:
				Bundle data = (Bundle) msg.obj;//消息内容
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause, so the library sees the span in which this screen is in the
		// foreground.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag here too, because the activity can be destroyed without passing through
		// the exit paths that call finish.
		MyApplication.getInstance().setHaveMainActivity(false);
		// A newer main screen may already have taken the static instance; only this one's is cleared.
		if (instance == this) instance = null;
		//销毁广播
		unregisterReceiver(mScreenReceiver);
	}
}
