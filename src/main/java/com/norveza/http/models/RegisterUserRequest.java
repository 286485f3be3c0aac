/*
 * Holds the four values of a user registration request: device id, email, registration id and
 * referrer id. Each value is read and written through a plain getter and setter, with no checks.
 */
package com.norveza.http.models;

public class RegisterUserRequest {
  private String deviceId;
  private String email;
  private String registrationId;
  private String referrerId;

  public String getDeviceId() {
    return deviceId;
  }

  public String getEmail() {
    return email;
  }

  public String getReferrerId() {
    return referrerId;
  }

  public String getRegistrationId() {
    return registrationId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setReferrerId(String referrerId) {
    this.referrerId = referrerId;
  }

  public void setRegistrationId(String registrationId) {
    this.registrationId = registrationId;
  }

  /**
   * All four fields are printed, with null fields shown as "null"; the email appears in full.
   */
  @Override
  public String toString() {
    return "RegisterUserRequest{" +
            "deviceId='" + deviceId + '\'' +
            ", email='" + email + '\'' +
            ", registrationId='" + registrationId + '\'' +
            ", referrerId='" + referrerId + '\'' +
            '}';
  }
}
