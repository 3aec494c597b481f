package com.app.devlib.util.retrofit.download

/**
 * Progress of a file being saved: current and total are bytes, isComplate is true once at the end.
 * An end that failed (no body, or an error while saving) has current different from total.
 */
interface HttpCallBack {
    fun onLoading(isComplate: Boolean, current: Long, total: Long)
}
