/*
 * Binds MsgInfoObj entries to item_msg_list rows through a view holder stored as the row tag. Each
 * bind picks the Chinese or English title and text from the current language and passes them
 * through MyUtils.decodeUnicode. The unread dot shows only when isread is exactly "0"; any other
 * value, including null, hides it.
 */
package com.misalin.teabuddy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.MsgInfoObj;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.List;

/**
 * Message list rows: title and text in the device language, the time, and a dot while unread
 * ("isread" "0").
 */
public class AdapterMsgSortListView extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Read on every call; a null list gives no rows, so getView is never asked for one.
	 */
	public List<MsgInfoObj> mPersonal;
	private Activity context;

	public AdapterMsgSortListView(Activity context, List<MsgInfoObj> data, String userid) {
		this.context = context;
		mPersonal = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MsgInfoObj msgInfoObj = mPersonal.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_msg_list, null);
			convertView.setTag(viewHolder);
			viewHolder.msg_unread_id = convertView.findViewById(R.id.msg_unread_id);
			viewHolder.msg_title_id = (TextView) convertView.findViewById(R.id.msg_title_id);
			viewHolder.msg_content_id = (TextView) convertView.findViewById(R.id.msg_content_id);
			viewHolder.msg_time_id = (TextView) convertView.findViewById(R.id.msg_time_id);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Checked on every bind, so rows drawn after a language change follow the new language.
		boolean isChinese = MyUtils.isChineseLanguage(context);
		viewHolder.msg_title_id.setText(MyUtils.decodeUnicode(isChinese ? msgInfoObj.getChineseTitle() : msgInfoObj.getEnglishTitle()));
		viewHolder.msg_content_id.setText(MyUtils.decodeUnicode(isChinese ? msgInfoObj.getChineseTxt() : msgInfoObj.getEnglishTxt()));
		// The time string is shown as stored, without formatting.
		viewHolder.msg_time_id.setText(msgInfoObj.time);
		// Both branches set visibility, because recycled rows keep the earlier state.
		if ("0".equals(msgInfoObj.isread)) {
			viewHolder.msg_unread_id.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the dot's space in the layout.
			viewHolder.msg_unread_id.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		View msg_unread_id;
		TextView msg_title_id;
		TextView msg_content_id;
		TextView msg_time_id;
	}
}
