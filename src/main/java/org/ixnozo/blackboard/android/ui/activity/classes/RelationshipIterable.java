package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.Arrays;
import java.util.Iterator;

/** The relationships a parent's name can end with ("…爸爸" and so on), in the order they are matched. */
class RelationshipIterable implements Iterable<String> {
    static final String[] RELATIONSHIPS = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};

    RelationshipIterable(ClassJoinActivity1 activity) {
    }

    @Override
    public Iterator<String> iterator() {
        return Arrays.asList(RELATIONSHIPS).iterator();
    }
}
