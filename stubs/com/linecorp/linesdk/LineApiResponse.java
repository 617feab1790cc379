// Stand-in for the LINE SDK's API response: data on success, an error message otherwise.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R responseData;
    private final String errorMessage;

    private LineApiResponse(R responseData, String errorMessage) {
        this.responseData = responseData;
        this.errorMessage = errorMessage;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(String errorMessage) {
        return new LineApiResponse<>(null, errorMessage);
    }

    public boolean isSuccess() {
        return errorMessage == null;
    }

    /**
     * Failed calls give null here, where the LINE SDK throws NoSuchElementException.
     */
    public R getResponseData() {
        return responseData;
    }
}
