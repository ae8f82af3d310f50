/*
 * Fills grid cells from a VoiceGroupObj list. Each avatar loads from sys_headurl through the
 * Universal Image Loader singleton with the shared avatar options. One selected index, set from
 * outside, decides which cell shows the rc_voice_s mark. The English title replaces
 * voicefile_title only for packs that are not the user's own, that have an English title, and when
 * the device language is not Chinese. Either title is passed through MyUtils.decodeUnicode.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.VoiceGroupObj;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.List;

/**
 * Grid of voice packs: avatar, title and a mark on the selected cell. isMine is true for the
 * user's own packs, whose title is shown as typed in every language.
 */
public class MyGridCreateRecordAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must not be null, because getCount reads its size directly.
	 */
	private List<VoiceGroupObj> voiceGroupObjList;
	private boolean isMine;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * -1 means no item is selected.
	 */
	private int clickTemp = -1;

	public MyGridCreateRecordAdapter(Context context, List<VoiceGroupObj> voiceGroupObjList, boolean isMine) {
		this.mContext = context;
		this.voiceGroupObjList = voiceGroupObjList;
		this.isMine = isMine;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getAvatarOptionsInstance();
	}

	@Override
	public int getCount() {
		return voiceGroupObjList.size();
	}

	@Override
	public Object getItem(int position) {
		return voiceGroupObjList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置选中项; the caller refreshes the grid.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent and false applies the grid's layout params without attaching
		// the cell; recycled cells skip inflation.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cm_download_popwindow_item, parent, false);

		VoiceGroupObj voiceGroupObj = voiceGroupObjList.get(position);

		TextView tv_title = MyBaseViewHolder.get(convertView, R.id.db_text_id);
		ImageView imv_icon = MyBaseViewHolder.get(convertView, R.id.db_img_id);
		ImageView imv_select = MyBaseViewHolder.get(convertView, R.id.db_img_select_id);
		// Visibility is set in both branches because a recycled cell may still carry the mark.
		if (clickTemp == position) {
			imv_select.setVisibility(View.VISIBLE);
			imv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rc_voice_s));
		} else {
			imv_select.setVisibility(View.GONE);
		}

		imageLoader.displayImage(voiceGroupObj.sys_headurl, imv_icon, options);

		String titleString = voiceGroupObj.voicefile_title;
		// E.g. a library pack with an English title on an English device shows voicefile_title_en;
		// the same pack on a Chinese device, or any of the user's own packs, shows
		// voicefile_title.
		if (!isMine && voiceGroupObj.voicefile_title_en != null && !MyUtils.isChineseLanguage(mContext)) {
			titleString = voiceGroupObj.voicefile_title_en;
		}
		tv_title.setText(MyUtils.decodeUnicode(titleString));

		return convertView;
	}
}
