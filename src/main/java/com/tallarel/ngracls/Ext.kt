/*
 * Casts a fragment's host to MainActivity; throws if detached or hosted elsewhere.
 */
package com.tallarel.ngracls

import androidx.fragment.app.Fragment
import com.tallarel.ngracls.view.MainActivity

val Fragment.mainActivity: MainActivity
    get() = activity as MainActivity
