package tallavik.banclk.bestcool.callback;

/**
 * Notified when a load starts, to do its work on the worker thread, on progress and when it is done.
 */
public interface LoadCallback {
    void onLoadStarted();
    void onLoadInBackground();
    void onLoadDone();
    void onLoadProgress();
}
