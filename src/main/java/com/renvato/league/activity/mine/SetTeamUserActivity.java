/*
 * Lets the signed-in user set six skill scores for one team member, kept within a total skill
 * budget and drawn on a radar chart. onCreate takes the member from the intent, builds the views,
 * then asks TraineeDetailManager for the member's current scores; setupTraineeDetail copies them
 * into the int fields, the six steppers and the chart. Each stepper change reaches onValueChange.
 * It rejects a value above 100 or one that pushes the sum past limitSkill. Otherwise it stores the
 * value, updates the remaining points and rebuilds the chart. The title's right button calls
 * submit, which sends the stepper values with the member's phone and position.
 */
package com.renvato.league.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.TraineeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.SetSkillManager;
import com.renvato.league.manager.TraineeDetailManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.addsub.AddAndSubView;
import com.renvato.league.views.addsub.TextValueChangeListener;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class SetTeamUserActivity extends BaseActivity implements TextValueChangeListener {

    private ComTitleView mComTitleView;

    /**
     * Member handed over by TeamActivity under the TeamUserEntity simple name; its phone selects
     * whose detail is loaded and whose skills are saved.
     */
    private TeamUserEntity.TeamUser mTeamUser;

    private TextView tv_ability;
    private TextView tv_rest;

    private AddAndSubView aas_pass;
    /**
     * Each int field holds the last accepted score of its stepper, and onValueChange checks a new
     * value against these, so field and stepper must stay in step.
     */
    private int pass;
    private AddAndSubView aas_strength;
    private int strength;
    private AddAndSubView aas_speed;
    private int speed;
    private AddAndSubView aas_withstand;
    private int withstand;
    private AddAndSubView aas_defend;
    private int defend;
    private AddAndSubView aas_dribbling;
    private int dribbling;

    /**
     * Total points the six scores may add up to, taken from the loaded trainee. Until the detail
     * arrives it and all scores are 0, so any positive stepper value is rejected.
     */
    private int limitSkill;

    private FrameLayout view_radar;
    private RadarChart mRadarChart;

    private String position;

    /**
     * Number of radar axes; it must equal the length of the six-entry yData arrays the chart loops
     * read.
     */
    int cnt = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_team_user);

        // The launching screen must put the member under this key, because position is read from
        // it on the next line.
        mTeamUser = (TeamUserEntity.TeamUser) getIntent().getSerializableExtra(TeamUserEntity.class.getSimpleName());
        // The member's own position goes back with the skills.
        position = mTeamUser.position;

        // initView must run first: setupTraineeDetail writes into the steppers and into the chart
        // created there.
        initView();
        loadTeamUserDetail();
    }

    private void initView()
    {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });

        tv_ability = (TextView) findViewById(R.id.tv_ability);
        tv_rest = (TextView) findViewById(R.id.tv_rest);
        view_radar = (FrameLayout) findViewById(R.id.view_radar);

        aas_pass = (AddAndSubView) findViewById(R.id.aas_pass);
        aas_strength = (AddAndSubView) findViewById(R.id.aas_strength);
        aas_speed = (AddAndSubView) findViewById(R.id.aas_speed);
        aas_withstand = (AddAndSubView) findViewById(R.id.aas_withstand);
        aas_defend = (AddAndSubView) findViewById(R.id.aas_defend);
        aas_dribbling = (AddAndSubView) findViewById(R.id.aas_dribbling);

        aas_pass.setMaxValue(100);
        aas_strength.setMaxValue(100);
        aas_speed.setMaxValue(100);
        aas_withstand.setMaxValue(100);
        aas_defend.setMaxValue(100);
        aas_dribbling.setMaxValue(100);

        aas_pass.setTextValueChangeListener(this);
        aas_strength.setTextValueChangeListener(this);
        aas_speed.setTextValueChangeListener(this);
        aas_withstand.setTextValueChangeListener(this);
        aas_defend.setTextValueChangeListener(this);
        aas_dribbling.setTextValueChangeListener(this);

        // The chart is built in code and placed in the view_radar frame; onValueChange swaps in a
        // new one with the same settings.
        mRadarChart = new RadarChart(sInstance);
        view_radar.addView(mRadarChart);
        mRadarChart.setRotationEnabled(false);
        mRadarChart.setExtraOffsets(5, 5, 5, 5);
        mRadarChart.getDescription().setEnabled(false);
        mRadarChart.getLegend().setEnabled(false);
    }

    private void loadTeamUserDetail()
    {
        TraineeDetailManager traineeDetailManager = new TraineeDetailManager();
        traineeDetailManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TraineeEntity>() {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String message, int error_code)
            {
                // A non-empty message both dismisses the progress dialog and is toasted; an empty
                // one does neither here.
                if (!TextUtils.isEmpty(message)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, message);
                }
            }

            @Override
            public void OnSucceed()
            {

            }

            @Override
            public void OnEnd(TraineeEntity result)
            {
                UIHelper.dismissDialog();
                // Only code "0000" counts as success; a null result or any other code leaves every
                // score and the budget at 0.
                if (result != null && "0000".equals(result.code)) {
                    setupTraineeDetail(result.trainee);
                }
            }
        });
        // The request carries two phones: the signed-in user's, read from AppContext storage, and
        // the member's.
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        traineeDetailManager.loadTraineeDetail(userEntity.phone, mTeamUser.phone);
    }

    private void setupTraineeDetail(TraineeEntity.Trainee trainee)
    {
        pass = trainee.pass;
        strength = trainee.strength;
        speed = trainee.speed;
        withstand = trainee.withstand;
        defend = trainee.defend;
        dribbling = trainee.dribbling;
        limitSkill = trainee.limitSkill;

        aas_pass.setTextValue(pass);
        aas_strength.setTextValue(strength);
        aas_speed.setTextValue(speed);
        aas_withstand.setTextValue(withstand);
        aas_defend.setTextValue(defend);
        aas_dribbling.setTextValue(dribbling);

        // Shows the total budget; tv_rest stays unset until the first accepted change.
        tv_ability.setText(limitSkill+"");

        // Axis i is labelled with arr_ability[i] and scored with yData[i].
        final int[] yData = {pass, strength, speed, withstand, defend, dribbling};

        ArrayList<RadarEntry> yVals = new ArrayList<>();
        for (int i = 0; i< cnt; i++) {
            yVals.add(new RadarEntry(yData[i]));
        }

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private String[] ability = getResources().getStringArray(R.array.arr_ability);

            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // The formatter receives the axis index as a float, e.g. 2.0 gives index 2 and the
                // label ability[2] followed by the speed score. The modulo wraps the index if the
                // string array is shorter than the axis count.
                int index = (int) value % ability.length;
                // yData is captured when the chart is built, so labels only change when a new
                // chart and formatter are made.
                return ability[index] + " " + yData[index];
            }
        });

        RadarDataSet set = new RadarDataSet(yVals, getString(R.string.fl_m_ability));
        set.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set.setDrawFilled(true);
        set.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        // Point values are hidden because each score already appears in its axis label.
        data.setDrawValues(false);

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(9f);
        // A fixed 0–100 scale matches the steppers' maximum, so the shape reflects absolute scores
        // rather than scores relative to each other.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setEnabled(false);

        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }

    private boolean isLimit(int pass, int strength, int speed, int withstand, int defend, int dribbling)
    {
        // Only a sum strictly above the budget counts as over the limit. With limitSkill 300 and
        // the other five summing to 250, a new value of 50 gives 300 and passes, while 51 fails.
        int total = pass + strength + speed + withstand + defend + dribbling;
        boolean isLimit = false;
        if (total > limitSkill) {
            isLimit = true;
        }
        return isLimit;
    }

    @Override
    public void onValueChange(View view, int value)
    {
        switch (view.getId()) {
            case R.id.aas_pass:
                // Each case puts the proposed value in its own slot and the stored fields in the
                // rest. On rejection the stepper is set back to the stored score and the method
                // returns before the remaining points or chart change.
                if (value > 100 || isLimit(value, strength, speed, withstand, defend, dribbling)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_pass.setTextValue(pass);
                    return;
                }
                pass = value;
                break;
            case R.id.aas_strength:
                if (value > 100 || isLimit(pass, value, speed, withstand, defend, dribbling)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_strength.setTextValue(strength);
                    return;
                }
                strength = value;
                break;
            case R.id.aas_speed:
                if (value > 100 || isLimit(pass, strength, value, withstand, defend, dribbling)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_speed.setTextValue(speed);
                    return;
                }
                speed = value;
                break;
            case R.id.aas_withstand:
                if (value > 100 || isLimit(pass, strength, speed, value, defend, dribbling)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_withstand.setTextValue(withstand);
                    return;
                }
                withstand = value;
                break;
            case R.id.aas_defend:
                if (value > 100 || isLimit(pass, strength, speed, withstand, value, dribbling)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_defend.setTextValue(defend);
                    return;
                }
                defend = value;
                break;
            case R.id.aas_dribbling:
                if (value > 100 || isLimit(pass, strength, speed, withstand, defend, value)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_dribbling.setTextValue(dribbling);
                    return;
                }
                dribbling = value;
                break;
        }
        // Remaining points are the budget minus the six stored scores, e.g. limit 300 with 50, 40,
        // 60, 30, 70 and 20 (sum 270) shows 30.
        tv_rest.setText((limitSkill - (pass + strength + speed + withstand + defend + dribbling)) + "");

        // The chart is replaced rather than updated, so each setting from initView is repeated
        // below for the new instance.
        view_radar.removeAllViews();
        mRadarChart = new RadarChart(sInstance);
        view_radar.addView(mRadarChart);
        mRadarChart.setRotationEnabled(false);
        mRadarChart.setExtraOffsets(5, 5, 5, 5);
        mRadarChart.getDescription().setEnabled(false);
        mRadarChart.getLegend().setEnabled(false);

        // Same order as in setupTraineeDetail.
        final int[] yData = {pass, strength, speed, withstand, defend, dribbling};

        ArrayList<RadarEntry> yVals = new ArrayList<>();
        for (int i = 0; i< cnt; i++) {
            yVals.add(new RadarEntry(yData[i]));
        }

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private String[] ability = getResources().getStringArray(R.array.arr_ability);

            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                int index = (int) value % ability.length;
                return ability[index] + " " + yData[index];
            }
        });

        RadarDataSet set = new RadarDataSet(yVals, getString(R.string.fl_m_ability));
        set.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set.setDrawFilled(true);
        set.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(9f);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setEnabled(false);

        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }

    private void submit()
    {
        SetSkillManager setSkillManager = new SetSkillManager();
        setSkillManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String message, int error_code)
            {
                if (!TextUtils.isEmpty(message)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, message);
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
                if (result != null) {
                    UIHelper.showToast(sInstance, result.message);
                    if ("0000".equals(result.code)) {
                        // The server's message is toasted in either case, but the screen closes
                        // only on code "0000"; a null result shows a generic failure text.
                        finish();
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_set_ability_fail);
                }

            }
        });
        // The values sent are read back from the steppers and written into the fields. Rejected
        // inputs were already reset to the stored scores, so these normally match the fields.
        pass = aas_pass.getTextValue();
        strength = aas_strength.getTextValue();
        speed = aas_speed.getTextValue();
        withstand = aas_withstand.getTextValue();
        defend = aas_defend.getTextValue();
        dribbling = aas_dribbling.getTextValue();

        // position is the member's own value, read in onCreate and left unchanged on this screen.
        setSkillManager.setTeamUserSkill(mTeamUser.phone, position, pass, strength, speed, withstand, defend, dribbling);
    }
}
