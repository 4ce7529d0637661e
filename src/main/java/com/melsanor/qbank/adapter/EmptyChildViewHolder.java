/*
 * Wraps a view with nothing to bind, giving a child type a holder without content.
 */
package com.melsanor.qbank.adapter;

import android.view.View;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class EmptyChildViewHolder extends ChildViewHolder {

    public EmptyChildViewHolder(View itemView) {
        super(itemView);
    }
}
