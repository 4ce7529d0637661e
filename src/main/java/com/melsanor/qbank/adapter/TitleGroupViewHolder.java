/*
 * Shows a subject-name header row; it binds only the name and reacts to nothing.
 */
package com.melsanor.qbank.adapter;

import android.view.View;
import android.widget.TextView;

import com.melsanor.qbank.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class TitleGroupViewHolder extends GroupViewHolder {

    private TextView subjectName;

    public TitleGroupViewHolder(View itemView) {
        super(itemView);
        subjectName = itemView.findViewById(R.id.tvSubjectName);
    }

    public void setSubjectName(String name) {
        subjectName.setText(name);
    }

    /**
     * Empty overrides here and below keep clicks, expand and collapse from having any effect on
     * this row.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void expand() {
    }

    @Override
    public void collapse() {
    }
}
