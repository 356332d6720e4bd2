/*
 * Wraps a single result property typed as Void, which has no default.
 */
package com.mirelor.been

data class RegisterVO(var result: Void)
