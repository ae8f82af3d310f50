/*
 * Hosts a two-page pager (HomeFragment, then ControlFragment) and stacks full-screen child
 * fragments in a separate container above it, all through the child fragment manager. initView
 * builds the page list and adapter, then afterInitView adds NoDeviceMainFragment when no device id
 * is stored. Each stacked fragment is added with its simple class name as its tag, which is how
 * removeFragment(String), checkHasDevice and showHome find it again. onVisible reapplies the
 * device colours, forwards visibility to the home page and allows swiping only while a device id
 * is stored.
 */
package com.misalin.teabuddy.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;
import com.misalin.teabuddy.ui.customViews.NoScrollViewpager;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends MyFragment<MainActivity> {
    /**
     * Order is fixed by initView: index 0 is HomeFragment and index 1 is ControlFragment, and
     * getHomeFragment depends on both the order and the size of two.
     */
    List<Fragment> fragmentList;
    NoScrollViewpager viewpager;
    MySharedPreferences mySharedPreferences;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onVisible() {
        super.onVisible();
        ViseLog.e("MainFragment  onvisible");
        setBackgroundColorByDeviceId();
        HomeFragment homeFragment = getHomeFragment();
        if(homeFragment != null){
            homeFragment.onVisible();
        }

        // Without a stored device id the pager gets setScroll(false), and a device bound later
        // turns swiping back on the next time this fragment becomes visible.
        if(MyUtils.isValidString(MySharedPreferences.getInstance(getContext()).getuserDeviceId())){
            viewpager.setScroll(true);
        }else{
            viewpager.setScroll(false);
        }

    }


    @Override
    public void initView() {
        mySharedPreferences = MySharedPreferences.getInstance(App.getInstance());
        setStatusBarColor(getColorResIdByDeviceId(), true);
        setBackgroundColorByDeviceId();
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new ControlFragment());


        viewpager = (NoScrollViewpager) findViewById(R.id.viewpager);
        viewpager.setScroll(true);
        // With an offscreen limit equal to the page count (2), both page fragments stay alive
        // while the other page is shown.
        viewpager.setOffscreenPageLimit(fragmentList.size());//不要销毁其他fragment

        ViewPagerFragmentAdapter homeAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragmentList);
        viewpager.setAdapter(homeAdapter);

        afterInitView();

    }

    public void afterInitView(){
        // This checks the stored device id, while showHome and checkHasDevice check the stored
        // device MAC before removing the no-device page.
        if(!MyUtils.isValidString(mySharedPreferences.getuserDeviceId())){
            startFragment(new NoDeviceMainFragment());
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ViseLog.e(simpleName() + " onHiddenChanged:" + hidden);

    }

    public void setCurrentItem(int pos){
        if(isAdded() && viewpager != null){
            viewpager.setCurrentItem(pos,true);
        }
    }

    public void onSelectTeaClick(){
        if(isAdded()){
            SelectTeaFragment fragment = SelectTeaFragment.newInstance(null);
            startFragment(fragment);
        }
    }

    public void onNotifiationClick(){
        if(isAdded()){
            NotificationFragment fragment = new NotificationFragment();
            startFragment(fragment);
        }
    }

    public void showHome(){
        LogUtils.e(" isAdded():"+isAdded());
        if(isAdded()){
            //切换到home页面
            if(viewpager != null){
                viewpager.setCurrentItem(0);
            }
            //退出其他页面，只保留主页面
            List<Fragment> list = new ArrayList<>();
            // Pager pages and the no-device page are kept by class name; every other child, such
            // as a NotificationFragment or SelectTeaFragment added by startFragment, is collected
            // for removal.
            for(Fragment f : (getChildFragmentManager()).getFragments()){
                String simpleName = f.getClass().getSimpleName();
                if(simpleName.equals(MainFragment.class.getSimpleName())){
                }else if(simpleName.equals(HomeFragment.class.getSimpleName())){
                }else if(simpleName.equals(ControlFragment.class.getSimpleName())){
                }else if(simpleName.equals(VoiceFragment.class.getSimpleName())){
                }else if(simpleName.equals(MineFragment.class.getSimpleName())){
                }else if(simpleName.equals(NoDeviceMainFragment.class.getSimpleName())){
                }else{
                    list.add(f);
                }
            }
            // Removal runs only after the loop so that the list returned by getFragments is not
            // changed while it is being iterated.
            for(Fragment s : list){
                removeFragment(s);
            }

            //再次判断是否已有设备，如果有，移除未连接页面
            if(MyUtils.isValidString(mySharedPreferences.getuserDeviceMac())){
                removeFragment(NoDeviceMainFragment.class.getSimpleName());
            }

        }
    }

    public void startFragment(BaseFragment fragment){
        // The tag is the fragment's simpleName, so a later removeFragment(String) with the same
        // class name finds it, and only one match is returned per call if the class was added
        // twice.
        getChildFragmentManager().beginTransaction().add(R.id.layout_fragment_container, fragment,fragment.simpleName()).commitAllowingStateLoss();
    }

    public void removeFragment(String className){
        LogUtils.e("----- removeFragment :"+className+"-------") ;

        removeFragment(getChildFragmentManager().findFragmentByTag(className));
    }

    public void removeFragment(Fragment f){
        if(f != null){
            LogUtils.e("----- removeFragment 2222------") ;
            getChildFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    public void checkHasDevice(){
        if(isAdded()){
            //------判断是否绑定了设备
            LogUtils.e("--- ChangeDeviceEvent ---3333") ;
            if(MyUtils.isValidString(mySharedPreferences.getuserDeviceMac())){
                LogUtils.e("--- ChangeDeviceEvent ---4444") ;
                removeFragment(NoDeviceMainFragment.class.getSimpleName());
            }
        }
    }

    public HomeFragment getHomeFragment(){
        // Returns null before initView has built the list, so onVisible skips forwarding to the
        // home page in that case.
        if(fragmentList != null && fragmentList.size() == 2){
            return (HomeFragment)(fragmentList.get(0));
        }

        return null;
    }

}
