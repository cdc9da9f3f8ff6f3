/*
 * Receives the intents that NFC foreground dispatch delivers for a scanned tag and hands each one
 * to MaiaNfcManager. It closes itself as soon as it resumes, so it never stays on screen.
 * MaiaNfcManager builds its dispatch PendingIntent from buildIntentForNFC.
 */
package com.calsalia.app.maia.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.nfc.manager.MaiaNfcManager;

/**
 * 用于接收NFC标签分发的临时页面
 *
 * 收到的NFC tag数据交由MaiaNfcManager处理，
 * 页面在onResume时即关闭
 *
 */
public class NFCTempActivity extends Activity {

    public static final String INTENT_EXTRA_JUMP_URL = "jumpUrl";

    public static final String INTENT_EXTRA_NFC = "NFC";

    public String url;

    /**
     * 构造 NFC 的 Intent
     *
     * @param context       context
     * @param jumpUrl       jumpUrl
     * @return              Intent
     */
    public static Intent buildIntentForNFC(Context context, String jumpUrl)
    {
        Intent intent = new Intent(context, NFCTempActivity.class);
        // Starting an activity from a non-Activity context requires a new task, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(INTENT_EXTRA_JUMP_URL, jumpUrl);

        return intent;
    }

    // 交由NFC管理类处理标签数据
    private void checkNfcIntent(Intent intent) {
        MaiaNfcManager.get().handlePendingIntent(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            //NFC方式传过来的跳转url
            url = intent.getStringExtra(INTENT_EXTRA_JUMP_URL);
        }
        checkNfcIntent(intent); //处理NFC数据
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing in onResume happens after onCreate has already passed the tag intent on.
        finish();
    }
}
