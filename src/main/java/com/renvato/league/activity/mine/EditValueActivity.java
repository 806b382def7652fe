/*
 * Lets the user type one value and hands it back to the caller. The result also carries the type
 * number the caller passed in under INTENT_TYPE, or 0 when it was absent. Pressing the OK button
 * runs toEdit, which rejects an empty entry with a toast. Otherwise it sets RESULT_OK with the
 * value and type and closes the screen.
 */
package com.renvato.league.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;

public class EditValueActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_value;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The type is only echoed back in the result. This lets one caller use this screen for
        // several fields and tell which field a result belongs to.
        type = getIntent().getIntExtra(IntentConfig.INTENT_TYPE, 0);
        initView();
    }

    private void initView() {
        et_value = (EditText) findViewById(R.id.et_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                toEdit();
                break;
        }
    }

    private void toEdit() {
        String value = et_value.getText().toString();
        // TextUtils.isEmpty rejects only a zero-length entry, so whitespace such as a single space
        // is accepted and returned.
        if (TextUtils.isEmpty(value)) {
            UIHelper.showToast(sInstance, R.string.fl_edit_empty);
        } else {
            Intent i = new Intent();
            i.putExtra(IntentConfig.INTENT_VALUE, value);
            i.putExtra(IntentConfig.INTENT_TYPE, type);
            setResult(RESULT_OK, i);
            finish();
        }
    }

}
