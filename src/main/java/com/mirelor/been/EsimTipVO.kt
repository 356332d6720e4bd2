/*
 * Mutable holder of three public string fields, each starting empty.
 */
package com.mirelor.been

class EsimTipVO {
    public var dataTitle: String = ""
    public var dataTip: String = ""
    public var detailTip: String = ""
}
