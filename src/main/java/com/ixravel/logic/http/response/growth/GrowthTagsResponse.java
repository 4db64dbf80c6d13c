/*
 * Holds three label trees, filled through setters, each as a list of GrowthLabel roots. A
 * GrowthLabel holds its children as further GrowthLabel nodes, so a tree can nest to any depth. A
 * node's tag is a LabelTag, and that same type is reused by GrowthHotLabelsResponse. The nested
 * types are Serializable, so a single node or tag can be handed on alone.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.core.response.HttpResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * The labels a growth record can carry, in three trees: the user's own, the school's and the
 * quality (character) labels.
 */
public class GrowthTagsResponse extends HttpResponseData {

    /**
     * Each list holds only the top-level nodes of its tree, and all three lists are null until
     * set.
     */
    private List<GrowthLabel> personal;
    private List<GrowthLabel> school;
    private List<GrowthLabel> quality;

    public List<GrowthLabel> getPersonal() {
        return personal;
    }

    public void setPersonal(List<GrowthLabel> personal) {
        this.personal = personal;
    }

    public List<GrowthLabel> getSchool() {
        return school;
    }

    public void setSchool(List<GrowthLabel> school) {
        this.school = school;
    }

    public List<GrowthLabel> getQuality() {
        return quality;
    }

    public void setQuality(List<GrowthLabel> quality) {
        this.quality = quality;
    }

    /** A node of a label tree; leaves carry a tag. */
    public static class GrowthLabel implements Serializable {
        private long createTime;
        private String treeId;
        private boolean leaf;
        /**
         * The depth as the server gives it. Nothing here checks it against how deeply the children
         * actually nest.
         */
        private int level;
        /**
         * This stays null on a node whose tag was never set, so a reader should check isLeaf or
         * check for null before using it.
         */
        private LabelTag tag;
        private String type;
        private String userId;
        /**
         * Children are nodes of the same type and are null until set. A walk of the tree must
         * therefore stop on null as well as on an empty list.
         */
        private List<GrowthLabel> children;
        /**
         * This node-level count is kept apart from the LabelTag's own usages. Both are set
         * separately, and nothing here keeps them equal.
         */
        private int usages;

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * Identifies the node within its tree and is distinct from the tag's tagId.
         */
        public String getTreeId() {
            return treeId;
        }

        public void setTreeId(String treeId) {
            this.treeId = treeId;
        }

        public boolean isLeaf() {
            return leaf;
        }

        public void setLeaf(boolean leaf) {
            this.leaf = leaf;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public LabelTag getTag() {
            return tag;
        }

        public void setTag(LabelTag tag) {
            this.tag = tag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public List<GrowthLabel> getChildren() {
            return children;
        }

        public void setChildren(List<GrowthLabel> children) {
            this.children = children;
        }

        public void setUsages(int usages) {
            this.usages = usages;
        }
    }

    /** The label itself: id, name, how often used and its weight. */
    public static class LabelTag implements Serializable {
        private String tagId;
        private String name;
        private int usages;
        private int weight;

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUsages(int usages) {
            this.usages = usages;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
