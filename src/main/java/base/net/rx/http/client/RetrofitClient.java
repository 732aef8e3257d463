/*
 * Builds a new Retrofit on each call and returns an implementation of the given service interface.
 */
package base.net.rx.http.client;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit services with Gson replies and RxJava 2 calls. */
public class RetrofitClient {
    /** baseUrl must end in "/". */
    public static <T> T create(Class<T> service, String baseUrl) {
        // Gson turns reply bodies into the service's return types, and the RxJava 2 adapter lets
        // service methods return Observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
