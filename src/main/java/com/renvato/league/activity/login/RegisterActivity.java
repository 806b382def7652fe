/*
 * Collects the remaining registration details (nickname, password, role, area and an optional
 * avatar) for a phone number handed over by the previous screen, and submits them through
 * RegisterManager. The phone, the avatar URL and an optional SDKUser arrive as intent extras in
 * onCreate. The avatar can be replaced by picking one photo, cropping it square into a new file
 * and uploading it as Base64, which replaces url. Role and area come back from child activities
 * through onActivityResult. A register reply with code "0000" finishes each non-null activity in
 * UIHelper.register_activities, which this screen joins in onCreate.
 */
package com.renvato.league.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.AreaEntity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.SDKUser;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.RegisterManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.File;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shows the image at url on start, and the uploaded bitmap after a successful upload.
     */
    private ImageView iv_user;
    private EditText et_nickname;
    private EditText et_pwd;
    private Button btn_role, btn_area;

    /**
     * Destination file for the square crop. addPic sets it before the picker opens, and the crop
     * result reads it again, so it must not be reassigned in between.
     */
    private String out_path;
    /**
     * Avatar URL sent with the registration. It starts as the intent extra, may be null, and is
     * replaced only after an upload succeeds.
     */
    private String url;
    /**
     * Each request code must differ from Crop.REQUEST_CROP, because all of them are matched in the
     * same switch in onActivityResult.
     */
    static final int REQUEST_CODE = 0;
    static final int CODE_ROLE = 100;
    static final int CODE_AREA = 101;

    /**
     * Stays null until an area is chosen. toRegister refuses to submit while it is null.
     */
    private AreaEntity areaEntity;
    /**
     * role_name is shown on the button and checked for emptiness, while role_value is what the
     * register call sends.
     */
    private String role_name;
    private String role_value;

    private String phone;
    /**
     * Optional. When present, it pre-fills the nickname and supplies openid and openIdType to the
     * register call.
     */
    private SDKUser mSDKUser;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Joining this list lets a successful registration finish this screen together with the
        // other screens listed there.
        UIHelper.register_activities.add(this);
        phone = getIntent().getStringExtra(IntentConfig.INTENT_PHONE);
        url = getIntent().getStringExtra(IntentConfig.INTENT_URL);
        mSDKUser = (SDKUser) getIntent().getSerializableExtra(SDKUser.class.getSimpleName());
        initView();
    }

    private void initView(){
        iv_user = findViewById(R.id.iv_user);
        et_nickname = findViewById(R.id.et_nickname);
        et_pwd = findViewById(R.id.et_pwd);
        btn_role = findViewById(R.id.btn_role);
        btn_area = findViewById(R.id.btn_area);

        // Glide is only asked to load when a URL was passed in, so an empty extra leaves the
        // layout's default image.
        if(!TextUtils.isEmpty(url)){
            Glide.with(sInstance).load(url).into(iv_user);
        }

        if(mSDKUser != null){
            et_nickname.setText(mSDKUser.nickname);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register:
                toRegister();
                break;
            case R.id.btn_add_pic:
                // The picker opens only after read-storage permission is granted. On denial or
                // rationale the callbacks do nothing, so the tap has no visible effect.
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
                break;
            case R.id.btn_role:
                toChooseRole();
                break;
            case R.id.btn_area:
                toChooseArea();
                break;
            default:
                break;
        }
    }

    private void addPic(){
        // A random UUID file name gives each pick its own crop target. The path is fixed here,
        // before the picker starts, so it is ready when the crop result returns.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";

        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        // Limiting the selection to one photo is why onActivityResult can read only photos.get(0).
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void toRegister(){
        String nickname = et_nickname.getText().toString();
        String pwd = et_pwd.getText().toString();

        // If any field is missing, nothing is sent and no message is shown. The avatar URL is not
        // required and may be null or empty.
        if(!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(role_name) && areaEntity != null){
            RegisterManager manager = new RegisterManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                @Override
                public void OnStart() {
                    // The dialog opened here is closed by OnEnd unconditionally. OnError closes it
                    // only when it has a non-empty message.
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
                public void OnEnd(BaseEntity entity) {
                    UIHelper.dismissDialog();
                    if(entity != null){
                        // The server message is toasted whatever the code is.
                        UIHelper.showToast(sInstance, entity.message);

                        // On "0000" this finishes each listed activity, including this one. The
                        // list itself is not cleared here.
                        if("0000".equals(entity.code)){
                            if(UIHelper.register_activities != null){
                                for(Activity activity : UIHelper.register_activities){
                                    if(activity != null){
                                        activity.finish();
                                    }
                                }
                            }
                        }

                    }else {
                        UIHelper.showToast(sInstance, R.string.fl_register_fail);
                    }
                }
            });

            // Without an SDK user, the two openid arguments are sent as empty strings rather than
            // null.
            if(mSDKUser != null){
                manager.register(phone, url, pwd, role_value, areaEntity.provincecode, areaEntity.code, nickname, mSDKUser.openid, mSDKUser.openIdType);
            }else {
                manager.register(phone, url, pwd, role_value, areaEntity.provincecode, areaEntity.code, nickname, "", "");
            }
        }
    }

    private void toChooseRole(){
        Intent intent = new Intent(sInstance, ChooseRoleActivity.class);
        startActivityForResult(intent, CODE_ROLE);
    }

    private void toChooseArea(){
        Intent intent = new Intent(sInstance, ChooseProvinceActivity.class);
        startActivityForResult(intent, CODE_AREA);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so a cancelled crop leaves the avatar and url unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE:
                    if(data != null){
                        // photos.get(0) relies on the picker returning at least one path, which
                        // the single-photo limit set in addPic leads to.
                        List<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
                        String path = photos.get(0);
                        Crop.of(Uri.parse("file://"+path), Uri.parse("file://"+out_path)).asSquare().start(sInstance);
                    }
                    break;
                case Crop.REQUEST_CROP: //裁剪图片结果
                    // The crop's result intent is not read. The image is taken from out_path, set
                    // when the photo was picked.
                    upload(out_path);
                    break;
                case CODE_ROLE:
                    setRole(data);
                    break;
                case CODE_AREA:
                    setArea(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void upload(String img_path){
        // The same sampled bitmap is both Base64-encoded for upload and kept for the preview, so
        // the preview shows exactly what was sent.
        ImageFile imgFile = new ImageFile(img_path);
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
                    // Only a "0000" reply replaces url and the preview. Any other reply keeps the
                    // previous avatar, but its message is still toasted.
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

    private void setArea(Intent data){
        // The extra key is AreaEntity's simple class name, which must match the key
        // ChooseProvinceActivity's result uses.
        areaEntity = (AreaEntity) data.getSerializableExtra(AreaEntity.class.getSimpleName());
        btn_area.setText(areaEntity.name);
    }

    private void setRole(Intent data){
        // Both strings come from the role chooser. Only role_name is shown, and only role_value is
        // sent at registration.
        role_name = data.getStringExtra(IntentConfig.INTENT_ROLE);
        role_value = data.getStringExtra(IntentConfig.INTENT_ROLE_VALUE);

        btn_role.setText(role_name);
    }
}
