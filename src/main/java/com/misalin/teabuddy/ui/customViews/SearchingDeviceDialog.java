/*
 * Dialog that steps through a device search, switching one inflated layout between searching, not
 * found, found and bind panels by visibility. The int state records which panel was last shown so
 * refresh can redraw it, and deviceType picks which of three device panels and animations appear.
 * All buttons share the one listener passed in, so the caller tells them apart by view id and
 * moves the flow on by calling the set methods. getDeviceAlias reads the name entered on the bind
 * panel.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

public class SearchingDeviceDialog extends Dialog {
    Context context;
    View view;
    /**
     * Each set method makes exactly one of layout_searching, layout_not_found, layout_found and
     * layout_bind visible; layout_ea, layout_da and layout_ca hold the per-device images.
     */
    View layout_bind,layout_not_found,layout_searching,layout_ea,layout_da,layout_ca,layout_found;
    ImageView imageview_signal,imageview_dot,imageview_ea,imageview_ca,imageview_da;
    TextView tv_searching,tv_2;
    Button btn_new;
    EditText edit_name;
    DeviceType deviceType;
    /**
     * Stays -1 until a set method runs, and refresh does nothing while it does; 0 is not found, 1
     * searching, 2 device found, 3 name editing.
     */
    int state=-1;
    /**
     * Tells setSearchingNew apart from setSearching, since both record state 1.
     */
    boolean searchingNew=false;
    public SearchingDeviceDialog(Context context, View.OnClickListener l) {
        super(context, R.style.MyDialog);
        // Back key and outside taps cannot close the dialog, so closing is left to the caller's
        // button handling.
        setCancelable(false);
        this.context=context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_searching_device_2, null);
        tv_searching=view.findViewById(R.id.tv_searching);
        btn_new=view.findViewById(R.id.btn_new);
        btn_new.setOnClickListener(l);
        view.findViewById(R.id.btn_exit).setOnClickListener(l);
        tv_2=view.findViewById(R.id.tv_2);
        layout_ea=view.findViewById(R.id.layout_ea);
        layout_da=view.findViewById(R.id.layout_da);
        layout_ca=view.findViewById(R.id.layout_ca);
        layout_searching=view.findViewById(R.id.layout_searching);
        layout_not_found=view.findViewById(R.id.layout_not_found);
        layout_found=view.findViewById(R.id.layout_found);
        layout_bind=view.findViewById(R.id.layout_bind);
        imageview_dot=view.findViewById(R.id.imageview_dot);
        imageview_signal=view.findViewById(R.id.imageview_signal);
        imageview_ca=view.findViewById(R.id.imageview_ca);
        imageview_da=view.findViewById(R.id.imageview_da);
        imageview_ea=view.findViewById(R.id.imageview_ea);
        edit_name=view.findViewById(R.id.edit_name);
        view.findViewById(R.id.btn_sure).setOnClickListener(l);
        view.findViewById(R.id.btn_change).setOnClickListener(l);
        view.findViewById(R.id.btn_retry).setOnClickListener(l);
        view.findViewById(R.id.btn_complete).setOnClickListener(l);

        // layout_ca is made INVISIBLE rather than GONE, so it keeps its space in the layout while
        // the other two device panels collapse.
        layout_ea.setVisibility(View.GONE);
        layout_da.setVisibility(View.GONE);
        layout_ca.setVisibility(View.INVISIBLE);

    } @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    public void setNoDevice(String devices){
        state=0;
        layout_ea.setVisibility(View.GONE);
        layout_da.setVisibility(View.GONE);
        layout_ca.setVisibility(View.INVISIBLE);
        imageview_dot.setVisibility(View.GONE);
        imageview_signal.setVisibility(View.VISIBLE);
        layout_searching.setVisibility(View.GONE);
        layout_found.setVisibility(View.GONE);
        layout_bind.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.VISIBLE);
        startSignalAnimation();
        // A null or empty list shows the stock not-found text; otherwise the given device list
        // follows the fixed message after two line breaks.
        if (TextUtils.isEmpty(devices)){
            tv_2.setText(R.string.searching_device_not_found_2);
        }else{
            tv_2.setText("手机未搜索到任何设备：\n\n"+devices);
        }

    }
    /**
     * The cast needs imageview_signal's drawable to be an AnimationDrawable; setEditName hides
     * this view but never replaces its drawable, so later starts still get the animation.
     */
    private void startSignalAnimation() {
        AnimationDrawable drawable=(AnimationDrawable)imageview_signal.getDrawable();
        drawable.start();
    }
    private void stopSignalAnimation() {
        AnimationDrawable drawable=(AnimationDrawable)imageview_signal.getDrawable();
        drawable.stop();
    }

    public boolean isSearchingNew() {
        return searchingNew;
    }

    public void setSearching(){
        searchingNew=false;
        state=1;
        tv_searching.setText(R.string.searching_device);
        layout_ea.setVisibility(View.GONE);
        layout_da.setVisibility(View.GONE);
        layout_ca.setVisibility(View.INVISIBLE);
        imageview_dot.setVisibility(View.GONE);
        imageview_signal.setVisibility(View.VISIBLE);
        layout_searching.setVisibility(View.VISIBLE);
        layout_found.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.GONE);
        layout_bind.setVisibility(View.GONE);
        startSignalAnimation();
    }
    public void setSearchingNew(){
        searchingNew=true;
        state=1;
        tv_searching.setText(R.string.searching_new_device);
        layout_ea.setVisibility(View.GONE);
        layout_da.setVisibility(View.GONE);
        layout_ca.setVisibility(View.INVISIBLE);
        imageview_dot.setVisibility(View.GONE);
        imageview_signal.setVisibility(View.VISIBLE);
        layout_searching.setVisibility(View.VISIBLE);
        layout_found.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.GONE);
        layout_bind.setVisibility(View.GONE);
        startSignalAnimation();
    }
    public void setDeviceTypeAnimation(DeviceType deviceType){
        this.deviceType=deviceType;
        state=2;
        layout_searching.setVisibility(View.GONE);
        layout_found.setVisibility(View.VISIBLE);
        layout_not_found.setVisibility(View.GONE);
        layout_bind.setVisibility(View.GONE);
        imageview_dot.setVisibility(View.GONE);
        imageview_signal.setVisibility(View.VISIBLE);

        LogUtils.e(" -----  setDeviceTypeAnimation : "+deviceType);
        // Each device group sets its animation resource again before the cast, so the drawable
        // being cast is the animation rather than the static icon setEditName may have put on the
        // same view. Types outside the three groups leave the device panels as the previous state
        // left them.
        if (deviceType==DeviceType.T_Cup){
            layout_ea.setVisibility(View.GONE);
            layout_da.setVisibility(View.GONE);
            layout_ca.setVisibility(View.VISIBLE);
            imageview_ca.setImageResource(R.drawable.anim_search_ca);
            AnimationDrawable drawable=(AnimationDrawable)imageview_ca.getDrawable();
            drawable.start();

        }else if (deviceType==DeviceType.T_Master||
                deviceType==DeviceType.T_Master_Pro ||
                deviceType==DeviceType.T_Master_2_3) {
            layout_ea.setVisibility(View.GONE);
            layout_da.setVisibility(View.VISIBLE);
            layout_ca.setVisibility(View.GONE);
            imageview_da.setImageResource(R.drawable.anim_search_da);
            AnimationDrawable drawable=(AnimationDrawable)imageview_da.getDrawable();
            drawable.start();
        }else if (deviceType==DeviceType.T_Nova||deviceType==DeviceType.T_SpaceWalk) {
            layout_ea.setVisibility(View.VISIBLE);
            layout_da.setVisibility(View.GONE);
            layout_ca.setVisibility(View.GONE);
            imageview_ea.setImageResource(R.drawable.anim_search_ea);
            AnimationDrawable drawable=(AnimationDrawable)imageview_ea.getDrawable();
            drawable.start();
        }

        startSignalAnimation();
    }

    public void setEditName(DeviceType deviceType){
        this.deviceType=deviceType;
        state=3;
        // Starts as device_type_1 so a type outside the three groups still gets a label, the same
        // one T_Cup uses.
        String type=context.getString(R.string.device_type_1);
        if (deviceType==DeviceType.T_Cup){
            type=context.getString(R.string.device_type_1);
            layout_ea.setVisibility(View.GONE);
            layout_da.setVisibility(View.GONE);
            layout_ca.setVisibility(View.VISIBLE);
            imageview_ca.setImageResource(R.drawable.icon_cup_search_normal);
        }else if (deviceType==DeviceType.T_Master||
                deviceType==DeviceType.T_Master_Pro ||
                deviceType==DeviceType.T_Master_2_3) {
            type=context.getString(R.string.device_type_2);
            layout_ea.setVisibility(View.GONE);
            layout_da.setVisibility(View.VISIBLE);
            layout_ca.setVisibility(View.GONE);
            imageview_da.setImageResource(R.drawable.icon_teapot_search_normal);
        }else if (deviceType==DeviceType.T_Nova||deviceType==DeviceType.T_SpaceWalk){
            type=context.getString(R.string.device_type_4);
            layout_ea.setVisibility(View.VISIBLE);
            layout_da.setVisibility(View.GONE);
            layout_ca.setVisibility(View.GONE);
            imageview_ea.setImageResource(R.drawable.icon_warm_cup_normal);
        }
        // For a stored user name N and a teapot type, a non-Chinese locale gives N, then ’s and a
        // space, then the device_type_2 string; the Chinese form joins them with 的 and no spaces.
        String defaultName="";
        if (MyUtils.isChineseLanguage(context))
        {
            defaultName=String.format("%s的%s", MySharedPreferences.getInstance(context).getuserName(), type);
        }else{
            defaultName=String.format("%s’s %s", MySharedPreferences.getInstance(context).getuserName(), type);
        }
        edit_name.setText(defaultName);
        layout_searching.setVisibility(View.GONE);
        layout_found.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.GONE);
        layout_bind.setVisibility(View.VISIBLE);
        imageview_dot.setVisibility(View.VISIBLE);
        imageview_signal.setVisibility(View.GONE);
        // Ends the signal loop that setNoDevice, setSearching and setDeviceTypeAnimation start,
        // now that the signal view is hidden behind the dot.
        stopSignalAnimation();
    }

    /**
     * Returns the field's current text: the default name from setEditName unless the user changed
     * it, and an empty string if it was cleared.
     */
    public String getDeviceAlias() {
        return edit_name.getText().toString();
    }

    /**
     * Re-applies the last recorded panel using the stored deviceType; state 0 is replayed without
     * a device list, so the stock not-found text is shown.
     */
    public void refresh(){
        LogUtils.e("----- refresh");
       if (state==0){
           setNoDevice(null);
       }else if (state==1){
           setSearching();
       }else if (state==2){
           setDeviceTypeAnimation(deviceType);
       }else if (state==3){
           setDeviceTypeAnimation(deviceType);
       }
    }

    @Override
    public void show() {
        super.show();
        LogUtils.e("----- SearchingDeviceDialog ---show ");
    }
}
