/*
 * Describes one plan with name, id, float amount, rule, tip and integer type, all defaulted.
 */
package com.mirelor.been

data class ChangePlanVO(var planName:String = "",
                        var planId:String = "",
                        var payAmount:Float = 0f,
                        var rule:String = "",
                        var tip:String = "",
                        var type:Int = 0)
