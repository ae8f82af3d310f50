// Stand-in for XPopup's AttachListPopupView (not served): a list of strings shown below the builder's atView;
// a tapped row is reported to the OnSelectListener and closes the popup. Rows use the given item layout, whose
// first TextView gets the text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;

public class AttachListPopupView extends BasePopupView {
    private VerticalRecyclerView recyclerView;
    private final String[] data;
    private final OnSelectListener selectListener;
    private final int bindItemLayoutId;

    public AttachListPopupView(Context context, String[] data, OnSelectListener selectListener, int bindItemLayoutId) {
        super(context);
        this.data = data;
        this.selectListener = selectListener;
        this.bindItemLayoutId = bindItemLayoutId;
    }

    @Override
    protected void onCreate() {
        recyclerView = new VerticalRecyclerView(getContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setElevation(4 * getResources().getDisplayMetrics().density);
        addView(recyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(bindItemLayoutId, parent, false);
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The text goes into the first TextView found depth-first in the row, whereas
                // XPopup's list fills the view with a fixed id in the item layout.
                TextView tv = findFirst(holder.itemView, TextView.class);
                if (tv != null) {
                    tv.setText(data[position]);
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (selectListener != null) {
                            selectListener.onSelect(pos, data[pos]);
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data == null ? 0 : data.length;
            }
        });
    }

    @Override
    protected void applyWindowLayout(Window window) {
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup always goes below atView, whatever PopupPosition the builder holds; XPopup can
        // open it above the view when the space below is too small.
        View atView = popupInfo.atView;
        // Below the view; left-aligned with it on the left half of the window, right-aligned on the right half.
        int[] loc = new int[2];
        atView.getLocationOnScreen(loc);
        int windowWidth = XPopupUtils.getWindowWidth(getContext());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        lp.y = loc[1] + atView.getHeight() + popupInfo.offsetY;
        if (loc[0] + atView.getWidth() / 2 > windowWidth / 2) {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.x = windowWidth - loc[0] - atView.getWidth();
        } else {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = loc[0];
        }
        window.setAttributes(lp);
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
