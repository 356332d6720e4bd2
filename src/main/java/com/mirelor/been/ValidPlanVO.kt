package com.mirelor.been

data class ValidPlanVO(var title: String = "", var rent: String = "", var tip: String = "")
