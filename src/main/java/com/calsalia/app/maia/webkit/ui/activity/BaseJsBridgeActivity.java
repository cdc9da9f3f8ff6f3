/*
 * Hosts a single JsBridgeFragment built from the launching intent's extras and registers the
 * activity with PageManager. Activity results, new intents and back presses are forwarded to that
 * fragment. The parent's onCreate inflates the layout first, so the fragment container exists when
 * buildFragment replaces into it.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

public class BaseJsBridgeActivity extends BaseActivity {

    public JsBridgeFragment mFragment;

    /**
     * 构建参数
     *
     * @return Fragment需要的参数
     */
    public Bundle buildArguments() {
        Intent mIntent = getIntent();
        // The extras become the fragment's arguments. With no intent, the fragment gets null
        // arguments.
        return mIntent != null ? mIntent.getExtras() : null;
    }

    /**
     * 构建Fragment
     */
    public void buildFragment() {
        // The reference is kept in mFragment so that the callbacks below can forward to it.
        mFragment = (JsBridgeFragment) Fragment
                .instantiate(this, JsBridgeFragment.class.getName(), buildArguments());
        replaceFragment(mFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            mFragment.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the BaseActivity setup order before the page is registered and the
        // fragment is built.
        super.onCreate(savedInstanceState);
        LogUtils.d(getClass().getSimpleName() + "|" + hashCode());
        pushToPageManager();
        buildFragment();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mFragment != null) {
            mFragment.onNewIntent(intent);
        }
    }

    public void pushToPageManager() {
        PageManager.getInstance().push(this);
    }
}
