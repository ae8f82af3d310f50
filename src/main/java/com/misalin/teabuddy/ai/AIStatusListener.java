/*
 * Single callback that receives the assistant's new AIStatus whenever it changes.
 */
package com.misalin.teabuddy.ai;

public interface AIStatusListener {
    void onUpdateStatus(AIStatus status);
}
