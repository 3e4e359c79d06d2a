/*
 * Runs several API functions at once and reports a single time when all of them have answered.
 * Names are queued with registerRequest. executeMultiRequest then starts one BaseRequest per name,
 * each with the shared language code and timestamp. Every callback bumps the shared counters and
 * calls reportIfAllFinished, which notifies the listener once the number of answers reaches the
 * queue size. The setters must be called before executeMultiRequest to affect the requests.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;

import java.util.ArrayList;
import java.util.List;

public class MultiRequest {

    private static final String TAG = "MultiRequest";

    private List<String> requestQue = new ArrayList<>();
    private MultiRequestListener callerObj;
    /**
     * When true, each successful response without an error object is written to the database as it
     * arrives.
     */
    private boolean executeSave = false;
    /**
     * Counts answered requests, whether they succeeded or failed; it is compared with the queue
     * size to detect completion.
     */
    private int results = 0;
    private String requestLangCode = "";
    private Long requestTimestamp = 0L;
    private int resultOK = 0;
    private int resultAlreadyUpToDate = 0;
    private int resultUpdated = 0;
    private int resultError = 0;
    /**
     * Holds only the most recent failure; earlier ones are overwritten.
     */
    private ErrorModel errorResponse;

    public void setRequestLangCode(String requestLangCode) {
        Log.d(TAG, "setRequestLangCode(): " + requestLangCode);
        this.requestLangCode = requestLangCode;
    }

    public void setRequestUpdatedTimestamp(Long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public void setExecuteSave(boolean executeSave) {
        this.executeSave = executeSave;
    }

    public interface MultiRequestListener {
        public void onFinished(int results, int resultOK, int resultUpdated, int resultAlreadyUpToDate, int resultError, ErrorModel errorResponse);
    }

    public void registerRequest(String functionName) {
        requestQue.add(functionName);
    }

    /**
     * An empty queue starts nothing, so the listener is never called.
     */
    public void executeMultiRequest(MultiRequestListener caller) throws Exception {
        Log.d(TAG, "onFinished() request quantity: " + requestQue.size() + "=====================");
        this.callerObj = caller;

        for (final String requestName : requestQue) {
            Log.d(TAG, "Executing: " + requestName);
            BaseRequest request = new BaseRequest(RetrofitSingleton.getServiceInstance());
            request.setRequestLangCode(requestLangCode);
            request.setRequestUpdatedTimestamp(requestTimestamp);
            request.execute(requestName, new BaseRequest.onAPICallCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // A soft 500 answer carries an error object, so it counts as a success but is
                    // not saved.
                    if (executeSave && response.getErrorObject() == null) {
                        Log.d(TAG, "SAVING for " + requestName);
                        response.save();
                    }
                    results++;
                    resultOK++;
                    // Example: three requests answered normally, with soft code 500, and with a
                    // failure end as results 3, resultOK 2, resultUpdated 1, resultAlreadyUpToDate
                    // 1, resultError 1.
                    if (response.getErrorObject() != null && response.getErrorObject().getErrorCode() == 500) {
                        resultAlreadyUpToDate++;
                    } else {
                        resultUpdated++;
                    }
                    reportIfAllFinished(requestName);

                }

                @Override
                public void onFailure(ErrorModel errorObject) {
                    Log.d(TAG, "onError: " + requestName + ": " + errorObject.getHumanMessage());
                    errorResponse = errorObject;
                    results++;
                    resultError++;
                    reportIfAllFinished(requestName);
                }
            });
        }

    }

    private void reportIfAllFinished(String requestName) {
        Log.d(TAG, "Finished: " + results + " of " + requestQue.size() + " requests");
        // Requests that fail synchronously (unknown name, no network) are counted before later
        // ones start, so the check can pass only on the last answer.
        if (results >= requestQue.size() && callerObj != null) {
            Log.d(TAG, "SUMMARY: total=" + results + ", resultOK=" + resultOK + ", resultUpdated=" + resultUpdated + ", resultAlreadyUpToDate=" + resultAlreadyUpToDate);
            callerObj.onFinished(results, resultOK, resultUpdated, resultAlreadyUpToDate, resultError, errorResponse);
        }
    }
}
