/*
 * Shows a dialog with up to three effect choices, each with a Glide-loaded picture and a title in
 * Chinese or English according to the device language, plus an on/off checkbox. Taps on the three
 * items go to OnSelectEffectListener as indexes 0 to 2, and checkbox changes go to it as the
 * checked state. Tapping does not move the highlight by itself; the caller must call
 * updateSelectedState to brighten the chosen item and dim the others.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.EffectInfoObj;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectEffectDADialog extends Dialog implements View.OnClickListener {

    Context context;
    View view;
    OnSelectEffectListener onSelectEffectListener;
    List<ImageView> imageviewList;
    List<TextView> textviewList;

    public SelectEffectDADialog(Context context, boolean checked, int selectedIndex, List<EffectInfoObj> list) {
        super(context, R.style.MyDialog);
        setCancelable(true);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_select_effect_dialog_da, null);
        imageviewList = new ArrayList<>();
        textviewList = new ArrayList<>();
        ImageView imageView_0 = view.findViewById(R.id.imageview_0);
        ImageView imageView_1 = view.findViewById(R.id.imageview_1);
        ImageView imageView_2 = view.findViewById(R.id.imageview_2);
        TextView tv_title_0 = view.findViewById(R.id.tv_title_0);
        TextView tv_title_1 = view.findViewById(R.id.tv_title_1);
        TextView tv_title_2 = view.findViewById(R.id.tv_title_2);
        view.findViewById(R.id.layout_effect_0).setOnClickListener(this);
        view.findViewById(R.id.layout_effect_1).setOnClickListener(this);
        view.findViewById(R.id.layout_effect_2).setOnClickListener(this);
        imageviewList.add(imageView_0);
        imageviewList.add(imageView_1);
        imageviewList.add(imageView_2);
        textviewList.add(tv_title_0);
        textviewList.add(tv_title_1);
        textviewList.add(tv_title_2);
        // locale
        boolean chineseLan = MyUtils.isChineseLanguage(context);
        // Fills the fixed views by list position, so list must hold at most three entries; a
        // shorter list leaves the remaining items as the layout defines them.
        for (int i = 0; i < list.size(); i++) {
            if (chineseLan) {
                textviewList.get(i).setText(list.get(i).name);
            } else {
                textviewList.get(i).setText(list.get(i).name_en);
            }
            Glide.with(context).load(list.get(i).picture).into(imageviewList.get(i));
        }

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.switch1);
        // The initial state is set before the listener is attached, so it does not fire onChecked.
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (onSelectEffectListener != null) {
                    onSelectEffectListener.onChecked(checked);
                }
            }
        });
        // Applies the initial highlight so the item at selectedIndex starts at full opacity.
        updateSelectedState(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Each item's id maps to a fixed index, matching the order the views were added in the
        // constructor.
        switch (v.getId()) {
            case R.id.layout_effect_0:
                if (onSelectEffectListener != null) {
                    onSelectEffectListener.onSelect(0);
                }
                break;
            case R.id.layout_effect_1:
                if (onSelectEffectListener != null) {
                    onSelectEffectListener.onSelect(1);
                }
                break;
            case R.id.layout_effect_2:
                if (onSelectEffectListener != null) {
                    onSelectEffectListener.onSelect(2);
                }
                break;
        }
    }

    /**
     * Sets the parent of each title, which is the whole item, to full opacity for index and to 0.3
     * otherwise. An index outside 0 to 2, such as -1, dims all three items.
     */
    public void updateSelectedState(int index) {
        int count = textviewList.size();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                ((View) textviewList.get(i).getParent()).setAlpha(1.0f);
            } else {
                ((View) textviewList.get(i).getParent()).setAlpha(0.3f);
            }
        }
    }

    public void setOnSelectEffectListener(OnSelectEffectListener onSelectEffectListener) {
        this.onSelectEffectListener = onSelectEffectListener;
    }

    public interface OnSelectEffectListener {
        void onSelect(int index);

        void onChecked(boolean checked);
    }
}
