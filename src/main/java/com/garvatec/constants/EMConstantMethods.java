/*
 * Holds the method names sent to the server, and isBackgroundMethod sorts them into those a caller
 * need not wait a response for (true) and all others (false).
 */
package com.garvatec.constants;

public class EMConstantMethods {

    public static final String METHOD_SYNC = "sync";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_REDEEM = "redeem";
    public static final String METHOD_DEBUG = "debug_app";
    public static final String METHOD_LOG_CRASH = "log_crash";
    public static final String METHOD_UPLOAD_DATA = "upload_data";
    public static final String METHOD_GET_FORM = "get_form";
    public static final String METHOD_SUBMIT = "submit";
    public static final String METHOD_CREATE_INVITES = "create_invites";
    public static final String METHOD_REQUEST_CUSTOMER_SUPPORT = "request_customer_support";
    /**
     * sendClientMessageToUrl puts this value in the "method" field of its JSON body, so changing
     * the string changes what that request sends.
     */
    public static final String METHOD_LOG_CLIENT_MESSAGE = "log_client_message";
    public static final String METHOD_READ_INVITES = "read_invites";
    public static final String METHOD_UPDATE_INVITES = "update_invites";
    public static final String METHOD_CHECK_CAPTCHA = "captcha_check";
    public static final String METHOD_SET_ADVERTISING_ID = "set_advertising_id";
    public static final String METHOD_COMPLETED_USER_STATE = "completed_user_state";
    public static final String METHOD_PROCESS_FACEBOOK_DATA = "process_facebook_data";

    public static final String METHOD_LOG_SURVEY_ACTION = "log_survey_action";
    public static final String METHOD_LOG_SURVEY_RATING = "log_survey_rating";
    public static final String METHOD_LOG_METRIC_ACTION = "log_metric_action";
    public static final String METHOD_LOG_PREREG_MESSAGE = "log_prereg_message";
    public static final String METHOD_OTHER_APP_ELIGIBILITY = "other_app_eligibility";
    public static final String METHOD_LOG_AGENT_RUNNING = "log_agent_running";
    public static final String METHOD_LOG_AGENT_STOPPED = "log_agent_stopped";


    // Methods that do not need to wait for a response
    public static boolean isBackgroundMethod(String aMethod) {

        // Without this check, the string switch below would throw NullPointerException on a null
        // name, so null is treated as a method that waits.
        if(aMethod == null) {
            return false;
        }

        // Cases match by string equality, so "upload_data" returns true and "sync" returns false;
        // the false cases give the same result as the default.
        switch (aMethod) {
            case METHOD_SYNC:
                return false;
            case METHOD_REGISTER:
            case METHOD_REDEEM:
                return false;
            case METHOD_DEBUG:
            case METHOD_LOG_CLIENT_MESSAGE:
            case METHOD_UPLOAD_DATA:
            case METHOD_SET_ADVERTISING_ID:
                return true;
            case METHOD_COMPLETED_USER_STATE:
                return false;


            // Fire-and-forget logging calls go to the background group with the debug and upload
            // methods above.
            case METHOD_LOG_SURVEY_ACTION:
            case METHOD_LOG_SURVEY_RATING:
            case METHOD_LOG_METRIC_ACTION:
            case METHOD_LOG_PREREG_MESSAGE:
            case METHOD_LOG_AGENT_RUNNING:
            case METHOD_LOG_AGENT_STOPPED:
                return true;

        }

        // Unlisted names such as get_form, submit or log_crash end here, so a new method runs in
        // the background only once it is added to a true case.
        return false;
    }
}
