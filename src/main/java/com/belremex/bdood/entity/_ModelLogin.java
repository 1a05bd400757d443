/*
 * Maps a user's profile JSON object, plus a token, into a Gson model. Each private field is bound
 * to a JSON key through @SerializedName and read back through its getter. The fields cover
 * identity details, verification flags and running totals. Numbers and flags use boxed types, so a
 * key missing from the JSON leaves its field null rather than 0 or false.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelLogin {

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;

    @SerializedName("nationalCardState")
    @Expose
    private String nationalCardState;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("nationalCode")
    @Expose
    private String nationalCode;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("birthDate")
    @Expose
    private String birthDate;

    @SerializedName("dateRegister")
    @Expose
    private String dateRegister;

    /**
     * Gson reads these Integer fields from JSON numbers. A fractional value such as 1.5, or one
     * beyond the int range, makes parsing throw JsonSyntaxException instead of rounding or
     * clipping.
     */
    @SerializedName("membershipFee")
    @Expose
    private Integer membershipFee;

    @SerializedName("totalCredit")
    @Expose
    private Integer totalCredit;

    @SerializedName("totalScore")
    @Expose
    private Integer totalScore;

    @SerializedName("totalDuration")
    @Expose
    private Integer totalDuration;

    @SerializedName("totalDistance")
    @Expose
    private Integer totalDistance;

    @SerializedName("totalCalorie")
    @Expose
    private Integer totalCalorie;

    @SerializedName("totalCarbon")
    @Expose
    private Integer totalCarbon;

    /**
     * Each flag can hold three states: true, false, or null when the key is missing.
     */
    @SerializedName("hasProfilePic")
    @Expose
    private Boolean hasProfilePic;

    @SerializedName("emailVerified")
    @Expose
    private Boolean emailVerified;

    @SerializedName("membershipPaid")
    @Expose
    private Boolean membershipPaid;

    @SerializedName("identityInformationEntered")
    @Expose
    private Boolean identityInformationEntered;

    @SerializedName("mobileNumberVerified")
    @Expose
    private Boolean mobileNumberVerified;

    /**
     * _ModelUserInfo declares the same fields apart from this one.
     */
    @SerializedName("token")
    @Expose
    private String token;

    /**
     * Returns null, not 0, if userId was absent. Assigning the result to an int unboxes it and
     * throws NullPointerException.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters only assign. Gson writes the fields directly by reflection, so none of these setters
     * runs during parsing.
     */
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

    public Integer getMembershipFee() {
        return membershipFee;
    }

    public void setMembershipFee(Integer membershipFee) {
        this.membershipFee = membershipFee;
    }

    /**
     * The server's number is returned as is; no unit conversion or scaling happens in this class.
     */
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
     * Returns the token exactly as received, or null when the JSON had no token key.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Use Boolean.TRUE.equals(getHasProfilePic()) to treat a missing flag as false without risking
     * a NullPointerException. The same applies to every Boolean getter below.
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
