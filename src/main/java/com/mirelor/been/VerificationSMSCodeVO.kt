/*
 * Wraps a mutable list of this package's Number items, which starts out empty.
 */
package com.mirelor.been

import java.util.ArrayList

data class VerificationSMSCodeVO(var numbers: MutableList<com.mirelor.been.Number> = ArrayList())
