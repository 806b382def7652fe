/*
 * Verifies a phone number with an SMS code before either registration (type 0) or password reset
 * (any other type). In registration mode, getCode first asks HasRegisterManager whether the number
 * is taken. sendSms then generates a random code, stores it in et_code's tag and the phone in
 * et_phone's tag, sends it through SmsManager, and starts a 60-second resend countdown once the
 * server accepts. The Next button compares the entered code and phone with those tags. On a match
 * it forwards the phone to ForgetPasswordActivity or, with code, avatar url and SDK user, to
 * RegisterActivity, then finishes. Registration mode also lets the user pick, crop and upload an
 * avatar, which replaces url.
 */
package com.renvato.league.activity.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ExistEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.SDKUser;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.HasRegisterManager;
import com.renvato.league.manager.SmsManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.utils.Utils;
import com.renvato.league.views.ComTitleView;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.File;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 验证手机号码
 */
public class ValidatePhoneActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_phone;
    private EditText et_code;
    private ImageView iv_user;
    private Button btn_code;

    /**
     * Crop destination set by addPic before the picker opens, and read again when the crop result
     * arrives.
     */
    private String out_path;
    /**
     * Avatar URL forwarded to RegisterActivity. It is seeded from the SDK user's logo, replaced
     * after a successful upload, and may stay null.
     */
    private String url;

    /**
     * Re-read from et_phone by getCode, gotoRegister and toForget. sendSms sends to whatever value
     * it holds at that moment.
     */
    private String phone;
    /**
     * The last generated code. The Next checks read the copy stored in et_code's tag, not this
     * field.
     */
    private String code;

    private ComTitleView mComTitleView;

    /**
     * Read from INTENT_TYPE with a default of 0. Any non-zero value selects the password-reset
     * path.
     */
    private int type = 0; //0:注册 1:忘记密码

    private int REQUEST_CODE = 0;
    private SDKUser mSDKUser;
    /**
     * Kept so onDestroy can cancel it. A running timer would otherwise keep updating btn_code
     * after the screen is gone.
     */
    private CountDownTimer cdt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone);
        // Joins the same list RegisterActivity finishes on success.
        UIHelper.register_activities.add(this);
        mSDKUser = (SDKUser) getIntent().getSerializableExtra(SDKUser.class.getSimpleName());
        type = getIntent().getIntExtra(IntentConfig.INTENT_TYPE, 0);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cdt != null){
            cdt.cancel();
        }
    }

    private void initView(){
        mComTitleView = findViewById(R.id.main_title);
        // One layout serves both flows, so only the title differs by type.
        if(type == 0){
            mComTitleView.setComTitle(R.string.fl_register);
        }else {
            mComTitleView.setComTitle(R.string.fl_forget_pwd);
        }
        iv_user = findViewById(R.id.iv_user);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        btn_code = findViewById(R.id.btn_get_code);
        btn_code.setOnClickListener(this);

        // A non-empty SDK logo becomes both the preview and url, so registration can go ahead
        // without an upload.
        if(mSDKUser != null){
            String logourl = mSDKUser.logourl;
            if(!TextUtils.isEmpty(logourl)){
                this.url = logourl;
                Glide.with(sInstance).load(logourl).into(iv_user);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                if(type == 0){
                    gotoRegister();
                }else {
                    toForget();
                }
                break;
            case R.id.btn_add_pic:
                // Avatar picking is only offered in registration mode. In reset mode the tap does
                // nothing.
                if(type == 0){
                    PermissionUtil.getInstance().request(sInstance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                        @Override
                        public void onPermissionGranted() {
                            addPic();
                        }
                        @Override
                        public void onPermissionGranted(String... permissions) {}
                        @Override
                        public void onPermissionDenied(String... permissions) {}
                        @Override
                        public void onRationalShow(String... permissions) {}
                    });
                }
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the same code and phone checks as gotoRegister, but forwards only the phone.
     */
    private void toForget(){
        phone = et_phone.getText().toString();

        if(TextUtils.isEmpty(phone)){
            UIHelper.showToast(sInstance, R.string.fl_phone_empty);
        }else {
            String c = et_code.getText().toString();
            if(TextUtils.isEmpty(c)){
                UIHelper.showToast(sInstance, R.string.fl_code_empty);
            }else {
                // no tag until a code has been sent
                Object tag = et_code.getTag();
                String code = tag == null ? null : tag.toString();
                // Both must match: the entered code must equal the last code sent, and the phone
                // field must still equal the number it was sent to. For example, if a code is sent
                // to number A and the field is then changed to number B, the correct code is
                // rejected.
                if(!c.equals(code) || !phone.equals(et_phone.getTag())){
                    UIHelper.showToast(sInstance, R.string.fl_code_error);
                }else {
                    Intent intent = new Intent(sInstance, ForgetPasswordActivity.class);
                    intent.putExtra(IntentConfig.INTENT_PHONE, phone);
                    startActivity(intent);
                    // Finishing here means Back from the reset screen does not return to this one.
                    finish();
                }
            }
        }
    }

    private void addPic(){
        // A fresh UUID-named file per pick, fixed before the picker starts so the crop result can
        // find it.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";
        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE){
                if(data != null){
                    List<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
                    // Takes the single selection allowed by setPhotoCount(1).
                    String path = photos.get(0);
                    Crop.of(Uri.parse("file://"+path), Uri.parse("file://"+out_path)).asSquare().start(sInstance);
                }
            }else if(requestCode == Crop.REQUEST_CROP){ //裁剪图片结果
                // The crop result intent is not read. The cropped file is taken from out_path.
                upload(out_path);
            }
        }
    }
    private void upload(String img_path){
        ImageFile imgFile = new ImageFile(img_path);
        // The sampled bitmap is both uploaded as Base64 and shown as the preview on success.
        Bitmap bitmap = imgFile.getBitmapSample();
        String base64_bmp = ImageUtil.getBase64Image(bitmap);

        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int code) {
                if(!TextUtils.isEmpty(msg)){
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ImageURL entity) {
                UIHelper.dismissDialog();
                if(entity != null){
                    // Only a "0000" reply replaces url and the preview. The message is toasted
                    // either way.
                    if("0000".equals(entity.code)){
                        url = entity.URL;
                        iv_user.setImageBitmap(bitmap);
                    }
                    UIHelper.showToast(sInstance, entity.message);
                }else {
                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);
                }
            }
        });

        manager.upload(base64_bmp);
    }

    /**
     * An empty phone only shows a toast. Registration first checks whether the number is already
     * registered, while reset mode sends the SMS straight away without that check.
     */
    private void getCode(){
        phone = et_phone.getText().toString();

        if(TextUtils.isEmpty(phone)){
            UIHelper.showToast(sInstance, R.string.fl_phone_empty);
        }else if(type == 0){
            HasRegisterManager manager = new HasRegisterManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExistEntity>() {
                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String msg, int code) {

                }

                @Override
                public void OnSucceed() {

                }

                @Override
                public void OnEnd(ExistEntity entity) {
                    if(entity != null){
                        // Sending is blocked only when the lookup answers "0000" with exist "y". A
                        // null entity or any other reply falls through to sendSms.
                        if("0000".equals(entity.code) && "y".equals(entity.exist)){
                            UIHelper.showToast(sInstance, R.string.fl_phone_register);
                        }else {
                            sendSms();
                        }
                    }else {
                        sendSms();
                    }
                }
            });
            manager.isExist(phone);
        }else {
            sendSms();
        }
    }

    private void sendSms(){
        // Each send replaces the previous code and phone in the tags, so only the most recent code
        // passes the Next checks.
        code = Utils.getRndCode();
        et_code.setTag(code);
        // the code holds only for the number it was sent to
        et_phone.setTag(phone);

        SmsManager manager = new SmsManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity entity) {
                if(entity != null){
                    // The countdown starts only on "0000". Another reply toasts its message, and a
                    // null entity shows nothing.
                    if("0000".equals(entity.code)){
                        reset();
                    }else {
                        UIHelper.showToast(sInstance, entity.message);
                    }
                }
            }
        });
        manager.sendSms(phone, code);
    }

    private void reset(){
        // Disabling the button stops a second request while the countdown runs.
        btn_code.setEnabled(false);
        // The countdown runs 60000 ms with 1000 ms ticks. The label shows whole seconds remaining,
        // so 59500 ms left shows 59.
        cdt = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText(getString(R.string.fl_get_code_1, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled with its original label so a
                // new code can be requested.
                btn_code.setEnabled(true);
                btn_code.setText(R.string.fl_get_code);
            }
        };
        cdt.start();
    }

    /**
     * Checks the phone, the code, and that both match the tags, then forwards the code, phone and
     * url. The SDK user is forwarded only when one was passed in.
     */
    private void gotoRegister(){
        phone = et_phone.getText().toString();

        if(TextUtils.isEmpty(phone)){
            UIHelper.showToast(sInstance, R.string.fl_phone_empty);
        }else {
            String c = et_code.getText().toString();
            if(TextUtils.isEmpty(c)){
                UIHelper.showToast(sInstance, R.string.fl_code_empty);
            }else {
                // no tag until a code has been sent
                Object tag = et_code.getTag();
                String code = tag == null ? null : tag.toString();
                if(!c.equals(code) || !phone.equals(et_phone.getTag())){
                    UIHelper.showToast(sInstance, R.string.fl_code_error);
                }else {
                    Intent intent = new Intent(sInstance, RegisterActivity.class);
                    intent.putExtra(IntentConfig.INTENT_CODE, c);
                    intent.putExtra(IntentConfig.INTENT_PHONE, phone);
                    intent.putExtra(IntentConfig.INTENT_URL, url);

                    if(mSDKUser != null){
                        intent.putExtra(SDKUser.class.getSimpleName(), mSDKUser);
                    }
                    startActivity(intent);
                    // Finishing here means Back from the registration screen does not return to
                    // this one.
                    finish();
                }
            }
        }
    }
}
