/*
 * Carries the app-update descriptor: download and detail URLs, version name and description,
 * forced-update flag and audience. isUpdate combines the raw update flag with the audience held in
 * associatedAccount. The nested Scope class converts that audience into a list of user roles,
 * which is checked against the role of the current Myself user. The one-argument form skips that
 * role check when asked to.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UpgradedAppVersion implements Serializable {
    /**
     * Audience values compared against associatedAccount in Scope.from. ALL is never tested
     * directly and reaches the catch-all branch like any unmatched value.
     */
    public static final String TEACHER = "TEACHER";
    public static final String PARENT = "PARENT";
    public static final String ALL = "ALL";

    private String updateUrl = "";
    /**
     * Has no getter and is read only by isUpdate through Scope.from. A null or unrecognised value
     * targets every role.
     */
    private String associatedAccount;
    private boolean constraint;
    private String versionInfoUrl;
    private boolean update;
    /**
     * The update URL, description, version name and os default to "", but versionInfoUrl and title
     * stay null until set.
     */
    private String versionDesc = "";
    private String versionName = "";
    private String os = "";
    private int id;
    private long createTime;
    private boolean isTestUser;
    private boolean needUploadLog;
    private String title;

    public void setAssociatedAccount(String associatedAccount) {
        this.associatedAccount = associatedAccount;
    }

    /**
     * 更新详情地址
     */
    public String getVersionInfoUrl() {
        return versionInfoUrl;
    }

    public void setVersionInfoUrl(String versionInfoUrl) {
        this.versionInfoUrl = versionInfoUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * 是否强制更新
     */
    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    /**
     * 是否有更新
     */
    public boolean isUpdate() {
        // Applies the role check, so this needs Myself.get() to return a user whenever update is
        // true.
        return isUpdate(false);
    }

    /**
     * Example: with update true and associatedAccount "PARENT", a STUDENT or PARENT gets true and
     * a TEACHER gets false. Passing ignoreUserId true returns the raw flag. When update is false,
     * && short-circuits and Myself is never consulted.
     */
    public boolean isUpdate(boolean ignoreUserId) {
        if (ignoreUserId) {
            return update;
        }
        return update && Scope.from(associatedAccount).roles.contains(Myself.get().getRole());
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * 版本描述
     */
    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isNeedUploadLog() {
        return needUploadLog;
    }

    public void setNeedUploadLog(boolean needUpload) {
        this.needUploadLog = needUpload;
    }

    public boolean isTestUser() {
        return isTestUser;
    }

    public void setTestUser(boolean isTestUser) {
        this.isTestUser = isTestUser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Converts an audience string into the roles it covers. A new Scope and role list are built on
     * every call to isUpdate.
     */
    static class Scope {
        private List<User.Role> roles;

        private Scope() {
        }

        public static Scope from(String associatedAccount) {
            Scope s = new Scope();
            if (StringUtils.equalsNullSafe(associatedAccount, TEACHER)) {
                s.roles = Collections.singletonList(User.Role.TEACHER);
            } else if (StringUtils.equalsNullSafe(associatedAccount, PARENT)) {
                // A PARENT audience includes students as well as parents.
                s.roles = Arrays.asList(User.Role.PARENT, User.Role.STUDENT);
            } else {
                s.roles = Arrays.asList(User.Role.TEACHER, User.Role.PARENT, User.Role.STUDENT);
            }
            return s;
        }
    }
}
