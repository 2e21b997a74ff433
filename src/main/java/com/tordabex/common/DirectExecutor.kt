/*
 * Runs each command immediately on the calling thread, with no queue or thread switch.
 */
package com.tordabex.common

import java.util.concurrent.Executor

object DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
