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
    private static String apiBaseUrl;
    private static EldAPI progressApi;
    private static String progressApiBaseUrl;

    /**
     * Built on the first call and built again whenever the server URL (UrlHelper) has changed.
     */
    public static synchronized EldAPI getApi() {
        String baseUrl = UrlHelper.Companion.getApiUrl();
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = getRetrofit(baseUrl, null).create(EldAPI.class);
            apiBaseUrl = baseUrl;
        }

        return api;
    }

    /**
     * The listener takes effect only when the api is built (first call or new server URL). Later
     * calls return the cached instance, still bound to the original listener.
     */
    public static synchronized EldAPI getProgressApi(@NonNull OnAttachmentDownloadListener listener) {
        String baseUrl = UrlHelper.Companion.getApiUrl();
        if (progressApi == null || !baseUrl.equals(progressApiBaseUrl)) {
            progressApi = getRetrofit(baseUrl, listener).create(EldAPI.class);
            progressApiBaseUrl = baseUrl;
        }

        return progressApi;
    }

    @NonNull
    private static Retrofit getRetrofit(@NonNull String baseUrl, @Nullable OnAttachmentDownloadListener listener) {
        OkHttpClient client = ApiClientProvider.INSTANCE.getHttpClientBuilder(CONNECT_TIMEOUT, READ_TIMEOUT_CASUAL, listener).build();
        return initRetrofit(baseUrl, client);
    }

    @NonNull
    private static Retrofit initRetrofit(@NonNull String baseUrl, @NonNull OkHttpClient okHttpClient) {
        // Long fields (long and Long alike) are read and written through DateFormatTransformer
        // instead of as plain numbers; it reads plain numbers too.
        RegistryMatcher matcher = new RegistryMatcher();

        matcher.bind(Long.class, new DateFormatTransformer());
        matcher.bind(long.class, new DateFormatTransformer());
        Persister serializer = new Persister(matcher);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient);
        Retrofit build = builder.baseUrl(baseUrl)
                .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                .build();

        return build;
    }

    /**
     * Only stores the URL. The server URL the apis follow is the one ApiUrlUseCase keeps.
     */
    public static void setupBaseUrl(@NonNull String baseUrl) {
        Pref.saveManualBaseUrl(baseUrl);
    }

}
