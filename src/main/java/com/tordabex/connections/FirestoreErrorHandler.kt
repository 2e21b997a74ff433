/*
 * Handles Firestore query snapshot events. An error is logged and shown as a toast, while a
 * snapshot is passed with the activity to ConnectionRepository.onConnectionsSnapshot.
 */
package com.tordabex.connections

import android.app.Activity
import com.tordabex.ParentActivity
import com.tordabex.common.ErrorMessageResolver
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import timber.log.Timber

class FirestoreErrorHandler(val handler: ConnectionRepository, val activity: Activity?) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            // The error path needs activity to be a ParentActivity, and the snapshot path needs it
            // non-null; otherwise the cast or the !! throws.
            Timber.e(error)
            (activity as ParentActivity).showToast(
                    activity.getString(
                            ErrorMessageResolver.errorStringRes(error)
                    ))
            return
        }
        // A null snapshot that arrives without an error is ignored.
        value ?: return
        this.handler.onConnectionsSnapshot(value, activity!!)
    }
}
