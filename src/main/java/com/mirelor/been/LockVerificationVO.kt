/*
 * Wraps one LockNumber, defaulting to a new instance, kept by @Keep.
 */
package com.mirelor.been

import androidx.annotation.Keep

@Keep
data class LockVerificationVO(var number: LockNumber = LockNumber())
