/*
 * Holds one parsed service response: an error code, a count, a message, a success flag, an untyped
 * page source, an empty data-set object and a list of parameter entries. Each entry carries a
 * code, a display name and an image file name, as the sample values in the nested comment show.
 * Every member is a plain getter or setter with no checks, so unset fields keep Java defaults: 0,
 * false or null.
 */
package model;

import java.util.List;

public class CarDataInfo {

    private int ErrCode;
    private int Count;
    private String Message;
    private boolean Success;
    /**
     * Typed as Object, so it holds whatever value is assigned; callers must check its runtime type
     * before casting.
     */
    private Object PageSource;
    /**
     * Its class declares no members, so this object carries no data beyond being present or null.
     */
    private ApiDataSetObjBean ApiDataSetObj;
    /**
     * Null until set; the getter returns this same list reference, so changes made through it show
     * up here.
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

    public ApiDataSetObjBean getApiDataSetObj() {
        return ApiDataSetObj;
    }

    public void setApiDataSetObj(ApiDataSetObjBean ApiDataSetObj) {
        this.ApiDataSetObj = ApiDataSetObj;
    }

    public List<ApiParamObjBean> getApiParamObj() {
        return ApiParamObj;
    }

    public void setApiParamObj(List<ApiParamObjBean> ApiParamObj) {
        this.ApiParamObj = ApiParamObj;
    }

    /**
     * Declares no fields or methods, so any content in the matching response part is not kept.
     */
    public static class ApiDataSetObjBean {
    }

    public static class ApiParamObjBean {
        /**
         * KnowledgeCode : MAKE_000_000_000_000
         * KnowledgeName : 车品牌
         * ShowUrl : 1dcf529a-c22b-485d-8de8-885447ac4a7f.png
         */

        private String KnowledgeCode;
        /**
         * Human-readable label for the entry whose code is held in KnowledgeCode.
         */
        private String KnowledgeName;
        /**
         * Holds a bare file name in the sample rather than a full address, so callers must prefix
         * a base location themselves.
         */
        private String ShowUrl;

        public String getKnowledgeCode() {
            return KnowledgeCode;
        }

        public void setKnowledgeCode(String KnowledgeCode) {
            this.KnowledgeCode = KnowledgeCode;
        }

        public String getKnowledgeName() {
            return KnowledgeName;
        }

        public void setKnowledgeName(String KnowledgeName) {
            this.KnowledgeName = KnowledgeName;
        }

        public String getShowUrl() {
            return ShowUrl;
        }

        public void setShowUrl(String ShowUrl) {
            this.ShowUrl = ShowUrl;
        }
    }
}
