package com.log

/** How much [logging.Logger] prints: everything, or nothing. */
enum class LogLevel { FULL, NONE }
