/*
 * Draws a vertical index of letters, each in an equal slice of the view's height, and maps each
 * touch to the slice under the finger. As the finger moves, each new letter is highlighted, shown
 * in the dialog TextView and sent to the listener. Lifting or cancelling clears the highlight and
 * hides the dialog. setTextView and setOnTouchingLetterChangedListener must both be called before
 * the first touch.
 */
package com.renvato.league.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引条
 */
public class SideBar extends View {

    /**
     * The list starts empty, so nothing is drawn and no touch selects a letter until setLetters
     * runs.
     */
    private List<String> letters = new ArrayList<>();
    // 当前按住的字母下标，-1 表示没有
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        // The highlight is reset because the old index may not exist in the new list.
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice of the height and is drawn in the middle of it.
        float singleHeight = (float) getHeight() / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#22b66e") : Color.GRAY);
            // Subtracting half of ascent plus descent centers the glyphs on the slice's midpoint,
            // since ascent is negative.
            float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            mTextDialog.setVisibility(View.GONE);
            invalidate();
            return true;
        }
        // With a height of 260 and 26 letters, a touch at y 55 gives 55/260*26 = 5.5, truncated to
        // index 5; truncation toward zero also maps a y slightly above the top to 0.
        int c = (int) (event.getY() / getHeight() * letters.size());
        // Moves within the same slice do nothing; only a new index in range triggers a
        // notification.
        if (c != choose && c >= 0 && c < letters.size()) {
            choose = c;
            String letter = letters.get(c);
            onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
            mTextDialog.setText(letter);
            mTextDialog.setVisibility(View.VISIBLE);
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
