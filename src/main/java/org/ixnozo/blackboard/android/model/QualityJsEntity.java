package org.ixnozo.blackboard.android.model;

/**
 * What a web page passes to WebActivity's sendGrowth bridge (JSON read with Gson): the quality
 * label the new growth record starts with.
 */
public class QualityJsEntity {

    private String label;

    public String getLabel() {
        return label;
    }
}
