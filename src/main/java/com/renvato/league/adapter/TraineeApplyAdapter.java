/*
 * Lists trainee applications in a PinnedSectionListView, mixing header rows and applicant rows in
 * one list whose type field picks the kind of row. Header rows show only their name in tv_section
 * and stay pinned at the top while scrolling. Applicant rows show an avatar, a name, a phone
 * number and an agree button whose visibility follows the status. A button press passes that row's
 * application to the listener from setOnAgreeClickListener, which is read at click time and so can
 * be set after binding.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.entity.TraineeApplyEntity;
import com.renvato.league.utils.ViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

public class TraineeApplyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<TraineeApplyEntity.TraineeApply> mTraineeApplies;
    private final Transformation mTransformation;
    private OnAgreeClickListener mOnAgreeClickListener;

    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        mOnAgreeClickListener = onAgreeClickListener;
    }

    public TraineeApplyAdapter(Context context, List<TraineeApplyEntity.TraineeApply> traineeApplies) {
        mContext = context;
        // The caller's list reference is kept rather than copied, so changes to that list appear
        // after notifyDataSetChanged.
        mTraineeApplies = traineeApplies;
        mInflater = LayoutInflater.from(context);

        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(25)
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .oval(false)
                .build();
    }

    @Override
    public int getCount() {
        return mTraineeApplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mTraineeApplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TraineeApplyEntity.TraineeApply traineeApply = (TraineeApplyEntity.TraineeApply) getItem(position);

        if (convertView == null) {
            // ListView recycles rows by view type, but both kinds inflate item_trainee_apply, so
            // each branch below sets the visibility of both tv_section and view_trainee.
            convertView = mInflater.inflate(R.layout.item_trainee_apply, null);
        }

        TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
        View view_trainee = ViewHolder.get(convertView, R.id.view_trainee);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_area = ViewHolder.get(convertView, R.id.tv_area);
        Button btn_agree = ViewHolder.get(convertView, R.id.btn_agree);

        // For a header row, the name field holds the header text and the applicant body is hidden.
        if (traineeApply.type == TraineeApplyEntity.SECTION) {
            tv_section.setVisibility(View.VISIBLE);
            view_trainee.setVisibility(View.GONE);
            tv_section.setText(traineeApply.name);
        } else {
            tv_section.setVisibility(View.GONE);
            view_trainee.setVisibility(View.VISIBLE);

            String headpicurl = traineeApply.headpicurl;
            if (!TextUtils.isEmpty(headpicurl)) {
                Glide.with(mContext)
                        .load(headpicurl)
                        .error(R.mipmap.ic_user_default)
                        .placeholder(R.mipmap.ic_user_default)
                        .into(iv_logo);
            } else {
                Glide.clear(iv_logo);
                iv_logo.setImageResource(R.mipmap.ic_user_default);
            }
            tv_name.setText(traineeApply.name);
            tv_area.setText(traineeApply.phone);
            String status = traineeApply.status;
            // Status "2" hides the agree button and "1" shows it. Any other value leaves the
            // visibility the recycled row already had.
            if ("2".equals(status)) {
                btn_agree.setVisibility(View.GONE);
            } else if ("1".equals(status)) {
                btn_agree.setVisibility(View.VISIBLE);
            }
            // A new listener is attached on every bind so the click reports this row's item rather
            // than the one the recycled view showed before. A click does nothing while no listener
            // is set.
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAgreeClickListener != null) {
                        mOnAgreeClickListener.onAgree(traineeApply);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // PinnedSectionListView calls this to decide which view types to pin, so only SECTION rows
        // stick to the top.
        return viewType == TraineeApplyEntity.SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        // Under the ListView contract, each type value must lie between 0 and getViewTypeCount() -
        // 1, which means 0 or 1 here.
        return mTraineeApplies.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // There are two row kinds: headers and applicants.
        return 2;
    }

    /**
     * Receives the application whose agree button was pressed. It is invoked on the thread that
     * dispatches the click.
     */
    public interface OnAgreeClickListener {
        void onAgree(TraineeApplyEntity.TraineeApply traineeApply);
    }

}
