/*
 * Event tying a DragLayout to a parent-or-child type and a move direction, with NONE among the
 * directions. All three fields are public and set together in the constructor.
 */
package com.melsanor.qbank.bean.event;

import com.melsanor.qbank.ui.DragLayout;

public class SlideEvent {
    public enum TYPE{
        PARENT,
        CHILD,
    }

    public enum MoveDirection{
        NONE,
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    public DragLayout view;
    public TYPE type;
    public MoveDirection direction;

    public SlideEvent(DragLayout view, TYPE type, MoveDirection direction) {
        this.view = view;
        this.direction = direction;
        this.type = type;
    }
}
