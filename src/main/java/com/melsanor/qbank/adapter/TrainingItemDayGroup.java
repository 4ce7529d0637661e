/*
 * Day group whose items feed a day row and its child rows.
 */
package com.melsanor.qbank.adapter;

import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class TrainingItemDayGroup extends ExpandableGroup<TrainingItem> {
    public boolean expanded;

    /**
     * The adapter reads only the first item, so the list needs at least one.
     */
    public TrainingItemDayGroup(String title, List<TrainingItem> itemList) {
        super(title, itemList);
    }
}
