/*
 * A year and month pair, both held as strings, that compares and hashes by value so it can serve
 * as a key in hashed sets or maps.
 */
package org.ixnozo.blackboard.android.model;

import java.util.Objects;

public class MonthEntity {
    public String month;
    public String year;

    public MonthEntity(String year, String month) {
        this.month = month;
        this.year = year;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // MonthEntity.
        if (o == null || getClass() != o.getClass()) return false;
        MonthEntity that = (MonthEntity) o;
        // Objects.equals is null-safe, so two entities with the same year and a null month count
        // as equal.
        return Objects.equals(year, that.year)
                && Objects.equals(month, that.month);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares. Since the fields are public, changing
        // one after the object is stored as a key changes its hash.
        return Objects.hash(year, month);
    }

}
