/*
 * Lists four fixed music choices, with titles read from string resources in the order default, 1,
 * 2, 3. Each MusicInfo keeps its own selected and playing flags. The two selection methods rewrite
 * those flags across the whole list and call notifyDataSetChanged. getView then draws a background
 * circle for the selected entry and a pause or play icon from the playing flag.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;

import java.util.ArrayList;
import java.util.List;

public class MyGridSettingRecordAdapter extends BaseAdapter {
	private Context mContext;
	List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();

	public MyGridSettingRecordAdapter(Context context) {
		String music_default = context.getString(R.string.music_default);
		String music_1 = context.getString(R.string.music_1);
		String music_2 = context.getString(R.string.music_2);
		String music_3 = context.getString(R.string.music_3);

		musicInfos.add(new MusicInfo(music_default));
		musicInfos.add(new MusicInfo(music_1));
		musicInfos.add(new MusicInfo(music_2));
		musicInfos.add(new MusicInfo(music_3));

		this.mContext = context;
	}

	@Override
	public int getCount() {
		return musicInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public MusicInfo getItem(int position) {
		return musicInfos.get(position);
	}

	/**
	 * 设置选定的position
	 */
	public void setSelection(int position) {
		// Marks only the given index as selected. An index outside 0 to 3 leaves every entry
		// unselected. Playing flags are left unchanged.
		for (int i = 0; i < musicInfos.size(); i++) {
			MusicInfo musicInfo = musicInfos.get(i);
			if (i == position) {
				musicInfo.selected = true;
			}
			else {
				musicInfo.selected = false;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置选定的position
	 */
	public void setSelectionAndToggle(int position) {
		// Besides selecting, this flips the chosen entry's playing flag and clears it on all
		// others. For example, if entry 2 is playing, calling this with 2 stops it, while calling
		// it with 1 starts 1 and stops 2.
		for (int i = 0; i < musicInfos.size(); i++) {
			MusicInfo musicInfo = musicInfos.get(i);
			if (i == position) {
				musicInfo.selected = true;
				musicInfo.toggle();
			}
			else {
				musicInfo.selected = false;
				musicInfo.playing = false;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cm_setting_popwindow_item, parent, false);

		MusicInfo musicInfo = getItem(position);

		TextView tv_title = MyBaseViewHolder.get(convertView, R.id.db_text_id);
		tv_title.setText(musicInfo.title);

		ImageView imv_bg_circle = MyBaseViewHolder.get(convertView, R.id.imageview_bg_circle);
		ImageView imv_state = MyBaseViewHolder.get(convertView, R.id.imageview_state);
		// Both branches set visibility because convertView may be recycled from a row with a
		// different state.
		if (musicInfo.selected) {
			imv_bg_circle.setVisibility(View.VISIBLE);
		}
		else {
			imv_bg_circle.setVisibility(View.INVISIBLE);
		}

		// Playing shows the pause icon, and not playing shows the play icon.
		if (musicInfo.isPlaying()) {
			imv_state.setImageResource(R.drawable.rc_music_pause);
		}
		else {
			imv_state.setImageResource(R.drawable.rc_music_play);
		}

		return convertView;
	}

	/**
	 * A non-static inner class, so instances are created through an adapter instance, as the
	 * constructor does.
	 */
	public class MusicInfo {
		private String title;
		boolean selected;
		boolean playing;

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public MusicInfo(String title) {
			this.title = title;
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void toggle() {
			playing = !playing;
		}
	}
}
