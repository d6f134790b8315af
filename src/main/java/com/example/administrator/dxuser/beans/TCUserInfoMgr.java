/*
 * Keeps one process-wide user record and exposes each of its fields through a pair of forwarding
 * setters and getters. The record is created once with the singleton and is never replaced, so
 * every caller reads and writes the same shared fields. No method synchronizes, and no setter
 * validates or converts its input. Most string fields start empty, but a few start null, and the
 * two int fields start at 0.
 */
package com.example.administrator.dxuser.beans;

public class TCUserInfoMgr {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TCUserInfoMgr instance = new TCUserInfoMgr();
    /**
     * Private with no accessor; it is reached only through the forwarding methods below.
     */
    private TCUserInfo mUserInfo;
    private String TAG = getClass().getName();

    /**
     * The private constructor limits instances to the static one, and it builds the single inner
     * record.
     */
    private TCUserInfoMgr() {
        mUserInfo = new TCUserInfo();
    }

    public static TCUserInfoMgr getInstance() {
        return instance;
    }

    /**
     * A non-static inner class, so each record is tied to an outer instance; here the only one is
     * built in the constructor.
     */
    public class TCUserInfo {
        /**
         * Starts null, unlike most of the string fields, which start empty.
         */
        public String mode;
        public String creatorAccid = "";
        public String streamName = "";
        public String imei = "";
        /**
         * Null until setSex runs, so getSex can return null.
         */
        public String sex;
        public String orderid = "";
        public String anchorId = "";
        public String userId = "";
        public String phone = "";
        public String idcard = "";
        public String cardname = "";
        public String adress = "";
        public String imaccid = "";
        public String imtoken = "";
        public String exitToken = "";
        public String orderHint = "";
        public String nickname = "";
        public String headPic = "";
        public String coverPic = "";
        /**
         * Starts null, while the similar cardimg_z and bankimg_z fields start empty.
         */
        public String cardimg_b;
        public String cardimg_z = "";
        public String bankimg_z = "";
        public String location = "";
        /**
         * Starts null until setShopname runs.
         */
        public String shopname;
        /**
         * Defaults to 0 until setExaminei runs.
         */
        public int examinei;
        /**
         * Starts null until setWeichat runs.
         */
        public String weichat;
        public String bankCardNumber = "";
        public String bankName = "";
        /**
         * Defaults to 0 until setExamineb runs.
         */
        public int examineb;
        public String biaoji = "";
        public String couponsSum = "";
    }


    /**
     * Each setter stores its argument as given, null included, and later getters return exactly
     * that value.
     */
    public void setMode(String mode) {
        this.mUserInfo.mode = mode;
    }

    public void setStreamName(String streamName) {
        this.mUserInfo.streamName = streamName;
    }

    public void setImei(String imei) {
        this.mUserInfo.imei = imei;
    }

    public void setSex(String sex) {
        // Replaces the null default, so a later getSex returns the stored value.
        this.mUserInfo.sex = sex;
    }

    public void setImaccid(String imaccid) {
        mUserInfo.imaccid = imaccid;
    }

    public void setImtoken(String imtoken) {
        this.mUserInfo.imtoken = imtoken;
    }

    public void setExitToken(String exitToken) {
        this.mUserInfo.exitToken = exitToken;
    }

    public void setAnchorId(String anchorId) {
        // The anchor id is kept apart from creatorAccid; each has its own pair of accessors.
        this.mUserInfo.anchorId = anchorId;
    }

    public void setCreatorAccid(String creatorAccid) {
        this.mUserInfo.creatorAccid = creatorAccid;
    }


    public void setOrderHint(String orderHint) {
        this.mUserInfo.orderHint = orderHint;
    }

    public void setNickname(String nickname) {
        this.mUserInfo.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.mUserInfo.userId = userId;
    }

    public void setAdress(String adress) {
        this.mUserInfo.adress = adress;
    }

    public void setOrderid(String orderid) {
        this.mUserInfo.orderid = orderid;
    }

    public void setPhone(String phone) {
        this.mUserInfo.phone = phone;
    }

    public void setIdcard(String idcard) {
        this.mUserInfo.idcard = idcard;
    }

    public void setCardname(String cardname) {
        this.mUserInfo.cardname = cardname;
    }

    public void setCardimg_b(String cardimg_b) {
        this.mUserInfo.cardimg_b = cardimg_b;
    }

    public void setCardimg_z(String cardimg_z) {
        this.mUserInfo.cardimg_z = cardimg_z;
    }

    public void setBankimg_z(String bankimg_z) {
        this.mUserInfo.bankimg_z = bankimg_z;
    }

    public void setShopname(String shopname) {
        this.mUserInfo.shopname = shopname;
    }

    public void setExaminei(int examinei) {
        // Stored as an int with no range check.
        this.mUserInfo.examinei = examinei;
    }

    public void setWeichat(String weichat) {
        this.mUserInfo.weichat = weichat;
    }

    public void setExamineb(int examineb) {
        this.mUserInfo.examineb = examineb;
    }


    public void setBankCardNumber(String bankCardNumber) {
        this.mUserInfo.bankCardNumber = bankCardNumber;
    }

    public void setBankName(String bankName) {
        this.mUserInfo.bankName = bankName;
    }


    /**
     * Getters return the shared field directly, so a value changed by any caller is seen by all
     * callers.
     */
    public String getMode() {
        return mUserInfo.mode;
    }

    public String getCreatorAccid() {
        return mUserInfo.creatorAccid;
    }

    public String getStreamName() {
        return mUserInfo.streamName;
    }

    public String getAnchorId() {
        return mUserInfo.anchorId;
    }

    public String getImei() {
        return mUserInfo.imei;
    }

    public String getSex() {
        // Returns null until setSex has run.
        return mUserInfo.sex;
    }

    public String getImaccid() {
        return mUserInfo.imaccid;
    }

    public String getImtoken() {
        return mUserInfo.imtoken;
    }

    public String getExitToken() {
        return mUserInfo.exitToken;
    }

    public String getOrderHint() {
        return mUserInfo.orderHint;
    }

    public String getUserId() {
        return mUserInfo.userId;
    }

    public String getAdress() {
        return mUserInfo.adress;
    }

    public String getOrderid() {
        return mUserInfo.orderid;
    }

    public String getNickname() {
        return mUserInfo.nickname;
    }

    public String getHeadPic() {
        return mUserInfo.headPic;
    }

    public String getPhone() {
        return mUserInfo.phone;
    }

    public String getIdcard() {
        return mUserInfo.idcard;
    }

    public String getCardname() {
        return mUserInfo.cardname;
    }

    public String getCardimg_b() {
        // Returns null until setCardimg_b has run, unlike getCardimg_z, which starts empty.
        return mUserInfo.cardimg_b;
    }

    public String getCardimg_z() {
        return mUserInfo.cardimg_z;
    }

    public String getBankimg_z() {
        return mUserInfo.bankimg_z;
    }

    public String getShopname() {
        // Returns null until setShopname has run.
        return mUserInfo.shopname;
    }

    public String getWeichat() {
        return mUserInfo.weichat;
    }

    public String getBankCardNumber() {
        return mUserInfo.bankCardNumber;
    }

    public String getBankName() {
        return mUserInfo.bankName;
    }

    public int getExaminei() {
        // Returns 0 until setExaminei has run.
        return mUserInfo.examinei;
    }

    public int getExamineb() {
        return mUserInfo.examineb;
    }

    public String getCoverPic() {
        return mUserInfo.coverPic;
    }

    public String getLocation() {
        return mUserInfo.location;
    }

    public String getBiaoji() {
        return mUserInfo.biaoji;
    }

    public void setBiaoji(String biaoji) {
        this.mUserInfo.biaoji = biaoji;
    }

    public void setHeadPic(String headPic) {
        this.mUserInfo.headPic = headPic;
    }

    public void setCouponsSum(String couponsSum) {
        // The coupon sum is kept as a string, so any number formatting is left to the caller.
        this.mUserInfo.couponsSum = couponsSum;
    }

    public String getCouponsSum() {
        return mUserInfo.couponsSum;
    }
}
