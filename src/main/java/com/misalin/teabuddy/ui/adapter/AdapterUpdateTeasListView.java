/*
 * Shows the steps of a brewing method from a PaofaTimeInfo list. Each row inflates one layout
 * holding two alternatives, a step part and an add part, and p_second being null decides which one
 * shows. The adapter itself keeps only the selected position. Tapping a step's time selects it and
 * calls updateCallFunc, the delete icon calls deleteCallFunc and the add row calls addCallFunc,
 * each with the row position. The caller owns mPersonal and must refresh the list after changing
 * it.
 */
package com.misalin.teabuddy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaofaTimeInfo;

import java.util.List;

/**
 * Brewing steps of a custom method: one row per step with its number and duration (mm:ss), the
 * selected row highlighted, and a delete button. The last entry is a placeholder (no p_second)
 * drawn as the "add a step" row. Adding, editing and deleting are left to the callback.
 */
public class AdapterUpdateTeasListView extends BaseAdapter {

    private Activity context;
    private LayoutInflater mInflater;
    public List<PaofaTimeInfo> mPersonal;
    private UpdateGridViewCallBack callBack;
    /**
     * Position of the highlighted step. It starts at 0, so the first step is highlighted before
     * any tap, and the adapter never shifts it when the list changes.
     */
    private int clickPosition = 0;

    /**
     * Each method receives the tapped row's position in mPersonal.
     */
    public interface UpdateGridViewCallBack {
        void addCallFunc(int postion);

        void updateCallFunc(int postion);

        void deleteCallFunc(int position);
    }

    public AdapterUpdateTeasListView(Activity context, List<PaofaTimeInfo> adapterList, UpdateGridViewCallBack callBack) {
        this.context = context;
        this.mPersonal = adapterList;
        this.callBack = callBack;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Marks the selected step; the caller refreshes the list.
     */
    public void setClickpostion(int position) {
        this.clickPosition = position;
    }

    @Override
    public int getCount() {
        return mPersonal != null ? mPersonal.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPersonal.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_diy_tea_step, null);
            convertView.setTag(holder);
            holder.layout_step = convertView.findViewById(R.id.layout_step);
            holder.layout_step_add = convertView.findViewById(R.id.layout_step_add);
            holder.tv_step_name = (TextView) convertView.findViewById(R.id.tv_step_name);
            holder.tv_step_time = (TextView) convertView.findViewById(R.id.tv_step_time);
            holder.img_step_delete = (ImageView) convertView.findViewById(R.id.img_step_delete);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaofaTimeInfo paofaTimeInfo = mPersonal.get(position);
        // The placeholder row only adds a step
        if (paofaTimeInfo.p_second == null) {
            holder.layout_step.setVisibility(View.GONE);
            holder.layout_step_add.setVisibility(View.VISIBLE);
            // Set on every bind because a recycled view may have held a different position.
            holder.layout_step_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.addCallFunc(position);
                    }
                }
            });
            // Returns before the step listeners are set. A recycled view keeps its old step
            // listeners, but the step layout is GONE and cannot be tapped.
            return convertView;
        }
        holder.layout_step.setVisibility(View.VISIBLE);
        holder.layout_step_add.setVisibility(View.GONE);

        // Step number is position + 1, so row 0 shows step 1.
        holder.tv_step_name.setText(String.format(context.getString(R.string.ui_brew_step), position + 1));
        // p_second holds whole seconds as text; Integer.valueOf throws NumberFormatException for
        // non-numeric text. E.g. "95" gives 95 / 60 = 1 and 95 % 60 = 35, shown as "01:35"; 6000
        // or more shows three-digit minutes such as "100:00".
        int total = Integer.valueOf(paofaTimeInfo.p_second);
        holder.tv_step_time.setText(String.format("%02d:%02d", total / 60, total % 60));
        // The selected state and the text colour are set on every bind, since a recycled view may
        // have been the selected row.
        holder.layout_step.setSelected(position == clickPosition);
        holder.tv_step_time.setTextColor(position == clickPosition ? 0xFF2A8C5A : 0xFF333333);

        holder.tv_step_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves and all rows redraw before the callback runs, so the
                // highlight follows the tap even if the callback does nothing.
                clickPosition = position;
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.updateCallFunc(position);
                }
            }
        });
        holder.img_step_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.deleteCallFunc(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        View layout_step, layout_step_add;
        TextView tv_step_name, tv_step_time;
        ImageView img_step_delete;
    }
}
