/*
 * Shows one team member's profile with a radar chart of six skill scores. onCreate picks the
 * member from the intent, or builds one from the user cached in AppContext, then calls initView
 * and loadTraineeDetail. loadTraineeDetail asks TraineeDetailManager for the trainee. Its OnEnd
 * callback passes the result to setTrainee, which fills the text views, the six SkillView bars and
 * the chart. The title's right button captures the scrolling page as an image and shares it, once
 * storage write permission is granted.
 */
package com.renvato.league.activity.club;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.TraineeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.TraineeDetailManager;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.SkillView;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.ArrayList;

public class TeamUserDetailActivity extends BaseActivity {

    private int defend;
    private int dribbling;
    private int pass;
    private int speed;
    private int strength;
    private int withstand;
    private ImageView iv_user;
    private TextView tv_name;
    private TextView tv_name_1;
    private TextView tv_team_name;
    private TextView tv_age;
    private TextView tv_addr;
    private RadarChart mChart;
    private SkillView sv_pass;
    private SkillView sv_strength;
    private SkillView sv_speed;
    private SkillView sv_withstand;
    private SkillView sv_defend;
    private SkillView sv_dribbling;
    private ComTitleView mComTitleView;
    private TeamUserEntity.TeamUser teamUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_user_detail);
        // The extra is looked up under the simple class name of TeamUserEntity, so callers must
        // store the member under that same key.
        teamUser = (TeamUserEntity.TeamUser)getIntent().getSerializableExtra(TeamUserEntity.class.getSimpleName());
        // With no member in the intent, a fresh TeamUser is given the phone of the cached
        // UserEntity. The page then loads details for that cached user.
        if(teamUser == null) {
            teamUser = new TeamUserEntity().new TeamUser();
            UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            teamUser.phone = userEntity.phone;
        }
        // initView must run before loadTraineeDetail, because setTrainee writes into the views
        // that initView looks up.
        initView();
        loadTraineeDetail();
    }

    private void initView() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing happens only in the no-argument onPermissionGranted callback. The denial
                // and rationale callbacks are empty, so a refused permission means nothing is
                // shared.
                PermissionUtil.getInstance()
                        .request(sInstance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                            @Override
                            public void onPermissionGranted() {
                                ScrollView sv = (ScrollView) findViewById(R.id.sv);
                                // The whole ScrollView is turned into a bitmap, including content
                                // scrolled out of view. It is compressed and then handed to
                                // UIHelper.toShare.
                                UIHelper.toShare(sInstance, UIHelper.compressImage(UIHelper.getBitmapByView(sv)));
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
        });
        iv_user = (ImageView)findViewById(R.id.iv_user);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_addr = (TextView)findViewById(R.id.tv_addr);
        tv_name_1 = (TextView)findViewById(R.id.tv_name_1);
        tv_team_name = (TextView)findViewById(R.id.tv_team_name);
        tv_age = (TextView)findViewById(R.id.tv_age);
        mChart = (RadarChart)findViewById(R.id.chart);
        // Rotation is turned off so the skill labels stay at fixed positions around the web.
        mChart.setRotationEnabled(false);
        mChart.setExtraOffsets(5, 5, 5, 5);
        mChart.getDescription().setEnabled(false);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        sv_pass = (SkillView)findViewById(R.id.sv_pass);
        sv_strength = (SkillView)findViewById(R.id.sv_strength);
        sv_speed = (SkillView)findViewById(R.id.sv_speed);
        sv_withstand = (SkillView)findViewById(R.id.sv_withstand);
        sv_defend = (SkillView)findViewById(R.id.sv_defend);
        sv_dribbling = (SkillView)findViewById(R.id.sv_dribbling);
    }

    private void loadTraineeDetail() {
        TraineeDetailManager manager = new TraineeDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TraineeEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int responseStatus) {
                // The dialog is dismissed here only when an error message is present. In every
                // other case OnEnd dismisses it.
                if(!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(TraineeEntity result) {
                UIHelper.dismissDialog();
                // The trainee is shown only when the result is non-null and its code equals
                // "0000". Otherwise the views keep their layout defaults.
                if(result != null && "0000".equals(result.code)) {
                        setTrainee(result.trainee);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // Both phones are sent: the cached user's phone first, then the phone of the member being
        // viewed.
        manager.loadTraineeDetail(userEntity.phone, teamUser.phone);
    }

    private void setTrainee(TraineeEntity.Trainee trainee) {
        String headpicurl = trainee.headpicurl;
        // The head picture is loaded only for a non-empty URL, so iv_user keeps its layout image
        // when there is none.
        if(!TextUtils.isEmpty(headpicurl)) {
            Glide.with(sInstance).load(headpicurl).into(iv_user);
        }
        tv_name.setText(trainee.name);
        tv_addr.setText(trainee.cityName);
        tv_name_1.setText(getString(R.string.fl_coach_name, trainee.name));
        String cn = trainee.clubName;
        // The club name arrives Base64-encoded and is decoded for display. An empty value becomes
        // "" and is never passed to the decoder.
        if(TextUtils.isEmpty(cn)) {
            cn = "";
        }else {
            cn = new String(Base64.decode(cn));
        }
        tv_team_name.setText(getString(R.string.fl_coach_team_name, cn));
        tv_age.setText(getString(R.string.fl_coach_age, trainee.age));
        sv_pass.setSkill(getString(R.string.fl_pass), trainee.pass);
        sv_strength.setSkill(getString(R.string.fl_strength), trainee.strength);
        sv_speed.setSkill(getString(R.string.fl_speed), trainee.speed);
        sv_withstand.setSkill(getString(R.string.fl_withstand), trainee.withstand);
        sv_defend.setSkill(getString(R.string.fl_defend), trainee.defend);
        sv_dribbling.setSkill(getString(R.string.fl_dribbling), trainee.dribbling);
        // The formatter pairs each label of R.array.arr_ability with the score at the same index.
        // The order matches the skill bars above: pass, strength, speed, withstand, defend,
        // dribbling.
        int cnt = 6;
        final int[] yData = new int[]{trainee.pass, trainee.strength,
                trainee.speed, trainee.withstand, trainee.defend, trainee.dribbling};

        ArrayList<RadarEntry> yVals = new ArrayList<>();

        for (int i = 0; i < cnt; i++) {
            // Entries are added in yData order, and the radar chart spreads them evenly around the
            // web in list order. Entry i therefore sits on axis i.
            yVals.add(new RadarEntry(yData[i]));
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private String[] ability = getResources().getStringArray(R.array.arr_ability);
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is the entry index, and the modulo keeps it inside the label
                // array. For example, value 2.0 gives index 2, which shows the third ability label
                // followed by trainee.speed, such as "label 80".
                int index = ((int)value)%ability.length;

                // Each axis label already carries its score, which is why
                // data.setDrawValues(false) hides the numbers on the points.
                return ability[index] + " " + yData[index];
            }
        });

        // There is a single filled data set; the legend that would show its label was disabled in
        // initView.
        RadarDataSet set = new RadarDataSet(yVals, getString(R.string.fl_m_ability));
        set.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        set.setDrawFilled(true);
        set.setLineWidth(2f);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(9f);
        // The 0 to 100 range is fixed, so the polygon is not rescaled to the largest score and
        // shapes compare across members. The axis itself is hidden.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setEnabled(false);
        mChart.setData(data);
        // invalidate forces a redraw with the newly set data.
        mChart.invalidate();
    }
}
