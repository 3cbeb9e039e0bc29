package app.banner;

/**
 * Receives banner click events
 */
public class BannerCallback {

    /**
     * Triggered when the banner is clicked
     */
    public void onBannerAction() {
        // The base implementation throws a NullPointerException
        throw null;
    }

}
