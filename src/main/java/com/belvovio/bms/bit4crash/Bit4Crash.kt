/*
 * Defines the crash-reporting contract. The Builder runs the chosen backend's setup and returns it
 * for logging messages and exceptions.
 */
package com.belvovio.bms.bit4crash

abstract class Bit4Crash {

    class Builder {
        private lateinit var manager: Bit4Crash

        fun manager(manager: Bit4Crash) : Builder {
            this.manager = manager
            return this
        }

        /**
         * manager() must be called first or this throws.
         */
        fun build(): Bit4Crash {
            return manager.setup()
        }
    }

    protected abstract fun setup() : Bit4Crash

    abstract fun log(message: String)
    abstract fun log(error: Exception)
}
