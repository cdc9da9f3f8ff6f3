/*
 * Abstract fragment base: subclasses supply a layout id and may keep a bound view.
 */
package com.calsalia.library.baselib.base

import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    var dataBindView: View? = null

    abstract fun getLayoutId(): Int
}
