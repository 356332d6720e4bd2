// Stand-in: the ad banner view under its other import name (see stubs/app/ads/AdBannerView.java).
package ads

typealias AdBannerView = app.ads.AdBannerView
