/*
 * Contract for pagers that expose card views and a base elevation.
 */
package com.misalin.teabuddy.ui.adapter.cardview;

import android.view.View;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 0;

    float getBaseElevation();

    View getCardViewAt(int position);

    int getCount();
}
