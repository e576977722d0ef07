// Stand-in for the outside com.macrofocus.common logging library, which can't be had here:
// only the members this project calls, handing on to java.util.logging.
package com.macrofocus.common.logging

import java.util.logging.Level
import java.util.logging.Logger

class Logging {
    private val logger = Logger.getLogger(Logging::class.java.name)

    /** Logs the given throwable as a warning. */
    fun process(throwable: Throwable) {
        logger.log(Level.WARNING, throwable.message, throwable)
    }

    companion object {
        private val instance = Logging()

        fun getInstance(): Logging = instance
    }
}
