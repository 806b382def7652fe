/*
 * First screen of a two-step area picker: it loads the province list, opens ChooseCityActivity for
 * the tapped province, and passes the city that screen returns on to its own caller. The tapped
 * province is kept in mAreaEntity and sent to the city screen as an extra. CODE_AREA links that
 * launch to onActivityResult, which forwards the city and finishes, so both pickers close one
 * after the other.
 */
package com.renvato.league.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.AreaAdapter;
import com.renvato.league.entity.AreaEntity;
import com.renvato.league.entity.ProvinceEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.ProvinceManager;
import com.renvato.league.utils.UIHelper;

import java.util.List;

public class ChooseProvinceActivity extends BaseActivity {
	private ListView mListView;
	private AreaEntity mAreaEntity;

	/**
	 * Request code for the city screen. onActivityResult ignores results that carry any other
	 * code.
	 */
	static final int CODE_AREA = 0x65;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		initView();
		loadProvices();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
	}

	private void loadProvices() {
		ProvinceManager manager = new ProvinceManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ProvinceEntity>() {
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
			public void OnEnd(ProvinceEntity result) {
				UIHelper.dismissDialog();
				if (result != null) {
					// A "0000" code fills the list. Other codes toast the server message, and a
					// null result toasts a generic load failure.
					if ("0000".equals(result.code)) {
						setView(result);
					} else {
						UIHelper.showToast(sInstance, result.message);
					}
				} else {
					UIHelper.showToast(sInstance, R.string.fl_load_fail);
				}
			}
		});
		manager.loadProvince();
	}

	private void setView(ProvinceEntity result){
		List<AreaEntity> provinces = result.provinces;
		AreaAdapter adapter = new AreaAdapter(sInstance, provinces);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Overwritten on each tap, so it always holds the province last sent to the city
				// screen.
				mAreaEntity = (AreaEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent(sInstance,ChooseCityActivity.class);
				intent.putExtra(AreaEntity.class.getSimpleName(), mAreaEntity);
				startActivityForResult(intent, CODE_AREA);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the city screen is closed without a pick, its result code is not RESULT_OK, so this
		// screen stays open for another choice.
		if (requestCode == CODE_AREA && resultCode == RESULT_OK) {
			// ChooseCityActivity has already set the province name on this city, so it is passed
			// on unchanged under the same key.
			AreaEntity areaEntity = (AreaEntity) data.getSerializableExtra(AreaEntity.class.getSimpleName());
			Intent intent = new Intent();
			intent.putExtra(AreaEntity.class.getSimpleName(), areaEntity);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
