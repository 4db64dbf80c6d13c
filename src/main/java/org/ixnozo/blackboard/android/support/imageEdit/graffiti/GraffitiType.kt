package org.ixnozo.blackboard.android.support.imageEdit.graffiti

/** What an editing step concerns: drawing, clipping, or everything. */
enum class GraffitiType {
    DOODLE,
    CLIP,
    ALL
}
