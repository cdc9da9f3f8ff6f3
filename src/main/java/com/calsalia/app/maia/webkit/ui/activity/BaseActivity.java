/*
 * Base activity that fixes the setup order in onCreate: subclass arguments, then theme, then
 * layout inflation, then a view-ready hook. It also swaps fragments into the layout's
 * fragment_container.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.webkit.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the theme is set, so a subclass can choose its theme from
        // them, as BaseMiniAppActivity does with the page kind.
        onCustomizeArguments();
        // The theme has to be applied before setContentView, or the inflated views would not pick
        // it up.
        onCustomizeMyTheme();
        setContentView(getLayoutId());
        // Runs only after setContentView, so overrides can find views from getLayoutId's layout.
        onViewCreated();
    }

    /**
     * 自定义参数
     */
    public void onCustomizeArguments() {
    }

    /**
     * 自定义主题
     */
    public void onCustomizeMyTheme() {
    }

    /**
     * Activity对应的页面InflateView即可
     */
    public int getLayoutId() {
        return R.layout.maia_webkit_layout_base_activity;
    }

    /**
     * view 创建完成以后的回调在此添加自己的逻辑
     */
    public void onViewCreated() {
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null, false);
    }

    /**
     * 切换Fragment
     *
     * @param fragment     新的Fragment
     * @param bundle       新Fragment的参数
     * @param addToBackStack 是否需要添加到返回栈中
     */
    public void replaceFragment(Fragment fragment, Bundle bundle, boolean addToBackStack) {
        // Skips the replace when the activity is finishing, and a null fragment is ignored below.
        if (isFinishing()) {
            return;
        }

        if (fragment == null) {
            return;
        }

        if (null != bundle) {
            // A null bundle keeps any arguments the fragment already has.
            fragment.setArguments(bundle);
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction actionTransaction = mFragmentManager.beginTransaction();
        // The layout from getLayoutId must contain a fragment_container view, or the replace has
        // nowhere to go.
        actionTransaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            actionTransaction.addToBackStack(null);
        }
        // Commits even after the state is saved, so the call does not throw late in the lifecycle.
        // The change may then be lost if the activity is restored.
        actionTransaction.commitAllowingStateLoss();
    }
}
