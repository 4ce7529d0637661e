/*
 * Binds one training day row: bindDay sets the text and loads the background with Glide, and
 * setTrainingItem stores the item as a tag on the container view. The adapter's click listener is
 * set on that same container, so the view it receives is the one that carries the tag.
 */
package com.melsanor.qbank.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class TrainingChildViewHolder extends ChildViewHolder {
    private View container;
    private TextView descText;
    private SelectableRoundedImageView image;

    public TrainingChildViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        descText = itemView.findViewById(R.id.tvDesc);
        image = itemView.findViewById(R.id.ivBg);
        container.setOnClickListener(clickListener);
    }

    public void bindDay(Context context, String desc, int bgResId) {
        descText.setText(desc);
        // The id is boxed so that Glide treats it as a resource id.
        Glide
                .with(context)
                .load(Integer.valueOf(bgResId))
                .into(image);
    }


    /**
     * Returns null when no tag is set or the tag holds another type.
     */
    public TrainingItem getTrainingItem() {
        TrainingItem trainingItem = null;
        Object obj = container.getTag(R.id.OBJECT);
        if (obj != null && obj instanceof TrainingItem) {
            trainingItem = (TrainingItem) obj;
        }
        return trainingItem;
    }

    public void setTrainingItem(TrainingItem item) {
        container.setTag(R.id.OBJECT, item);
    }
}
