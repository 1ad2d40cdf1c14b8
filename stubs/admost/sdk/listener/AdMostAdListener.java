package admost.sdk.listener;

/** Stand-in for the AdMost SDK's ad listener (see admost.sdk.AdMostInterstitial). */
public interface AdMostAdListener {
    void onReady(String network, int adCount);

    void onFail(int errorCode);

    void onClicked(String network);

    void onShown(String network);

    void onComplete(String network);

    void onDismiss(String network);

    void onStatusChanged(int status);
}
