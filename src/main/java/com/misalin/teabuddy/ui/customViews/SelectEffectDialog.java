/*
 * Shows up to four effect slots, each with a picture and a title, and reports which slot the user
 * taps. The constructor inflates the layout, fills each slot from effectInfoList in Chinese or
 * English (chosen by MyUtils.isChineseLanguage), loads pictures with Glide, then dims every slot
 * except curEffect. A tap only passes the slot index, 0 to 3, to the registered listener. The
 * dialog neither dismisses itself nor moves the highlight, so the caller must call
 * updateSelectedState to show a new choice.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.EffectInfoObj;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectEffectDialog extends Dialog implements View.OnClickListener {
    Context context;
    View view;

    /**
     * Both lists are filled in slot order, so position i in effectInfoList, imageviewList and
     * textviewList all refer to the same slot.
     */
    List<ImageView> imageviewList;
    List<TextView> textviewList;

    OnSelectEffectListener onSelectEffectListener;

    public SelectEffectDialog(Context context, int curEffect, List<EffectInfoObj> effectInfoList) {
        super(context, R.style.MyDialog);

        setCancelable(true);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_select_effect_dialog, null);

        imageviewList = new ArrayList<>();
        textviewList = new ArrayList<>();

        ImageView imageview_0 = (ImageView) view.findViewById(R.id.imageview_0);
        ImageView imageview_1 = (ImageView) view.findViewById(R.id.imageview_1);
        ImageView imageview_2 = (ImageView) view.findViewById(R.id.imageview_2);
        ImageView imageview_3 = (ImageView) view.findViewById(R.id.imageview_3);

        TextView tv_title_0 = (TextView) view.findViewById(R.id.tv_title_0);
        TextView tv_title_1 = (TextView) view.findViewById(R.id.tv_title_1);
        TextView tv_title_2 = (TextView) view.findViewById(R.id.tv_title_2);
        TextView tv_title_3 = (TextView) view.findViewById(R.id.tv_title_3);

        view.findViewById(R.id.layout_effect_0).setOnClickListener(this);
        view.findViewById(R.id.layout_effect_1).setOnClickListener(this);
        view.findViewById(R.id.layout_effect_2).setOnClickListener(this);
        view.findViewById(R.id.layout_effect_3).setOnClickListener(this);

        imageviewList.add(imageview_0);
        imageviewList.add(imageview_1);
        imageviewList.add(imageview_2);
        imageviewList.add(imageview_3);

        textviewList.add(tv_title_0);
        textviewList.add(tv_title_1);
        textviewList.add(tv_title_2);
        textviewList.add(tv_title_3);

        boolean isCN = MyUtils.isChineseLanguage(context);
        // effectInfoList may hold at most four entries, because get(i) past the fourth widget
        // throws. With fewer entries, the remaining slots keep whatever the layout defines.
        for (int i = 0; i < effectInfoList.size(); i++) {
            if(isCN){
                textviewList.get(i).setText(effectInfoList.get(i).name);
            }
            else{
                textviewList.get(i).setText(effectInfoList.get(i).name_en);
            }

            // Glide is bound to the dialog's context, so the image requests follow that context's
            // lifecycle.
            Glide.with(context).load(effectInfoList.get(i).picture).into(imageviewList.get(i));
        }

        // Applies the initial highlight before the dialog is shown. If curEffect is outside 0 to
        // 3, every slot stays dimmed.
        updateSelectedState(curEffect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in the constructor so the widgets can be filled early. It is only
        // attached to the window here, once the dialog is created.
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Maps each slot layout's id to its fixed index. When no listener is set, taps are
        // ignored.
        switch (v.getId()){
            case R.id.layout_effect_0:
                if(onSelectEffectListener != null){
                    onSelectEffectListener.onSelect(0);
                }
                break;
            case R.id.layout_effect_1:
                if(onSelectEffectListener != null){
                    onSelectEffectListener.onSelect(1);
                }
                break;
            case R.id.layout_effect_2:
                if(onSelectEffectListener != null){
                    onSelectEffectListener.onSelect(2);
                }
                break;
            case R.id.layout_effect_3:
                if(onSelectEffectListener != null){
                    onSelectEffectListener.onSelect(3);
                }
                break;
        }
    }

    /**
     * Sets the alpha on the parent of each title view, so the whole container fades, not just the
     * text. For example, index 2 gives slot 2 alpha 1.0 and slots 0, 1 and 3 alpha 0.3.
     */
    public void updateSelectedState(int index){
        int count = textviewList.size();
        for (int i = 0; i < count; i++) {
            if(i == index){
                ((View)textviewList.get(i).getParent()).setAlpha(1.0f);
            }else{
                ((View)textviewList.get(i).getParent()).setAlpha(0.3f);
            }
        }
    }

    /**
     * May be called after construction. Any taps before it are simply dropped.
     */
    public void setOnSelectEffectListener(OnSelectEffectListener onSelectEffectListener) {
        this.onSelectEffectListener = onSelectEffectListener;
    }

    public interface OnSelectEffectListener{
        void onSelect(int index);
    }
}
