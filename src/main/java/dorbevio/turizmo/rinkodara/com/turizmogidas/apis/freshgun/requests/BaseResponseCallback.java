/*
 * Turns a Retrofit result into an onAPICallCallback call for the named function. HTTP failures and
 * transport errors become onFailure with an ErrorModel. A parsed body is checked for an embedded
 * error object, and among those errors only code 500 is still treated as success.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BaseResponseCallback implements Callback<BaseResponse> {

    private String function;
    private BaseRequest.onAPICallCallback callback;

    public BaseResponseCallback(BaseRequest.onAPICallCallback callback, String function) {
        this.callback = callback;
        this.function = function;
    }

    @Override
    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        Log.d(BaseRequest.TAG, "****** onResponse() for function: " + function + " ***********");
        // A non-2xx HTTP status is reported as API_PARSE_ERROR without reading the body.
        if (!response.isSuccessful()) {
            Log.d(BaseRequest.TAG, "ERROR: !response.isSuccessful()");
            callback.onFailure(new ErrorModel(ErrorModel.API_PARSE_ERROR));
        } else if (response.body().getErrorObject() != null) {
            // error on 200 response with code inside
            if (response.body().getErrorObject().getErrorCode() == 500) {
                Log.d(BaseRequest.TAG, "SUCCESS: with soft Errorcode==500");
                callback.onSuccess(response.body());
            } else {
                Log.d(BaseRequest.TAG, "ERROR. soft error code: " + response.body().getErrorObject().getErrorCode() + ", dev message: " + response.body().getErrorObject().getDevMessage());
                callback.onFailure(response.body().getErrorObject());
            }
        } else {
            Log.d(BaseRequest.TAG, "SUCCESS");
            callback.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<BaseResponse> call, Throwable t) {
        Log.d(BaseRequest.TAG, "****** onError() for " + function + "  ***********");
        Log.d(BaseRequest.TAG, "==========================================================");
        Log.d(BaseRequest.TAG, "ERROR Message: " + t.getMessage());
        t.printStackTrace();
        ErrorModel error = new ErrorModel(ErrorModel.API_CANT_CONNECT_TO_SERVER);
        error.devMessage = t.getMessage();
        callback.onFailure(error);
    }
}
