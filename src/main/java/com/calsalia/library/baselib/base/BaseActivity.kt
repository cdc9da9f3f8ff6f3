/*
 * Abstract activity base: subclasses supply a layout id, and an optional bound root view is kept.
 */
package com.calsalia.library.baselib.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    var dataBindView: View? = null

    abstract fun getLayoutId(): Int
}
