/*
 * Lets a user post a comment on a theme. The theme arrives as a serializable intent extra in
 * onCreate, and the title bar's right button calls addComment. addComment Base64-encodes the text
 * and sends it through AddCommentManager with the theme id and the stored user's phone. onCreate
 * has to read the extra before the button can be pressed, because addComment reads themeEntity.id.
 */
package com.renvato.league.activity.moment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.AddCommentManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;

public class AddCommentActivity extends BaseActivity {
    private ComTitleView comTitleView;
    private EditText et_comment;

    private ThemeEntity themeEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        // The extra key is the class's simple name, so the starting screen must store the theme
        // under that same key; without it themeEntity stays null.
        themeEntity = (ThemeEntity) getIntent().getSerializableExtra(ThemeEntity.class.getSimpleName());
        initView();
    }

    private void initView() {
        comTitleView = (ComTitleView) findViewById(R.id.main_title);
        et_comment = (EditText) findViewById(R.id.et_comment);
        comTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
    }

    private void addComment() {
        String comment = et_comment.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so whitespace-only comments
        // pass and are sent.
        if (TextUtils.isEmpty(comment)) {
            UIHelper.showToast(getBaseContext(), R.string.fl_comment_empty);
        } else {
            AddCommentManager manager = new AddCommentManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String message, int code) {

                }

                @Override
                public void OnSucceed() {

                }

                @Override
                public void OnEnd(BaseEntity result) {

                }
            });
            // The logged-in user is read from AppContext's object store under the UserEntity
            // simple name; its phone identifies the commenter.
            UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            // The text is turned into bytes with the platform default charset before Base64
            // encoding, and the encoded form is what the manager sends.
            manager.addComment(themeEntity.id, userEntity.phone, Base64Android.encodeBytes(comment.getBytes()));
        }
    }
}
