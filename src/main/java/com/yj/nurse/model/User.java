/*
 * Holds one account record that may belong to a patient-side user or to a nurse, with one group of
 * fields for each role. The `type` field picks which group the role-neutral getters `getPhone`,
 * `getName`, `getSex`, `getAddress` and `getSexText` read: 1 reads the `custom*` fields and 2
 * reads the nurse fields. Any other `type`, including the default 0 when it was never set, makes
 * them return null, 0 or an empty string. Setting `type` first is therefore needed before those
 * getters give anything useful. All other members only store and return values, with no checks.
 */
package com.yj.nurse.model;

/**
 * 用户
 */
public class User {
    private String id;             //用户id
    private String uuid;
    /**
     * The push id, channel and device type are only stored here, so nothing in this class reads or
     * checks them.
     */
    private String push_user_id;   //推送用的用户id
    private String push_channel_id;//推送用的渠道id
    private int push_device_type;//推送用的设备类型

    private String password;       //用户密码
    /**
     * 要看病的人
     */
    private String default_patient_id;//默认要看病的人的id
    private String customPhone;    //看病的人的手机号
    private String customName;     //看病的人的姓名
    private int customSex;         //看病的人的性别
    /**
     * No getter in this class reads `status`, and an unset value stays at the int default 0.
     */
    private int status;            //状态
    private String customPlace;    //看病的人的地址
    /**
     * These coordinates are doubles that default to 0.0, so a location that was never set cannot
     * be told apart from one at 0,0.
     */
    private double customPlaceLat;    //看病的人的经纬度
    private double customPlaceLon;    //看病的人的经纬度

    /**
     * 护士信息
     */
    private String nurseName;     //护士的姓名
    private String idcard;        //护士的身份证号
    private String nursePhoto;    //护士的照片
    /**
     * The work address and its coordinates are never read by `getAddress`, which gives a nurse's
     * `homePlace` instead.
     */
    private String workPlace;    //护士的工作地址
    private String homePlace;    //护士的宿舍地址
    private double workPlaceLon;     //护士的工作地址的经纬度
    private double workPlaceLat;     //护士的工作地址的经纬度
    private double homePlaceLon;     //护士的宿舍地址的经纬度
    private double homePlaceLat;     //护士的宿舍地址的经纬度
    private String certificate;      //护士的证书
    private String nursePhone;     //护士的手机号
    private int nurseSex;         //护士的性别
    private String invitation_code;//我的邀请码
    /**
     * The earnings total and the order count are kept as strings, so a caller must parse them
     * before doing any arithmetic.
     */
    private String total_money;//总收益
    private String order_quantity;//订单数量
    private String order_info;//订单综述
    /**
     * Only the values 1 and 2 match a case in the role getters, and any other value falls through
     * every switch.
     */
    private int type;              //1==看病的人,2==护士

    public String getDefault_patient_id() {
        return default_patient_id;
    }

    public void setDefault_patient_id(String default_patient_id) {
        this.default_patient_id = default_patient_id;
    }

    /**
     * Returns the phone of the current role only, so with `type` 2 it gives `nursePhone` even when
     * `customPhone` is also set, and null for an unknown `type`.
     */
    public String getPhone() {
        String result = null;
        switch (type) {
            case 1:
                result = customPhone;
                break;
            case 2:
                result = nursePhone;
                break;
        }
        return result;
    }

    /**
     * Resolves the name the same way as `getPhone`, and returns null when `type` is neither 1 nor
     * 2.
     */
    public String getName() {
        String result = null;
        switch (type) {
            case 1:
                result = customName;
                break;
            case 2:
                result = nurseName;
                break;
        }
        return result;
    }

    /**
     * Returns 0 when `type` is unknown, and also when the chosen sex field was never set, so 0
     * means "no value" in both cases.
     */
    public int getSex() {
        int result = 0;
        switch (type) {
            case 1:
                result = customSex;
                break;
            case 2:
                result = nurseSex;
                break;
        }
        return result;
    }

    /**
     * Maps the role's sex code to text; for example `type` 1 with `customSex` 2 gives "女", while
     * `type` 3 makes `getSex` return 0 and the result is an empty string rather than null.
     */
    public String getSexText() {
        String sexText = "";
        switch (getSex()) {
            case 1:
                sexText = "男";
                break;
            case 2:
                sexText = "女";
                break;
        }
        return sexText;
    }

    /**
     * For a nurse this returns the dormitory address, not the work address, and for an unknown
     * `type` it returns null.
     */
    public String getAddress() {
        String result = null;
        switch (type) {
            case 1:
                result = customPlace;
                break;
            case 2:
                result = homePlace;
                break;
        }
        return result;
    }

    public int getType() {
        return type;
    }

    /**
     * Changing `type` only changes which field group the role getters read; no data is copied
     * between the patient and nurse fields.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPush_user_id() {
        return push_user_id;
    }

    public void setPush_user_id(String push_user_id) {
        this.push_user_id = push_user_id;
    }

    public String getPush_channel_id() {
        return push_channel_id;
    }

    public void setPush_channel_id(String push_channel_id) {
        this.push_channel_id = push_channel_id;
    }

    public int getPush_device_type() {
        return push_device_type;
    }

    public void setPush_device_type(int push_device_type) {
        this.push_device_type = push_device_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCustomPhone() {
        return customPhone;
    }

    public void setCustomPhone(String customPhone) {
        this.customPhone = customPhone;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * Returns the raw patient value whatever `type` is, unlike `getSex`.
     */
    public int getCustomSex() {
        return customSex;
    }

    public void setCustomSex(int customSex) {
        this.customSex = customSex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCustomPlace() {
        return customPlace;
    }

    public void setCustomPlace(String customPlace) {
        this.customPlace = customPlace;
    }

    public double getCustomPlaceLat() {
        return customPlaceLat;
    }

    public void setCustomPlaceLat(double customPlaceLat) {
        this.customPlaceLat = customPlaceLat;
    }

    public double getCustomPlaceLon() {
        return customPlaceLon;
    }

    public void setCustomPlaceLon(double customPlaceLon) {
        this.customPlaceLon = customPlaceLon;
    }

    public String getNurseName() {
        return nurseName;
    }

    public void setNurseName(String nurseName) {
        this.nurseName = nurseName;
    }

    public double getHomePlaceLat() {
        return homePlaceLat;
    }

    public void setHomePlaceLat(double homePlaceLat) {
        this.homePlaceLat = homePlaceLat;
    }

    public double getHomePlaceLon() {
        return homePlaceLon;
    }

    public void setHomePlaceLon(double homePlaceLon) {
        this.homePlaceLon = homePlaceLon;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public double getWorkPlaceLon() {
        return workPlaceLon;
    }

    public void setWorkPlaceLon(double workPlaceLon) {
        this.workPlaceLon = workPlaceLon;
    }

    public double getWorkPlaceLat() {
        return workPlaceLat;
    }

    public void setWorkPlaceLat(double workPlaceLat) {
        this.workPlaceLat = workPlaceLat;
    }

    public String getNursePhoto() {
        return nursePhoto;
    }

    public void setNursePhoto(String nursePhoto) {
        this.nursePhoto = nursePhoto;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getHomePlace() {
        return homePlace;
    }

    public void setHomePlace(String homePlace) {
        this.homePlace = homePlace;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getNursePhone() {
        return nursePhone;
    }

    public void setNursePhone(String nursePhone) {
        this.nursePhone = nursePhone;
    }

    /**
     * Returns the raw nurse value whatever `type` is, unlike `getSex`.
     */
    public int getNurseSex() {
        return nurseSex;
    }

    public void setNurseSex(int nurseSex) {
        this.nurseSex = nurseSex;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getOrder_quantity() {
        return order_quantity;
    }

    public void setOrder_quantity(String order_quantity) {
        this.order_quantity = order_quantity;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

}
