/*
 * Shows one skill as a name, its number and a horizontal bar, inflated from R.layout.view_skill.
 * setSkill fills all three and colors the bar by value band.
 */
package com.renvato.league.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvato.league.R;

/**
 * 技能值展示
 */
public class SkillView extends LinearLayout {
    private ProgressBar pb;
    private TextView tv_name;
    private TextView tv_value;

    public SkillView(Context context) {
        this(context, null);
    }

    public SkillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation precedes the lookups, or the three fields would be null.
        inflate(context,R.layout.view_skill,this);

        tv_name= (TextView) findViewById(R.id.tv_skill_name);
        tv_value= (TextView) findViewById(R.id.tv_skill_value);
        pb= (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setSkill(String name ,int value){
        tv_name.setText(name);
        tv_value.setText(value+"");

        String color ;
        // The bands are: 60 or less gives #8bc34a, 61 to 79 gives #22b66e, and 80 or more gives
        // #f44336. For example, 75 picks #22b66e and 80 picks #f44336.
        if(value<=60){
            color="#8bc34a";
        }else if(value<80&&value>60){
            color="#22b66e";
        }else{
            color="#f44336";
        }
        // A new clip drawable is made on each call. The ProgressBar sets its level from progress
        // over max, so only that left share of the color is drawn.
        ClipDrawable clipDrawable=new ClipDrawable(new ColorDrawable(Color.parseColor(color)), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        pb.setProgressDrawable(clipDrawable);
        pb.setProgress(value);
    }
}
