/*
 * Feeds an expandable list in which each group is a searched tea and its children are the brewing
 * methods held in that tea's children list. Data arrives through setSearchTeaInfos, which replaces
 * the list and asks the list to redraw; until then the group count is zero. Group and child rows
 * are inflated once and reused through a view holder kept in the view's tag. Each row is then
 * filled with text chosen by the language flag and a circular image loaded through Glide.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.ai_core.tts.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;

import java.util.List;

public class TeaSearchAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private boolean isChinese;
    public TeaSearchAdapter(Context context,boolean isChinese) {
        mContext = context;
        this.isChinese = isChinese;
        LogUtils.e("??? isChinese :" + isChinese);
    }

    /**
     * Null until setSearchTeaInfos runs; only getGroupCount checks for null, and the other
     * accessors index into it directly.
     */
    List<SearchTeaInfo> searchTeaInfos;

    public void setSearchTeaInfos(List<SearchTeaInfo> searchTeaInfos) {
        this.searchTeaInfos = searchTeaInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return searchTeaInfos == null ? 0 : searchTeaInfos.size() ;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A tea whose children list is null counts as having no children.
        return searchTeaInfos.get(groupPosition).children == null ? 0 : searchTeaInfos.get(groupPosition).children.size();
    }

    @Override
    public SearchTeaInfo getGroup(int groupPosition) {
        return searchTeaInfos.get(groupPosition);
    }

    @Override
    public SearchTeaPaofa getChild(int groupPosition, int childPosition) {
        return searchTeaInfos.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, and with hasStableIds returning false the list does not
        // track rows by id.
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
        // A new row is inflated and its views are found once, then cached in the tag; a recycled
        // convertView reuses that holder and skips the lookups.
        GroupViewHolder gholder = null;
        if(convertView == null){
            //加载组项布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teainfo_header, parent, false);
            gholder = new GroupViewHolder();
            gholder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
            gholder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            gholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            gholder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
            gholder.image_arrow = (ImageView) convertView.findViewById(R.id.image_arrow);
            convertView.setTag(gholder);
        }
        else{
            gholder = (GroupViewHolder) convertView.getTag();
        }

        SearchTeaInfo searchTeaInfo = getGroup(groupPosition);
        // Loading into a reused ImageView replaces any earlier Glide request on it, so a recycled
        // row does not keep the previous tea's logo.
        Glide.with(mContext).load(searchTeaInfo.cz_headimgurl).apply(RequestOptions.circleCropTransform()).into(gholder.image_logo);
        gholder.tv_brand.setText( isChinese ? searchTeaInfo.cz_company : searchTeaInfo.cz_company_en);
        gholder.tv_name.setText(isChinese ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);
        // The type label is the type name followed by the localized "tea" string.
        gholder.tv_type.setText((isChinese ? searchTeaInfo.cz_type : searchTeaInfo.cz_type_en) + mContext.getString(R.string.tea));
        //zktype为1或有多个子项时显示箭头，否则隐藏
        if(searchTeaInfo.zktype == 1){
            gholder.image_arrow.setVisibility(View.VISIBLE);
            // Rotation is set in both branches because a recycled view may carry the other state:
            // 90 when expanded, 0 when collapsed.
            if(isExpanded){
                gholder.image_arrow.setRotation(90);
            }else{
                gholder.image_arrow.setRotation(0);
            }
        }else{
            // When zktype is not 1, the arrow is hidden only for a null list or exactly one child,
            // so zero children still shows it. INVISIBLE keeps the arrow's space in the layout.
            if(searchTeaInfo.children == null || searchTeaInfo.children.size() == 1){
                gholder.image_arrow.setVisibility(View.INVISIBLE);
            }else{
                gholder.image_arrow.setVisibility(View.VISIBLE);
                if(isExpanded){
                    gholder.image_arrow.setRotation(90);
                }else{
                    gholder.image_arrow.setRotation(0);
                }
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder cholder;
        if(convertView == null){
            //加载子元素布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_paofa, parent, false);
            cholder = new ChildViewHolder();
            cholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            cholder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
            cholder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            cholder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(cholder);
        }else{
            cholder = (ChildViewHolder) convertView.getTag();
        }
        SearchTeaPaofa searchTeaPaofa = getChild(groupPosition, childPosition);
        Glide.with(mContext).load(searchTeaPaofa.pf_headimgurl).apply(RequestOptions.circleCropTransform()).into(cholder.image_logo);
        cholder.tv_title.setText(isChinese ? searchTeaPaofa.pf_name : searchTeaPaofa.pf_name_en);
        cholder.tv_count.setText(searchTeaPaofa.used_count);
        // The separator is hidden under a group's last child, and both branches set it because the
        // view may come from a row in the other state.
        if(isLastChild){
            cholder.view_line.setVisibility(View.INVISIBLE);
        }else{
            cholder.view_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of an inflated group row so getGroupView can refill them without searching
     * again.
     */
    class GroupViewHolder{
        ImageView image_logo,image_arrow;
        TextView tv_type;
        TextView tv_name;
        TextView tv_brand;
    }
    /**
     * Caches the views of an inflated child row for reuse in getChildView.
     */
    class ChildViewHolder{
        TextView tv_title;
        TextView tv_count;
        ImageView image_logo;
        View view_line;
    }


}
