package app.core.data.net;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the requests of one screen, so that they are all stopped when the screen goes.
 */
public class RequestManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable request) {
        disposables.add(request);
    }

    public void clear() {
        disposables.clear();
    }
}
