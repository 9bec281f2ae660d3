package tallavik.banclk.bestcool.callback;

/**
 * Notified when a load starts and when it finishes, fails or is cancelled.
 */
public interface LoadCallback {
    void onLoadStarted();
    void onLoadFinished();
    void onLoadError();
    void onLoadCancel();
}
