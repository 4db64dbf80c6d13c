package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.commons.StringUtils
import org.ixnozo.blackboard.android.model.PunchRankingData
import java.text.Collator

/**
 * Orders by child name with the collator for the default locale. An empty name comes after every
 * named child.
 */
internal object PunchRankingNameComparator : Comparator<PunchRankingData> {
    override fun compare(o1: PunchRankingData, o2: PunchRankingData): Int {
        // A new Collator is fetched on every comparison.
        val collator = Collator.getInstance()
        if (StringUtils.isEmpty(o1.family.childName) || StringUtils.isEmpty(o2.family.childName)) {
            return StringUtils.isEmpty(o1.family.childName).compareTo(StringUtils.isEmpty(o2.family.childName))
        }
        val p1 = collator.getCollationKey(o1.family.childName)
        val p2 = collator.getCollationKey(o2.family.childName)
        return p1.compareTo(p2)
    }
}
