/*
 * Lazy top-level accessor for the shared EventViewModel; the first read caches
 * TurboApplication.eventInstance, which must already be assigned.
 */
package com.calsalia.app.yiguan

import com.calsalia.app.yiguan.viewmodel.EventViewModel

val eventViewModel: EventViewModel by lazy { TurboApplication.eventInstance }
