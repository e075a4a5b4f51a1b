package com.starmicronics.cloudservices;

/**
 * Outcome of a cloud service request: success, the HTTP status code (-1 when none came, 1000
 * when there was no network) and, on failure, the title and message to show.
 */
public class ApiResult {
    private final boolean success;
    private final int statusCode;
    private final String title;
    private final String message;

    public ApiResult(boolean success, int statusCode, String title, String message) {
        this.success = success;
        this.statusCode = statusCode;
        this.title = title;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
