/*
 * A title-less dialog pinned to the bottom edge at full width, holding a text field and a send
 * button, which asks for the soft keyboard when it opens. Tapping send passes the field's current
 * text to the listener given to setListener, and setHint changes the field's placeholder.
 */
package com.renvato.league.views.comment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvato.league.R;

/**
 * 底部评论输入框
 */
public class CommentDialog extends Dialog {

    private EditText et_content;
    private Listener mListener;

    public CommentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 打开时弹出软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        et_content = (EditText) findViewById(R.id.et_comment_content);
        findViewById(R.id.btn_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes over exactly as typed, possibly empty. The dialog stays open and
                // the field keeps its text.
                mListener.commentContent(et_content.getText().toString());
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setHint(String hint) {
        et_content.setHint(hint);
    }

    public interface Listener {
        void commentContent(String content);
    }
}
