/*
 * Shows one day row with its lock icon, day text and status text; bind keeps the group, and a
 * click posts that group on the default RxBus for a subscriber to handle.
 */
package com.melsanor.qbank.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class DayGroupViewHolder extends GroupViewHolder {
    private Context context;
    private ImageView lockStatusIcon;
    private TextView dayDescText;
    private TextView lockStatusText;
    private TrainingItemDayGroup group;

    public DayGroupViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        lockStatusIcon = itemView.findViewById(R.id.ivLockStatus);
        dayDescText = itemView.findViewById(R.id.tvDayDesc);
        lockStatusText = itemView.findViewById(R.id.tvLockStatus);
    }

    public void bind(int iconResId, String dayDesc, String lockStatus, TrainingItemDayGroup group) {
        dayDescText.setText(dayDesc);
        lockStatusIcon.setImageResource(iconResId);
        lockStatusText.setText(lockStatus);
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // Posts the group from the latest bind, which the holder keeps across recycling until the
        // next bind.
        RxBus.getDefault().post(group);
    }

    /**
     * Left empty here and below, so expand and collapse events change nothing in this row.
     */
    @Override
    public void expand() {
    }

    @Override
    public void collapse() {
    }
}
