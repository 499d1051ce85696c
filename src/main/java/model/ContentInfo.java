/*
 * Holds one parsed service response: an error code, a count, a message, a success flag, an untyped
 * page source and a list of entries. Each entry records an amount, a receive time, a luckiest flag
 * and an identifier, as the sample in the nested comment shows. Members are plain getters and
 * setters without checks, so unset fields stay 0, false or null.
 */
package model;

import java.util.List;

public class ContentInfo {

    private int ErrCode;
    private int Count;
    private String Message;
    private boolean Success;
    /**
     * Typed as Object, so callers must check the runtime type before casting.
     */
    private Object PageSource;
    /**
     * Null until set; the getter hands back this same list, not a copy.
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
         * Amount : 1.52
         * IsLuckiest : false
         * RedPacketId : e57762d6-c5f3-4802-9564-8f91585116b8
         */

        private double Amount;
        /**
         * Kept as raw text with no parsing, so any date handling falls to the caller; the sample
         * above gives no value for it.
         */
        private String ReceiveTime;
        /**
         * Its getter is named isIsLuckiest because the prefix is added to a name that already
         * starts with "Is".
         */
        private boolean IsLuckiest;
        private String RedPacketId;

        /**
         * A double holds 1.52 only as the nearest binary fraction, so round when comparing or
         * showing amounts.
         */
        public double getAmount() {
            return Amount;
        }

        public void setAmount(double Amount) {
            this.Amount = Amount;
        }

        public String getReceiveTime() {
            return ReceiveTime;
        }

        public void setReceiveTime(String ReceiveTime) {
            this.ReceiveTime = ReceiveTime;
        }

        public boolean isIsLuckiest() {
            return IsLuckiest;
        }

        public void setIsLuckiest(boolean IsLuckiest) {
            this.IsLuckiest = IsLuckiest;
        }

        public String getRedPacketId() {
            return RedPacketId;
        }

        public void setRedPacketId(String RedPacketId) {
            this.RedPacketId = RedPacketId;
        }
    }
}
