/*
 * Lists the role labels from the arr_role string array and returns the tapped one to the caller as
 * its label plus a numeric value string. For example, tapping the third row returns value "3".
 */
package com.renvato.league.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.RoleAdapter;
import com.renvato.league.utils.IntentConfig;

public class ChooseRoleActivity extends BaseActivity{
	private ListView mListView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_role);
		initView();
		String[] arr_role = getResources().getStringArray(R.array.arr_role);
		RoleAdapter adapter = new RoleAdapter(sInstance, arr_role);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label is taken from the adapter at the tapped position, so it matches the
				// row the user saw. The cast assumes the adapter's items are strings.
				String role = (String) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra(IntentConfig.INTENT_ROLE, role);
				// role values are 1-based
				intent.putExtra(IntentConfig.INTENT_ROLE_VALUE, String.valueOf(position + 1));
				// Both extras travel in one result intent, so the caller reads the label and the
				// value together.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initView(){
		mListView = (ListView) findViewById(R.id.listView);
	}
}
