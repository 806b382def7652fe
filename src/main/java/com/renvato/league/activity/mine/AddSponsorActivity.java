/*
 * Collects a sponsor brand (logo, name, business, address, contact) and submits it with the user's
 * club through AddSponsorManager. The logo goes through a chain of results: storage permission, a
 * one-photo picker, a square crop into a freshly named file, then a base64 upload. That upload's
 * returned URL is kept in url, and its bitmap becomes the preview. The cached user account
 * supplies the club; it is fetched when absent and reloaded after AddClubActivity returns
 * RESULT_OK. Submitting validates the four text fields, then needs a loaded account with a
 * non-empty club before anything is sent.
 */
package com.renvato.league.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.club.AddClubActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddSponsorManager;
import com.renvato.league.manager.UploadImageManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.io.File;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 添加代言品牌
 */
public class AddSponsorActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView iv_logo;
    private EditText et_sp_name;
    private EditText et_sp_business;
    private EditText et_sp_addr;
    private EditText et_sp_contact;

    /**
     * Request code for the photo picker; its result starts the crop, whose own result comes back
     * under Crop.REQUEST_CROP.
     */
    private int REQUEST_CODE = 0;
    /** Request code for AddClubActivity, whose RESULT_OK means the account now has a club. */
    private int REQUEST_CLUB = 1;
    /**
     * Logo URL from a successful upload; it stays null until an upload succeeds, and addSponsor
     * sends whatever value it holds.
     */
    private String url;
    /**
     * Destination file of the current crop, named anew in addPic and read back by upload once the
     * crop returns.
     */
    private String out_path;
    /**
     * Account whose club field gates submission; it is filled from the AppContext cache or by
     * loadUserAccount.
     */
    private UserAccountEntity.UserAccount mUserAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sponsor);

        mUserAccount = (UserAccountEntity.UserAccount)
                AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());

        // Without a cached account a network fetch starts; its reply fills mUserAccount later, so
        // the field may still be null when the user taps add.
        if (mUserAccount == null)
            loadUserAccount();

        initView();
    }

    private void initView()
    {
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        et_sp_name = (EditText) findViewById(R.id.et_sp_name);
        et_sp_business = (EditText) findViewById(R.id.et_sp_business);
        et_sp_addr = (EditText) findViewById(R.id.et_sp_addr);
        et_sp_contact = (EditText) findViewById(R.id.et_sp_contact);
    }

    /**
     * 加载用户资料
     */
    private void loadUserAccount()
    {
        UserAccountManager manager = new UserAccountManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>()
        {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code)
            {
                if (!TextUtils.isEmpty(error))
                {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(getApplication(), error);
                }
            }

            @Override
            public void OnSucceed()
            {
            }

            @Override
            public void OnEnd(UserAccountEntity result)
            {
                UIHelper.dismissDialog();
                if (result != null)
                {
                    // The account is cached under the same simple-class-name key that onCreate
                    // reads, so the next onCreate finds it without fetching.
                    mUserAccount = result.UserAccount;
                    AppContext.getInstance().saveObject(mUserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                }
            }
        });

        UserEntity user = (UserEntity)
                AppContext.getInstance().readObject(UserEntity.class.getSimpleName());

        // The phone comes from the cached UserEntity, which must already be saved under its simple
        // class name.
        manager.getUserAccount(user.phone);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_logo://品牌logo
                // Only the no-argument onPermissionGranted opens the picker; the variant that
                // takes a permission list and the denial and rationale callbacks do nothing.
                PermissionUtil.getInstance().request(sInstance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionResultCallBack()
                        {
                            @Override
                            public void onPermissionGranted()
                            {
                                addPic();
                            }

                            @Override
                            public void onPermissionGranted(String... permission)
                            {

                            }

                            @Override
                            public void onPermissionDenied(String... permission)
                            {

                            }

                            @Override
                            public void onRationalShow(String... permission)
                            {

                            }
                        });
                break;
            case R.id.btn_add://添加代言品牌
                addSponsor();
                break;
            default:
                break;
        }
    }

    /**
     * 添加照片
     */
    private void addPic()
    {
        // Each pick gets a new random jpg name in the app image folder, so earlier crops are not
        // overwritten; the picker allows one photo, with camera and GIFs enabled.
        out_path = LocalFileControl.getInstance(sInstance).getIMGPath() + File.separator
                + UUID.randomUUID().toString() + ".jpg";
        PhotoPickerIntent intent = new PhotoPickerIntent(sInstance);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or crop, are ignored and leave
        // url unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE)
            {
                if (data != null)
                {
                    String path = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS).get(0);
                    // asSquare fixes a one-to-one crop, and start launches it from this activity
                    // so that the result returns here under Crop.REQUEST_CROP.
                    Crop.of(Uri.parse("file://" + path), Uri.parse("file://" + out_path))
                            .asSquare().start(sInstance);
                }
            }
            else if (requestCode == Crop.REQUEST_CROP)
            {
                // The crop wrote its output to out_path, so that file is the one uploaded.
                upload(out_path);
            }
            else if (requestCode == REQUEST_CLUB)
            {
                // A club created in AddClubActivity reaches mUserAccount only through this reload.
                loadUserAccount();
            }
        }
    }

    /**
     * 上传图片
     *
     * @param path 图片路径
     */
    private void upload(String path)
    {
        ImageFile imgFile = new ImageFile(path);
        // The same bitmap is base64-encoded for upload and, on success, shown as the preview; it
        // is final so the listener can use it.
        final Bitmap bitmap = imgFile.getBitmapSample();

        String base64_bmp = ImageUtil.getBase64Image(bitmap);

        UploadImageManager manager = new UploadImageManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>()
        {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code)
            {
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
            public void OnEnd(ImageURL result)
            {
                UIHelper.dismissDialog();
                if (result != null)
                {
                    // Only code "0000" stores the URL and shows the preview; the server message is
                    // toasted either way.
                    if ("0000".equals(result.code))
                    {
                        url = result.URL;
                        iv_logo.setImageBitmap(bitmap);
                    }
                    UIHelper.showToast(sInstance, result.message);
                }
                else
                    UIHelper.showToast(sInstance, R.string.fl_upload_fail);
            }
        });

        manager.upload(base64_bmp);
    }

    /**
     * 添加代言品牌
     */
    private void addSponsor()
    {
        String name = et_sp_name.getText().toString();
        String business = et_sp_business.getText().toString();
        String addr = et_sp_addr.getText().toString();
        String contact = et_sp_contact.getText().toString();

        //表单验证
        if (TextUtils.isEmpty(name))
        {
            // Checks run in the order name, business, address, contact, and the first empty field
            // is reported before returning; the logo is not checked, so url may still be null when
            // sent.
            UIHelper.showToast(sInstance, R.string.fl_sp_name_empty);
            return;
        }
        if (TextUtils.isEmpty(business))
        {
            UIHelper.showToast(sInstance, R.string.fl_sp_business_empty);
            return;
        }
        if (TextUtils.isEmpty(addr))
        {
            UIHelper.showToast(sInstance, R.string.fl_sp_addr_empty);
            return;
        }
        if (TextUtils.isEmpty(contact))
        {
            UIHelper.showToast(sInstance, R.string.fl_sp_contact_empty);
            return;
        }

        // Until the account has loaded, it is asked for again and nothing is sent.
        if (mUserAccount == null)
        {
            loadUserAccount();
            return;
        }

        // A club is required. Without one, the user is sent to AddClubActivity and this screen
        // stays open without sending; a created club reloads the account.
        final String club = mUserAccount.club;
        if (TextUtils.isEmpty(club))
        {
            UIHelper.showToast(sInstance, R.string.fl_no_club);
            startActivityForResult(new Intent(sInstance, AddClubActivity.class), REQUEST_CLUB);
            return;
        }

        AddSponsorManager manager = new AddSponsorManager();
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
                if (!TextUtils.isEmpty(error))
                {
                    UIHelper.showToast(sInstance, error);
                    UIHelper.dismissDialog();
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
                    // A "0000" reply closes the screen; the message is still toasted after
                    // finish() has been called.
                    if ("0000".equals(result.code))
                        finish();
                    UIHelper.showToast(sInstance, result.message);
                }
                else
                    UIHelper.showToast(sInstance, R.string.fl_add_sp_fail);
            }
        });

        // The manager takes its arguments in the order name, logo URL, business, address, contact,
        // club.
        manager.addSponsor(name, url, business, addr, contact, club);
    }
}
