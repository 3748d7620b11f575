/*
 * Builds and caches two EldAPI implementations on the API URL from UrlHelper: a plain one, and one
 * whose HTTP client reports download progress to a listener. Each is built lazily on first request
 * and kept until reset clears both. setupBaseUrl only saves a URL in Pref, so reset must follow
 * for new instances to pick it up. Both share the same timeouts and an XML converter in which Long
 * values go through DateFormatTransformer.
 */
package com.ut.eld.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.UrlHelper;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit2.Retrofit;

import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitManager {

    private static final String TAG = "RetrofitManager";
    private static final int CONNECT_TIMEOUT = 20;
    private static final int READ_TIMEOUT_CASUAL = 20;

    private static EldAPI api;
    private static EldAPI progressApi;

    public static EldAPI getApi() {
        if (api == null) {
            api = getRetrofit(UrlHelper.Companion.getApiUrl(), null).create(EldAPI.class);
        }

        return api;
    }

    /**
     * The listener is used only when the instance is built; later calls return the cached one
     * wired to the earlier listener until reset.
     */
    public static EldAPI getProgressApi(@NonNull OnAttachmentDownloadListener listener) {
        if (progressApi == null) {
            progressApi = getRetrofit(UrlHelper.Companion.getApiUrl(), listener).create(EldAPI.class);
        }

        return progressApi;
    }

    @NonNull
    private static Retrofit getRetrofit(@NonNull String baseUrl, @Nullable OnAttachmentDownloadListener listener) {
        // A null listener gives the plain client used by getApi.
        OkHttpClient client = ApiClientProvider.INSTANCE.getHttpClientBuilder(CONNECT_TIMEOUT, READ_TIMEOUT_CASUAL, listener).build();
        return initRetrofit(baseUrl, client);
    }

    @NonNull
    private static Retrofit initRetrofit(@NonNull String baseUrl, @NonNull OkHttpClient okHttpClient) {
        RegistryMatcher matcher = new RegistryMatcher();

        // Long fields in the XML bodies are read and written through DateFormatTransformer instead
        // of the default number form.
        matcher.bind(Long.class, new DateFormatTransformer());
        Persister serializer = new Persister(matcher);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient);
        // SimpleXML converts the typed bodies, while the RequestBody and ResponseBody parameters
        // pass through Retrofit's built-in handling unchanged.
        Retrofit build = builder.baseUrl(baseUrl)
                .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                .build();

        return build;
    }

    /**
     * Drops both apis, so the next call builds them for the current server URL.
     */
    public static void reset() {
        api = null;
        progressApi = null;
    }

    public static void setupBaseUrl(@NonNull String baseUrl) {
        // Only stores the URL; the cached apis keep their old base URL until reset is called.
        Pref.saveManualBaseUrl(baseUrl);
    }

}
