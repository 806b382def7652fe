/*
 * Custom title bar that inflates R.layout.com_title into itself, which supplies a left button, a
 * right button and a title text. The constructor reads the ComTitle attributes once, applies them
 * to the inflated views, and uses fallback resources wherever an id is unset. By default the left
 * button finishes the hosting Activity. The setters write straight into the child views and never
 * update the stored attribute fields, so those fields reflect only the XML.
 */
package com.renvato.league.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.league.R;

/**
 * 公共标题控件
 */
public class ComTitleView extends LinearLayout {

    private Button leftBtn, rightBtn;
    private TextView comTitleTv;//标题
    private String comTitle;
    private String comLeftTitle;
    private String comRightTitle;
    private boolean comRightVisable;
    private boolean comLeftVisable;
    private boolean comLeftAction;
    /**
     * These four ids hold -1 when the attribute is absent, and the constructor then picks a
     * default or skips the step.
     */
    private int rightDrawableId;
    private int buttonBackgroud;
    private int leftDrawableId;
    private int backgroundDrawable;
    private int titleColor;
    /**
     * Kept for string lookups and for the Activity cast in the default back action.
     */
    private Context context;

    public ComTitleView(Context context) {
        // With null attrs every attribute takes its default, so both buttons keep their layout
        // visibility and the left one still finishes the Activity.
        this(context, null);
    }

    public ComTitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ComTitle);
        comRightVisable = t.getBoolean(R.styleable.ComTitle_comRightVisible, false);
        comLeftVisable = t.getBoolean(R.styleable.ComTitle_comLeftVisible, false);
        // Defaults to true, so the back action is on unless the XML sets comLeftAction to false.
        comLeftAction = t.getBoolean(R.styleable.ComTitle_comLeftAction, true);
        rightDrawableId = t.getResourceId(R.styleable.ComTitle_comRightDrawable, -1);
        buttonBackgroud = t.getResourceId(R.styleable.ComTitle_comButtonBackground, -1);
        leftDrawableId = t.getResourceId(R.styleable.ComTitle_comLeftDrawable, -1);
        backgroundDrawable = t.getResourceId(R.styleable.ComTitle_comBackground, -1);
        // Falls back to color_white when comTitleColor is absent.
        titleColor = t.getColor(R.styleable.ComTitle_comTitleColor, getResources().getColor(R.color.color_white));
        comTitle = t.getString(R.styleable.ComTitle_comTitle);
        comRightTitle = t.getString(R.styleable.ComTitle_comRightTitle);
        comLeftTitle = t.getString(R.styleable.ComTitle_comLeftTitle);
        t.recycle();
        // Inflation must come before the findViewById calls, or they return null and the setup
        // below throws.
        inflate(context, R.layout.com_title, this);
        leftBtn = (Button) findViewById(R.id.btn_back);
        rightBtn = (Button) findViewById(R.id.btn_right);
        comTitleTv = (TextView) findViewById(R.id.tv_com_title);

        comTitleTv.setTextColor(titleColor);
        // This only ever switches a button to VISIBLE; with the attribute false, each button keeps
        // the visibility the layout gives it.
        if (comLeftVisable) {
            leftBtn.setVisibility(VISIBLE);
        }
        if (comRightVisable) {
            rightBtn.setVisibility(VISIBLE);
        }

        // One background id serves both buttons; without it, both get button_normal_selector.
        if (-1 != buttonBackgroud) {
            rightBtn.setBackgroundResource(buttonBackgroud);
            leftBtn.setBackgroundResource(buttonBackgroud);
        } else {
            rightBtn.setBackgroundResource(R.drawable.button_normal_selector);
            leftBtn.setBackgroundResource(R.drawable.button_normal_selector);
        }

        // A missing or empty string leaves the layout's own text in place.
        if (!TextUtils.isEmpty(comTitle)) {
            comTitleTv.setText(comTitle);
        }
        if (!TextUtils.isEmpty(comLeftTitle)) {
            leftBtn.setText(comLeftTitle);
        }

        if (!TextUtils.isEmpty(comRightTitle)) {
            rightBtn.setText(comRightTitle);
        }

        // Without comBackground the bar uses color_title.
        if (-1 != backgroundDrawable) {
            this.setBackgroundResource(backgroundDrawable);
        } else {
            setBackgroundResource(R.color.color_title);
        }

        // The icon goes in the left compound slot; without comLeftDrawable it is ic_back_white.
        if (-1 != leftDrawableId) {
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(leftDrawableId), null, null, null);
        } else {
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_back_white), null, null, null);
        }
        // The right button has no default icon, so when the attribute is unset it gets no compound
        // drawable.
        if (-1 != rightDrawableId) {
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(rightDrawableId), null, null, null);
        }

        // The listener is attached only when comLeftAction is true, and setOnLeftListener replaces
        // it later in either case.
        if (comLeftAction) {
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Throws ClassCastException if the view was built with a non-Activity context.
                    Activity activity = (Activity) context;//取得Activity
                    activity.finish();//调用Activity的finish方法
                }
            });
        }
    }

    public void setOnLeftListener(OnClickListener onClickListener) {
        this.leftBtn.setOnClickListener(onClickListener);
    }

    public void setOnRightListener(OnClickListener onClickListener) {
        this.rightBtn.setOnClickListener(onClickListener);
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setComTitle(int title) {
        String comTitle = context.getString(title);
        setComTitle(comTitle);
    }

    public void setComTitle(String comTitle) {
        comTitleTv.setText(comTitle);
    }

    /**
     * Fills the same left compound slot of the right button that comRightDrawable fills.
     */
    public void setOnRightImage(int resId) {
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightVisable(int visable) {
        rightBtn.setVisibility(visable);
    }

    /**
     * Unlike setOnRightImage, this replaces the button background rather than its icon, so the
     * selector set in the constructor is lost.
     */
    public void setOnLeftImage(int resId) {
        leftBtn.setBackgroundResource(resId);
    }

    public void setLeftVisable(int visable) {
        leftBtn.setVisibility(visable);
    }

    public void setLeftText(int titleId) {
        String left = context.getString(titleId);
        setLeftText(left);
    }

    public void setLeftText(String left) {
        leftBtn.setText(left);
    }

    public void setRightText(int titleId) {
        String right = context.getString(titleId);
        setRightText(right);
    }

    public void setRightText(String right) {
        rightBtn.setText(right);
    }


    public View getRightView() {
        return rightBtn;
    }

    public TextView getTitleTextView() {
        return comTitleTv;
    }

    /**
     * Updates the background of a view but keeps the origin padding by fetching
     * and re-applying it manually.
     *
     * @param view            The view whose background resource should be updated.
     * @param backgroundResId The resource ID of the background.
     */
    public void updateBackgroundResourceWithRetainedPadding(View view, int backgroundResId) {
        // getDrawable throws Resources.NotFoundException for an unknown id.
        Drawable background = getResources().getDrawable(backgroundResId);

        Rect backgroundDrawablePadding = new Rect();
        background.getPadding(backgroundDrawablePadding);

        // Adds the drawable's own padding to the view's current padding; for example, a view
        // padding of 8 and a drawable padding of 4 gives 12.
        int paddingTop = view.getPaddingTop() + backgroundDrawablePadding.top;
        int paddingLeft = view.getPaddingLeft() + backgroundDrawablePadding.left;
        int paddingRight = view.getPaddingRight() + backgroundDrawablePadding.right;
        int paddingBottom = view.getPaddingBottom() + backgroundDrawablePadding.bottom;

        // Setting a background can reset the padding to the drawable's, so the sums computed above
        // are applied afterwards.
        view.setBackgroundDrawable(background);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
