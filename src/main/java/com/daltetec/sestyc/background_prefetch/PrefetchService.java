/*
 * Declares a JobIntentService whose work handler ignores its Intent and does nothing.
 */
package com.daltetec.sestyc.background_prefetch;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class PrefetchService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {}
}
