/*
 * Shows the list of question-and-answer categories fetched from the server and opens the detail
 * screen for a tapped category. afterInitView triggers one GET request with type=getQAtypeinfo.
 * The parsed QATypeJson is kept in a field that the anonymous adapter reads for its count, row
 * layouts and texts. Rows are styled by the category code and labelled in Chinese or English
 * depending on the device language. A tap hands the selected QATypeInfoObj to QADetailActivity.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.QATypeInfoObj;
import com.misalin.teabuddy.object.QATypeJson;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class QAActivity extends BaseScreenAdapterActivity implements AdapterView.OnItemClickListener {

    ListView listview;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_qa);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        ImageView iconLeft = (ImageView) findViewById(R.id.left_title_icon);
        iconLeft.setVisibility(View.VISIBLE);
        iconLeft.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        findViewById(R.id.left_title_line).setOnClickListener(this);
        //右边的区域
        ImageView rightIcon = (ImageView) findViewById(R.id.right_title_icon);
        rightIcon.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.q_and_a));
        title.setTextColor(getResources().getColor(R.color.black));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        // The adapter is attached before any data exists; getCount returns 0 until queryType
        // stores a response.
        listview.setAdapter(adapter);


    }

    @Override
    public void afterInitView() {
        // The request is sent only after the list and adapter are in place, so the response
        // handler can refresh the list directly.
        queryType();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.layout_teapot:
                startActivity(new Intent());
                break;
            case R.id.left_title_line:
                finish();
                break;
        }
    }

    QATypeJson qaTypeJson;

    private void queryType() {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "getQAtypeinfo");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            // dataSuccess is set as soon as a non-empty body arrives, before
                            // parsing, so it stays true even when the JSON cannot be read.
                            dataSuccess = true;
                            Gson gson = new Gson();
                            QATypeJson parsed;
                            int rcode;
                            // Parsing and the rcode conversion share one try block. Malformed
                            // JSON, a null rcode or a non-numeric rcode all end the handler
                            // without touching qaTypeJson.
                            try {
                                parsed = gson.fromJson(resp, QATypeJson.class);
                                rcode = Integer.valueOf(parsed.rcode);
                            } catch (Exception e) {
                                return;
                            }
                            // The parsed result is stored whatever the rcode, but the list is only
                            // told to redraw when rcode is 1.
                            qaTypeJson = parsed;
                            if (rcode == 1) {
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                });

            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Anonymous adapter over qaTypeJson.qatypeinfo. getItem, getItemViewType and getView index
     * that list directly, so they rely on getCount having reported a non-zero size.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        // Row-type constants, one per known category code; getItemViewType maps the codes onto
        // these values.
        int Type_CA = 0;
        int Type_DA = 1;
        int Type_EA = 2;
        int Type_FA = 3;
        int Type_GA = 4;

        @Override
        public int getCount() {
            if (qaTypeJson == null) {
                return 0;
            } else if (qaTypeJson.qatypeinfo == null) {
                return 0;
            } else {
                return qaTypeJson.qatypeinfo.size();
            }
        }

        @Override
        public QATypeInfoObj getItem(int position) {
            return qaTypeJson.qatypeinfo.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the item's code to a row type. CA, DA, EA and GA map one-to-one, FA and HA
            // share Type_FA, and any other code is treated as CA, e.g. "ZZ" returns 0.
            String code = qaTypeJson.qatypeinfo.get(position).code;
            if (code.equals("CA")) {
                return Type_CA;
            } else if (code.equals("DA")) {
                return Type_DA;
            } else if (code.equals("EA")) {
                return Type_EA;
            } else if (code.equals("FA") || code.equals("HA")) {
                return Type_FA;
            } else if (code.equals("GA")) {
                return Type_GA;
            } else {
                return Type_CA;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int type = getItemViewType(position);
            // A new row is inflated on every call rather than reusing convertView. DA and FA rows
            // use the teapot layout, CA uses the cup layout, and EA and GA use the nova layout.
            if (type == Type_DA||type==Type_FA) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_q_a_teapot,
                        parent, false);
            } else if (type == Type_EA) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_q_a_nova,
                        parent, false);
            } else if (type == Type_CA) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_q_a_cup,
                        parent, false);
            } else if (type == Type_GA) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_q_a_nova,
                        parent, false);
            }else{
                view = LayoutInflater.from(mContext).inflate(R.layout.item_q_a_nova,
                        parent, false);
            }
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            QATypeInfoObj qaTypeObject = getItem(position);
            String desc = "";
            // The description text follows the device language: qatypedesc for Chinese,
            // qatypedesc_en otherwise.
            if (MyUtils.isChineseLanguage(mContext)) {
                desc = qaTypeObject.qatypedesc;
            } else {
                desc = qaTypeObject.qatypedesc_en;
            }
            tv_desc.setText(desc);
            return view;
        }

    };

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, QADetailActivity.class);
        // The whole category object travels as the QATypeInfo extra, so QATypeInfoObj must be
        // Serializable or Parcelable for this putExtra call to compile.
        intent.putExtra("QATypeInfo", qaTypeJson.qatypeinfo.get(position));
        startActivity(intent);
    }
}
