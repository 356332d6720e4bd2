// Stand-in for AdMob's AdRequest (ad services are not rebuilt): an empty request; banners that
// load it stay empty.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
