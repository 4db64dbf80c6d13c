package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.Arrays;
import java.util.Iterator;

/** The relationships a parent's name can end with ("…爸爸" and so on), in the order they are matched. */
class RelationshipKeywordIterable implements Iterable<String> {
    RelationshipKeywordIterable(MyClassCardActivity activity) {
    }

    @Override
    public Iterator<String> iterator() {
        return Arrays.asList(RelationshipIterable.RELATIONSHIPS).iterator();
    }
}
