/*
 * Activity that calls finish() inside onCreate and sets no layout, so it never shows content of
 * its own.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class EmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //创建后立即关闭
        finish()
    }
}
