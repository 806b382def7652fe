/*
 * Shows the cached account's head picture and real name and lets the user change either, then
 * sends both to the server. Tapping the picture asks for storage permission, picks one photo,
 * crops it square into a new file at `out_path`, uploads that file as base64 and keeps the
 * returned URL in `url`. Tapping the name opens `EditValueActivity` and takes the returned text.
 * Both edits set `is_update`, and the title bar's right button sends the update only when that
 * flag is set. It then closes with `RESULT_OK` if the server answers "0000".
 */
package com.renvato.league.activity.mine;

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
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.UpdateUserManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 个人信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ComTitleView comTitleView;
    private ImageView iv_user;
    private TextView tv_name;
    /**
     * The type sent to the editor and compared when the result comes back, so a returned value is
     * applied as the name only when this type matches.
     */
    private int TYPE_NAME = 0;
    /**
     * Values sent by `update`: `url` stays null when the account has no head picture and no upload
     * has succeeded, and `name` is never null after `initView`.
     */
    private String name, url;
    /**
     * Set only by a successful upload or a returned name edit; while it is false, the save button
     * shows a toast and sends nothing.
     */
    private boolean is_update = false;
    /**
     * Request codes that tell the photo picker result (0) apart from the name editor result (1);
     * the crop result uses the crop library's own `Crop.REQUEST_CROP`.
     */
    private int REQUEST_CODE = 0;
    private int REQUEST_EDIT_CODE = 1;
    /**
     * Crop destination, chosen before the picker opens and read again when the crop result
     * arrives, so `addPic` must run before any crop result is handled.
     */
    private String out_path;
    private UserAccountEntity.UserAccount userAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The account is read from the same cache key that other screens write to, and `initView`
        // reads it right away.
        userAccount = (UserAccountEntity.UserAccount) AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());
        initView();
    }

    private void initView() {
        comTitleView = (ComTitleView) findViewById(R.id.main_title);
        comTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });
        iv_user = (ImageView) findViewById(R.id.iv_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        String headpicurl = userAccount.headpicurl;
        new RoundedTransformationBuilder()
                .cornerRadiusDp(35f)
                .borderColor(Color.WHITE)
                .borderWidthDp(2f)
                .oval(false)
                .build();
        if (!TextUtils.isEmpty(headpicurl)) {
            url = headpicurl;
            // The placeholder shows while loading and the error image shows if loading fails; with
            // no stored URL, the view keeps its layout image.
            Glide.with(sInstance)
                    .load(headpicurl)
                    .error(R.mipmap.ic_user_default)
                    .placeholder(R.mipmap.ic_user_default)
                    .into(iv_user);
        }

        name = userAccount.realname;
        // A missing real name becomes "", so the label and the update request never get null from
        // this path.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        tv_name.setText(name);
    }

    /**
     * Gated by `is_update`; on success it returns `RESULT_OK` so the calling screen can tell that
     * the profile changed.
     */
    private void update() {
        if (!is_update) {
            UIHelper.showToast(sInstance, R.string.fl_no_update);
            return;
        }
        UpdateUserManager manager = new UpdateUserManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorCode) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    // The server's message is shown for any non-null result, but only code "0000"
                    // closes the screen.
                    UIHelper.showToast(sInstance, result.message);
                    if ("0000".equals(result.code)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_update_user_fail);
                }
            }
        });
        manager.updateUser(userAccount.phone, url, name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_user:
                // Only the callback for all permissions granted opens the picker; on denial or
                // rationale nothing happens.
                PermissionUtil.getInstance().request(sInstance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        addPic();
                    }

                    @Override
                    public void onPermissionGranted(String... strings) {

                    }

                    @Override
                    public void onPermissionDenied(String... strings) {

                    }

                    @Override
                    public void onRationalShow(String... strings) {

                    }
                });

                break;
            case R.id.view_name:
                toEditName();
                break;
        }
    }

    private void toEditName() {
        Intent intent = new Intent(sInstance, EditValueActivity.class);
        intent.putExtra(IntentConfig.INTENT_TYPE, TYPE_NAME);
        startActivityForResult(intent, REQUEST_EDIT_CODE);
    }

    private void addPic() {
        // A random UUID file name gives each pick its own crop output file under the app's image
        // directory.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";

        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        // A limit of one photo means the selected-photos list has a single entry, which
        // `onActivityResult` reads at index 0.
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the picker, the cropper or the editor are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                if (data != null) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
                    String path = photos.get(0);
                    Crop.of(Uri.parse("file://" + path), Uri.parse("file://" + out_path)).asSquare().start(sInstance);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                // The upload reads `out_path`, the file the cropper just wrote, not the original
                // photo.
                upload(out_path);
            } else if (requestCode == REQUEST_EDIT_CODE) {
                // When the extra is missing, the default 0 equals `TYPE_NAME`, so the returned
                // value is still taken as the name.
                int type = data.getIntExtra(IntentConfig.INTENT_TYPE, 0);
                String value = data.getStringExtra(IntentConfig.INTENT_VALUE);
                if (TYPE_NAME == type) {
                    is_update = true;
                    name = value;
                    tv_name.setText(value);
                }
            }
        }
    }

    /**
     * Decodes a sampled bitmap from the cropped file and sends it as base64; the bitmap is kept so
     * that after a successful upload it can be shown straight away instead of loading the returned
     * URL.
     */
    private void upload(String path) {
        ImageFile imgFile = new ImageFile(path);
        final Bitmap bitmap = imgFile.getBitmapSample();
        final String base64_bmp = ImageUtil.getBase64Image(bitmap);
        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorCode) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ImageURL result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    if ("0000".equals(result.code)) {
                        // Only a "0000" result stores the new URL and marks the profile as
                        // changed; the server's message is shown in every non-null case.
                        url = result.URL;
                        iv_user.setImageBitmap(bitmap);
                        is_update = true;
                    }
                    UIHelper.showToast(sInstance, result.message);
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);

                }
            }
        });
        manager.upload(base64_bmp);
    }
}
