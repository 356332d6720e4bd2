package com.mirelor.been

// bonusHint=>吐司提示语。bonus=>加到账户多少钱。bonustimes=>一天内最多可获得多少次bonus。totalbonus=>以累计获得多少钱。aftercredit=>余额
data class VideoBonusVO(
                var aftercredit:String = "0",
                var bonusHint:String = "",
                var bonus:String = "",
                var bonustimes:Int = 0,
                var totalbonus:Double = 0.0
)
