// Stand-in: the rewarded-ad callback types under their other import names (see stubs/rewarded/).
package app.ads.rewarded

typealias AdLoadListener = rewarded.AdLoadListener
typealias AdLoadResult = rewarded.AdLoadResult
