/*
 * Retrofit interface in which each method POSTs its RequestBody to a path relative to the base URL
 * and emits the parsed BaseResult through an RxJava Observable. Nothing is sent until the
 * Observable is subscribed.
 */
package lib.app.core.api;

import cn.stanleyverne.rxjava.result.BaseResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The splash's three uploads, each a JSON body posted under AppConfig.apiBaseUrl. */
public interface ApiService {
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path.
     */
    @POST("phone_info")
    Observable<BaseResult> postPhoneInfo(@Body RequestBody body);

    @POST("operation_log")
    Observable<BaseResult> postOperationLog(@Body RequestBody body);

    @POST("device_info")
    Observable<BaseResult> postDeviceInfo(@Body RequestBody body);
}
