/*
 * Sets a new password for the phone number passed in the launch intent, after checking that both
 * password fields are filled and equal. On a "0000" reply it deletes the cached user and account
 * objects, clears the preferences and finishes. Any other reply leaves the screen open and shows a
 * toast. onClick reacts only to btn_ok.
 */
package com.renvato.league.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvato.league.AppContext;
import com.renvato.league.AppPreference;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.ChangePasswordManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_pwd, et_pwd1;
	private String phone;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_activity);
		// This number is sent together with the new password and is not checked on this screen.
		phone = getIntent().getStringExtra(IntentConfig.INTENT_PHONE);
		initView();
	}

	private void initView() {
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd_1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			changePwd();
			break;

		default:
			break;
		}
	}

	private void changePwd() {
		String pwd = et_pwd.getText().toString();
		String pwd1 = et_pwd1.getText().toString();

		// The checks run in order and return at the first failure, so only one toast appears:
		// first field empty, then second field empty, then a mismatch.
		if (TextUtils.isEmpty(pwd)) {
			UIHelper.showToast(sInstance, R.string.fl_pwd_empty);
			return;
		}

		if (TextUtils.isEmpty(pwd1)) {
			UIHelper.showToast(sInstance, R.string.fl_pwd1_empty);
			return;
		}

		// TextUtils.equals compares the text, so equal content passes even when the two strings
		// are different objects.
		if (!TextUtils.equals(pwd, pwd1)) {
			UIHelper.showToast(sInstance, R.string.fl_pwd_equal);
			return;
		}

		ChangePasswordManager manager = new ChangePasswordManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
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
			public void OnEnd(BaseEntity result) {
				UIHelper.dismissDialog();
				if (result != null) {
					if ("0000".equals(result.code)) {
						UIHelper.showToast(sInstance, R.string.fl_change_pwd_ok);
						
						// password changed: drop the cached session so the user logs in again
						AppContext.getInstance().delCache(UserEntity.class.getSimpleName());
						AppContext.getInstance().delCache(UserAccountEntity.UserAccount.class.getSimpleName());
						// clear() removes every preference, including the login flag. That is why
						// "isfirstuse" is written back as false straight afterwards.
						AppPreference.I().clear();
						AppPreference.I().putBoolean("isfirstuse", false);
						finish();
					} else {
						UIHelper.showToast(sInstance, result.message);
					}
				} else {
					// A null result means there was no usable reply, so a generic request-failure
					// toast is shown instead of a server message.
					UIHelper.showToast(sInstance, R.string.fl_req_fail);
				}
			}
		});
		// Only the first field's value is sent; the second field served only as the match check
		// above.
		manager.changePwd(phone, pwd);
	}

}
