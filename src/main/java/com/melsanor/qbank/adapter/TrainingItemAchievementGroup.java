/*
 * Wraps one TrainingItem as a group titled by its subtitle and keeps it for getItem.
 */
package com.melsanor.qbank.adapter;

import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class TrainingItemAchievementGroup extends ExpandableGroup<TrainingItem> {
    private TrainingItem item;

    public TrainingItemAchievementGroup(TrainingItem item) {
        // Null child list: the group itself carries no children.
        super(item.getSubTitle(), null);
        this.item = item;
    }

    public TrainingItem getItem() {
        return item;
    }
}
