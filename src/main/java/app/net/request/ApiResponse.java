package app.net.request;

/**
 * What an HttpRequestTask hands back: the ResultCode of the call, NULL until the task sets it.
 * Each task's own result type extends it with the data it parsed.
 */
public class ApiResponse {
    private ResultCode responseCode = ResultCode.NULL;

    public ResultCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResultCode responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isSuccess() {
        return getResponseCode() == ResultCode.SUCCESS;
    }
}
