/*
 * Backs a ranking list in which each row shows an avatar, a decoded nickname, a praise count, a
 * cup count, a rank number, a crown for positions 1 to 3 and a heart that sends a praise. Tapping
 * the heart updates the row's SortInfoObj at once and redraws. clickLoveServer then sends the GET
 * request. No network, a failure, an empty reply or an rcode other than 1 all pass the saved
 * values to restorePraise, which writes them back. Network callbacks move to the UI thread through
 * the Activity before touching data or views. The Activity must be a BaseActivity, since the
 * toasts cast it.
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseActivity;
import com.misalin.teabuddy.object.LoveBackJson;
import com.misalin.teabuddy.object.SortInfoObj;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterface;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterMineSortListView2 extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Rows are looked up by position in this list, both when binding and when the heart is tapped,
	 * so it must stay in step with what the list view shows.
	 */
	public List<SortInfoObj> mPersonal;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity context;
	private String userid;
	FoxProgressbarInterface foxProgressbarInterface;
	View clickView;
	private int selectPos = 0;
	TextView sort_love_num_idF = null;
	String favValue = null;

	public AdapterMineSortListView2(Activity context, List<SortInfoObj> data,
			String userid) {

		this.context = context;
		this.userid = userid;
		mPersonal = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getAvatarOptionsInstance();
	}

	/**
	 * If the current list is null or empty, the given list itself becomes the data; otherwise its
	 * items are appended. Nothing is redrawn here, so the caller has to call notifyDataSetChanged.
	 */
	public void addList(List<SortInfoObj> list) {
		if (mPersonal == null || mPersonal.size() == 0) {
			mPersonal = list;
		} else {
			mPersonal.addAll(list);
		}
	}

	@Override
	public int getCount() {

		// A null list gives zero rows rather than an exception.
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
		ViewHolder viewHolder = null;
		final SortInfoObj personalRanking = mPersonal.get(position);
		selectPos = position;
		// 当converView为null的时候缓存viewHolder
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mine_sort_lsit_item_2,
					null);
			// The holder is tagged first and filled below, so a recycled row skips every
			// findViewById.
			convertView.setTag(viewHolder);
			viewHolder.sort_avar_id = (ImageView) convertView
					.findViewById(R.id.sort_avar_id);
			viewHolder.sort_love_id = (ImageView) convertView
					.findViewById(R.id.sort_love_id);
			viewHolder.sort_nickname_id = (TextView) convertView
					.findViewById(R.id.sort_nickname_id);
			viewHolder.sort_cup_tea_id = (TextView) convertView
					.findViewById(R.id.sort_cup_tea_id);
			viewHolder.sort_head_three_id = (ImageView) convertView
					.findViewById(R.id.sort_head_three_id);
			viewHolder.sort_love_num_id = (TextView) convertView
					.findViewById(R.id.sort_love_num_id);
			viewHolder.sort_ordernum_id = (TextView) convertView
					.findViewById(R.id.sort_ordernum_id);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置红心已经点过
		final String isclicked = personalRanking.isclicked;
		// Only "1" means already praised. Null or any other value shows the empty heart.
		if (isclicked != null && isclicked.equals("1")) {
			viewHolder.sort_love_id.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.sort_love1));
		} else {
			viewHolder.sort_love_id.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.sort_love2));
		}
		sort_love_num_idF = viewHolder.sort_love_num_id;

		favValue = personalRanking.fav;

		// The listener is set again on every bind so a recycled row acts on its current position.
		// It keeps the isclicked value read at bind time; the redraw after a tap rebinds it with
		// "1".
		viewHolder.sort_love_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SortInfoObj goodsInfo = mPersonal.get(position);
				String touserid = goodsInfo.userid;
				// The row at position 0, a row with no userid and the current user's own row
				// cannot be praised and show the second error.
				if (position != 0 && touserid != null
						&& !userid.equals(touserid)) {
					// A null isclicked falls through to the already-praised error, as does "1".
					// Only a non-null value other than "1" gets through.
					if (isclicked != null && !isclicked.equals("1")) {
						// The count and heart are updated locally before the server answers, and
						// set back if the praise fails. notifyDataSetChanged redraws the row. fav
						// must parse as an integer.
						Integer praiseNum = Integer.valueOf(goodsInfo.fav) + 1;
						// The old values are saved before they are overwritten so a failed request
						// can restore them exactly. For example, fav "7" becomes "8" and goes back
						// to "7".
						String prevClicked = goodsInfo.isclicked;
						String prevFav = goodsInfo.fav;
						goodsInfo.isclicked = "1";
						goodsInfo.fav = praiseNum + "";
						notifyDataSetChanged();
						clickLoveServer(personalRanking.userid, v, goodsInfo, prevClicked, prevFav);
					} else {
						((BaseActivity) context).showDialogToast(false, context
								.getString(R.string.dianzan_eror_1));
					}
				} else {
					((BaseActivity) context).showDialogToast(false, context
							.getString(R.string.dianzan_eror_2));
				}

			}

		});

		imageLoader.displayImage(personalRanking.headimgurl,
				viewHolder.sort_avar_id, options);
		String decodeNickName = MyUtils.decodeUnicode(personalRanking.nickname);
		viewHolder.sort_nickname_id.setText(decodeNickName);

		String srtlovenum = personalRanking.fav;
		viewHolder.sort_love_num_id.setText(srtlovenum);

		String cupnum = personalRanking.totalcups;
		// "0" and "1" take the singular unit and every other count the plural. cupnum must not be
		// null.
		if (!cupnum.equals("0") && !cupnum.equals("1")) {
			viewHolder.sort_cup_tea_id.setText(cupnum
					+ context.getString(R.string.cup_count_units));
		} else {
			viewHolder.sort_cup_tea_id.setText(cupnum
					+ context.getString(R.string.cup_count_unit));
		}

		String orderNo = personalRanking.orderNo;

		// Ranks longer than four digits are shown in units of ten thousand, using integer
		// division. For example, "123456" gives 123456 / 10000 = 12, shown as "12w+". orderNo must
		// parse as an int.
		if (orderNo.length() > 4) {
			orderNo = Integer.valueOf(orderNo) / 10000 + "w+";
		}
		viewHolder.sort_ordernum_id.setText(orderNo);

		// The default branch hides the crown so that a recycled row from positions 1 to 3 does not
		// keep it.
		switch (position) {
		case 1:
			viewHolder.sort_head_three_id.setVisibility(View.VISIBLE);
			viewHolder.sort_head_three_id.setImageDrawable(context
					.getResources().getDrawable(R.drawable.sort_hg1));
			break;
		case 2:
			viewHolder.sort_head_three_id.setVisibility(View.VISIBLE);
			viewHolder.sort_head_three_id.setImageDrawable(context
					.getResources().getDrawable(R.drawable.sort_hg2));
			break;
		case 3:
			viewHolder.sort_head_three_id.setVisibility(View.VISIBLE);
			viewHolder.sort_head_three_id.setImageDrawable(context
					.getResources().getDrawable(R.drawable.sort_hg3));
			break;
		default:
			viewHolder.sort_head_three_id.setVisibility(View.GONE);
			break;
		}
		return convertView;

	}

	/**
	 * 点赞服务器
	 * 
	 * @param touserid
	 * @param info the praised row, set back to prevClicked and prevFav if the praise fails
	 */
	public void clickLoveServer(String touserid, View view, final SortInfoObj info,
			final String prevClicked, final String prevFav) {

		clickView = view;
		// The bar is kept in a field so the revert runnable and the response handler can stop it
		// later.
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(context,
				context.getString(R.string.loading));

		// The server tells the request apart by type "phb" and step "praise", along with both user
		// ids.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "phb");
		params.put("step", "praise");
		params.put("userid", userid);
		params.put("touserid", touserid);

		// The no-network and failure callbacks share this one runnable, so both stop the spinner
		// and undo the optimistic change in the same way.
		final Runnable revert = new Runnable() {

			@Override
			public void run() {
				foxProgressbarInterface.stopProgressBar();
				restorePraise(info, prevClicked, prevFav);
			}
		};

		MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

			@Override
			public void noNetwork() {
				// The callbacks may not run on the UI thread, so every change to data and views is
				// posted to it.
				context.runOnUiThread(revert);
			}

			@Override
			public void onResponse(final String resp) {

				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						foxProgressbarInterface.stopProgressBar();

						// A null or empty reply counts as a failure and undoes the change.
						if (resp != null && !resp.equals("")) {
							Gson gson = new Gson();
							LoveBackJson loveBackJson = gson.fromJson(resp,
									LoveBackJson.class);
							// rcode must parse as an integer. On 1 the optimistic values stay. On
							// any other code they are restored, and on 2 the server's decoded obj
							// text is also shown.
							if (Integer.valueOf(loveBackJson.rcode) == 1) {
								((BaseActivity) context).showDialogToast(true,
										context.getString(R.string.dianzan_success));
							} else {
								restorePraise(info, prevClicked, prevFav);
								if (("" + loveBackJson.rcode).equals("2")) {
									((BaseActivity) context)
											.showDialogToast(
													false,
													MyUtils.decodeUnicode(loveBackJson.obj));
								}
							}
						} else {
							restorePraise(info, prevClicked, prevFav);
						}

					}
				});
			}

			@Override
			public void onFailure(Exception error) {
				context.runOnUiThread(revert);
			}
		});

	}

	/**
	 * The redraw makes the row show the restored heart and count.
	 */
	private void restorePraise(SortInfoObj info, String clicked, String fav) {
		info.isclicked = clicked;
		info.fav = fav;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's seven child views so rebinding does not search the layout again.
	 */
	private static class ViewHolder {

		ImageView sort_avar_id;
		ImageView sort_love_id;
		TextView sort_nickname_id;
		TextView sort_cup_tea_id;
		ImageView sort_head_three_id;
		TextView sort_ordernum_id;
		TextView sort_love_num_id;
	}

}
