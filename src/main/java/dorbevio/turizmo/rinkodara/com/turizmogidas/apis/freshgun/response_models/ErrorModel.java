package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;

import androidx.annotation.StringRes;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * A failed API call: either one of the local codes below, or the error code the server sent.
 * The local codes stay clear of the server's codes (272-276, 404, 422, 500).
 */
public class ErrorModel {
    /**
     * The local codes are 1001 to 1005. getHumanMessageId maps only 1001, 1002, 1003 and 1005;
     * 1004 falls to the fallback.
     */
    public static final int API_PARSE_ERROR = 1001;
    public static final int API_ERROR_NO_INTERNET = 1002;
    public static final int API_CANT_CONNECT_TO_SERVER = 1003;
    public static final int UNKNOWN_ERROR = 1004;
    public static final int CONNECTIVITY_OR_PARSE_ERROR = 1005;
    /** errorType of an error the server reported in a well-formed reply. */
    public static final int SOFT_ERROR = 1;

    private final int errorCode;
    public String devMessage;
    public String rawResponse;
    /**
     * SOFT_ERROR marks an error the server reported; this field is 0 unless a caller sets it.
     */
    public int errorType;

    public ErrorModel(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDevMessage() {
        return devMessage;
    }

    /** The message for a local error code, or fallbackStringRes for a server's own code. */
    @StringRes
    public int getHumanMessageId(@StringRes int fallbackStringRes) {
        switch (errorCode) {
            case API_ERROR_NO_INTERNET:
                return R.string.error_check_internet_connection;
            case API_CANT_CONNECT_TO_SERVER:
            case CONNECTIVITY_OR_PARSE_ERROR:
                return R.string.error_api_cant_connect;
            case API_PARSE_ERROR:
                return R.string.error_api_bad_response;
            default:
                return fallbackStringRes;
        }
    }

    /** A server's own error is shown with its description when it sent one. */
    public String getHumanMessage() {
        // 0 is never a valid resource id, so it marks an error code with no local message.
        int id = getHumanMessageId(0);
        if (id == 0 && !Utils.isEmpty(devMessage)) return devMessage;
        // Example: 500 with the description "x" shows "x"; 500 with no description shows
        // error_api_unknown.
        return App.getAppContext().getString(id == 0 ? R.string.error_api_unknown : id);
    }

    public void printError(String tag) {
        // The logged text includes the whole raw reply.
        Log.e(tag, toString());
    }

    @Override
    public String toString() {
        return "ErrorModel{errorCode=" + errorCode + ", errorType=" + errorType
                + ", devMessage=" + devMessage + ", rawResponse=" + rawResponse + "}";
    }
}
