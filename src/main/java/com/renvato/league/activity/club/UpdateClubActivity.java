/*
 * Edits an existing club that arrives in the intent. The screen shows its logo, decoded name and
 * decoded description. Row taps, dispatched by view id in onClick, lead to one of three things: a
 * logo flow (permission, photo picker, square crop, upload), an EditValueActivity round trip for
 * the name or description, or a date picker. The fields url, name and description hold the values
 * that updateClub sends. name and description stay Base64-encoded, and url is the server URL of
 * the logo. onActivityResult is the single place where each launched screen's result is routed
 * back into that state.
 */
package com.renvato.league.activity.club;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.mine.EditValueActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.UpdateClubManager;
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
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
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

public class UpdateClubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * name and description always keep the encoded form sent to the server. Only the TextViews
     * show the decoded text.
     */
    private String name;
    private String description;
    /**
     * These values go to EditValueActivity as IntentConfig.INTENT_TYPE and come back with the
     * edited text, marking which field changed.
     */
    private int TYPE_NAME = 0;
    private int TYPE_INFO = 1;
    private ImageView iv_logo;
    private TextView tv_create_name;
    private TextView tv_city;
    private TextView tv_club_name;
    private TextView tv_create_time;
    private TextView tv_info;
    private ComTitleView comTitleView;
    /**
     * onActivityResult tells results apart by these codes and Crop.REQUEST_CROP. REQUEST_CODE is
     * tested first, so its value must not equal Crop's code.
     */
    private int REQUEST_CODE = 0;
    private int REQUEST_EDIT_CODE = 1;
    /**
     * url is seeded from the club's existing logo and replaced after a successful upload.
     * updateClub refuses to save while it is empty.
     */
    private String url;
    /**
     * out_path is set in addPic before the picker opens. It is read again when the crop result
     * arrives, so that flow depends on this field surviving in between.
     */
    private String out_path;
    private ClubEntity.Club club;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_club);
        // initView reads club fields directly, so this activity expects a Club under
        // IntentConfig.INTENT_VALUE.
        club = (ClubEntity.Club)getIntent().getSerializableExtra(IntentConfig.INTENT_VALUE);
        initView();
    }

    private void initView() {
        comTitleView = (ComTitleView) findViewById(R.id.main_title);
        comTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateClub();
            }
        });
        iv_logo = (ImageView)findViewById(R.id.iv_logo);
        tv_create_name = (TextView)findViewById(R.id.tv_create_name);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_club_name = (TextView)findViewById(R.id.tv_club_name);
        tv_create_time = (TextView)findViewById(R.id.tv_create_time);
        tv_info = (TextView)findViewById(R.id.tv_club_info);

        String logourl = club.logourl;
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder
                .cornerRadiusDp(35)
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .oval(false)
                .build();
        if(!TextUtils.isEmpty(logourl)) {
            // Seeding url with the current logo lets the club be saved without uploading a new
            // picture.
            url = logourl;
            Glide.with(sInstance).load(logourl).into(iv_logo);
        }
        name = club.name;
        // The raw encoded name is kept in name, and only the decoded copy is shown.
        tv_club_name.setText(new String(Base64.decode(club.name)));
        description = club.description;
        if(!TextUtils.isEmpty(description)) {
            tv_info.setText(new String(Base64.decode(description)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_logo:
                // The photo picker opens only after read permission is granted. A denial leaves
                // the logo unchanged.
                PermissionUtil.getInstance().request(sInstance, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        addPic();
                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {

                    }

                    @Override
                    public void onPermissionDenied(String... permissions) {

                    }

                    @Override
                    public void onRationalShow(String... permissions) {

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

    private void updateClub() {
        // The logo check runs before the name check, so a club missing both shows only the logo
        // message.
        if(TextUtils.isEmpty(url)) {
            UIHelper.showToast(sInstance, R.string.fl_club_logo_empty);
            return;
        }
        if(TextUtils.isEmpty(name)) {
            UIHelper.showToast(sInstance, R.string.fl_club_name_empty);
            return;
        }
        UpdateClubManager manager = new UpdateClubManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int responseStatus) {
                if(!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                // The server message is shown either way. Only code "0000" sets RESULT_OK and
                // closes the screen, which tells the caller the club changed.
                if(result != null) {
                    UIHelper.showToast(sInstance, result.message);
                    if("0000".equals(result.code)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }else {
                    UIHelper.showToast(sInstance, R.string.fl_update_club_fail);
                }
            }
        });
        // The create-time text is not sent: only id, name, logo URL and description go to the
        // server.
        manager.updateClub(club.id, name, url, description);
    }

    private void toEditClubName() {
        Intent intent = new Intent(sInstance, EditValueActivity.class);
        // Only the field type is passed. EditValueActivity returns it with the new text, and that
        // returned type decides which field gets updated.
        intent.putExtra(IntentConfig.INTENT_TYPE, TYPE_NAME);
        startActivityForResult(intent, REQUEST_EDIT_CODE);
    }

    private void toEditName() {

    }

    private void toEditInfo(){
        Intent intent = new Intent(sInstance, EditValueActivity.class);
        intent.putExtra(IntentConfig.INTENT_TYPE, TYPE_INFO);
        startActivityForResult(intent, REQUEST_EDIT_CODE);
    }

    private void showDatePicker() {
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setYearLimt(5);
        dialog.setTitle(R.string.fl_date_picker);
        dialog.setType(DateType.TYPE_YMD);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The chosen date is only written into tv_create_time, in the same yyyy-MM-dd form
                // the dialog shows.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                tv_create_time.setText(formatter.format(date));
            }
        });
        dialog.show();
    }

    private void addPic() {
        // A random UUID file name gives each pick its own crop target, so an earlier crop file is
        // not overwritten.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";
        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        // Only one photo may be picked, so selectedPhotos.get(0) in onActivityResult is the only
        // selection.
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE) {
                if(data != null) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
                    String path = selectedPhotos.get(0);
                    Crop.of(Uri.parse("file://"+path), Uri.parse("file://"+out_path)).asSquare().start(sInstance);
                }
            }else if(requestCode == Crop.REQUEST_CROP) {
                // The crop has written its output to out_path, which is why the upload reads from
                // there.
                upload(out_path);
            }else if(requestCode == REQUEST_EDIT_CODE) {
                int type = data.getIntExtra(IntentConfig.INTENT_TYPE, 0);
                String value = data.getStringExtra(IntentConfig.INTENT_VALUE);
                if(TYPE_NAME == type) {
                    // The edited plain text is Base64-encoded before being stored, mirroring the
                    // decode in initView, while the TextView gets the plain text. For example,
                    // "Lions" is kept as its encoded bytes in name but shown as "Lions".
                    name = Base64.encode(value.getBytes());
                    tv_club_name.setText(value);
                }else if (TYPE_INFO == type) {
                    description = Base64.encode(value.getBytes());
                    tv_info.setText(value);
                }
            }
        }
    }

    private void upload(String path) {
        ImageFile imgFile = new ImageFile(path);
        Bitmap bitmap = imgFile.getBitmapSample();
        // The cropped file is loaded as a Bitmap through ImageFile and sent as a Base64 string.
        // The same bitmap object is kept for the preview.
        String base64_bmp = ImageUtil.getBase64Image(bitmap);
        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int responseStatus) {
                if(!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ImageURL result) {
                UIHelper.dismissDialog();
                if(result != null) {
                    if("0000".equals(result.code)) {
                        // Only a "0000" result replaces url and shows the local bitmap as the
                        // preview. A failed upload keeps the previous URL and logo.
                        url = result.URL;
                        iv_logo.setImageBitmap(bitmap);
                    }
                    UIHelper.showToast(sInstance, result.message);
                }else {
                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);
                }
            }
        });
        manager.upload(base64_bmp);
    }
}
