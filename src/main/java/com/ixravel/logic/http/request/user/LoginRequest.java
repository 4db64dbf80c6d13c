/*
 * Gathers what a login call sends: the credentials for one of several login modes, the transport
 * protocol, and the device identity taken from the global AppConfig. The device type and protocol
 * are filled in when fields are initialised. The constructor then derives a device token and an
 * idfa value from the current device, so AppConfig.instance and its device must be ready before
 * any LoginRequest is built. The verification code, public service id, notifier token and
 * encrypted password stay null until their setters run.
 */
package com.ixravel.logic.http.request.user;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Device;
import welvevio.notifier.protocol.model.Protocol;
import com.ixravel.logic.http.request.AbstractRequest;

public class LoginRequest extends AbstractRequest {

    private String HJYId;

    private String username;

    private String printFinger;

    private String encryptedPassword;

    private String verificationCode;

    private String publicServiceId;

    private String password;

    /**
     * Defaults to TCP unless setProtocol picks another Protocol.
     */
    private Protocol protocol = Protocol.TCP;

    /**
     * Read from AppConfig once, when the object is created. This class has no setter for it, and
     * toString is the only method here that reads it.
     */
    private Device.Type deviceType = AppConfig.instance.deviceType();

    private String deviceToken;

    private boolean passwordEncypted;

    /**
     * Stays null until setLoginMode is called, because no constructor picks a mode.
     */
    private LoginMode loginMode;

    private String notifierToken;

    private String idfa;

    public String getHJYId() {
        return HJYId;
    }

    public void setHJYId(String HJYId) {
        this.HJYId = HJYId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getPublicServiceId() {
        return publicServiceId;
    }

    public void setPublicServiceId(String publicServiceId) {
        this.publicServiceId = publicServiceId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public String getNotifierToken() {
        return notifierToken;
    }

    public void setNotifierToken(String notifierToken) {
        this.notifierToken = notifierToken;
    }

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;

        // Prefers the device UUID as the device token. When the UUID is empty, the token is built
        // from the device type name and the username: a type named T and username u1 give T_u1.
        if (!StringUtils.isEmpty(AppConfig.instance.device().getDeviceUuid())) {
            this.deviceToken = AppConfig.instance.device().getDeviceUuid();
        } else {
            this.deviceToken = AppConfig.instance.deviceType().name() + "_" + username;
        }

        // Read only once, here, so a later change to the device's idfa is not seen unless setIdfa
        // is called.
        this.idfa = AppConfig.instance.device().getIdfa();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isPasswordEncypted() {
        return passwordEncypted;
    }

    public void setPasswordEncypted(boolean passwordEncypted) {
        this.passwordEncypted = passwordEncypted;
    }

    public String getPrintFinger() {
        return printFinger;
    }

    public void setPrintFinger(String printFinger) {
        this.printFinger = printFinger;
    }

    /**
     * Masks the password, and leaves out the code, login mode and token fields.
     */
    @Override
    public String toString() {
        return "LoginRequest{" +
                "username='" + username + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", protocol=" + protocol +
                ", deviceType=" + deviceType +
                ", deviceToken='" + deviceToken + '\'' +
                ", passwordEncypted=" + passwordEncypted +
                '}';
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * Chooses which credential fields the login uses. Nothing in this class checks that the field
     * matching the mode was filled.
     */
    public enum LoginMode {
        VERIFICATION_CODE,

        PASSWORD,

        PUBLIC_SERVICE_ID,

        VERIFICATION_CODE_AND_BIND,
        HUIJIAOYUN_ID
    }
}
