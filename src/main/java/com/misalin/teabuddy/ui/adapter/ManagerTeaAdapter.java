/*
 * Binds a list of SearchTeaInfo entries as groups, each with SearchTeaPaofa children, to an
 * expandable list with edit and delete controls. Group count stays 0 until setTeaInfoObjList
 * supplies data, and each call replaces the list and redraws. Names come from the Chinese or
 * English fields, chosen once by the constructor flag. Edit and delete taps on rows are forwarded
 * to the PaofaClickCallback registered through setPaofaClickCallback. When no callback is set,
 * taps do nothing.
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

public class ManagerTeaAdapter extends BaseExpandableListAdapter {

    /**
     * Held as given, not copied, so changes the caller makes to this list show up on the next
     * redraw.
     */
    List<SearchTeaInfo> teaInfoObjList;
    private Context mContext;
    private boolean isChinese;

    public ManagerTeaAdapter(Context context, boolean isChinese){
        this.mContext = context;
        this.isChinese = isChinese;
    }

    public void setTeaInfoObjList(List<SearchTeaInfo> teaInfoObjList) {
        this.teaInfoObjList = teaInfoObjList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return teaInfoObjList == null ? 0 : teaInfoObjList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null children count as zero rows, so such a group expands to nothing.
        List<SearchTeaPaofa> paofaList = teaInfoObjList.get(groupPosition).children;
        return paofaList == null ? 0 : paofaList.size();
    }

    @Override
    public SearchTeaInfo getGroup(int groupPosition) {
        return teaInfoObjList.get(groupPosition);
    }

    @Override
    public SearchTeaPaofa getChild(int groupPosition, int childPosition) {
        return teaInfoObjList.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds is false, so the list keys rows by
        // position only.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The holder is stored in the inflated view's tag, so a recycled view skips the four
        // findViewById calls.
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teainfo_header_manager, parent,
                    false);
            holder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
            holder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.image_arrow = (ImageView) convertView.findViewById(R.id.image_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final SearchTeaInfo teaInfoObj = getGroup(groupPosition);
        holder.tv_name.setText(isChinese ? teaInfoObj.cz_name : teaInfoObj.cz_name_en);
        // zktype 1 always shows the expand arrow. Any other type shows the edit button instead
        // when children is null or holds exactly one entry, and shows the arrow when there are
        // zero or two or more.
        if (teaInfoObj.zktype == 1) {
            holder.btn_edit.setVisibility(View.INVISIBLE);
            holder.image_arrow.setVisibility(View.VISIBLE);
            // The rotation is set in both branches because a recycled view may keep the angle from
            // another group: 90 when expanded, 0 when collapsed.
            if (isExpanded) {
                holder.image_arrow.setRotation(90);
            } else {
                holder.image_arrow.setRotation(0);
            }
        } else {
            if (teaInfoObj.children == null || teaInfoObj.children.size() == 1) {
                holder.btn_edit.setVisibility(View.VISIBLE);
                holder.image_arrow.setVisibility(View.INVISIBLE);
            } else {
                holder.btn_edit.setVisibility(View.INVISIBLE);
                holder.image_arrow.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    holder.image_arrow.setRotation(90);
                } else {
                    holder.image_arrow.setRotation(0);
                }
            }
        }

        // Group rows never expose delete. Deletion is offered only on child rows.
        holder.btn_delete.setVisibility(View.INVISIBLE);

        // A new listener is set on every bind so the captured group and position match the row now
        // shown. It only fires when the group has exactly one child, and then it passes that child
        // (index 0) as the entry to edit.
        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teaInfoObj.children != null && teaInfoObj.children.size() == 1) {
                    if (paofaClickCallback != null) {
                        paofaClickCallback.onClickEdit(getChild(groupPosition, 0));
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_paofa_manager, parent,
                    false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
            holder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        SearchTeaPaofa paofaObj = getChild(groupPosition, childPosition);
        // The child name follows the same language flag as the group name.
        holder.tv_name.setText(isChinese ? paofaObj.pf_name : paofaObj.pf_name_en);

        // Only pf_type "2" shows delete, and the other branch hides it again on recycled views.
        // pf_type must be non-null here or equals throws.
        if (paofaObj.pf_type.equals("2")) {
            holder.btn_delete.setVisibility(View.VISIBLE);
        } else {
            holder.btn_delete.setVisibility(View.INVISIBLE);
        }

        holder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paofaClickCallback != null) {
                    // The child is looked up again at tap time by its positions, so the callback
                    // receives whatever entry sits there when the tap happens.
                    paofaClickCallback.onClickEdit(getChild(groupPosition, childPosition));
                }
            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paofaClickCallback != null) {
                    paofaClickCallback.onClickDelete(getChild(groupPosition, childPosition));
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events.
        return true;
    }

    class GroupViewHolder {
        TextView tv_name;
        ImageView btn_edit, btn_delete, image_arrow;

    }

    class ChildViewHolder {
        TextView tv_name;
        ImageView btn_edit, btn_delete;

    }

    public void setPaofaClickCallback(PaofaClickCallback paofaClickCallback) {
        this.paofaClickCallback = paofaClickCallback;
    }

    /**
     * Both methods receive the SearchTeaPaofa taken from the tapped row.
     */
    public interface PaofaClickCallback {
        void onClickEdit(SearchTeaPaofa paofaObj);
        void onClickDelete(SearchTeaPaofa paofaObj);
    }

    private PaofaClickCallback paofaClickCallback;
}
