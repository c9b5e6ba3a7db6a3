package app.error;

import app.api.ResultCode;

/**
 * Exception class representing an API-related error.
 * <p>
 * This class extends {@link Exception} and carries a {@link ResultCode}
 * describing the failure.
 * </p>
 */
public class ApiException extends Exception {

    /**
     * The only failure detail carried; it holds whatever ResultCode the constructor received,
     * which may be null.
     */
    public ResultCode error;

    public ApiException(ResultCode error) {
        super();
        this.error = error;
    }
}
