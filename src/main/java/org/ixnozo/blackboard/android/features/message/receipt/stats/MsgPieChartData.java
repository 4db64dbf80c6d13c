/*
 * Immutable value holding a type code together with a count of viewed and a count of not-viewed
 * items. equals, hashCode and toString all use the same three fields, so two instances with equal
 * numbers act as the same key in sets and maps.
 */
package org.ixnozo.blackboard.android.features.message.receipt.stats;

public final class MsgPieChartData {
    private int viewCount;
    private int unViewCount;
    private int type;

    public MsgPieChartData(int type, int viewCount, int unViewCount) {
        this.type = type;
        this.viewCount = viewCount;
        this.unViewCount = unViewCount;
    }

    public final int getType() {
        return this.type;
    }

    public final int getViewCount() {
        return this.viewCount;
    }

    public final int getUnViewCount() {
        return this.unViewCount;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof MsgPieChartData) {
                MsgPieChartData data = (MsgPieChartData) other;
                if (this.type == data.type && this.viewCount == data.viewCount && this.unViewCount == data.unViewCount) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so type 1, viewCount 2, unViewCount 3 gives
        // (1 × 31 + 2) × 31 + 3 = 1026.
        return (Integer.hashCode(this.type) * 31 + Integer.hashCode(this.viewCount)) * 31 + Integer.hashCode(this.unViewCount);
    }

    public String toString() {
        return "MsgPieChartData(type=" + this.type + ", viewCount=" + this.viewCount + ", unViewCount=" + this.unViewCount + ")";
    }
}
