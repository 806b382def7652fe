/*
 * Shows one posted moment and its comment thread, and lets the signed-in user comment, reply,
 * like, delete their own post, open the author's profile or view the photos full screen. The post
 * arrives as a serialized ThemeEntity extra and fills the header once in setup; only the comment
 * list comes from the server, through MomentDetailManager, and it is reloaded after each
 * successful comment. Every network action follows the same pattern: build a manager, attach an
 * OnWebLoadListener, then start the request, with result code "0000" treated as success. The
 * fields mThemeEntity and commentDialog are shared by all handlers.
 */
package com.renvato.league.activity.moment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.adapter.CommentAdapter;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.CommentEntity;
import com.renvato.league.entity.MomentDetailEntity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddCommentManager;
import com.renvato.league.manager.AddPraiseManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.MomentDetailManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LinearListView;
import com.renvato.league.views.comment.CommentDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MomentDetailActivity extends BaseActivity implements View.OnClickListener {

    public static int CODE_COMMENT = 0x100;

    private ImageView iv_user;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;

    private PhotoView iv_pic1;
    private PhotoView iv_pic2;
    private PhotoView iv_pic3;
    private TextView tv_comment;
    private TextView tv_rate;

    private View layout_photos;
    private View view_op;

    private Button btn_delete;

    private LinearListView list_comment;

    private View view_comment;

    private ComTitleView mComTitleView;

    /**
     * Post shown by this screen, read from the Intent in onCreate and never replaced; header
     * fields, ownership check, like count and every request id come from it.
     */
    private ThemeEntity mThemeEntity;

    /**
     * Most recently opened comment dialog, from either a top-level comment or a reply;
     * addComment's callbacks close whichever one this field holds when the request finishes.
     */
    private CommentDialog commentDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
        // The post must be read before setup and loadThemeDetail, which dereference it, and
        // initView must run before setup because setup writes into the views it looks up.
        mThemeEntity = (ThemeEntity) getIntent().getSerializableExtra(ThemeEntity.class.getSimpleName());
        initView();
        setup();
        loadThemeDetail();
    }

    private void initView() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        layout_photos = findViewById(R.id.layout_photos);
        iv_pic1 = (PhotoView) findViewById(R.id.iv_pic1);
        iv_pic2 = (PhotoView) findViewById(R.id.iv_pic2);
        iv_pic3 = (PhotoView) findViewById(R.id.iv_pic3);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only runs after the user confirms; cancelling does nothing. The button
                // is shown only to the post's author, as decided in setup.
                new AlertDialog.Builder(sInstance)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.fl_delete_tips)
                        .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteTheme(mThemeEntity);
                            }
                        })
                        .setNegativeButton(R.string.fl_cancel, null)
                        .create()
                        .show();
            }
        });

        list_comment = (LinearListView) findViewById(R.id.list_comment);

        view_op = findViewById(R.id.view_op);

        view_comment = findViewById(R.id.view_comment);

    }

    /**
     * Fills the header from the Intent's post alone; server data later replaces only the comment
     * list.
     */
    private void setup() {
        String name = mThemeEntity.name;
        // Names of 4 or more characters are treated as Base64 and decoded with the platform
        // default charset; shorter ones such as "Tom" are shown as-is. If decoding throws, the raw
        // text is kept.
        if (!TextUtils.isEmpty(name) && name.length() >= 4) {
            try {
                name = new String(Base64Android.decode(name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_name.setText(name);

        // pubtime is read as milliseconds since the epoch and printed in the device's default time
        // zone, e.g. "2019-03-05 14:07".
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_time.setText(sf.format(new Date(mThemeEntity.pubtime)));

        String contents = mThemeEntity.contents;
        // Same 4-character rule as the name, but the decoded text is set inside the try, so a
        // decode failure skips setText for the content.
        if (!TextUtils.isEmpty(contents) && contents.length() >= 4) {
            try {
                tv_content.setText(new String(Base64Android.decode(contents)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_content.setText(contents);
        }

        String photourls = mThemeEntity.picurl;
        if (!TextUtils.isEmpty(mThemeEntity.headpicurl)) {
            Glide.with(sInstance).load(mThemeEntity.headpicurl).into(iv_user);
        }
        // picurl is a comma-separated list. For "a.jpg,b.jpg" count is 2, so the first two views
        // load and the third is INVISIBLE, keeping its space so the row layout stays fixed. With
        // more than 3 URLs the default branch leaves visibility and images untouched.
        if (TextUtils.isEmpty(photourls)) {
            layout_photos.setVisibility(View.GONE);
        } else {
            layout_photos.setVisibility(View.VISIBLE);
            String[] urls = photourls.split(",");
            int count = urls.length;
            switch (count) {
                case 1:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.INVISIBLE);
                    iv_pic3.setVisibility(View.INVISIBLE);

                    Glide.with(sInstance).load(urls[0]).into(iv_pic1);
                    break;
                case 2:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.VISIBLE);
                    iv_pic3.setVisibility(View.INVISIBLE);

                    Glide.with(sInstance).load(urls[0]).into(iv_pic1);
                    Glide.with(sInstance).load(urls[1]).into(iv_pic2);
                    break;
                case 3:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.VISIBLE);
                    iv_pic3.setVisibility(View.VISIBLE);

                    Glide.with(sInstance).load(urls[0]).into(iv_pic1);
                    Glide.with(sInstance).load(urls[1]).into(iv_pic2);
                    Glide.with(sInstance).load(urls[2]).into(iv_pic3);
                    break;
                default:
                    break;
            }

            // Every image gets a listener holding the whole URL array, so any tap opens the viewer
            // with all photos, not just the tapped one.
            iv_pic1.setOnClickListener(new OnPhotoClickListener(urls));
            iv_pic2.setOnClickListener(new OnPhotoClickListener(urls));
            iv_pic3.setOnClickListener(new OnPhotoClickListener(urls));
        }

        // The signed-in user is stored in AppContext under the UserEntity simple name; matching
        // phone numbers mark the viewer as the post's author.
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        if (userEntity.phone.equals(mThemeEntity.phone)) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        tv_comment.setText(mThemeEntity.commentscount);
        tv_rate.setText(mThemeEntity.likescount);
    }

    /**
     * Shows the progress dialog on start. OnEnd hides it and rebuilds the comment list from the
     * response, and is also how the list refreshes after a comment is posted.
     */
    private void loadThemeDetail() {
        MomentDetailManager manager = new MomentDetailManager();

        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MomentDetailEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                // Only a non-empty error message dismisses the progress dialog and is shown as a
                // toast.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(MomentDetailEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    setComments(result.comments);
                }
            }
        });

        manager.loadMomentDetail(mThemeEntity.id);
    }

    /**
     * A null list leaves the current adapter in place. Tapping a comment opens a reply dialog
     * whose hint names that comment's author.
     */
    private void setComments(final List<CommentEntity> comments) {
        if (comments != null) {
            CommentAdapter adapter = new CommentAdapter(sInstance, comments);
            list_comment.setAdapter(adapter);
            list_comment.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    final CommentEntity commentEntity = (CommentEntity) parent.getAdapter().getItem(position);
                    String name = commentEntity.name;
                    if (!TextUtils.isEmpty(name) && name.length() >= 4) {
                        try {
                            name = new String(Base64Android.decode(name));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String hint = getString(R.string.fl_comment_one, name);

                    commentDialog = new CommentDialog(sInstance);
                    commentDialog.setListener(new CommentDialog.Listener() {
                        @Override
                        public void commentContent(String content) {
                            // The commenter's name is decoded again here because this listener
                            // only captures the entity, not the hint's decoded name.
                            String name = commentEntity.name;
                            if (!TextUtils.isEmpty(name) && name.length() >= 4) {
                                try {
                                    name = new String(Base64Android.decode(name));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String c = "";
                            try {
                                // The original comment text is decoded without the length check;
                                // an IOException leaves it empty. The reply is then formatted from
                                // the typed text, the author's name and that quoted comment, and
                                // posted as an ordinary comment.
                                c = new String(Base64Android.decode(commentEntity.contents));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String replay = getString(R.string.fl_replay_comment, content, name, c);
                            addComment(replay);
                        }
                    });
                    commentDialog.setHint(hint);
                    commentDialog.show();
                }
            });
        }
    }

    /**
     * Posts text as a new comment on the current post, from the signed-in user's phone. The text
     * is Base64-encoded from its default-charset bytes, matching the decoding done when names and
     * contents are shown.
     */
    private void addComment(String replay) {
        AddCommentManager manager = new AddCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, int code) {
                // On a non-empty error the dialog is cancelled, so the typed text is discarded.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.showToast(sInstance, error);
                    if (commentDialog != null) {
                        commentDialog.cancel();
                    }
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                if (result != null) {
                    // On "0000" the open dialog is closed and the comments are reloaded so the new
                    // one appears; any other code shows the server's message and keeps the dialog
                    // open. A null result shows the generic failure toast.
                    if ("0000".equals(result.code)) {
                        if (commentDialog != null && commentDialog.isShowing()) {
                            commentDialog.dismiss();
                        }
                        UIHelper.showToast(sInstance, R.string.fl_add_comment_ok);

                        loadThemeDetail();
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_add_comment_fail);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.addComment(mThemeEntity.id, userEntity.phone, Base64Android.encodeBytes(replay.getBytes()));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the avatar opens the author's profile, either like view sends a
        // like, and the comment view opens a new top-level comment dialog. Other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_user:
                toUserDetail();
                break;
            case R.id.v_rate:
            case R.id.tv_rate:
                addPraise();
                break;
            case R.id.v_comment:
                toComment();
                break;
        }
    }

    /**
     * Chooses the profile screen from the author's role: trainees open TeamUserDetailActivity,
     * coaches open CoachDetailActivity, each given only phone and avatar URL. Any other role does
     * nothing.
     */
    private void toUserDetail() {
        if (mThemeEntity.role.equals(Constant.USER_ROLE_TRAINEE)) {
            Intent intent = new Intent(sInstance, TeamUserDetailActivity.class);
            TeamUserEntity.TeamUser teamUser = new TeamUserEntity().new TeamUser();
            teamUser.phone = mThemeEntity.phone;
            teamUser.headpicurl = mThemeEntity.headpicurl;
            // The trainee extra key is the outer TeamUserEntity simple name, while the coach extra
            // below uses CoachEntity.Coach's simple name "Coach"; each detail screen reads its own
            // key.
            intent.putExtra(TeamUserEntity.class.getSimpleName(), teamUser);
            startActivity(intent);
        } else if (mThemeEntity.role.equals(Constant.USER_ROLE_COACH)) {
            Intent intent = new Intent(sInstance, CoachDetailActivity.class);
            CoachEntity.Coach coach = new CoachEntity().new Coach();
            coach.phone = mThemeEntity.phone;
            coach.headpicurl = mThemeEntity.headpicurl;
            intent.putExtra(CoachEntity.Coach.class.getSimpleName(), coach);
            startActivity(intent);
        }
    }

    /**
     * Sends a like from the signed-in user for this post, behind the progress dialog.
     */
    private void addPraise() {
        AddPraiseManager manager = new AddPraiseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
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
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    if ("0000".equals(result.code)) {
                        UIHelper.showToast(sInstance, R.string.fl_add_praise_success);
                        // The shown count is computed from the post's original likescount plus
                        // one: "12" displays "13", and an unparsable or null count displays "1".
                        // mThemeEntity itself is not updated.
                        int rate = 0;
                        try {
                            rate = Integer.parseInt(mThemeEntity.likescount);
                        } catch (Exception e) {
                        }
                        tv_rate.setText(String.valueOf(++rate));
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_add_praise_fail);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.addPraise(userEntity.phone, mThemeEntity.id);
    }


    /**
     * Starts a top-level comment; the typed text is posted unchanged through addComment.
     */
    private void toComment() {
        commentDialog = new CommentDialog(sInstance);
        commentDialog.setListener(new CommentDialog.Listener() {
            @Override
            public void commentContent(String content) {
                addComment(content);
            }
        });
        commentDialog.setHint(getString(R.string.fl_comment_hint));
        commentDialog.show();
    }

    /**
     * Deletes the post by id behind the progress dialog. Only "0000" closes this screen; a null
     * result or any other code keeps it open with a failure toast.
     */
    private void deleteTheme(ThemeEntity themeEntity) {
        DeleteThemeManager manager = new DeleteThemeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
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
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                if (result != null && "0000".equals(result.code)) {
                    finish();
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_delete_fail);
                }
            }
        });
        manager.deleteThemeById(themeEntity.id);
    }

    /**
     * Opens PhotoViewActivity with the full URL array under the "urls" extra; it holds no index,
     * so the viewer is not told which image was tapped.
     */
    class OnPhotoClickListener implements View.OnClickListener {
        private String[] urls;

        public OnPhotoClickListener(String[] urls) {
            this.urls = urls;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(sInstance, PhotoViewActivity.class);
            intent.putExtra("urls", urls);
            startActivity(intent);
        }
    }
}
