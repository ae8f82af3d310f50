/*
 * Collects the settings for a learning-mode brew and passes them to LearningActivityStepTwo: a
 * brewing-method name, a tea picked from server search results, a xicha count (0–2), a temperature
 * (70–100) and a grammage (1–15). The two names and the starting tea are preloaded from the
 * current method details on application.bleDevice. The starting texts are recorded, and on "next"
 * an unchanged pair sends learningType 1, while anything else sends 0. Typing in the tea field
 * clears hasSelectCz and starts a fuzzy search, and only tapping a result sets it again, so "next"
 * always needs a tea taken from the list or the preloaded one. Both text fields drop any input
 * that contains emoji-range characters.
 */
package com.misalin.teabuddy.ui.activity.learning_mode;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.common.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.SearchTeaInfo;
import com.misalin.teabuddy.object.SearchTeaPaofa;
import com.misalin.teabuddy.ui.adapter.TeaNameAdapter;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningActivityStepOne extends BaseScreenAdapterActivity implements OnItemClickListener {

    EditText edit_pf_name;
    EditText edit_tea_name;
    NumberPickerView picker_xicha_count;
    NumberPickerView picker_temperature;
    NumberPickerView picker_grammage;

    /**
     * 0 新建
     * 1 修改
     */
    int learningType = 0;
    /**
     * Overlay that holds the search results: it becomes visible only when a search returns at
     * least one tea, and clicking on it, or picking an item, hides it again.
     */
    View layout_list;
    RecyclerView recyclerView;
    TeaNameAdapter adapter;
    /**
     * The tea that is currently selected. Its cz_id and its name in the current language are what
     * step two receives, not the raw text of the tea field.
     */
    SearchTeaInfo searchTeaInfo;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_learning_step_one);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {

        layout_list = findViewById(R.id.layout_list);
        layout_list.setOnClickListener(this);

        edit_pf_name = findViewById(R.id.edit_pf_name);
        edit_pf_name.setFilters(new InputFilter[]{emojiFilter});
        // The Chinese or English name is chosen by MyUtils.isChineseLanguage; the same test picks
        // the tea name, the adapter's display language and the search language.
        edit_pf_name.setText(MyUtils.isChineseLanguage(this) ? application.bleDevice.getPfName() : application.bleDevice.getPfName_en());

        searchTeaInfo = new SearchTeaInfo();
        searchTeaInfo.cz_id = application.bleDevice.paofaDetailInfo.cz_id;
        searchTeaInfo.cz_name = application.bleDevice.paofaDetailInfo.cz_name;
        searchTeaInfo.cz_name_en = application.bleDevice.paofaDetailInfo.cz_name_en;
        // The preloaded tea counts as already selected, so the user can press "next" without
        // searching at all.
        hasSelectCz = true;

        edit_tea_name = findViewById(R.id.edit_tea_name);
        edit_tea_name.setFilters(new InputFilter[]{emojiFilter});
        edit_tea_name.setText(MyUtils.isChineseLanguage(this) ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);
        edit_tea_name.setSelection(edit_tea_name.getText().length());
        // The watcher is attached only after the initial setText, so filling in the preloaded name
        // neither clears hasSelectCz nor starts a search.
        edit_tea_name.addTextChangedListener(textWatcher);

        // Snapshots are taken after both fields are filled in; tv_next compares them with the
        // current texts to decide learningType.
        oldTeaName = edit_tea_name.getText().toString();
        oldPaofaName = edit_pf_name.getText().toString();

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.mode_2));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        // 增加右边按钮
        TextView rightButton = (TextView) findViewById(R.id.right_title);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        rightButton.setText(getString(R.string.about));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        picker_xicha_count = findViewById(R.id.picker_xicha_count);
        // The xicha count runs from 0 to 2, starting at 0; the temperature and grammage pickers
        // below use 70–100 (start 90) and 1–15 (start 5).
        picker_xicha_count.setMinValue(0);
        picker_xicha_count.setMaxValue(2);
        picker_xicha_count.setValue(0);
        picker_xicha_count.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

            }
        });

        picker_temperature = findViewById(R.id.picker_temperature);
        picker_temperature.setMinValue(70);
        picker_temperature.setMaxValue(100);
        picker_temperature.setValue(90);

        picker_grammage = findViewById(R.id.picker_grammage);
        picker_grammage.setMinValue(1);
        picker_grammage.setMaxValue(15);
        picker_grammage.setValue(5);

        findViewById(R.id.tv_next).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the language flag so that list rows can show the matching name.
        adapter = new TeaNameAdapter(R.layout.item_teaname, MyUtils.isChineseLanguage(this));
        adapter.setOnItemClickListener(this);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void afterInitView() {
        findViewById(R.id.rootview).setKeepScreenOn(true);
        setStatusBarColor(R.color.learning_mode_bg);
        // The tip opens automatically only until it has been shown once; showTipDialog itself
        // stores that flag.
        boolean isShown = mySharedPreferences.getHasShownLearningModeTip();
        if (!isShown) {
            showTipDialog(false);
        }
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.layout_list: {
                layout_list.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.right_title:
                showTipDialog(false);
                break;
            case R.id.left_title_line:
                finish();
                break;
            case R.id.tv_next:
                // Every check in this branch stops before the intent is built; the return here has
                // the same effect as the later breaks.
                if (!application.bleDevice.isConnected()) {
                    showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                String paofaName = edit_pf_name.getText().toString();
                // Only an empty name is rejected, because the text is not trimmed, so a name made
                // of spaces passes this check.
                if (paofaName == null || paofaName.equals("")) {
                    showDialogToast(false, getString(R.string.please_set_name));
                    break;
                }

                if (!hasSelectCz) {
                    showDialogToast(false, getString(R.string.please_set_cz_name));
                    break;
                }
                // Example: if the fields still read exactly as they were loaded, learningType is
                // 1; if either name has changed, for instance after picking another tea, which
                // blanks the method name, it is 0.
                if (edit_tea_name.getText().toString().equals(oldTeaName) && paofaName.equals(oldPaofaName)) {
                    learningType = 1;
                } else {
                    learningType = 0;
                }
                int xicha = picker_xicha_count.getValue();
                int temperature = picker_temperature.getValue();
                int tcl = picker_grammage.getValue();
                ViseLog.e("xicha:" + xicha + " temp:" + temperature + " tcl:" + tcl);
                Intent intent = new Intent(this, LearningActivityStepTwo.class);
                intent.putExtra("xicha", xicha);
                intent.putExtra("temperature", temperature);
                intent.putExtra("tcl", tcl);
                // The tea name is taken from searchTeaInfo in the current language. Because
                // hasSelectCz is true, the field was last set from that same object.
                intent.putExtra("teaName", MyUtils.isChineseLanguage(this) ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);
                intent.putExtra("pfName", paofaName);
                intent.putExtra("cz_id", searchTeaInfo.cz_id);
                intent.putExtra("learningType", learningType);
                startActivity(intent);
                // Step one finishes, so backing out of step two does not return here.
                finish();
                break;
        }
    }

    /**
     * Builds the tip dialog: "known" just dismisses it, and "exit" opens a confirmation. The shown
     * flag is saved before the dialog opens, so even a dialog closed at once counts as seen.
     */
    private void showTipDialog(boolean isShowNextButton) {
        final MyCommonDialog dialog = new MyCommonDialog(mContext, R.layout.layout_learning_tip_dialog, true);
        dialog.findViewById(R.id.btn_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        mySharedPreferences.saveHasShownLearningModeTip(true);
        dialog.show();
    }

    /**
     * Confirmation for leaving learning mode: the left button only closes this dialog, and the
     * right button closes it and finishes the activity.
     */
    private void showExitDialog() {
        final MyDialog myDialog = new MyDialog(mContext, true);
        myDialog.setTitle(getString(R.string.sure_exit_learning));
        myDialog.setContent("");
        myDialog.getLeftButton().setText(R.string.warning_cancel);
        myDialog.getRightButton().setText(R.string.warning_sure);
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
        myDialog.show();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the text, including the setText("") after an empty result, drops the
            // selection; that clear then fires this method again and sends a search with an empty
            // key.
            hasSelectCz = false;
            LogUtils.e("Alan", " afterTextChanged:" + s.toString());
            String key = s.toString().trim();
            startSearching(key);
        }
    };

    /**
     * Sends a GET to MConfig.server with type "getfuzzytea2", the trimmed keyword, a language code
     * of "1" for Chinese and "2" otherwise, and a window of start 0 with count 10000. A search
     * runs on every text change; no network and failure are ignored, so the list keeps its last
     * contents.
     */
    private void startSearching(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "getfuzzytea2");
        params.put("keyword", key);
        params.put("language", MyUtils.isChineseLanguage(this) ? "1" : "2");
        params.put("start", "0");
        params.put("count", "10000");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null || response.equals("")) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt defaults a missing rcode to 0, so only an explicit 1 fills
                            // the list; any other code leaves it untouched.
                            if (json.optInt("rcode", 0) == Integer.valueOf("1")) {
                                JSONArray sugArray = json.getJSONArray("teainfo");
                                List<SearchTeaInfo> searchTeaInfoList = new ArrayList<>();
                                // Each entry becomes a SearchTeaInfo, with "" for any missing
                                // field. Its children list is created only when the entry has a
                                // non-empty "children" array, and otherwise stays unset.
                                for (int i = 0; i < sugArray.length(); i++) {
                                    JSONObject itemObject = sugArray.getJSONObject(i);
                                    SearchTeaInfo searchTeaInfo = new SearchTeaInfo();
                                    searchTeaInfo.cz_id = itemObject.optString("cz_id", "");
                                    searchTeaInfo.cz_type = itemObject.optString("cz_type", "");
                                    searchTeaInfo.cz_type_en = itemObject.optString("cz_type_en", "");
                                    searchTeaInfo.cz_headimgurl = itemObject.optString("cz_headimgurl", "");
                                    searchTeaInfo.cz_name = itemObject.optString("cz_name", "");
                                    searchTeaInfo.cz_name_en = itemObject.optString("cz_name_en", "");
                                    searchTeaInfo.cz_company = itemObject.optString("cz_company", "");
                                    searchTeaInfo.cz_company_en = itemObject.optString("cz_company_en", "");
                                    JSONArray children = itemObject.optJSONArray("children");
                                    if (children != null && children.length() > 0) {
                                        searchTeaInfo.children = new ArrayList();
                                        for (int cCount = 0; cCount < children.length(); cCount++) {
                                            JSONObject childrenObject = children.getJSONObject(cCount);
                                            SearchTeaPaofa searchTeaPaofa = new SearchTeaPaofa();
                                            searchTeaPaofa.pf_headimgurl = childrenObject.optString("pf_headimgurl", "");
                                            searchTeaPaofa.pf_name = childrenObject.optString("pf_name", "");
                                            searchTeaPaofa.pf_name_en = childrenObject.optString("pf_name_en", "");
                                            searchTeaPaofa.pf_id = childrenObject.optString("pf_id", "");
                                            searchTeaPaofa.pf_type = childrenObject.optString("pf_type", "");
                                            searchTeaPaofa.used_count = childrenObject.optString("used_count", "");
                                            searchTeaInfo.children.add(searchTeaPaofa);
                                        }
                                    }
                                    searchTeaInfoList.add(searchTeaInfo);
                                }
                                // The adapter's data is replaced even when the result is empty. An
                                // empty result shows a "not exist" toast for 2000 ms, clears the
                                // tea field and hides the overlay.
                                adapter.setNewData(searchTeaInfoList);
                                if (searchTeaInfoList.size() > 0) {
                                    layout_list.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showToast(mContext, getString(R.string.cz_not_exist), 2000);
                                    edit_tea_name.setText("");
                                    layout_list.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(final Exception ex) {

            }
        });
    }

    /**
     * True only after the initial preload or after an item tap, and false after any text change;
     * tv_next refuses to continue while it is false.
     */
    private boolean hasSelectCz;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        hasSelectCz = true;
        // The data comes from the field adapter, not from the parameter of the same name, and the
        // position indexes into the list last set by setNewData.
        searchTeaInfo = this.adapter.getData().get(position);
        LogUtils.e("searchTeaInfo:" + searchTeaInfo.cz_name + " " + searchTeaInfo.cz_id);
        // The watcher is removed while the chosen name is written, so this programmatic change
        // neither clears hasSelectCz nor starts a new search; it is re-added afterwards.
        edit_tea_name.removeTextChangedListener(textWatcher);
        edit_tea_name.setText(MyUtils.isChineseLanguage(this) ? searchTeaInfo.cz_name : searchTeaInfo.cz_name_en);
        edit_tea_name.setSelection(edit_tea_name.getText().length());
        layout_list.setVisibility(View.INVISIBLE);
        edit_tea_name.addTextChangedListener(textWatcher);

        // Choosing a tea whose name differs from the starting one blanks the method name, so the
        // user must type a new one, and tv_next will then send learningType 0.
        if (!edit_tea_name.getText().toString().equals(oldTeaName)) {
            edit_pf_name.setText("");
        }
    }

    /**
     * The tea and method names as loaded in initView; they are set once and never updated.
     */
    String oldTeaName, oldPaofaName;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    private InputFilter emojiFilter = new InputFilter() {

        // The two surrogate-pair ranges cover code points U+1F000–U+1F3FF and U+1F400–U+1F7FF, and
        // the third range covers U+2600–U+27FF in the basic plane.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
}
