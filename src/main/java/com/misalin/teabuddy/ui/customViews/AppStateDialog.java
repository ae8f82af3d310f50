/*
 * Blocks the app with a non-cancelable dialog until Bluetooth, network, location permission and
 * location service are all available, as reported by AppStateMonitor. resetStateUI reads the four
 * checks and collects the failing ones into stateList in a fixed order. It then shows either a
 * single-problem layout or a list of up to four rows, storing each problem's state code as the tag
 * of its fix button. onClick reads that tag back to open the matching system settings screen or to
 * request location permission. The dialog never re-checks state on its own; the display only
 * changes when resetStateUI is called again.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.AppStateMonitor;

import java.util.ArrayList;
import java.util.List;

public class AppStateDialog extends Dialog implements View.OnClickListener {
    View view;

    TextView tv_title;
    //提示一个错误的view
    View layout_once;
    View layout_more;

    TextView tv_once_title;
    Button btn_once;
    //error item的布局
    RelativeLayout layout_1;
    RelativeLayout layout_2;
    RelativeLayout layout_3;
    RelativeLayout layout_4;

    TextView tv_num_1;
    TextView tv_num_2;
    TextView tv_num_3;
    TextView tv_num_4;

    TextView tv_content_1;
    TextView tv_content_2;
    TextView tv_content_3;
    TextView tv_content_4;

    Button btn_1;
    Button btn_2;
    Button btn_3;
    Button btn_4;
    Button[] itemBtns;
    TextView[] tv_contents;
    RelativeLayout[]  itemLayouts;

    /**
     * Holds the state codes that failed the last check, in check order; index i selects row i of
     * the item arrays.
     */
    List<Integer> stateList = new ArrayList<>();

    /**
     * Integer codes carried through stateList and through the view tags.
     */
    final Integer STATE_BLUETOOTH = 0;
    final Integer STATE_NETWORK = 1;

    Context context;

    public AppStateDialog(Context context) {
        super(context, R.style.MyDialog_2);
        // Back press and outside taps cannot close it; only the two exit buttons or a passing
        // check in resetStateUI dismiss it.
        setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_app_state_dialog, null);

        tv_title = view.findViewById(R.id.tv_title);

        layout_once = view.findViewById(R.id.layout_once);
        layout_more = view.findViewById(R.id.layout_more);
        // Both exit buttons have their own listeners, so they never reach onClick below.
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_exit_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_once_title = view.findViewById(R.id.tv_once_title);
        btn_once =  view.findViewById(R.id.btn_once);
        btn_once.setOnClickListener(this);

        layout_1 = view.findViewById(R.id.layout_1);
        layout_2 = view.findViewById(R.id.layout_2);
        layout_3 = view.findViewById(R.id.layout_3);
        layout_4 = view.findViewById(R.id.layout_4);

        tv_num_1 = view.findViewById(R.id.tv_num_1);
        tv_num_2 = view.findViewById(R.id.tv_num_2);
        tv_num_3 = view.findViewById(R.id.tv_num_3);
        tv_num_4 = view.findViewById(R.id.tv_num_4);

        tv_content_1 = view.findViewById(R.id.tv_content_1);
        tv_content_2 = view.findViewById(R.id.tv_content_2);
        tv_content_3 = view.findViewById(R.id.tv_content_3);
        tv_content_4 = view.findViewById(R.id.tv_content_4);

        btn_1 = view.findViewById(R.id.btn_1);
        btn_2 = view.findViewById(R.id.btn_2);
        btn_3 = view.findViewById(R.id.btn_3);
        btn_4 = view.findViewById(R.id.btn_4);

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);


        // These arrays index the four rows, so resetStateUI can fill row i from stateList entry i.
        itemBtns = new Button[]{btn_1,btn_2,btn_3,btn_4};
        tv_contents = new TextView[]{tv_content_1,tv_content_2,tv_content_3,tv_content_4};
        itemLayouts = new RelativeLayout[]{layout_1,layout_2,layout_3,layout_4};

        // Runs once at construction so the layouts match the current state before the dialog is
        // first shown.
        resetStateUI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    public void resetStateUI() {
        LogUtils.e("----  resetStateUI allready:" + AppStateMonitor.getInstance(context).isAllReady());
        // When every check passes, the dialog closes and neither layout is touched.
        if (AppStateMonitor.getInstance(context).isAllReady()) {
            dismiss();
            LogUtils.e("----  dismiss ");
        } else {
            boolean bluetoothEnabled = AppStateMonitor.getInstance(context).isBluetoothEnabled();
            boolean networkEnabled = AppStateMonitor.getInstance(context).isNetworkEnabled();
            boolean hasLocationPermission = AppStateMonitor.getInstance(context).hasLocationPermission();
            boolean locationServiceEnable = AppStateMonitor.getInstance(context).isLocationServiceEnable();
            // Rebuilt from scratch on each call so fixed problems drop out; the order is always
            // Bluetooth, network, permission, location service.
            stateList.clear();
            if (!bluetoothEnabled) {
                stateList.add(STATE_BLUETOOTH);
            }
            if (!networkEnabled) {
                stateList.add(STATE_NETWORK);
            }
            if(!hasLocationPermission){
                stateList.add(STATE_PERMISSION);
            }
            if(!locationServiceEnable){
                stateList.add(STATE_LOCATION_SERVICE);
            }
            // If isAllReady is false yet all four individual checks pass, stateList is empty and
            // neither branch runs, leaving the previous UI in place.
            if (stateList.size()==1) {
                layout_more.setVisibility(View.GONE);
                layout_once.setVisibility(View.VISIBLE);
                Integer state = stateList.get(0);
                if (state == STATE_BLUETOOTH){
                    tv_once_title.setText(R.string.please_open_bluetooth);
                }else if(state == STATE_NETWORK){
                    // In the single layout the network case joins two strings on separate lines;
                    // the row list below uses only the second.
                    tv_once_title.setText(context.getString(R.string.network_not_good)+"\n"+context.getString(R.string.please_check_network));
                }else if(state == STATE_PERMISSION){
                    tv_once_title.setText(R.string.please_allow_locate_permission);
                }else if(state == STATE_LOCATION_SERVICE){
                    tv_once_title.setText(R.string.please_open_location_service);
                }
                // The tag lets onClick know which fix to launch for this one button.
                btn_once.setTag(state);
            } else if (stateList.size()>1) {
                layout_more.setVisibility(View.VISIBLE);
                layout_once.setVisibility(View.GONE);
                // The dedicated title is used only when Bluetooth and network are exactly the
                // failing pair; any other mix of two or more problems gets the generic title.
                if(!bluetoothEnabled && !networkEnabled && hasLocationPermission && locationServiceEnable){
                    tv_title.setText(R.string.check_app_state_title_network_bluetooth);
                }else{
                    tv_title.setText(R.string.check_app_state_title_more);
                }
                // All four rows are hidden first so rows left over from a longer earlier list
                // disappear; e.g. with permission and location service failing, rows 1 and 2 show
                // those two and rows 3 and 4 stay hidden.
                for (int i=0;i<4;i++){
                    itemLayouts[i].setVisibility(View.GONE);
                }
                for (int i=0;i<stateList.size();i++){
                    itemLayouts[i].setVisibility(View.VISIBLE);
                    Integer state = stateList.get(i);
                    if (state == STATE_BLUETOOTH){
                        tv_contents[i].setText(R.string.please_open_bluetooth);
                    }else if(state == STATE_NETWORK){
                        tv_contents[i].setText(R.string.please_check_network);
                    }else if(state == STATE_PERMISSION){
                        tv_contents[i].setText(R.string.please_allow_locate_permission);
                    }else if(state == STATE_LOCATION_SERVICE){
                        tv_contents[i].setText(R.string.please_open_location_service);
                    }
                    itemBtns[i].setTag(state);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Buttons never assigned a state by resetStateUI carry no tag and are ignored.
        if (view.getTag() ==null){
            return;
        }
        Integer  tag = (Integer) view.getTag();
        if (tag == STATE_BLUETOOTH){
            Intent bluetoothIntent = new Intent(
                    Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(bluetoothIntent);
        }else if(tag == STATE_NETWORK){
            Intent networkIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(networkIntent);
        }else if(tag == STATE_PERMISSION){
            // Requests the library's LOCATION permission group. If the denial is permanent, it
            // opens the app's details settings so the user can grant it there; otherwise it only
            // logs.
            PermissionUtils.permission("LOCATION").callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    LogUtils.e(" onGranted location");
                }
                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    if (!permissionsDeniedForever.isEmpty()) {
                        LogUtils.e("location被永久禁止");
                        PermissionUtils.launchAppDetailsSettings();
                    }else{
                        LogUtils.e(" location被禁止");
                    }
                }
            }).request();
        }else if(tag == STATE_LOCATION_SERVICE){
            Intent locationServiceIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(locationServiceIntent);
        }
    }
    /**
     * Declared after the constructor, but as instance field initializers they are assigned before
     * the constructor body runs, so resetStateUI sees them set.
     */
    final Integer STATE_PERMISSION = 2;
    final Integer STATE_LOCATION_SERVICE = 3;
}
