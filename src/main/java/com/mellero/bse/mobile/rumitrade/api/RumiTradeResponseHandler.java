package com.mellero.bse.mobile.rumitrade.api;

import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.rumitrade.Common;
import com.mellero.bse.mobile.utility.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A successful answer goes to onSuccess with its body (which may be null), an error answer to
 * onError with the parsed RumiTradeError; a failed call stays with onFailure.
 */
public abstract class RumiTradeResponseHandler<T> implements Callback<T> {

    public abstract void onSuccess(T body);

    public abstract void onError(RumiTradeError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.isSuccessful()) {
                onSuccess(response.body());
            } else {
                onError(Common.parseError(response));
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(RumiTradeResponseHandler.onResponse):" + Utilities.printErrorStack(e));
        }
    }
}
