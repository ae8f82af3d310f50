/*
 * Shows DbRecordInfoObj entries in a grid of cm_download_popwindow_item cells. Each cell has an
 * image loaded through the shared ImageLoader with the avatar display options, a title, and a
 * marker that appears only on the selected position. The list passed to the constructor is kept as
 * the backing data. Child views are found through MyBaseViewHolder's cached lookup.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.DbRecordInfoObj;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.List;

public class MyGridDbRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<DbRecordInfoObj> dbRecordInfoObjList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * -1 matches no position, so no cell shows the marker until setSeclection is called.
	 */
	private int clickTemp = -1;

	public MyGridDbRecordAdapter(Context context, List<DbRecordInfoObj> dbRecordInfoObjList) {
		this.mContext = context;
		imageLoader = ImageLoader.getInstance();
		this.dbRecordInfoObjList = dbRecordInfoObjList;
		options = ImageLoaderUtil.getAvatarOptionsInstance();
	}

	@Override
	public int getCount() {
		return dbRecordInfoObjList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the record at that position.
		return position;
	}

	/**
	 * 设置选中项
	 * 
	 * @param position
	 */
	public void setSeclection(int position) {
		// Only stores the index. The marker changes once the grid redraws its cells.
		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cm_download_popwindow_item, parent, false);

		DbRecordInfoObj dbRecordInfoObj = dbRecordInfoObjList.get(position);

		TextView tv_title = MyBaseViewHolder.get(convertView, R.id.db_text_id);
		ImageView imv_icon = MyBaseViewHolder.get(convertView, R.id.db_img_id);
		ImageView imv_select = MyBaseViewHolder.get(convertView, R.id.db_img_select_id);
		Log.d("chose clicktemp", "" + clickTemp);
		// Non-matching cells use GONE so recycled views lose a marker left over from another cell.
		if (clickTemp == position) {
			imv_select.setVisibility(View.VISIBLE);
			imv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rc_voice_s));
		}
		else {
			imv_select.setVisibility(View.GONE);
		}

		imageLoader.displayImage(dbRecordInfoObj.sys_headurl, imv_icon, options);

		String titleStringEn = dbRecordInfoObj.voicefile_title_en;
		String titleString = dbRecordInfoObj.voicefile_title;
		// When the English title is null, the stored title is shown as is without decodeUnicode.
		// Otherwise the app language picks which title to decode.
		if (titleStringEn != null) {
			boolean isChinese = MyUtils.isChineseLanguage(mContext);
			titleString = isChinese ? MyUtils.decodeUnicode(titleString) : MyUtils.decodeUnicode(titleStringEn);
		}
		tv_title.setText(titleString);

		return convertView;
	}
}
