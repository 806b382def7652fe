/*
 * Collects a new course from a form and sends it to the server through AddCourseManager. Tapping
 * the type row opens a list dialog whose choice sets both type and the label. Tapping the add
 * button is allowed only while the agreement box is ticked; it validates the five inputs in order
 * and submits them with the cached user's phone. The request listener shows a progress dialog and
 * closes the screen when the reply code is "0000".
 */
package com.renvato.league.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.AppWebActivity;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddCourseManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;

/**
 * 添加课程
 */
public class AddCourseActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tv_c_type;
    private EditText et_c_name;
    private EditText et_c_time;
    private EditText et_c_money;
    private EditText et_c_addr;
    private CheckBox cb_course;

    /**
     * Course type as text, set only by chooseType; it stays null until a type is picked, and
     * addCourse rejects that case first.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);

        initView();
    }

    private void initView()
    {
        tv_c_type = (TextView) findViewById(R.id.tv_c_type);
        et_c_name = (EditText) findViewById(R.id.et_c_name);
        et_c_time = (EditText) findViewById(R.id.et_c_time);
        et_c_money = (EditText) findViewById(R.id.et_c_money);
        et_c_addr = (EditText) findViewById(R.id.et_c_addr);
        cb_course = (CheckBox) findViewById(R.id.cb_course);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_type://课程类型
                chooseType();
                break;
            case R.id.tv_course://查看教练课程协议
                viewCourseLicense();
                break;
            case R.id.btn_add://添加课程
                // The course is sent only while the coach agreement box is ticked; otherwise a
                // toast asks for agreement and no field is checked.
                if (cb_course.isChecked())
                    addCourse();
                else
                    UIHelper.showToast(sInstance, R.string.fl_agree_license);
                break;
            default:
                break;
        }
    }

    /**
     * 查看教练课程协议
     */
    private void viewCourseLicense()
    {
        Intent intent = new Intent(sInstance, AppWebActivity.class);
        intent.putExtra(IntentConfig.INTENT_URL,
                "http://203.0.113.10:8080/club/ht/user/getCoachProtocol");
        startActivity(intent);
    }

    /**
     * 课程类型
     */
    private void chooseType()
    {
        // The dialog lists the arr_course string array, which is final so that the item listener
        // can read the picked label.
        final String[] course_arr = getResources().getStringArray(R.array.arr_course);
        new AlertDialog.Builder(sInstance).setItems(course_arr, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The stored type is the one-based position: the first item (which 0) gives "1",
                // and the third gives "3".
                type = String.valueOf(which + 1);
                tv_c_type.setText(course_arr[which]);
            }
        }).create().show();
    }

    /**
     * 添加课程
     */
    private void addCourse()
    {
        // Fields are read as raw text without trimming, and TextUtils.isEmpty only tests length,
        // so input made only of spaces passes the checks below.
        String name = et_c_name.getText().toString();
        String time = et_c_time.getText().toString();
        String money = et_c_money.getText().toString();
        String addr = et_c_addr.getText().toString();

        //表单验证
        if (TextUtils.isEmpty(type))
        {
            // Checks run in the order type, name, time, money, address; only the first empty one
            // is reported, and the method returns before any request is made.
            UIHelper.showToast(sInstance, R.string.fl_c_type_empty);
            return;
        }
        if (TextUtils.isEmpty(name))
        {
            UIHelper.showToast(sInstance, R.string.fl_c_name_empty);
            return;
        }
        if (TextUtils.isEmpty(time))
        {
            UIHelper.showToast(sInstance, R.string.fl_c_time_empty);
            return;
        }
        if (TextUtils.isEmpty(money))
        {
            UIHelper.showToast(sInstance, R.string.fl_c_money_empty);
            return;
        }
        if (TextUtils.isEmpty(addr))
        {
            UIHelper.showToast(sInstance, R.string.fl_c_addr_empty);
            return;
        }

        AddCourseManager manager = new AddCourseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>()
        {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code)
            {
                // The progress dialog is dismissed and the toast shown only when the error text is
                // non-empty.
                if (!TextUtils.isEmpty(error))
                {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed()
            {
            }

            @Override
            public void OnEnd(BaseEntity result)
            {
                UIHelper.dismissDialog();
                if (result != null)
                {
                    // Only a reply code of "0000" closes the screen; the server message is toasted
                    // in either case, after finish() has been called.
                    if ("0000".equals(result.code))
                        finish();
                    UIHelper.showToast(sInstance, result.message);
                }
                else
                    UIHelper.showToast(sInstance, R.string.fl_add_course_fail);
            }
        });

        // The phone comes from the UserEntity cached in AppContext under its simple class name, so
        // a user must already be saved there when this runs.
        UserEntity userEntity = (UserEntity)
                AppContext.getInstance().readObject(UserEntity.class.getSimpleName());

        // The manager takes its arguments in the order phone, name, type, money, time, address,
        // which differs from the form order.
        manager.addCourse(userEntity.phone, name, type, money, time, addr);
    }
}
