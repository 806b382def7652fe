/*
 * Lets the user fill in a new club (logo, name, description, founding date) and submit it to the
 * server. Tapping the logo asks for storage read permission, opens a one-photo picker, crops the
 * chosen image square into out_path, then uploads it Base64-encoded and keeps the returned URL in
 * url. Name and description come back from EditValueActivity through onActivityResult and are kept
 * Base64-encoded. The title bar's right button calls addClub, which needs url and name and closes
 * with RESULT_OK when the server answers code "0000".
 */
package com.renvato.league.activity.club;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.mine.EditValueActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddClubManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.timepicker.DatePickDialog;
import com.renvato.league.views.timepicker.OnSureLisener;
import com.renvato.league.views.timepicker.bean.DateType;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 创建俱乐部
 *
 */

public class AddClubActivity extends BaseActivity implements View.OnClickListener {


    private ImageView iv_logo;

    private TextView tv_create_name;

    private TextView tv_city;

    private TextView tv_club_name;

    private TextView tv_create_time;

    private TextView tv_info;

    /**
     * Club name as Base64 of the typed text's bytes, set in onActivityResult; addClub refuses to
     * submit while it is empty.
     */
    private String name;

    /**
     * Server URL of the uploaded logo, set only when the upload reply has code "0000"; addClub
     * requires it.
     */
    private String url;

    /**
     * Club description, Base64-encoded like name; addClub does not require it, so it may still be
     * null when submitted.
     */
    private String description;

    private ComTitleView comTitleView;


    /**
     * Sent to EditValueActivity as INTENT_TYPE and read back from the result, so onActivityResult
     * knows which field was edited.
     */
    private int TYPE_NAME = 0;

    private int TYPE_INFO = 1;

    /**
     * Request code for the photo picker; onActivityResult dispatches on it, so it must differ from
     * REQUEST_EDIT_CODE and Crop.REQUEST_CROP.
     */
    private int REQUEST_CODE = 0;

    private int REQUEST_EDIT_CODE = 1;

    /**
     * Target file for the cropped logo; chosen in addPic before the picker opens and read again
     * when the crop result arrives.
     */
    private String out_path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_club);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){

        comTitleView = (ComTitleView) findViewById(R.id.main_title);
        comTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addClub();
            }
        });

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_create_name = (TextView) findViewById(R.id.tv_create_name);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_club_name = (TextView) findViewById(R.id.tv_club_name);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_info = (TextView) findViewById(R.id.tv_club_info);

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {

        // Each case maps one tapped form row to its editor, picker or dialog; other ids are
        // ignored.
        switch (view.getId()){
            case R.id.view_logo:

                // The picker opens only from the no-argument onPermissionGranted; the denied and
                // rationale callbacks do nothing.
                PermissionUtil.getInstance().request(sInstance, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        addPic();
                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {

                    }

                    @Override
                    public void onRationalShow(String... permissions) {

                    }

                    @Override
                    public void onPermissionDenied(String... permissions) {

                    }
                });


                break;

            case R.id.view_create_name:

                toEditName();

                break;
            case R.id.view_club_name:

                toEditClubName();

                break;
            case R.id.view_create_time:

                showDatePicker();

                break;
            case R.id.view_info:

                toEditInfo();

                break;
        }
    }

    /**
     * 创建俱乐部
     */
    private void addClub(){

        // The logo is checked before the name, so with both missing only the logo message is
        // shown.
        if(TextUtils.isEmpty(url)){

            UIHelper.showToast(sInstance,R.string.fl_club_logo_empty);
        }
        else if(TextUtils.isEmpty(name)){

            UIHelper.showToast(sInstance,R.string.fl_club_name_empty);
        }
        else{

            AddClubManager manager = new AddClubManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                @Override
                public void OnStart() {

                    UIHelper.showDialog(sInstance);
                }

                @Override
                public void OnError(String msg, int errorNo) {

                    // As in the other requests, the dialog is dismissed and the toast shown only
                    // when the error message is non-empty.
                    if (!TextUtils.isEmpty(msg)) {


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

                        UIHelper.showToast(sInstance, entity.message);

                        // The server message is shown on every reply, but only code "0000" closes
                        // the screen and returns RESULT_OK to the caller.
                        if("0000".equals(entity.code)){

                            setResult(RESULT_OK);
                            finish();
                        }

                    }
                    else{

                        UIHelper.showToast(sInstance, R.string.fl_create_club_fail);
                    }
                }
            });

            UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            // name and description are sent already Base64-encoded; the stored user's phone is
            // sent with them.
            manager.addClub(name,url,user.phone,description);
        }

    }


    private void toEditName() {



    }

    /**
     * 编辑俱乐部名称
     */
    private void toEditClubName() {

        Intent intent = new Intent(sInstance, EditValueActivity.class);
        // Both editors share REQUEST_EDIT_CODE, so the type extra is the only thing telling their
        // results apart.
        intent.putExtra(IntentConfig.INTENT_TYPE, TYPE_NAME);

        startActivityForResult(intent, REQUEST_EDIT_CODE);

    }

    /**
     * 编辑俱乐部简介
     */
    private void toEditInfo() {

        Intent intent = new Intent(sInstance, EditValueActivity.class);
        intent.putExtra(IntentConfig.INTENT_TYPE, TYPE_INFO);

        startActivityForResult(intent, REQUEST_EDIT_CODE);
    }

    /**
     * 创建时间
     */
    private void showDatePicker(){

        // The dialog's message format and the SimpleDateFormat in onSure both use yyyy-MM-dd, so
        // the label shows the chosen day as a four-digit year and two-digit month and day.
        DatePickDialog dialog = new DatePickDialog(this);
//设置上下年分限制
        dialog.setYearLimt(5);
//设置标题
        dialog.setTitle(R.string.fl_date_picker);
//设置类型
        dialog.setType(DateType.TYPE_YMD);
//设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd");
//设置选择回调
        dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tv_create_time.setText(sdf.format(date));

            }
        });
        dialog.show();
    }

    /**
     * 添加图片
     */
    private void addPic(){

        // A random UUID file name under the app's image directory gives every pick a fresh crop
        // target, of the form <image dir>/<uuid>.jpg.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";
        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        // The picker allows one photo, with a camera entry and GIFs shown.
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 选择图片
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, such as a cancelled pick or crop, are ignored for every
        // request code.
        if(resultCode == RESULT_OK){

            if(requestCode == REQUEST_CODE) {

                if (data != null) {

                    ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);

                    // The photo count is set to 1 in addPic, so the first entry is the only
                    // selection.
                    String path = photos.get(0);

                    Crop.of(Uri.parse("file://" + path), Uri.parse("file://" + out_path)).asSquare().start(sInstance);
                }

            }
            else if(requestCode == Crop.REQUEST_CROP){

                // The crop wrote its output to out_path, so that file, not the original pick, is
                // uploaded.
                upload(out_path);

            }
            else if(requestCode == REQUEST_EDIT_CODE){


                // A missing type defaults to 0, which equals TYPE_NAME.
                int type = data.getIntExtra(IntentConfig.INTENT_TYPE,0);
                String value = data.getStringExtra(IntentConfig.INTENT_VALUE);
                if(TYPE_NAME == type){

                    // The label keeps the plain text while the field stores Base64 of
                    // value.getBytes() in the platform default charset.
                    name = Base64.encode(value.getBytes());
                    tv_club_name.setText(value);
                }
                else if(TYPE_INFO == type){

                    description = Base64.encode(value.getBytes());
                    tv_info.setText(value);
                }
            }
        }


    }


    /**
     * 上传图片
     */
    private void upload(String path){



        ImageFile imgFile = new ImageFile(path);

        // One sampled bitmap serves both purposes: it is encoded for upload and, being final, is
        // shown in iv_logo from the callback once the upload succeeds.
        final Bitmap bitmap = imgFile.getBitmapSample();
        String base64_bmp = ImageUtil.getBase64Image(bitmap);

        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
            @Override
            public void OnStart() {

                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorNo) {

                if (!TextUtils.isEmpty(msg)) {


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

                    if("0000".equals(entity.code)){

                        // The preview and url change only on code "0000"; the server message is
                        // shown either way.
                        url = entity.URL;
                        iv_logo.setImageBitmap(bitmap);
                    }

                    UIHelper.showToast(sInstance, entity.message);
                }
                else{

                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);
                }
            }
        });
        manager.upload(base64_bmp);


    }
}
