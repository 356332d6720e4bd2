/*
 * Wraps a single float balance, and equals, hashCode and toString depend on that value alone, so
 * instances with the same balance are interchangeable.
 */
package com.mirelor.been

data class SetInviteVO(
            var balance: Float = 0f
){
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SetInviteVO) return false

                if (balance != other.balance) return false

                return true
        }

        override fun hashCode(): Int {
                return balance.hashCode()
        }

        override fun toString(): String {
                return "SetInviteVO(balance=$balance)"
        }
}
