/*
 * Signs the user in by account and password, by QQ or by WeChat, and opens MainActivity on
 * success. Password login caches the returned user with the typed account as its phone. The QQ
 * path runs the Tencent login, then a user-info call. The WeChat path waits for an auth-code
 * broadcast, exchanges the code for a token, then fetches the profile. Both third-party paths end
 * in queryUser, which either logs in a linked account or opens registration with the fetched
 * profile. openId is a field that each third-party path writes before queryUser reads it. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renvato.league.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvato.league.AppContext;
import com.renvato.league.AppPreference;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.entity.SDKUser;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.entity.WechatToken;
import com.renvato.league.entity.WechatUser;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.GetWechatTokenManager;
import com.renvato.league.manager.GetWechatUserManager;
import com.renvato.league.manager.LoginManager;
import com.renvato.league.manager.UserAccountByOpenIdManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_account, et_pwd;
	/**
	 * scope is the permission string passed to the Tencent login. openId holds the latest QQ or
	 * WeChat user id, and queryUser sends it to the server.
	 */
	private String scope,openId;
	private UserInfo userInfo;
	private IUiListener loginListener, userInfoListener;
	private Tencent mTencent;
	/**
	 * uuid gets a fixed string in loginWithWx and is sent as the WeChat request's state value.
	 */
	protected String uuid;
	protected IWXAPI api;

	// receives the WeChat auth code and continues the WeChat login
	private BroadcastReceiver registerWxRegisterReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the WeChat code action is handled, which is also the only action in the filter
			// registered below.
			if (IntentConfig.ACTION_WX_CODE.equals(action)) {
				String code = intent.getStringExtra(IntentConfig.INTENT_WX_CODE);
				getToken(code);
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered before any button can start a WeChat request. The matching unregister in
		// onDestroy drops the broadcast manager's reference to this activity.
		registerWxRegisterReciver();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterWxRegisterReciver();
	}

	private void initData() {
		// One Tencent instance is made per activity from the QQ app id. loginWithQQ uses it, and
		// the QQ token set in loginListener is stored on it.
		mTencent = Tencent.createInstance(getString(R.string.qq_appid), sInstance);
		scope = "all";
		loginListener = new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				
			}
			
			@Override
			public void onComplete(Object value) {
				if (value != null) {
					try {
						// getInt and getString throw when a key is missing or the type is wrong.
						// The catch below only logs this, so the QQ flow simply stops.
						JSONObject jo = (JSONObject) value;
						int ret = jo.getInt("ret");
						if (ret == 0) {
							openId = jo.getString("openid");
							String accessToken = jo.getString("access_token");
							String expires = jo.getString("expires_in");
							mTencent.setOpenId(openId);
							// Storing the token and expiry on the Tencent instance lets getQQToken
							// build the token that the user-info request needs.
							mTencent.setAccessToken(accessToken, expires);
							QQToken qqToken = mTencent.getQQToken();
							userInfo = new UserInfo(getApplicationContext(), qqToken);
							// Chains straight to userInfoListener, so a successful QQ login goes
							// on to fetch the profile without further user action.
							userInfo.getUserInfo(userInfoListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		
		userInfoListener = new IUiListener() {
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onError(UiError uiError) {
				
			}
			
			@Override
			public void onComplete(Object o) {
				if (o != null) {
					try {
						JSONObject jo = (JSONObject) o;
						// optInt and optString do not throw. A missing ret reads as 0 and missing
						// names read as empty strings, so such a reply still reaches queryUser.
						int ret = jo.optInt("ret");
						if (ret == 0) {
							String nickName = jo.optString("nickname");
							String icon = jo.optString("figureurl_qq_2");
							SDKUser user = new SDKUser();
							user.nickname = nickName;
							user.logourl = icon;
							user.openid = openId;
							// The type tag goes with the user to the server lookup and, on
							// failure, on to registration.
							user.openIdType = "qq";
							queryUser(user);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		String appid = getString(R.string.wx_appid);
		api = WXAPIFactory.createWXAPI(this, appid);
		// The WeChat API must be created and registered with the app id before loginWithWx can
		// send its auth request.
		api.registerApp(appid);
	}

	private void queryUser(SDKUser sdkUser){
		UserAccountByOpenIdManager manager = new UserAccountByOpenIdManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
			@Override
			public void OnStart() {
				UIHelper.showDialog(sInstance);
			}
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnError(String errorMsg, int statusCode) {
				// A lookup error with a message is treated as "no linked account", so registration
				// opens with the third-party profile.
				if (!TextUtils.isEmpty(errorMsg)) {
					UIHelper.dismissDialog();
					toRegister(sdkUser);
				}
			}
			
			@Override
			public void OnEnd(UserAccountEntity result) {
				UIHelper.dismissDialog();
				// A success code with an account logs in. A success code with no account, any
				// other code, or a null result all open registration with the profile.
				if (result != null && "0000".equals(result.code)) {
					UserAccountEntity.UserAccount userAccount = result.UserAccount;
					if (userAccount != null) {
						AppPreference.I().setLogin(true);
						UserEntity user = new UserEntity();
						// Only the phone is copied into the cached UserEntity, while the full
						// account is cached under its own key. ForgetPasswordActivity deletes both
						// keys.
						user.phone = userAccount.phone;
						AppContext.getInstance().saveObject(user,UserEntity.class.getSimpleName());
						AppContext.getInstance().saveObject(result.UserAccount,UserAccountEntity.UserAccount.class.getSimpleName());
						UIHelper.showToast(sInstance,R.string.fl_login_success);
						toMain();
					}else {
						toRegister(sdkUser);
					}
				}else {
					toRegister(sdkUser);
				}
			}
		});
		// Sends the openId field rather than sdkUser.openid. Both paths set these to the same
		// value before calling here.
		manager.getUserAccountByOpenId(openId, sdkUser.openIdType);
	}
	
	private void initView(){
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			toLogin();
			break;
		case R.id.btn_qq:
			loginWithQQ();
			break;
		case R.id.btn_wx:
			loginWithWx();
			break;
		case R.id.btn_forget_pwd:
			toForgetPwd();
			break;
		case R.id.btn_register:
			toRegister(null);
			break;
		}
	}

	private void loginWithQQ(){
		// With a valid saved session, the QQ login screen is skipped and the profile is fetched
		// straight away.
		if (!mTencent.isSessionValid()) {  
			mTencent.login(sInstance, scope, loginListener); 
		} else {
			userInfo = new UserInfo(getApplicationContext(), mTencent.getQQToken());
			userInfo.getUserInfo(userInfoListener);
		}
	}
	
	private void loginWithWx(){
		uuid = "wx_login";
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = uuid;
		// This class picks up the auth code only through the ACTION_WX_CODE broadcast handled by
		// the receiver above.
		api.sendReq(req);
	}
	
	private void toLogin(){
		String account = et_account.getText().toString();
		String pwd = et_pwd.getText().toString();
		// The account is checked before the password, so only the first empty field is reported.
		if(TextUtils.isEmpty(account)){
			UIHelper.showToast(sInstance, R.string.fl_account_empty);
			return;
		}
		
		if(TextUtils.isEmpty(pwd)){
			UIHelper.showToast(sInstance, R.string.fl_pwd_empty);
			return;
		}
		
		LoginManager manager = new LoginManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserEntity>() {
			@Override
			public void OnStart() {
				UIHelper.showDialog(sInstance);
			}
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnError(String errorMsg, int statusCode) {
				if (!TextUtils.isEmpty(errorMsg)) {
					UIHelper.dismissDialog();
					UIHelper.showToast(sInstance, errorMsg);
				}
			}
			
			@Override
			public void OnEnd(UserEntity result) {
				UIHelper.dismissDialog();
				if (result != null) {
					if ("0000".equals(result.code)) {
						AppPreference.I().setLogin(true);
						// The typed account is stored as the phone on the returned user before it
						// is cached, so the cached phone is exactly what was typed.
						result.phone = account;
						AppContext.getInstance().saveObject(result,UserEntity.class.getSimpleName());
						UIHelper.showToast(sInstance,R.string.fl_login_success);
						toMain();
					}else {
						UIHelper.showToast(sInstance, result.message);
					}
				}else {
					UIHelper.showToast(sInstance,R.string.fl_login_fail);
				}
			}
		});
		manager.login(account, pwd);
	}
	
	private void toMain(){
		Intent intent = new Intent(sInstance,MainActivity.class);
		startActivity(intent);
		// finish removes the login screen, so pressing back in MainActivity does not return here.
		finish();
	}
	
	
	private void toForgetPwd() {
		Intent intent = new Intent(sInstance,ValidatePhoneActivity.class);
		// type 1: find password
		intent.putExtra(IntentConfig.INTENT_TYPE, 1);
		startActivity(intent);
	}
	
	private void toRegister(SDKUser sdkUser){
		Intent intent = new Intent(sInstance,ValidatePhoneActivity.class);
		// type 0: register
		intent.putExtra(IntentConfig.INTENT_TYPE, 0);
		// The password-screen button and the WeChat failure paths pass null, so registration then
		// starts with no profile extra.
		if (sdkUser != null) {
			intent.putExtra(SDKUser.class.getSimpleName(), sdkUser);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the QQ login screen
		if (requestCode == 11101) {
			// Hands the QQ login result to loginListener. super still runs for every request code.
			Tencent.onActivityResultData(requestCode, resultCode, data,loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getToken(String code){
		GetWechatTokenManager manager = new GetWechatTokenManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WechatToken>() {
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnError(String errorMsg, int statusCode) {
				if (!TextUtils.isEmpty(errorMsg)) {
					// A WeChat token error falls back to plain registration without a profile,
					// unlike a QQ or lookup failure, which carries one.
					toRegister(null);
				}
			}
			
			@Override
			public void OnEnd(WechatToken result) {
				if (result != null) {
					// The token's access_token and openid are both needed for the profile request
					// that follows.
					getWechatUser(result);
				}else {
					toRegister(null);
				}
			}
		});
		manager.getToken(code);
	}
	
	private void getWechatUser(WechatToken result){
		// Saved in the field so that queryUser sends this WeChat id.
		openId = result.openid;
		GetWechatUserManager manager = new GetWechatUserManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WechatUser>() {
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnError(String errorMsg, int statusCode) {
				if (!TextUtils.isEmpty(errorMsg)) {
					toRegister(null);
				}
			}
			
			@Override
			public void OnEnd(WechatUser result) {
				// A null profile does nothing further, so the user stays on the login screen.
				if (result != null) {
					SDKUser user = new SDKUser();
					user.nickname = result.nickname;
					user.logourl = result.headimgurl;
					user.openid = openId;
					user.openIdType = "wx";
					queryUser(user);
				}
			}
		});
		manager.getWechatUser(result.access_token,result.openid);
	}
	
	private void registerWxRegisterReciver() {
		IntentFilter filter = new IntentFilter(IntentConfig.ACTION_WX_CODE);
		// Uses LocalBroadcastManager, so only broadcasts sent inside this app's process reach the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(registerWxRegisterReciver, filter);
	}

	private void unregisterWxRegisterReciver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registerWxRegisterReciver);
	}
}
