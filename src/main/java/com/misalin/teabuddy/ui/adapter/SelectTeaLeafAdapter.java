/*
 * Feeds an ExpandableListView with tea entries as flat rows: getChildrenCount reports 0 for every
 * group, so no group opens and only group rows appear. setTeaInfoObjList replaces the data and
 * refreshes; getGroupView reuses inflated rows through a holder kept in the view tag and shows
 * each name in Chinese or English per isChinese, with the arrow and both buttons hidden.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;

import java.util.List;

public class SelectTeaLeafAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    List<SearchTeaInfo> teaInfoObjList;
    private boolean isChinese;

    public SelectTeaLeafAdapter(Context context, boolean isChinese) {
        this.mContext = context;
        this.isChinese = isChinese;
    }

    public void setTeaInfoObjList(List<SearchTeaInfo> teaInfoObjList) {
        this.teaInfoObjList = teaInfoObjList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // An unset list counts as zero groups, so the list can be drawn before data arrives.
        return teaInfoObjList == null ? 0 : teaInfoObjList.size();
    }


    /**
     * Always 0, which keeps every group collapsed, so the list requests no child views.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public SearchTeaInfo getGroup(int groupPosition) {
        return teaInfoObjList.get(groupPosition);
    }

    @Override
    public SearchTeaPaofa getChild(int groupPosition, int childPosition) {
        return teaInfoObjList.get(groupPosition).children.get(childPosition);
    }

    /**
     * All ids are 0 and hasStableIds is false, so rows are tracked by position only.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        // A fresh row is inflated once with its views cached in a GroupViewHolder on the tag;
        // recycled rows read the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teainfo_header_manager, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.btn_delete = convertView.findViewById(R.id.btn_delete);
            groupViewHolder.btn_edit = convertView.findViewById(R.id.btn_edit);
            groupViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            groupViewHolder.image_arrow = convertView.findViewById(R.id.image_arrow);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();

        }

        SearchTeaInfo searchTeaInfo = getGroup(groupPosition);
        groupViewHolder.tv_name.setText(isChinese ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);

        // The arrow is INVISIBLE rather than rotated, since groups here have no rows to show.
        groupViewHolder.image_arrow.setVisibility(View.INVISIBLE);

        // INVISIBLE hides each button while keeping its space in the layout.
        groupViewHolder.btn_delete.setVisibility(View.INVISIBLE);
        groupViewHolder.btn_edit.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Used only when getChildrenCount is nonzero; it then shows the group's children entry by
     * index with both buttons GONE.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_paofa_manager, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            childViewHolder.btn_delete = convertView.findViewById(R.id.btn_delete);
            childViewHolder.btn_edit = convertView.findViewById(R.id.btn_edit);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        SearchTeaPaofa paofa = getChild(groupPosition, childPosition);
        childViewHolder.tv_name.setText(isChinese ? paofa.pf_name : paofa.pf_name_en);


        childViewHolder.btn_delete.setVisibility(View.GONE);

        childViewHolder.btn_edit.setVisibility(View.GONE);

        convertView.setBackgroundResource(R.color.color_808080);
        return convertView;
    }

    /**
     * Returning true lets child taps reach the child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView tv_name;
        ImageView image_arrow;
        ImageView btn_delete;
        ImageView btn_edit;
    }

    class ChildViewHolder {
        TextView tv_name;
        ImageView btn_delete;
        ImageView btn_edit;
    }
}
