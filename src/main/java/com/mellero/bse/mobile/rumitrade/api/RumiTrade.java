/*
 * Declares the RumiTrade REST calls as a Retrofit interface and builds the Retrofit instance
 * behind them. getApiService asks getRetrofitInstance for the shared instance and returns a
 * Service proxy whose calls decode their JSON bodies through Jackson. The instance is kept in a
 * static field and is rebuilt only when baseUrl no longer matches the address it was built with.
 */
package com.mellero.bse.mobile.rumitrade.api;

import android.os.Handler;
import android.os.Looper;

import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;
import com.mellero.bse.mobile.rumitrade.api.chat.ClientMessage;
import com.mellero.bse.mobile.rumitrade.api.chat.RoboMessage;
import com.mellero.bse.mobile.rumitrade.api.feeds.FeedItem;
import com.mellero.bse.mobile.rumitrade.api.iam.UserPreferences;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The RumiTrade API: a retrofit service over JSON (Jackson), answering on the main thread.
 */
public class RumiTrade {
    /**
     * The RumiTrade server's address. The system property bse.rumitradeUrl replaces it, so the app
     * can be pointed at another server.
     */
    public static String baseUrl = System.getProperty("bse.rumitradeUrl", "https://api.rumitrade.example/");

    /**
     * Read and replaced only inside the synchronized getRetrofitInstance, so two threads never
     * build it at once.
     */
    private static Retrofit retrofit;

    public interface Service {
        @GET("chat/history")
        Call<String[]> history(@Header("X-Api-Key") String key, @Query("userID") String userID, @Query("since") Long since);

        @POST("chat/message")
        Call<RoboMessage> message(@Header("X-Api-Key") String key, @Query("userID") String userID, @Body ClientMessage message);

        @GET("baskets")
        Call<Basket[]> getAllBaskets(@Header("X-Api-Key") String key);

        @GET("baskets/detail")
        Call<Basket[]> getBasket(@Header("X-Api-Key") String key, @Query("basketID") String basketID);

        @GET("users")
        Call<UserPreferences> getUser(@Header("X-Api-Key") String key, @Query("userID") String userID);

        @POST("users")
        Call<RumitradeSuccessResponse> saveUser(@Header("X-Api-Key") String key, @Body UserPreferences preferences);

        @GET("feed")
        Call<FeedItem[]> getFeed(@Header("X-Api-Key") String key, @Query("userID") String userID);

        /**
         * The two getFeed overloads, like the two getPulse ones, differ only in the added
         * lastEventID query parameter.
         */
        @GET("feed")
        Call<FeedItem[]> getFeed(@Header("X-Api-Key") String key, @Query("lastEventID") String lastEventID, @Query("userID") String userID);

        @GET("pulse")
        Call<FeedItem[]> getPulse(@Header("X-Api-Key") String key, @Query("userID") String userID);

        @GET("pulse")
        Call<FeedItem[]> getPulse(@Header("X-Api-Key") String key, @Query("lastEventID") String lastEventID, @Query("userID") String userID);
    }

    /**
     * Built once per base address; callbacks are posted to the main thread, as the screens update
     * their views from them.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        // Compares the built instance's address as text with baseUrl, so assigning a new baseUrl
        // makes the next call build a new instance; Service proxies made before keep the old one.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Only callbacks of enqueued calls pass through here; a call run with
                            // execute() returns on the caller's thread.
                            main.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static Service getApiService() {
        // Creates a new proxy on every call; all proxies made from the same instance share its
        // converter and executor.
        return getRetrofitInstance().create(Service.class);
    }
}
