/*
 * Offers four mode buttons plus two comment buttons, and every click goes to the single listener
 * the caller supplies, which must tell the buttons apart by view id. Button visibility is decided
 * in three steps, each able to override the last. First, a stored art grade of "0" hides the
 * comment buttons. Next, MConfig.FakeArtGrade forces them visible. Last, the device type sets the
 * mode buttons and, for T_Nova and T_SpaceWalk, hides the comment buttons whatever the earlier
 * steps decided. The dialog never dismisses itself.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;

public class SelectModeDialog extends Dialog{
    Context context;
    View view;

    public SelectModeDialog(Context context, DeviceType deviceType, View.OnClickListener onClickListener) {
        super(context, R.style.MyDialog);

        setCancelable(true);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_select_mode_dialog, null);

        Button btn_mode_0 = (Button) view.findViewById(R.id.btn_mode_0);
        Button btn_mode_1 = (Button) view.findViewById(R.id.btn_mode_1);
        Button btn_mode_2 = (Button) view.findViewById(R.id.btn_mode_2);
        Button btn_mode_3 = (Button) view.findViewById(R.id.btn_mode_3);

        Button btn_tea_comment = (Button) view.findViewById(R.id.btn_tea_comment);
        Button btn_paofa_comment = (Button) view.findViewById(R.id.btn_paofa_comment);

        String artGrade = MySharedPreferences.getInstance(context).getArtGrade();
        // A null value, or any value other than "0", leaves the comment buttons as the layout
        // defines them.
        if(artGrade != null && artGrade.equals("0")){
            btn_tea_comment.setVisibility(View.GONE);
            btn_paofa_comment.setVisibility(View.GONE);
        }

        // Runs after the preference check so that the flag wins over a grade of "0".
        if(MConfig.FakeArtGrade == true){
            btn_tea_comment.setVisibility(View.VISIBLE);
            btn_paofa_comment.setVisibility(View.VISIBLE);
        }

        btn_mode_0.setOnClickListener(onClickListener);
        btn_mode_1.setOnClickListener(onClickListener);
        btn_mode_2.setOnClickListener(onClickListener);
        btn_mode_3.setOnClickListener(onClickListener);
        btn_tea_comment.setOnClickListener(onClickListener);
        btn_paofa_comment.setOnClickListener(onClickListener);

        // The T_Master family shows only modes 1 and 2. The comment buttons keep the state set by
        // the two checks above. Device types not named in this chain leave every button as the
        // layout defines it.
        if(deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3){
            btn_mode_0.setVisibility(View.GONE);
            btn_mode_1.setVisibility(View.VISIBLE);
            btn_mode_2.setVisibility(View.VISIBLE);
            btn_mode_3.setVisibility(View.GONE);
        }
        else if(deviceType == DeviceType.T_Nova){
            btn_mode_0.setVisibility(View.VISIBLE);
            btn_mode_1.setVisibility(View.VISIBLE);
            btn_mode_2.setVisibility(View.GONE);
            btn_mode_3.setVisibility(View.VISIBLE);
            btn_tea_comment.setVisibility(View.GONE);
            btn_paofa_comment.setVisibility(View.GONE);
        }
        else if(deviceType == DeviceType.T_SpaceWalk){
            btn_mode_0.setVisibility(View.VISIBLE);
            btn_mode_1.setVisibility(View.VISIBLE);
            btn_mode_2.setVisibility(View.GONE);
            btn_tea_comment.setVisibility(View.GONE);
            btn_paofa_comment.setVisibility(View.GONE);
            btn_mode_3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }
}
