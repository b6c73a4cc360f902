/*
 * One shared Retrofit instance is built on first use and returned afterwards. The base URL and
 * Gson converter are fixed at that moment, so later changes to ApplicationConstant.baseUrl do not
 * reach it.
 */
package com.melvevia.naaztelecom.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the recharge API at ApplicationConstant.baseUrl. Callbacks run on the main
 * thread, as Retrofit does on a device.
 */
public class ApiClient {
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApplicationConstant.INSTANCE.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        // The Handler is created once with the executor and bound to the main
                        // looper; each callback Runnable is queued onto it with post.
                        final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
