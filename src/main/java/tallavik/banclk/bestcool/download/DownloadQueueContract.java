package tallavik.banclk.bestcool.download;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.bean.AppConfig;

/**
 * Contract class for the download provider and its status codes
 */
public class DownloadQueueContract implements BaseColumns {
    /**
     * The authority is the configured package name plus ".mdq", so it must match the authority the
     * provider is registered under.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+AppConfig.getPackageName()+".mdq/mdq");
    
    private DownloadQueueContract() {}
    
    /**
     * Returns whether the status is an error
     * @param statusCode
     * @return true - error / false - ok
     */
    public static boolean isErrorStatus(int statusCode) {
        // Covers 400 to 599 inclusive, so both HTTP client errors and the local 49x download codes
        // handled below count as errors.
        return (statusCode >= 400 && statusCode < 600);
    }

    /**
     * Returns whether the status is a server error
     * @param statusCode
     * @return true - server error / false - ok
     */
    public static boolean isServerErrorStatus(int statusCode) {
        return (statusCode >= 500 && statusCode < 600);
    }

    /**
     * Returns whether the status is a success (i.e. 2xx)
     * @param statusCode
     * @return true - status success / false - not a success
     */
    public static boolean isSuccessStatus(int statusCode) {
        return (statusCode >= 200 && statusCode < 300);
    }

    /**
     * Returns whether the status is final (a success or an error)
     * @param statusCode
     * @return true - completed / false - not completed
     */
    public static boolean isCompletedStatus(int statusCode) {
        // Completed means success or error. Suspended codes (192, 193) and pending codes (190,
        // 191) fall outside both ranges, so 192 gives false.
        return (statusCode >= 200 && statusCode < 300) || (statusCode >= 400 && statusCode < 600) ? true : false;
    }

    /**
     * Returns whether the status is suspended
     * @param statusCode
     * @return true - suspended / false - ok
     */
    public static boolean isSuspendedStatus(int statusCode) {
        return statusCode == 192 ||
        		statusCode == 193
        		;
    }

    /**
     * Returns whether the status is pending
     * @param statusCode
     * @return true - pending / false - not pending
     */
    public static boolean isPendingStatus(int statusCode) {
        return statusCode == 191 ||
               statusCode == 190;
    }
    
    /**
     * Get the error message for a status code
     * @param codeToTest
     * @return the error status message
     */
    public static String getErrorMessage(Resources resources, int codeToTest) {
        String returnedError;
        // Any 5xx code gets one generic server error string before the switch is checked.
        if (isServerErrorStatus(codeToTest)) {
            returnedError = resources.getString(R.string.SERVER_ERROR);
        } else {
            // Codes 490 to 497 are local download failures that share the 4xx range with HTTP
            // codes. Case order has no effect.
            switch (codeToTest) {
            case 400:
                returnedError = resources
                        .getString(R.string.STATUS_BAD_REQUEST);
                break;
            case 406:
                returnedError = resources
                        .getString(R.string.STATUS_NOT_ACCEPTABLE);
                break;
            case 411:
                returnedError = resources
                        .getString(R.string.STATUS_LENGTH_REQUIRED);
                break;
            case 412:
                returnedError = resources
                        .getString(R.string.STATUS_PRECONDITION_FAILED);
                break;
            case 490:
                returnedError = resources
                        .getString(R.string.STATUS_CANCELED);
                break;
            case 491:
                returnedError = resources
                        .getString(R.string.STATUS_UNKNOWN_ERROR);
                break;
            case 492:
                returnedError = resources
                        .getString(R.string.STATUS_FILE_ERROR);
                break;
            case 495:
                returnedError = resources
                        .getString(R.string.STATUS_HTTP_DATA_ERROR);
                break;
            case 496:
                returnedError = resources
                        .getString(R.string.STATUS_HTTP_EXCEPTION);
                break;
            case 497:
                returnedError = resources
                        .getString(R.string.STATUS_TOO_MANY_REDIRECTS);
                break;
            case 494:
                returnedError = resources
                        .getString(R.string.STATUS_UNHANDLED_HTTP_CODE);
                break;
            case 493:
                returnedError = resources
                        .getString(R.string.STATUS_UNHANDLED_REDIRECT);
                break;
            // Codes with no case, such as 404 or 200, get this fixed English text, which is not
            // read from resources.
            default:
                returnedError = "Fatal Error";
            }
        }

        return returnedError;
    }
}
