/*
 * Models the payload of a clipboard token lookup as plain serializable beans with no parsing code
 * of their own. XiaoTokenBean pairs a Token with a ResDetailResponse: the Token identifies the
 * shared item (code, resource type string, link, resource id and sharer), and the
 * ResDetailResponse describes the resource bag it points to. ResDetailResponse holds a list of
 * ResFilesEntity, whose type is the ResType enum rather than a string. Callers fill every object
 * through setters and read it through getters. Nothing here validates or links the fields, so
 * unset references stay null and unset ints stay 0.
 */
package com.ixravel.logic.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * Acts only as a namespace: it declares no fields or methods, and every bean is a static nested
 * class that can be created without an enclosing instance.
 */
public class ClipboardToken
{


    /**
     * Top-level holder whose two parts are set independently, so either can still be null if the
     * code filling it supplies only one.
     */
    public static class XiaoTokenBean implements Serializable
    {

        private Token             xiaoToken;
        private ResDetailResponse resDetailResponse;

        public ResDetailResponse getResDetailResponse()
        {
            return resDetailResponse;
        }

        public void setResDetailResponse(ResDetailResponse resDetailResponse)
        {
            this.resDetailResponse = resDetailResponse;
        }

        public Token getXiaoToken()
        {
            return xiaoToken;
        }

        public void setXiaoToken(Token xiaoToken)
        {
            this.xiaoToken = xiaoToken;
        }
    }

    public static class ResDetailResponse implements Serializable
    {

        /**
         * The int fields (defaultView, linkType, linkUrlTypeOption, trueView) read 0 until their
         * setters run, so a 0 cannot be told apart from a value that was never set.
         */
        private int                 defaultView;
        /**
         * getResFiles hands back this same list reference, so changes a caller makes to it show up
         * in the bean.
         */
        private List<ResFilesEntity> resFiles;
        private String              bagName;
        private String              shareSchool;
        private String              sharePeople;
        private String              linkUrl;
        private String              linkTemplate;
        private int                 linkType;
        private int                 linkUrlTypeOption;
        private String              resBagId;
        private String              recommend;
        private int                 trueView;


        public void setShareSchool(String shareSchool) {this.shareSchool = shareSchool;}

        public void setDefaultView(int defaultView) {this.defaultView = defaultView;}

        public void setResFiles(List<ResFilesEntity> resFiles) {this.resFiles = resFiles;}

        public void setLinkUrl(String linkUrl) {this.linkUrl = linkUrl;}

        public void setLinkTemplate(String linkTemplate) {this.linkTemplate = linkTemplate;}

        public void setBagName(String bagName) {this.bagName = bagName;}

        public void setRecommend(String recommend) {this.recommend = recommend;}

        public void setLinkType(int linkType) {this.linkType = linkType;}

        public void setResBagId(String resBagId) {this.resBagId = resBagId;}

        public void setSharePeople(String sharePeople) {this.sharePeople = sharePeople;}

        public void setTrueView(int trueView) {this.trueView = trueView;}

        public void setLinkUrlTypeOption(int linkUrlTypeOption) {this.linkUrlTypeOption = linkUrlTypeOption;}

        public String getShareSchool() {return shareSchool;}

        public int getDefaultView() {return defaultView;}

        public List<ResFilesEntity> getResFiles() {return resFiles;}

        public String getLinkUrl() {return linkUrl;}

        public String getLinkTemplate() {return linkTemplate;}

        public String getBagName() {return bagName;}

        public String getRecommend() {return recommend;}

        public int getLinkType() {return linkType;}

        public String getResBagId() {return resBagId;}

        public String getSharePeople() {return sharePeople;}

        public int getTrueView() {return trueView;}

        public int getLinkUrlTypeOption() {return linkUrlTypeOption;}

        /**
         * Each constant stores a short lowercase tag that does not always match the constant name;
         * for example WORLD holds "doc" and FILES holds "file".
         */
        public enum ResType
        {
            AUDIO("audio"),
            /**
             * 演讲文档
             */
            PPT("ppt"),
            PDF("pdf"),
            /**
             * Word
             */
            WORLD("doc"),
            /**
             * Excel
             */
            EXCEL("excel"),
            /**
             * 链接
             */
            LINK("link"),
            /**
             * 其他附件
             */
            FILES("file"),
            IMAGE("image"),
            VIDEO("video"),
            ;

            /**
             * This private field does not replace Enum.name(): WORLD.name() still returns "WORLD",
             * while this field holds "doc" and surfaces only through toString.
             */
            private String name;

            ResType(String name) {this.name = name;}

            /**
             * Formats as ResType{name='tag'}, so PDF prints ResType{name='pdf'}; code needing the
             * bare tag cannot get it from this enum.
             */
            @Override
            public String toString()
            {
                return "ResType{" +
                        "name='" + name + '\'' +
                        '}';
            }

        }

        /**
         * One file inside the bag; its resType is the ResType enum, unlike Token's resType, which
         * is a plain String.
         */
        public static class ResFilesEntity implements Serializable
        {

            private String  cover;
            private String  resName;
            private int     fileSize;
            private ResType resType;
            private int     uploadType;
            private String  resId;
            private String  url;

            public void setCover(String cover) {this.cover = cover;}

            public void setResName(String resName) {this.resName = resName;}

            public void setFileSize(int fileSize) {this.fileSize = fileSize;}

            public void setResType(ResType resType) {this.resType = resType;}

            public void setUploadType(int uploadType) {this.uploadType = uploadType;}

            public void setResId(String resId) {this.resId = resId;}

            public void setUrl(String url) {this.url = url;}

            public String getCover() {return cover;}

            public String getResName() {return resName;}

            public int getFileSize() {return fileSize;}

            public ResType getResType() {return resType;}

            public int getUploadType() {return uploadType;}

            public String getResId() {return resId;}

            public String getUrl() {return url;}
        }

    }

    /**
     * Identifies the shared item; resType here is stored as a raw String and is not converted to
     * ResType anywhere in this class.
     */
    public static class Token implements Serializable
    {

        private String       code;
        private String       resType;
        private SharerEntity sharer;
        private String       link;
        private String       resId;

        public String getCode() {return code;}

        public void setCode(String code) {this.code = code;}

        public void setResType(String resType) {this.resType = resType;}

        public void setSharer(SharerEntity sharer) {this.sharer = sharer;}

        public void setLink(String link) {this.link = link;}

        public void setResId(String resId) {this.resId = resId;}

        public String getResType() {return resType;}

        public SharerEntity getSharer() {return sharer;}

        public String getLink() {return link;}

        public String getResId() {return resId;}

        /**
         * Who shared the item: id, display name and avatar string, all null until their setters
         * run.
         */
        public static class SharerEntity implements Serializable
        {

            private String id;
            private String avatar;
            private String name;

            public void setName(String name) {this.name = name;}

            public void setId(String id) {this.id = id;}

            public String getName() {return name;}

            public String getId() {return id;}

            public String getAvatar() {return avatar;}

            public void setAvatar(String avatar) {this.avatar = avatar;}
        }
    }
}
