/*
 * Bundles an AreaCodeTreeV2 and a Default, each built with its no-argument constructor.
 */
package com.mirelor.been

data class AreaCodeTreeV2VO(
    var areaCodeTree: AreaCodeTreeV2 = AreaCodeTreeV2(),
    var default: Default = Default()
)
