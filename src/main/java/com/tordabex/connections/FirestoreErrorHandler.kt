package com.tordabex.connections

import android.app.Activity
import com.tordabex.ParentActivity
import com.tordabex.common.ErrorMessageResolver
import com.google.firebase.firestore.E
import com.google.firebase.firestore.j
import com.google.firebase.firestore.p
import i.a.b_2

/**
 * Forwards non-null snapshots to the repository; any error is logged and shown as a toast instead.
 */
class FirestoreErrorHandler<in T>(val handler: ConnectionRepository, val activity: Activity?) : j<E> {
    override fun a(value: E?, error: p?) {
        // An error ends handling here, so the repository never sees a snapshot on the same call as
        // an error.
        if (error != null) {
            b_2.b(error)
            (activity as ParentActivity).showToast(
                    activity.getString(
                            ErrorMessageResolver.errorStringRes(error)
                    ))
            return
        }
        // A null snapshot with no error is dropped silently.
        value ?: return
        this.handler.onConnectionsSnapshot(value, activity)
    }
}
