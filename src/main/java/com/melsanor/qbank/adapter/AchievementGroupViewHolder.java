/*
 * Binds one achievement row of the training list: bindAchievement sets the title, the locked look,
 * the background and a click listener, and setTrainingItem stores the item as a tag on the root
 * view. A click on the row goes through onClick to that listener. The listener receives the root
 * view and can read the item back with the same tag key, as getTrainingItem does.
 */
package com.melsanor.qbank.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class AchievementGroupViewHolder extends GroupViewHolder {
    public View rootView;
    public TextView titleView;
    public SelectableRoundedImageView backgroundImage;
    public TextView goButton;
    /**
     * Replaced on each bindAchievement call, so a recycled holder forwards clicks only to the
     * listener of its latest bind.
     */
    private View.OnClickListener clickListener;

    public AchievementGroupViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        goButton = itemView.findViewById(R.id.btnGo);
        titleView = itemView.findViewById(R.id.tvTitle);
        backgroundImage = itemView.findViewById(R.id.ivBg);
    }

    @Override
    public void onClick(View v) {
        // Overrides the base group click without calling it, so before the first bind a click does
        // nothing.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void bindAchievement(Context context, String title, int resId, View.OnClickListener onClickListener, boolean unlocked) {
        clickListener = onClickListener;
        titleView.setText(title);
        // A locked achievement shows the pressed and selected drawable states. An unlocked
        // achievement clears these flags.
        if (!unlocked) {
            rootView.setPressed(true);
            rootView.setSelected(true);
        } else {
            rootView.setPressed(false);
            rootView.setSelected(false);
        }
        Glide
                .with(context)
                .load(Integer.valueOf(resId))
                .into(backgroundImage);

    }

    public TrainingItem getTrainingItem() {
        TrainingItem trainingItem = null;
        Object obj = rootView.getTag(R.id.OBJECT);
        if (obj != null && obj instanceof TrainingItem) {
            trainingItem = (TrainingItem) obj;
        }
        return trainingItem;
    }

    public void setTrainingItem(TrainingItem item) {
        rootView.setTag(R.id.OBJECT, item);
    }
}
