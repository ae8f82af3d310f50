/*
 * Signals a change with one flag telling receivers whether to show the last comment; the flag is
 * fixed at construction.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 泡法改变
 */
public class PaofaChangedEvent {

    private boolean needShowLastComment;

    public PaofaChangedEvent(boolean needShowLastComment) {
        this.needShowLastComment = needShowLastComment;
    }

    public boolean isNeedShowLastComment() {
        return needShowLastComment;
    }
}
