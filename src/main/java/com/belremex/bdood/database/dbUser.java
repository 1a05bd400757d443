/*
 * Plain data holder for one user record: login values, profile text, running totals and status
 * flags, with a getter and setter per field and no checks or logic. Every field is a wrapper type,
 * so each can be null when a value was never set. The all-fields constructor fills them in
 * declaration order.
 */
package com.belremex.bdood.database;

/**
 * The one stored user, mapped to "DB_USER" by dbUserDao.
 */
public class dbUser {

    /**
     * Nullable Long key, separate from the Integer userId below. Nothing here keeps the two in
     * step.
     */
    private Long id;
    private String password;
    /**
     * Both state and userToken are free text; nothing here checks their format.
     */
    private String state;
    private String userToken;
    private String bikeNumber;
    /**
     * Named with a capital letter; its accessors are getLastMac and setLastMac.
     */
    private String LastMac;
    /**
     * Integer, unlike the Long id; null means the value was never set.
     */
    private Integer userId;
    private String mobileNumber;
    private String nationalCardState;
    private String firstName;
    private String lastName;
    private String nationalCode;
    private String email;
    private String gender;
    /**
     * Both dates are kept as strings. Nothing here parses or checks their format, so any text is
     * accepted.
     */
    private String birthDate;
    private String dateRegister;
    /**
     * The Integer totals keep null apart from 0. Auto-unboxing a null one, for example in
     * arithmetic, throws NullPointerException.
     */
    private Integer membershipFee;
    private Integer totalCredit;
    private Integer totalScore;
    private Integer totalDuration;
    private Integer totalDistance;
    private Integer totalCalorie;
    private Integer totalCarbon;
    /**
     * Each Boolean flag can be true, false or null, and null is not the same as false. Using a
     * null flag directly in an if throws when it is unboxed.
     */
    private Boolean hasProfilePic;
    private Boolean mobileNumberVerified;
    private Boolean identityInformationEntered;
    private Boolean membershipPaid;
    private Boolean emailVerified;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public dbUser() {
    }

    /**
     * Arguments follow the field order exactly. Many neighbours share a type, such as the run of
     * String parameters, so swapping two still compiles but stores values in the wrong fields.
     */
    public dbUser(Long id,
            String password,
            String state,
            String userToken,
            String bikeNumber,
            String LastMac,
            Integer userId,
            String mobileNumber,
            String nationalCardState,
            String firstName,
            String lastName,
            String nationalCode,
            String email,
            String gender,
            String birthDate,
            String dateRegister,
            Integer membershipFee,
            Integer totalCredit,
            Integer totalScore,
            Integer totalDuration,
            Integer totalDistance,
            Integer totalCalorie,
            Integer totalCarbon,
            Boolean hasProfilePic,
            Boolean mobileNumberVerified,
            Boolean identityInformationEntered,
            Boolean membershipPaid,
            Boolean emailVerified) {
        // Each argument is stored as given, without validation.
        this.id = id;
        this.password = password;
        this.state = state;
        this.userToken = userToken;
        this.bikeNumber = bikeNumber;
        this.LastMac = LastMac;
        this.userId = userId;
        this.mobileNumber = mobileNumber;
        this.nationalCardState = nationalCardState;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nationalCode = nationalCode;
        this.email = email;
        this.gender = gender;
        this.birthDate = birthDate;
        this.dateRegister = dateRegister;
        this.membershipFee = membershipFee;
        this.totalCredit = totalCredit;
        this.totalScore = totalScore;
        this.totalDuration = totalDuration;
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalCarbon = totalCarbon;
        this.hasProfilePic = hasProfilePic;
        this.mobileNumberVerified = mobileNumberVerified;
        this.identityInformationEntered = identityInformationEntered;
        this.membershipPaid = membershipPaid;
        this.emailVerified = emailVerified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getLastMac() {
        return LastMac;
    }

    /**
     * The parameter has the same capitalised name as the field, so the this. prefix is what
     * reaches the field.
     */
    public void setLastMac(String LastMac) {
        this.LastMac = LastMac;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getNationalCardState() {
        return nationalCardState;
    }

    public void setNationalCardState(String nationalCardState) {
        this.nationalCardState = nationalCardState;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getDateRegister() {
        return dateRegister;
    }

    public void setDateRegister(String dateRegister) {
        this.dateRegister = dateRegister;
    }

    /**
     * Returns the boxed value, or null if it was never set; check before doing arithmetic.
     */
    public Integer getMembershipFee() {
        return membershipFee;
    }

    public void setMembershipFee(Integer membershipFee) {
        this.membershipFee = membershipFee;
    }

    public Integer getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(Integer totalCredit) {
        this.totalCredit = totalCredit;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    public Integer getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Integer totalDuration) {
        this.totalDuration = totalDuration;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(Integer totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public Integer getTotalCarbon() {
        return totalCarbon;
    }

    public void setTotalCarbon(Integer totalCarbon) {
        this.totalCarbon = totalCarbon;
    }

    /**
     * Returns null when the flag was never set, which callers must tell apart from false.
     */
    public Boolean getHasProfilePic() {
        return hasProfilePic;
    }

    public void setHasProfilePic(Boolean hasProfilePic) {
        this.hasProfilePic = hasProfilePic;
    }

    public Boolean getMobileNumberVerified() {
        return mobileNumberVerified;
    }

    public void setMobileNumberVerified(Boolean mobileNumberVerified) {
        this.mobileNumberVerified = mobileNumberVerified;
    }

    public Boolean getIdentityInformationEntered() {
        return identityInformationEntered;
    }

    public void setIdentityInformationEntered(Boolean identityInformationEntered) {
        this.identityInformationEntered = identityInformationEntered;
    }

    public Boolean getMembershipPaid() {
        return membershipPaid;
    }

    public void setMembershipPaid(Boolean membershipPaid) {
        this.membershipPaid = membershipPaid;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

}
