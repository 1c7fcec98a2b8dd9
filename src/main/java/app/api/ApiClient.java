package app.api;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the CloudApi proxy built from one base URL.
 */
public class ApiClient {
    public CloudApi api;

    public static ApiClient instance;
    /**
     * Only the first baseUrl ever counts: later calls return that instance even when given a
     * different URL.
     */
    public static synchronized ApiClient getInstance(String baseUrl){
        if(instance == null){
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    /**
     * Throws NullPointerException when baseUrl is null, and IllegalArgumentException when it
     * cannot be parsed or its path does not end with "/".
     */
    public ApiClient(String baseUrl){
        // The service's host is a setting: the system property api.url.host, when set, takes the
        // place of the host in the given URL (scheme and path stay).
        String host = System.getProperty("api.url.host");
        if (host != null) {
            baseUrl = baseUrl.replaceFirst("^https://[^/]+/", "https://" + host + "/");
        }
        // Converters are asked in order: Retrofit's built-in ones, then Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                // Replies reach the callbacks on the main thread, as Retrofit does on Android.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        // Every CloudApi call goes through the proxy that Retrofit builds for the interface.
        this.api = retrofit.create(CloudApi.class);
    }
}
