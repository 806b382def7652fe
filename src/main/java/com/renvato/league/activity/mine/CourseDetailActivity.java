/*
 * Shows one course passed in the intent and, when the sender sets INTENT_PAY, lets the user buy it
 * through WeChat Pay. Buying runs three steps in order: RandomManager fetches an order id,
 * WxPrepayManager asks the backend for a prepay order for the user's phone and the fee in fen, and
 * toWxPay hands the returned prepay fields to the WeChat app with the order id attached. Each step
 * starts only when the previous one answered code "0000"; any other outcome ends with a toast.
 */
package com.renvato.league.activity.mine;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.CourseEntity;
import com.renvato.league.entity.RandomEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.entity.WxPayPrePayEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.RandomManager;
import com.renvato.league.manager.WxPrepayManager;
import com.renvato.league.pay.Constants;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and read by both initView and loadPrepay, so it must be present in the
     * intent before either runs.
     */
    private CourseEntity.Course mCourse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Both senders put the course under its class's simple name.
        mCourse = (CourseEntity.Course) getIntent().getSerializableExtra(CourseEntity.Course.class.getSimpleName());
        // Defaults to false, so a sender that omits the flag gets a read-only detail page.
        boolean isPay = getIntent().getBooleanExtra(IntentConfig.INTENT_PAY, false);
        initView(isPay);
    }

    private void initView(boolean isPay) {
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_type = (TextView) findViewById(R.id.tv_type);
        TextView tv_fee = (TextView) findViewById(R.id.tv_fee);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_addr = (TextView) findViewById(R.id.tv_addr);
        Button btn_pay = (Button) findViewById(R.id.btn_pay);

        Resources res = getResources();
        String space = res.getString(R.string.fl_space);
        // cyceltype is 1-based into arr_course.
        String[] course_arr = res.getStringArray(R.array.arr_course);
        tv_name.setText(mCourse.name);
        // For example, cyceltype 2 picks course_arr[1], the second entry, which is appended after
        // the label and the space string.
        tv_type.setText(res.getString(R.string.fl_c_type) + space + course_arr[mCourse.cyceltype - 1]);
        tv_fee.setText(res.getString(R.string.fl_c_money1) + space + "¥" + mCourse.coursefee);
        tv_time.setText(res.getString(R.string.fl_c_time) + space + mCourse.coursecount);
        tv_addr.setText(res.getString(R.string.fl_c_addr) + space + mCourse.trainplace);

        // The buy button is only offered when the sender asks for payment.
        if (isPay) {
            // The click listener is attached only in this branch, so without the flag the button
            // never reaches onClick.
            btn_pay.setVisibility(View.VISIBLE);
            btn_pay.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay://购买课程
                loadRandomId();
                break;
            default:
                break;
        }
    }

    /**
     * 获取订单号，成功后再向后台请求微信预支付单
     */
    private void loadRandomId() {
        RandomManager manager = new RandomManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<RandomEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                // OnEnd does not follow an error, so the dialog is dismissed here.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(RandomEntity result) {
                UIHelper.dismissDialog();
                if (result == null) {
                    UIHelper.showToast(sInstance, R.string.fl_pay_fail);
                } else if ("0000".equals(result.code)) {
                    // The order id is carried into loadPrepay so that toWxPay can attach it to the
                    // payment request; the second request's OnStart shows the dialog again.
                    loadPrepay(result.randomId);
                } else {
                    UIHelper.showToast(sInstance, result.message);
                }
            }
        });
        manager.randId();
    }

    /**
     * 微信预支付
     */
    private void loadPrepay(final String randomId) {
        WxPrepayManager manager = new WxPrepayManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WxPayPrePayEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(WxPayPrePayEntity result) {
                UIHelper.dismissDialog();
                if (result == null) {
                    UIHelper.showToast(sInstance, R.string.fl_pay_fail);
                } else if ("0000".equals(result.code)) {
                    // randomId reaches here from loadRandomId through the final parameter captured
                    // by this listener.
                    toWxPay(result, randomId);
                } else {
                    UIHelper.showToast(sInstance, result.message);
                }
            }
        });
        // Below, Math.round absorbs binary floating-point error: a fee of 0.29 times 100 is
        // 28.999999999999996 in double arithmetic and rounds to "29", where a cast would give 28.
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // WeChat counts the total fee in fen.
        manager.getPrepay(user.phone, String.valueOf(Math.round(mCourse.coursefee * 100)));
    }

    /**
     * 调起微信支付。The result of a sent request comes back from WeChat; a request that cannot
     * be sent (no WeChat app) means the course is not paid.
     */
    private void toWxPay(WxPayPrePayEntity prepay, String randomId) {
        // The API object is built and registered with the app id from Constants before sendReq,
        // while the request itself carries the appid returned by the backend.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        PayReq req = new PayReq();
        req.appId = prepay.appid;
        req.partnerId = prepay.mch_id;
        req.prepayId = prepay.prepay_id;
        // This fixed package value goes with the other fields, which are copied from the backend's
        // prepay answer; the sign is taken as returned, not computed here.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = prepay.nonce_str;
        req.timeStamp = prepay.timeStamp;
        req.sign = prepay.sign;
        // The order id comes back with WeChat's answer.
        req.extData = randomId;
        // A true return means only that the request was handed to WeChat, not that payment
        // succeeded.
        if (!api.sendReq(req)) {
            UIHelper.showToast(sInstance, R.string.fl_pay_fail);
        }
    }
}
