/*
 * Wraps a non-empty-by-default-free list of change-plan entries in one immutable value.
 */
package com.mirelor.been

data class ChangePlanListVo(val changeList:List<ChangePlanVO>)
