/*
 * Shows people near the user. Once location permission is granted, it takes the last known
 * position, saves it as the user's footprint, and then lists the footprints the server returns
 * around that point. The chain runs locate, setFootprint and lookAround in that order. Each
 * network step starts only when the previous one got code "0000", and x carries the longitude and
 * y the latitude throughout. FootprintAdapter draws each nearby person as an avatar loaded by
 * Glide and a role name from arr_role. A missing location or a failed step ends with a toast and
 * leaves the list unchanged.
 */
package com.renvato.league.activity.mine;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.FootprintEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.LookAroundManager;
import com.renvato.league.manager.SetFootprintManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.utils.ViewHolder;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import java.util.List;

/**
 * 看看周围
 */
public class RadarActivity extends BaseActivity {

    /**
     * Has no adapter until lookAround succeeds with a non-null list.
     */
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        listView = (ListView) findViewById(R.id.listView);

        // The position is read only once location permission is granted; a denial leaves the
        // radar sweeping over an empty list.
        PermissionUtil.getInstance().request(sInstance, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionResultCallBack() {
            @Override
            public void onPermissionGranted() {
                // Only the no-argument granted callback continues; the varargs overloads do
                // nothing here.
                locate();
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

    /**
     * 取最近一次定位，先 GPS 后网络
     */
    private void locate() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // GPS is tried first; the network provider is asked only when GPS is off or has no cached
        // fix.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // getLastKnownLocation returns a cached fix without requesting a new one, so the point
            // can be old, or null when none is cached.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Both providers off, or both without a cached fix, end here with a toast and no request.
        if (location == null) {
            UIHelper.showToast(sInstance, R.string.fl_no_location);
            return;
        }
        // x is the longitude and y the latitude.
        setFootprint(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
    }

    /**
     * 保存自己的位置，成功后查看周围的人
     */
    private void setFootprint(final String x, final String y) {
        SetFootprintManager manager = new SetFootprintManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                // OnEnd does not follow an error, so the dialog is dismissed here.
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
                if (result == null) {
                    UIHelper.showToast(sInstance, R.string.fl_req_fail);
                } else if ("0000".equals(result.code)) {
                    // The same coordinates are reused rather than read again, so the search is
                    // centred on the point just saved.
                    lookAround(x, y);
                } else {
                    UIHelper.showToast(sInstance, result.message);
                }
            }
        });
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // The footprint is tied to the cached user's phone, while lookAround sends only the point.
        manager.setFootprint(user.phone, x, y);
    }

    /**
     * 周围的人
     */
    private void lookAround(String x, String y) {
        LookAroundManager manager = new LookAroundManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<FootprintEntity>() {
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
            public void OnEnd(FootprintEntity result) {
                UIHelper.dismissDialog();
                if (result == null) {
                    UIHelper.showToast(sInstance, R.string.fl_load_fail);
                } else if ("0000".equals(result.code)) {
                    // A "0000" answer without footprints keeps any earlier adapter; an empty list
                    // sets an adapter with no rows.
                    if (result.footprints != null) {
                        listView.setAdapter(new FootprintAdapter(sInstance, result.footprints));
                    }
                } else {
                    UIHelper.showToast(sInstance, result.message);
                }
            }
        });
        manager.lookAround(x, y);
    }

    /**
     * 周围的人：头像和角色
     */
    private static class FootprintAdapter extends ArrayAdapter<FootprintEntity.Footprint> {
        private Context mContext;
        private LayoutInflater mInflater;
        private String[] mRoles;

        FootprintAdapter(Context context, List<FootprintEntity.Footprint> footprints) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the adapter's default one.
            super(context, 0, footprints);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mRoles = context.getResources().getStringArray(R.array.arr_role);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FootprintEntity.Footprint footprint = getItem(position);
            // A recycled row skips inflation; both the avatar and the role are set again below, so
            // nothing from the previous item survives.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_footprint, null);
            }
            ImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
            TextView tv_role = ViewHolder.get(convertView, R.id.tv_role);

            // The default avatar is shown while the picture loads and replaces it when loading
            // fails.
            Glide.with(mContext)
                    .load(footprint.headpicurl)
                    .error(R.mipmap.ic_user_default)
                    .placeholder(R.mipmap.ic_user_default)
                    .into(iv_user);
            // role is "1", "2" or "3", 1-based into arr_role.
            tv_role.setText(mRoles[Integer.parseInt(footprint.role) - 1]);
            return convertView;
        }
    }
}
