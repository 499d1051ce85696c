/*
 * Holds one parsed service response whose entries describe a signed-in user. The envelope keeps an
 * error code, a count, a message, a success flag, an untyped page source and a list of entries.
 * Each entry holds identity strings, two avatar images, an open id, a stream push URL, two
 * amounts, company data, a position, a live description and a room cover. Every member is a plain
 * getter or setter with no validation, so unset fields stay 0, false or null, and callers must
 * check Success and nulls themselves.
 */
package model;

import java.util.List;

public class LoginInfoN {


    private int ErrCode;
    private int Count;
    private String Message;
    private boolean Success;
    /**
     * Declared as Object, so callers must check its runtime type before casting.
     */
    private Object PageSource;
    /**
     * Null until set; the getter returns this same list reference, so edits made through it change
     * this object.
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

    /**
     * One user record; every field is independent and may be left unset.
     */
    public static class ApiParamObjBean {

        /**
         * Kept as a string, so comparisons need equals rather than ==.
         */
        private String UserId;
        private String UserName;
        private String Name;
        private String Avatar;
        /**
         * Stored separately from Avatar, so one may be set while the other is null.
         */
        private String WechatAvatar;
        private String OpenId;
        /**
         * Its name starts in lower case, unlike its siblings, yet its accessors still read
         * getRtmpPushUrl and setRtmpPushUrl.
         */
        private String rtmpPushUrl;
        /**
         * Plain double with no currency or rounding, so display code must format it.
         */
        private double Amount;
        /**
         * A separate double from Amount; nothing here ties the two values together.
         */
        private double CashAmount;
        /**
         * Typed as Object while CompanyId is a String, so the name may arrive as any value and
         * must be checked before use.
         */
        private Object CompanyName;
        private String CompanyId;
        private String PositionName;
        private String LiveDesc;
        /**
         * Stored as given with no format checks.
         */
        private String RoomCover;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getWechatAvatar() {
            return WechatAvatar;
        }

        public void setWechatAvatar(String WechatAvatar) {
            this.WechatAvatar = WechatAvatar;
        }

        public String getOpenId() {
            return OpenId;
        }

        public void setOpenId(String OpenId) {
            this.OpenId = OpenId;
        }

        public String getRtmpPushUrl() {
            return rtmpPushUrl;
        }

        public void setRtmpPushUrl(String rtmpPushUrl) {
            this.rtmpPushUrl = rtmpPushUrl;
        }

        public double getAmount() {
            return Amount;
        }

        public void setAmount(double Amount) {
            this.Amount = Amount;
        }

        public double getCashAmount() {
            return CashAmount;
        }

        public void setCashAmount(double CashAmount) {
            this.CashAmount = CashAmount;
        }

        /**
         * Returns Object, so callers must test with instanceof before treating the name as text.
         */
        public Object getCompanyName() {
            return CompanyName;
        }

        public void setCompanyName(Object CompanyName) {
            this.CompanyName = CompanyName;
        }

        public String getCompanyId() {
            return CompanyId;
        }

        public void setCompanyId(String CompanyId) {
            this.CompanyId = CompanyId;
        }

        public String getPositionName() {
            return PositionName;
        }

        public void setPositionName(String PositionName) {
            this.PositionName = PositionName;
        }

        public String getLiveDesc() {
            return LiveDesc;
        }

        public void setLiveDesc(String LiveDesc) {
            this.LiveDesc = LiveDesc;
        }

        public String getRoomCover() {
            return RoomCover;
        }

        public void setRoomCover(String RoomCover) {
            this.RoomCover = RoomCover;
        }
    }
}
