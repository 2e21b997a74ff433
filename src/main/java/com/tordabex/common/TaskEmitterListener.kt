/*
 * Bridges a Play services Task into an RxJava Flowable emitter. The constructor creates the task
 * and registers itself for all four callbacks on DirectExecutor, so they run on the thread the
 * task reports from. Success emits the result as one item, failure or cancellation ends the stream
 * with an error, and completion ends it normally.
 */
package com.tordabex.common

import app.util.Optional
import io.reactivex.FlowableEmitter
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class TaskEmitterListener<T>(createTaskFunction: () -> Task<T>, private val emitter: FlowableEmitter<Optional<T>>) : OnSuccessListener<T>, OnCompleteListener<T>, OnFailureListener, OnCanceledListener {

    override fun onCanceled() {
        // Every callback first checks isCancelled, so nothing is pushed to a downstream that has
        // already cancelled.
        if (!emitter.isCancelled) {
            emitter.onError(AppException(AppException.ErrorCode.OPERATION_IS_CANCELED, null))
        }
    }

    override fun onComplete(task: Task<T>) {
        if (!emitter.isCancelled) {
            emitter.onComplete()
        }
    }

    override fun onFailure(exception: Exception) {
        if (!emitter.isCancelled) {
            emitter.onError(exception)
        }
    }

    override fun onSuccess(result: T) {
        if (!emitter.isCancelled) {
            emitter.onNext(Optional(result))
        }
    }

    init {
        // If creating the task throws, the exception becomes the stream's error instead of
        // escaping the constructor.
        try {
            createTaskFunction()
                    .addOnCanceledListener(DirectExecutor, this)
                    .addOnSuccessListener(DirectExecutor, this)
                    .addOnFailureListener(DirectExecutor, this)
                    .addOnCompleteListener(DirectExecutor, this)
        } catch (e: Exception) {
            if (!emitter.isCancelled) {
                emitter.onError(e)
            }
        }
    }

}
