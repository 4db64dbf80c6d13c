package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.commons.StringUtils
import org.ixnozo.blackboard.android.model.PunchRankingData
import java.text.Collator

/**
 * Orders by more punched days first, then by child name with the default-locale collator. Among
 * equal day counts an empty name comes after every named child.
 */
internal object PunchRankingDaysComparator : Comparator<PunchRankingData> {
    override fun compare(o1: PunchRankingData, o2: PunchRankingData): Int {
        val collator = Collator.getInstance()
        return if (o1.punchedDays == o2.punchedDays) {
            if (StringUtils.isEmpty(o1.family.childName) || StringUtils.isEmpty(o2.family.childName)) {
                return StringUtils.isEmpty(o1.family.childName).compareTo(StringUtils.isEmpty(o2.family.childName))
            }
            val p1 = collator.getCollationKey(o1.family.childName)
            val p2 = collator.getCollationKey(o2.family.childName)
            p1.compareTo(p2)
        } else {
            // This sorts in descending order: for example, 5 days comes before 3 days.
            if (o1.punchedDays > o2.punchedDays) -1 else 1
        }
    }
}
