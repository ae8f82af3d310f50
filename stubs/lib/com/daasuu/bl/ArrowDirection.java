// Stand-in for BubbleLayout's ArrowDirection (not served): the side the bubble's arrow points out of.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT
}
