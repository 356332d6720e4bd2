// Stand-in for the AdMob banner view (ad services are not rebuilt): an empty frame that keeps its
// ad unit id; loadAd loads nothing, so the banner stays empty.
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public class AdBannerView extends FrameLayout {
    private String adUnitId = "";

    public AdBannerView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }
}
