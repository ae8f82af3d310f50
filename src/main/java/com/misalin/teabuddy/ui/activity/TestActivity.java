/*
 * Builds a developer test screen that adjusts a shared shake count and launches other screens. The
 * seek bar shows the value of the static MConfig.ShakeCount field and writes each new position
 * back to it, mirroring the number in a label. A two-row list opens the AIUI chat or TensorFlow
 * screen depending on the tapped row. Three buttons open the health Q&A, store and message
 * screens.
 */
package com.misalin.teabuddy.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQAActivity;
import com.misalin.teabuddy.ui.activity.mine.AIUIChatActivity;
import com.misalin.teabuddy.ui.activity.store.main.StoreMainActivity;
import com.misalin.teabuddy.ui.adapter.TestAdapter;
import com.misalin.teabuddy.utils.MConfig;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseScreenAdapterActivity implements OnItemClickListener {

    RecyclerView recyclerView;
    TextView tv_shakecount;
    SeekBar seekbar;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_test);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        tv_shakecount = findViewById(R.id.tv_shakecount);
        seekbar = findViewById(R.id.seekbar);

        // Both widgets are seeded from the current shared value before the change listener is
        // attached, so this initial setProgress does not run the listener.
        seekbar.setProgress(Integer.valueOf(MConfig.ShakeCount));
        tv_shakecount.setText(MConfig.ShakeCount + "");

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_shakecount.setText(progress + "");
                // Every progress change, whether from a drag or from code, writes straight into
                // the static field with no separate save step, because fromUser is not checked.
                MConfig.ShakeCount = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The order of these labels is the contract with onItemClick, which goes by position:
        // index 0 "AIUI" opens AIUIChatActivity and index 1 opens TensorFlowActivity. Reordering
        // or inserting rows means updating that switch too.
        TestAdapter testAdapter = new TestAdapter(R.layout.item_tv);
        testAdapter.setOnItemClickListener(this);
        List<String> data = new ArrayList<>();
        data.add("AIUI");
        data.add("TensorFlow换茶");
        testAdapter.setNewInstance(data);
        testAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(testAdapter);

        findViewById(R.id.btn_health).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, HealthQAActivity.class));
            }
        });
        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, StoreMainActivity.class));
            }
        });
        findViewById(R.id.btn_jmsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JMsgActivity.class));
            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        // No view ids are handled here, so any click routed through this method does nothing.
        switch (v.getId()) {

        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows are matched only by position, and any position other than 0 or 1 falls through with
        // no action. These cases use the base class's startActivity(Class) overload instead of
        // building an Intent the way the button handlers do.
        switch (position) {
            case 0:
                startActivity(AIUIChatActivity.class);
                break;
            case 1:
                startActivity(TensorFlowActivity.class);
                break;

        }
    }
}
