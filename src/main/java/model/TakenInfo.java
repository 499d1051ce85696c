/*
 * Holds one parsed service response whose entries carry a token and its expiry. The envelope keeps
 * an error code, a count, a message, a success flag, an untyped page source and a list of entries.
 * Members are plain getters and setters without checks, so unset fields stay 0, false or null.
 */
package model;

import java.util.List;

public class TakenInfo {

    private int ErrCode;
    private int Count;
    private String Message;
    private boolean Success;
    private Object PageSource;
    /**
     * Null until set; the getter returns this same list, not a copy.
     */
    private List<ApiParamObjBean> ApiParamObj;

    public int getErrCode() {
        return ErrCode;
    }

    public void setErrCode(int ErrCode) {
        this.ErrCode = ErrCode;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public Object getPageSource() {
        return PageSource;
    }

    public void setPageSource(Object PageSource) {
        this.PageSource = PageSource;
    }

    public List<ApiParamObjBean> getApiParamObj() {
        return ApiParamObj;
    }

    public void setApiParamObj(List<ApiParamObjBean> ApiParamObj) {
        this.ApiParamObj = ApiParamObj;
    }

    public static class ApiParamObjBean {

        /**
         * Stored exactly as received, with no trimming or checks.
         */
        private String Token;
        /**
         * A string rather than a number, so callers must parse it and handle null or non-numeric
         * text.
         */
        private String ExpiresIn;

        public String getToken() {
            return Token;
        }

        public void setToken(String Token) {
            this.Token = Token;
        }

        public String getExpiresIn() {
            return ExpiresIn;
        }

        public void setExpiresIn(String ExpiresIn) {
            this.ExpiresIn = ExpiresIn;
        }
    }
}
