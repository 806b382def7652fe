/*
 * Shows one coach's profile: photo, level, name, city, club, age, six skill ratings as bars and as
 * a radar chart, plus a follow button and a share action. onCreate takes the coach from the intent
 * extra and binds views, then loadCoachDetail requests details with the signed-in user's phone and
 * the coach's phone; its OnEnd passes the result to setupCoachDetail, which fills the views. The
 * follow button flips between focus and unfocus: after each successful request it relabels itself
 * and rebinds its click listener to the opposite action, so the follow state lives in which
 * listener is attached. Unfollowing asks for confirmation first.
 */
package com.renvato.league.activity.league;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.club.ClubDetailActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.CoachDetailEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.CoachDetailManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.SkillView;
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
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.ArrayList;

/**
 * 文件：com.renvato.league.activity.league.CoachDetailActivity.java
 * 描述：教练信息
 */
public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Coach passed in as a Serializable extra; only its phone is used here, for the detail request
     * and for opening the course list.
     */
    private CoachEntity.Coach mCoach;

    private ComTitleView mComTitleView;

    private TextView tv_level;           // 教练等级
    private TextView tv_approve;         // 认证状体
    private TextView tv_name;            // 姓名
    private TextView tv_addr;            // 地址
    private TextView tv_name_1;            // 姓名
    private TextView tv_team_name;        // 球队名字
    private TextView tv_age;             // 年龄
    private ImageView iv_user;

    /**
     * Radar chart of the six ratings; configured in initView and filled in setupCoachDetail.
     */
    private RadarChart mChart;

    private SkillView sv_skill;         //技战术
    private SkillView sv_control;       // 控球
    private SkillView sv_stronghand;    // 强硬
    private SkillView sv_counterattack; // 反击
    private SkillView sv_compete;       // 抢断
    private SkillView sv_stimulate;     // 鼓舞士气


    /**
     * Made visible only when the viewed coach is not the signed-in user; its text, background,
     * colour and listener track the follow state.
     */
    private Button btn_attention;//关注


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_detail);
        // Must be read before loadCoachDetail, which dereferences its phone.
        mCoach = (CoachEntity.Coach) getIntent().getSerializableExtra(CoachEntity.Coach.class.getSimpleName());
        initView();
        loadCoachDetail();
    }

    private void initView() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share action first requests storage write permission; only the plain granted
                // callback acts, the other callbacks are empty.
                PermissionUtil.getInstance().request(sInstance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                    @Override
                    public void onPermissionGranted() {
                        ScrollView sv = (ScrollView)findViewById(R.id.sv);
                        // Renders the scroll view into a bitmap through the helper, compresses it
                        // and hands it to the share flow.
                        Bitmap bitmap = UIHelper.getBitmapByView(sv);
                        UIHelper.toShare(sInstance, UIHelper.compressImage(bitmap));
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
        btn_attention = (Button)findViewById(R.id.btn_attention);
        tv_level = (TextView)findViewById(R.id.tv_level);
        tv_approve = (TextView)findViewById(R.id.tv_approve);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_addr = (TextView)findViewById(R.id.tv_addr);
        tv_name_1 = (TextView)findViewById(R.id.tv_name_1);
        tv_team_name = (TextView)findViewById(R.id.tv_team_name);
        tv_age = (TextView)findViewById(R.id.tv_age);
        mChart = (RadarChart) findViewById(R.id.chart);
        mChart.setRotationEnabled(false);                   // disable rotate view
        mChart.setExtraOffsets(5, 5, 5, 5);                // extra offset
        mChart.getDescription().setEnabled(false);          // disuses description
        mChart.getLegend().setEnabled(false);               // disable legend

        sv_skill = (SkillView)findViewById(R.id.sv_skill);
        sv_control = (SkillView)findViewById(R.id.sv_control);
        sv_stronghand = (SkillView)findViewById(R.id.sv_stronghand);
        sv_counterattack = (SkillView)findViewById(R.id.sv_counterattack);
        sv_compete = (SkillView)findViewById(R.id.sv_compete);
        sv_stimulate = (SkillView)findViewById(R.id.sv_stimulate);
    }

    private void loadCoachDetail() {
        CoachDetailManager manager = new CoachDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CoachDetailEntity>() {
            @Override
            public void OnStart() {
                // The progress dialog opened here is closed in OnEnd, or in OnError when a message
                // is present.
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int code) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(CoachDetailEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    setupCoachDetail(result.coach);
                }
            }
        });
         // Both the viewer's and the coach's phones are sent; the response's hasFocus field is
         // what setupCoachDetail uses to style the follow button.
         UserEntity userEntity =  (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.loadCoachDetail(userEntity.phone, mCoach.phone);
    }

    /**
     * Fills the views from a loaded detail; result is final because the click listeners created
     * here capture it for club navigation and follow toggling.
     */
    private void setupCoachDetail(final CoachDetailEntity.CoachDetail result) {
        String head = result.headpicurl;
        // The photo is left as laid out when no URL is given.
        if (!TextUtils.isEmpty(head)) {
            Glide.with(sInstance).load(head).into(iv_user);
        }
        String level = result.level;
        // A missing level is shown as level 0, so "C%s" gives "C0"; a level of "3" gives "C3".
        if(TextUtils.isEmpty(result.level)) {
            level = "0";
        }
        tv_level.setText(String.format("C%s", level));
        tv_name.setText(result.name);
        tv_addr.setText(result.cityName);
        tv_name_1.setText(getString(R.string.fl_coach_name, result.name));
        // 认证
        tv_approve.setVisibility(result.hasAuth ? View.VISIBLE : View.GONE);

        String clubName = result.clubName;
        if(TextUtils.isEmpty(clubName)) {
            clubName = "";
        } else {
            // The club name arrives Base64-encoded, and the decoded bytes become a String in the
            // platform default charset; an empty name gives an empty team label.
            clubName = new String(Base64.decode(clubName));
        }
        tv_team_name.setText(getString(R.string.fl_coach_team_name, clubName));
        // Tapping the team name opens the club screen with a Club that carries only its id;
        // nothing happens when the coach has no club id.
        tv_team_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = result.clubId;
                if(!TextUtils.isEmpty(id)) {
                    // Club is an inner class, so a ClubEntity instance is created just to
                    // construct it.
                    ClubEntity.Club club = (new ClubEntity()).new Club();
                    club.id = id;
                    Intent intent = new Intent(sInstance, ClubDetailActivity.class);
                    intent.putExtra(ClubEntity.class.getSimpleName(), club);
                    startActivity(intent);
                }
            }
        });
        tv_age.setText(getString(R.string.fl_coach_age, result.age));

        sv_skill.setSkill(getString(R.string.fl_skill), result.skill);
        sv_control.setSkill(getString(R.string.fl_control), result.control);
        sv_stronghand.setSkill(getString(R.string.fl_strongHand), result.strongHand);
        sv_counterattack.setSkill(getString(R.string.fl_counterattack), result.counterattack);
        sv_compete.setSkill(getString(R.string.fl_compete), result.compete);
        sv_stimulate.setSkill(getString(R.string.fl_stimulate), result.stimulate);

        UserEntity userEntity =  (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // The follow button is set up only when viewing another coach; if the signed-in phone
        // equals the coach's phone it stays as laid out.
        if(!userEntity.phone.equals(result.phone)) {
            btn_attention.setVisibility(View.VISIBLE);
            String focus = result.hasFocus;
            // Only the exact string "yes" counts as followed; any other value, null included,
            // gives the unfollowed style with the button wired to focus.
            if("yes".equals(focus)) {
                btn_attention.setText(R.string.fl_attentioned);
                btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
                btn_attention.setTextColor(getResources().getColor(R.color.color_white));
                btn_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfocus(result);
                    }
                });
            } else {
                btn_attention.setText(R.string.fl_unattention);
                btn_attention.setBackgroundResource(R.drawable.btn_common_empty_selector);
                btn_attention.setTextColor(getResources().getColor(R.color.color_title));
                btn_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        focus(result);
                    }
                });
            }
        }

        // 雷达图数据
        final String[] ability = getResources().getStringArray(R.array.arr_ability);
        // cnt fixes the chart at six axes; yData holds the ratings in chart order, which puts
        // counterattack before strongHand, unlike the SkillView rows above.
        final int cnt = 6;
        ArrayList<RadarEntry> yVals = new ArrayList<>();
        final int[] yData = new int[]{
                result.skill,
                result.control,
                result.counterattack,
                result.strongHand,
                result.compete,
                result.stimulate
        };
        // Each RadarEntry holds only a value; its position in yVals gives its axis index, 0 to 5.
        for(int i=0; i<cnt; i++) {
            yVals.add(new RadarEntry(yData[i]));
        }
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The label joins the ability name and the rating at the same index: for value 2
                // it returns ability[2], a space and yData[2], the counterattack rating. The
                // modulo keeps the index within the names array.
                int index = (int)value%ability.length;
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
        // Values are not drawn at the points because the axis labels already show them.
        data.setDrawValues(false);
        // The radial axis is fixed to 0..100 with 10 evenly placed labels and then hidden, so the
        // polygon scales against that range instead of against the largest rating.
        YAxis yAxis = mChart.getYAxis();
        yAxis.setLabelCount(10, true);
        yAxis.setTextSize(9f);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setEnabled(false);

        // setData followed by invalidate redraws the chart with the new data.
        mChart.setData(data);
        // redraw
        mChart.invalidate();
    }

    /**
     * Opens the coach's course list keyed by the coach's phone; this is the activity's own
     * View.OnClickListener implementation.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(sInstance, CoachCourseActivity.class);
        intent.putExtra(IntentConfig.INTENT_PHONE, mCoach.phone);
        startActivity(intent);
    }

    /**
     * Sends a follow request for the coach; on a "0000" result the button takes the followed style
     * and its listener switches to unfocus, so the next tap reverses the action.
     */
    private void focus(final CoachDetailEntity.CoachDetail coachDetail){
        FocusManager manager = new FocusManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int code) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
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
                        UIHelper.showToast(sInstance, R.string.fl_focus_ok);
                        btn_attention.setText(R.string.fl_attentioned);
                        btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
                        btn_attention.setTextColor(getResources().getColor(R.color.color_white));
                        btn_attention.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unfocus(coachDetail);
                            }
                        });
                    } else {
                        // A non-"0000" result shows the server message and a null result the
                        // generic failure text; in both cases the button keeps its current state.
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_focus_fail);
                }
            }
        });
        UserEntity userEntity =  (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.focusCoach(userEntity.phone, coachDetail.phone);
    }

    /**
     * Asks for confirmation before unfollowing; cancel closes the dialog without a request.
     */
    private void unfocus(final CoachDetailEntity.CoachDetail coachDetail){
        new AlertDialog.Builder(sInstance)
                .setTitle(R.string.app_name)
                .setMessage(R.string.fl_unfocus_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mirror of focus: on success the button returns to the unfollowed style
                        // and rebinds to focus with the same coachDetail.
                        UnFocusManager manager = new UnFocusManager();
                        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                            @Override
                            public void OnStart() {
                                UIHelper.showDialog(sInstance);
                            }

                            @Override
                            public void OnError(String msg, int code) {
                                if (!TextUtils.isEmpty(msg)) {
                                    UIHelper.dismissDialog();
                                    UIHelper.showToast(sInstance, msg);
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
                                        UIHelper.showToast(sInstance, R.string.fl_unfocus_ok);
                                        btn_attention.setText(R.string.fl_unattention);
                                        btn_attention.setBackgroundResource(R.drawable.btn_common_empty_selector);
                                        btn_attention.setTextColor(getResources().getColor(R.color.color_title));
                                        btn_attention.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                focus(coachDetail);
                                            }
                                        });
                                    } else {
                                        UIHelper.showToast(sInstance, result.message);
                                    }
                                } else {
                                    UIHelper.showToast(sInstance, R.string.fl_unfocus_fail);
                                }
                            }
                        });
                        // The user is read when the user confirms, not when the dialog was built.
                        UserEntity userEntity =  (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
                        manager.unfocusCoach(userEntity.phone, coachDetail.phone);
                    }
                })
                .setNegativeButton(R.string.fl_cancel, null)
                .create().show();
    }
}
