/*
 * Composes a moment made of text and up to three pictures. Tapping a picture slot records the slot
 * in index, asks for storage read permission and opens a single-photo picker. The picked path
 * comes back through onActivityResult and is loaded into a bitmap, JPEG-compressed, Base64-encoded
 * and uploaded. A successful upload shows the bitmap in its slot, makes the next slot visible and
 * stores the returned URL in urls. Publishing sends the user's phone, the comma-joined URLs, the
 * Base64 text and the target from the starting intent through AddMomentManager, and closes the
 * screen on success.
 */
package com.renvato.league.activity.moment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddMomentManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class AddMomentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Slot numbers start at 1, so slot n maps to position n - 1 in urls.
     */
    public static final int PIC_1 = 1;
    public static final int PIC_2 = 2;
    public static final int PIC_3 = 3;

    private ImageView iv_1, iv_2, iv_3;
    private ComTitleView comTitleView;
    private EditText et_comment;

    /**
     * Slot of the most recent pick. onClick sets it before the picker opens, and the upload
     * callback reads it only when it ends, so it holds the slot of the latest pick at that moment.
     */
    private int index;
    private String target;
    /**
     * URL of each filled slot in slot order, joined with commas on publish. A new upload for a
     * filled slot replaces its URL.
     */
    private List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_moment);
        // Kept unchanged and passed as the last argument of addMoment.
        target = getIntent().getStringExtra(IntentConfig.INTENT_TARGET);
        initView();
    }

    private void initView() {
        comTitleView = (ComTitleView) findViewById(R.id.main_title);
        comTitleView.setOnRightListener(this);
        et_comment = (EditText) findViewById(R.id.et_comment);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
    }

    @Override
    public void onClick(View v) {
        // Each picture view sets its slot number before choosing. The title bar's right button,
        // registered in initView, publishes.
        switch (v.getId()) {
            case R.id.iv_1:
                index = PIC_1;
                choosePicture();
                break;
            case R.id.iv_2:
                index = PIC_2;
                choosePicture();
                break;
            case R.id.iv_3:
                index = PIC_3;
                choosePicture();
                break;
            case R.id.btn_right:
                publish();
                break;
            default:

                break;
        }
    }

    private void choosePicture() {
        // The picker opens only from the no-argument onPermissionGranted; the other callbacks have
        // empty bodies, so a refusal leaves the slot as it was.
        PermissionUtil.getInstance().request(sInstance, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
            @Override
            public void onPermissionGranted() {
                PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
                // One photo per pick, with a camera option. Request code 256 is matched again in
                // onActivityResult.
                intent.setPhotoCount(1);
                intent.setShowCamera(true);
                startActivityForResult(intent, 256);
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 256) {
                getPic(data);
            }
        }
    }

    private void uploadPic(final Bitmap bitmap) {
        String base64_bmp = getBase64Image(bitmap);
        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String message, int code) {
                // The dialog is dismissed and a toast shown only when the message is non-empty; an
                // empty message leaves the dialog up.
                if (!TextUtils.isEmpty(message)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, message);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ImageURL result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    // "0000" is the success code that both the upload and the publish callbacks
                    // test for.
                    if ("0000".equals(result.code)) {
                        // Success in slot n shows the bitmap there and makes slot n + 1 visible.
                        if (index == PIC_1) {
                            iv_1.setImageBitmap(bitmap);
                            iv_2.setVisibility(View.VISIBLE);
                        } else if (index == PIC_2) {
                            iv_2.setImageBitmap(bitmap);
                            iv_3.setVisibility(View.VISIBLE);
                        } else if (index == PIC_3) {
                            iv_3.setImageBitmap(bitmap);
                        }
                        // Replaces the URL if the slot already has one, otherwise appends.
                        // Example: urls empty, index 1 gives 1 <= 0 false, so it appends [u1].
                        // Re-picking slot 1 gives 1 <= 1, so it sets position 0. Slot 2 with size
                        // 1 gives 2 <= 1 false, so it appends.
                        if (index <= urls.size()) {
                            urls.set(index - 1, result.URL);
                        } else {
                            urls.add(result.URL);
                        }
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                        uploadFail();
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);
                    uploadFail();
                }
            }

            // Resets the slot to the add-picture icon after a failed upload. urls is not touched,
            // so a slot that was filled before keeps its earlier URL.
            private void uploadFail() {
                if (index == PIC_1) {
                    iv_1.setImageResource(R.mipmap.ic_add_pic_m);
                } else if (index == PIC_2) {
                    iv_2.setImageResource(R.mipmap.ic_add_pic_m);
                } else if (index == PIC_3) {
                    iv_3.setImageResource(R.mipmap.ic_add_pic_m);
                }
            }
        });
        manager.upload(base64_bmp);
    }

    private String getBase64Image(Bitmap bitmap) {
        String base64 = "";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 70. A null bitmap skips this and yields an empty string, which
            // uploadPic still passes to upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            base64 = Base64Android.encodeBytes(byteArrayOutputStream.toByteArray());
        }
        return base64;
    }

    private void getPic(Intent data) {
        // Only the first selected path is used; a missing or empty list returns without uploading.
        ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
        if (photos == null || photos.size() == 0)
            return;
        String path = photos.get(0);
        ImageFile imgFile = new ImageFile(path);
        Bitmap bmp = imgFile.getBitmapSample();
        uploadPic(bmp);
    }

    private void publish() {
        String comment = et_comment.getText().toString();
        // Text is required even when pictures were uploaded. Pictures are optional, and an empty
        // urls list joins to an empty string.
        if (TextUtils.isEmpty(comment)) {
            UIHelper.showToast(sInstance, R.string.fl_moment_empty);
        } else {
            AddMomentManager manager = new AddMomentManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                @Override
                public void OnStart() {
                    UIHelper.showDialog(sInstance);
                }

                @Override
                public void OnError(String message, int code) {
                    if (!TextUtils.isEmpty(message)) {
                        UIHelper.dismissDialog();
                        UIHelper.showToast(sInstance, message);
                    }
                }

                @Override
                public void OnSucceed() {

                }

                @Override
                public void OnEnd(BaseEntity result) {
                    UIHelper.dismissDialog();
                    if (result != null) {
                        // Only a "0000" result shows the success toast and finishes the activity;
                        // any other code shows the server's message and keeps the screen open.
                        if ("0000".equals(result.code)) {
                            UIHelper.showToast(sInstance, R.string.fl_publish_moment_ok);
                            finish();
                        } else {
                            UIHelper.showToast(sInstance, result.message);
                        }
                    } else {
                        UIHelper.showToast(sInstance, R.string.fl_publish_moment_fail);
                    }
                }
            });
            // The author's phone comes from the UserEntity stored in AppContext under its simple
            // class name.
            UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            manager.addMoment(userEntity.phone, listToString(urls), Base64Android.encodeBytes(comment.getBytes()), target);
        }
    }

    public static String listToString(List list) {
        StringBuilder str = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // A comma follows every element except the last, so [a, b, c] gives "a,b,c". A
                // null or empty list gives "", and null elements become "null" through string
                // concatenation.
                if (i < list.size() - 1) {
                    str.append(list.get(i) + ",");
                } else {
                    str.append(list.get(i));
                }
            }
        }
        return str.toString();
    }
}
