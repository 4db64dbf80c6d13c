/*
 * Holds an app catalogue as plain serializable beans: a list of schools, the id and name of a
 * current entry, and the apps grouped by category. Nothing here parses JSON, so the beans are
 * filled through their setters. Every nested class implements Serializable, so the whole tree can
 * pass through Java serialization.
 */
package com.ixravel.logic.http.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllAppsResp implements Serializable {
    private List<School> schools;
    /**
     * A primitive, so it reads 0 until setCurrentId is called.
     */
    private int currentId;
    private String currentName;
    private List<AllAppsItem> list;


    public void setSchools(List<School> schools) {
        this.schools = schools;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public void setList(List<AllAppsItem> list) {
        this.list = list;
    }

    public List<School> getSchools() {
        return schools;
    }

    public int getCurrentId() {
        return currentId;
    }

    public String getCurrentName() {
        return currentName;
    }

    public List<AllAppsItem> getList() {
        return list;
    }

    /**
     * One school entry, identified by a numeric campus id and carrying a name.
     */
    public static class School implements Serializable {
        private int campusId;
        private String name;

        public int getCampusId() {
            return campusId;
        }

        public void setCampusId(int campusId) {
            this.campusId = campusId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One category of the catalogue with its apps. apps stays null until setApps runs.
     */
    public static class AllAppsItem implements Serializable {
        private String category;
        private List<AppEntry> apps;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setApps(List<AppEntry> apps) {
            this.apps = apps;
        }

        public String getCategory() {
            return category;
        }

        public List<AppEntry> getApps() {
            return apps;
        }
    }

    /**
     * A single app, with its display data, URL and unique id, plus a mutable map for extras kept
     * on the client.
     */
    public static class AppEntry implements Serializable {

        private String appName;
        private String icon;
        private String extraMsg;
        private String category;
        private String url;
        private String uniqueId;


        /**
         * Starts as an empty HashMap, so getLocalExtra returns null only if setLocalExtra was
         * given null. The map is handed out directly, so callers change it in place. Every value
         * put in it must be Serializable, or Java serialization of the entry fails, because
         * HashMap writes out its contents.
         */
        private Map<String,Object>localExtra=new HashMap<>();




        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setExtraMsg(String extraMsg) {
            this.extraMsg = extraMsg;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getAppName() {
            return appName;
        }

        public String getIcon() {
            return icon;
        }

        public String getExtraMsg() {
            return extraMsg;
        }

        public String getCategory() {
            return category;
        }

        public String getUrl() {
            return url;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public Map<String, Object> getLocalExtra() {
            return localExtra;
        }

        public void setLocalExtra(Map<String, Object> localExtra) {
            this.localExtra = localExtra;
        }
    }
}
