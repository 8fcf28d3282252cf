/*
 * Holds a lazily created singleton that builds the ApiService on first use and rebuilds it
 * whenever ApiConfig.BASE_URL differs from the URL it was built with. Every request goes through
 * an interceptor that reads USER_TOKEN from SPUtils at send time, so a token stored after the
 * service was built is still sent. subscribe runs the request on the io scheduler and delivers to
 * the observer on the Android main thread.
 */
package app.core.data.net.client;

import app.core.data.net.api.ApiService;
import app.core.data.net.config.ApiConfig;

import com.blankj.utilcode.util.SPUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * The one Retrofit client. Each request carries the stored USER_TOKEN in the "token" header.
 */
public class ApiClient {
    private static ApiClient instance;

    private ApiService service;
    private String baseUrl;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Synchronized because it is called from the main thread and from RegionApi's flatMap lambdas
     * on other threads, and it replaces baseUrl and service together.
     */
    public synchronized ApiService getService() {
        // Built again when the base URL setting has changed since the last request.
        if (service == null || !ApiConfig.BASE_URL.equals(baseUrl)) {
            baseUrl = ApiConfig.BASE_URL;
            // Connect and read time-outs end as SocketTimeoutException, which ApiCallback reports
            // as 80002.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        String token = SPUtils.getInstance().getString("USER_TOKEN");
                        // An empty stored token sends no header; SPUtils also gives an empty
                        // string when the key is absent.
                        if (!token.isEmpty()) {
                            request.header("token", token);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    public <T> void subscribe(Observable<T> observable, Observer<? super T> observer) {
        // subscribeOn moves the network call to an io thread, and observeOn makes onNext, onError
        // and onComplete run on the main thread, so callbacks may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
