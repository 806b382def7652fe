/*
 * Loads the cities of the province passed in the launch intent and returns the tapped city to the
 * caller as the activity result. onCreate reads the province before calling loadCities, because
 * the request needs its code. The list and its click handler are set up only after a reply with
 * code "0000". When a city is picked, the province name is copied onto it before the screen
 * finishes.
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
import com.renvato.league.entity.CityEntitiy;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.CityManager;
import com.renvato.league.utils.UIHelper;

import java.util.List;

public class ChooseCityActivity extends BaseActivity {
	private ListView mListView;
	private AreaEntity mAreaEntity;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// Callers must put the province under the simple class name of AreaEntity, because
		// loadCities reads its code straight away.
		mAreaEntity = (AreaEntity) getIntent().getSerializableExtra(AreaEntity.class.getSimpleName());
		initView();
		loadCities();
	}

	private void initView(){
		mListView = (ListView) findViewById(R.id.listView);
	}
	
	private void loadCities(){
		CityManager manager = new CityManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CityEntitiy>() {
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
			public void OnEnd(CityEntitiy result) {
				UIHelper.dismissDialog();
				if (result != null) {
					// Only the exact string "0000" fills the list. Any other code shows the
					// server's message, and a null result shows a generic load-failure toast.
					if ("0000".equals(result.code)) {
						setView(result);
					}else {
						UIHelper.showToast(sInstance, result.message);
					}
				}else {
					UIHelper.showToast(sInstance, R.string.fl_load_fail);
				}
			}
		});
		// The province code is the only input to the request, so the cities shown depend entirely
		// on the province the caller passed.
		manager.loadCities(mAreaEntity.code);
	}
	
	private void setView(CityEntitiy result){
		List<AreaEntity> cities = result.cities;
		AreaAdapter adapter = new AreaAdapter(sInstance, cities);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AreaEntity areaEntity = (AreaEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// Sets the name on the adapter's own item, then returns it, so the caller gets the
				// city and its province name in one object.
				areaEntity.provincename = mAreaEntity.name;
				intent.putExtra(AreaEntity.class.getSimpleName(), areaEntity);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
