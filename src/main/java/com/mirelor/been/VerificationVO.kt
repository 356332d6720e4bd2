/*
 * Wraps a result typed as Void, which carries no data.
 */
package com.mirelor.been

data class  VerificationVO(
        var result:Void
)
