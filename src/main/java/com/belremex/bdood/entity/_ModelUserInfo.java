/*
 * Maps a user's profile JSON object through Gson into private fields with getters and setters. The
 * fields cover identity, verification flags and accumulated totals. The field set matches
 * _ModelLogin except that there is no token. All numbers and flags are boxed, so absent keys read
 * back as null.
 */
package com.belremex.bdood.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelUserInfo {
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    /**
     * Card state, gender and both dates arrive as plain strings. No parsing or validation happens
     * here, so callers must interpret their format themselves.
     */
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
     * A JSON value that is not a whole number fitting an int, such as 2.5 or 3000000000, makes
     * Gson throw JsonSyntaxException for the whole object.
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
     * These flags keep a null state when the key is missing, which is distinct from false.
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
     * Returns null when userId was not in the JSON. Comparing it with == against another Integer
     * checks identity, not value, so use equals.
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters just assign; Gson sets fields by reflection and never calls them while parsing.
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
     * Returns the credit exactly as the server sent it; no conversion or scaling is applied.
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
     * Returns the boxed flag. An if statement on a null value throws NullPointerException, so
     * check for null or use Boolean.TRUE.equals.
     */
    public Boolean getHasProfilePic() {
        return hasProfilePic;
    }

    public void setHasProfilePic(Boolean hasProfilePic) {
        this.hasProfilePic = hasProfilePic;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /**
     * Returns null rather than false if the membership flag was absent. Code that treats null as
     * unpaid must say so explicitly.
     */
    public Boolean getMembershipPaid() {
        return membershipPaid;
    }

    public void setMembershipPaid(Boolean membershipPaid) {
        this.membershipPaid = membershipPaid;
    }

    public Boolean getIdentityInformationEntered() {
        return identityInformationEntered;
    }

    public void setIdentityInformationEntered(Boolean identityInformationEntered) {
        this.identityInformationEntered = identityInformationEntered;
    }

    public Boolean getMobileNumberVerified() {
        return mobileNumberVerified;
    }

    public void setMobileNumberVerified(Boolean mobileNumberVerified) {
        this.mobileNumberVerified = mobileNumberVerified;
    }
}
