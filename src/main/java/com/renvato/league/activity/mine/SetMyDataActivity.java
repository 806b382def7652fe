/*
 * Activity that loads one coach's six ability scores and total point budget, lets the user adjust
 * them with six steppers, and keeps a radar chart and a remaining-points label in step with the
 * edits. onCreate reads the target phone, builds the views, then starts the load; the load
 * callback writes the budget and scores into the int fields and draws the first chart. Each
 * stepper change goes through onValueChange, which rejects any value over 100 or any total over
 * the budget by resetting that stepper, and otherwise stores the value and rebuilds the chart. The
 * title's right button sends the steppers' current values for the same phone.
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
import com.renvato.league.entity.CoachDetailEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.CoachDetailManager;
import com.renvato.league.manager.SetSkillManager;
import com.renvato.league.utils.IntentConfig;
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

public class SetMyDataActivity extends BaseActivity implements TextValueChangeListener {

    /**
     * Phone of the coach whose data is shown; taken from the intent and, when absent or empty,
     * replaced in loadCoachDetail by the logged-in user's phone. Both the load and the submit use
     * it.
     */
    private String    phone;
    private TextView  tv_ability;
    private TextView  tv_rest;
    private FrameLayout view_radar;

    private AddAndSubView aas_skill;
    private AddAndSubView aas_control;
    private AddAndSubView aas_counterattack;
    private AddAndSubView aas_strongHand;
    private AddAndSubView aas_compete;
    private AddAndSubView aas_stimulate;

    private RadarChart mRadarChart;

    /**
     * Total points allowed across all six scores, set from the server; onValueChange keeps the sum
     * of the six fields at or below it.
     */
    private int limitSkill;
    private int skill;
    private int control;
    private int counterattack;
    private int strongHand;
    private int compete;
    private int stimulate;

    private ComTitleView mComTitleView;

    /**
     * Number of radar axes, one per score; the loops over yData use it as their bound, so it must
     * match that array's length of six.
     */
    int cnt = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my_data);

        phone = getIntent().getStringExtra(IntentConfig.INTENT_PHONE);

        // The views must exist before the load starts, because the load callback writes into the
        // steppers and the chart that initView creates.
        initView();
        loadCoachDetail();
    }

    /**
     * 加载主教练数据
     */
    private void loadCoachDetail() {
        CoachDetailManager manager = new CoachDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CoachDetailEntity>() {

            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int status) {
                if (!TextUtils.isEmpty(error)){
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            // Nothing happens here; dialog dismissal and the result are handled in OnEnd.
            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CoachDetailEntity entity) {
                UIHelper.dismissDialog();
                if (entity != null) {
                    setupCoachDetail(entity.coach);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // With no phone in the intent, the target equals the logged-in user, so the screen edits
        // the user's own data.
        if (TextUtils.isEmpty(phone))
            phone = userEntity.phone;
        // The first argument is the logged-in user's phone and the second is the coach to load.
        manager.loadCoachDetail(userEntity.phone, phone);
    }

    private void setupCoachDetail(CoachDetailEntity.CoachDetail coach) {
        // Server values are copied into fields so onValueChange can check new stepper values
        // against the other five scores and the budget.
        limitSkill = coach.limitSkill;
        skill = coach.skill;
        control = coach.control;
        counterattack = coach.counterattack;
        strongHand = coach.strongHand;
        compete = coach.compete;
        stimulate = coach.stimulate;

        aas_skill.setTextValue(skill);
        aas_control.setTextValue(control);
        aas_counterattack.setTextValue(counterattack);
        aas_strongHand.setTextValue(strongHand);
        aas_compete.setTextValue(compete);
        aas_stimulate.setTextValue(stimulate);

        // Only the budget is shown here; tv_rest is first written in onValueChange after an edit.
        tv_ability.setText(limitSkill + "");

        // chart data
        final int[] yData = {skill, control, counterattack, strongHand, compete, stimulate};

        ArrayList<RadarEntry> yVals = new ArrayList<>();

        for (int i = 0; i < cnt; i++) {
            yVals.add(new RadarEntry(yData[i]));
        }

        // chart x value format
        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private String[] ability = getResources().getStringArray(R.array.arr_ability);

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The X value is the axis index. If arr_ability has six labels, value 2f gives
                // index 2, so the label is ability[2] followed by the counterattack score. The
                // modulo keeps the index inside the labels array.
                int index = (int) value % ability.length;
               return ability[index] +" "+ yData[index];
            }
        });

        RadarDataSet set1 = new RadarDataSet(yVals, getString(R.string.fl_m_ability));
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        // Scores already appear in the axis labels, so the values are not drawn on the points.
        data.setDrawValues(false);

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(9f);
        // A fixed 0 to 100 scale matches the steppers' maximum, so a score of 50 always reaches
        // halfway whatever the other scores are. The scale axis itself is hidden.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setEnabled(false);

        mRadarChart.setData(data);
        // Requests a redraw with the new data.
        mRadarChart.invalidate();
    }

    private void initView() {

        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        // The title's right button sends the current scores.
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        tv_ability = (TextView) findViewById(R.id.tv_ability);
        tv_rest = (TextView) findViewById(R.id.tv_rest);
        view_radar = (FrameLayout) findViewById(R.id.view_radar);

        aas_skill = (AddAndSubView) findViewById(R.id.aas_skill);
        aas_control = (AddAndSubView) findViewById(R.id.aas_control);
        aas_counterattack = (AddAndSubView) findViewById(R.id.aas_counterattack);
        aas_strongHand = (AddAndSubView) findViewById(R.id.aas_strongHand);
        aas_compete = (AddAndSubView) findViewById(R.id.aas_compete);
        aas_stimulate = (AddAndSubView) findViewById(R.id.aas_stimulate);

        // Each stepper is capped at 100; onValueChange also rejects values above 100.
        aas_skill.setMaxValue(100);
        aas_control.setMaxValue(100);
        aas_counterattack.setMaxValue(100);
        aas_strongHand.setMaxValue(100);
        aas_compete.setMaxValue(100);
        aas_stimulate.setMaxValue(100);

        // All six steppers report to this activity's onValueChange, which tells them apart by view
        // id.
        aas_skill.setTextValueChangeListener(this);
        aas_control.setTextValueChangeListener(this);
        aas_counterattack.setTextValueChangeListener(this);
        aas_strongHand.setTextValueChangeListener(this);
        aas_compete.setTextValueChangeListener(this);
        aas_stimulate.setTextValueChangeListener(this);

        // The chart is created in code and placed in the view_radar container; onValueChange later
        // replaces it the same way.
        mRadarChart = new RadarChart(sInstance);
        view_radar.addView(mRadarChart);
        mRadarChart.setRotationEnabled(false);

        mRadarChart.setExtraOffsets(5, 5, 5, 5);
        mRadarChart.getDescription().setEnabled(false);
        mRadarChart.getLegend().setEnabled(false);


    }

    /**
     * True only when the sum exceeds the budget; a sum equal to it passes. With limitSkill 300,
     * scores 60,50,50,50,50,40 sum to 300 and pass, and raising any one by 1 gives 301 and fails.
     */
    private boolean isLimit(int skill, int control, int counterattack, int strongHand, int compete, int stimulate) {
        boolean isLimit = false;
        if ((skill + control + counterattack + strongHand + compete + stimulate) > limitSkill) {
            isLimit = true;
        }
        return isLimit;
    }

    @Override
    public void onValueChange(View view, int value) {

        // Each case tests the new value together with the other five stored fields. On failure it
        // shows a toast, puts the stepper back to the stored value, and returns before the label
        // and chart are updated.
        switch (view.getId()) {
            case R.id.aas_skill:
                if (value > 100 || isLimit(value, control, counterattack, strongHand, compete, stimulate)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_skill.setTextValue(skill);
                    return;
                }
                skill = value;
                break;

            case R.id.aas_control:
                if (value > 100 || isLimit(skill, value, counterattack, strongHand, compete, stimulate)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_control.setTextValue(control);
                    return;
                }
                control = value;
                break;

            case R.id.aas_counterattack:
                if (value > 100 || isLimit(skill, control, value, strongHand, compete, stimulate)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_counterattack.setTextValue(counterattack);
                    return;
                }
                counterattack = value;
                break;

            case R.id.aas_strongHand:
                if (value > 100 || isLimit(skill, control, counterattack, value, compete, stimulate)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_strongHand.setTextValue(strongHand);
                    return;
                }
                strongHand = value;
                break;

            case R.id.aas_compete:
                if (value > 100 || isLimit(skill, control, counterattack, strongHand, value, stimulate)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_compete.setTextValue(compete);
                    return;
                }
                compete = value;
                break;

            case R.id.aas_stimulate:
                if (value > 100 || isLimit(skill, control, counterattack, strongHand, compete, value)) {
                    UIHelper.showToast(sInstance, R.string.fl_fail_data);
                    aas_stimulate.setTextValue(stimulate);
                    return;
                }
                stimulate = value;
                break;
        }

        // Points left to spend: with limitSkill 300 and scores summing to 280, tv_rest shows 20.
        int ability = skill + control + counterattack + strongHand + compete + stimulate;
        tv_rest.setText((limitSkill - ability) + "");

        // The old chart is removed and a fresh one built rather than updating its data; removing
        // first keeps exactly one chart in the container, and mRadarChart is pointed at the new
        // one.
        view_radar.removeAllViews();
        mRadarChart = new RadarChart(sInstance);
        view_radar.addView(mRadarChart);
        mRadarChart.setRotationEnabled(false);

        mRadarChart.setExtraOffsets(5, 5, 5, 5);
        mRadarChart.getDescription().setEnabled(false);
        mRadarChart.getLegend().setEnabled(false);

        // chart data
        final int[] yData = {skill, control, counterattack, strongHand, compete, stimulate};

        ArrayList<RadarEntry> yVals = new ArrayList<>();

        for (int i = 0; i < cnt; i++) {
            yVals.add(new RadarEntry(yData[i]));
        }

        // chart x value format
        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        // The formatter captures this call's yData, so the labels show the scores as they stood
        // after this edit.
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private String[] ability = getResources().getStringArray(R.array.arr_ability);

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value % ability.length;
                return ability[index] +" "+ yData[index];
            }
        });

        RadarDataSet set1 = new RadarDataSet(yVals, getString(R.string.fl_m_ability));
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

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


    /**
     * Sends the six scores for the coach identified by phone; the screen closes only on a success
     * code.
     */
    private void submit() {
        SetSkillManager manager = new SetSkillManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {

            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int status) {
                if (!TextUtils.isEmpty(error)){
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(BaseEntity entity) {
                UIHelper.dismissDialog();
                if (entity != null) {
                    UIHelper.showToast(sInstance, entity.message);
                    // Only code "0000" closes the screen; any other code leaves it open after
                    // showing the server's message.
                    if ("0000".equals(entity.code)) {
                        finish();
                    }
                } else {
                    // No response body at all gets a generic failure toast.
                    UIHelper.showToast(sInstance, R.string.fl_set_ability_fail);
                }
            }
        });

        // The values are read back from the steppers rather than taken from the fields, and the
        // fields are overwritten with them before sending.
        skill = aas_skill.getTextValue();
        control = aas_control.getTextValue();
        counterattack = aas_counterattack.getTextValue();
        strongHand = aas_strongHand.getTextValue();
        compete = aas_compete.getTextValue();
        stimulate = aas_stimulate.getTextValue();

        // The skills are saved under the phone of the coach they were loaded for.
        manager.setCoachSkill(phone, skill,control, counterattack, strongHand ,compete, stimulate);
    }
}
