/*
 * Title-only group with no child list, shown as a subject-name header.
 */
package com.melsanor.qbank.adapter;

import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class TrainingItemTitleGroup extends ExpandableGroup<TrainingItem> {
    public TrainingItemTitleGroup(String title) {
        super(title, null);
    }
}
