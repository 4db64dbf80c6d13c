/*
 * Shows an oral-calculation message detail on top of MessageDetailAdapter. A MessageItemBuilder
 * turns a Message, with or without a template, into display items; the adapter replaces its item
 * list with them plus a trailing spacer string and redraws everything. getItemViewType maps the
 * oral-calculation item classes to codes declared here and defers every other item to the parent.
 * onCreateViewHolder and onBindViewHolder switch on the same codes and fall back to the parent for
 * anything they do not handle, so the three overrides must stay in step whenever a type is added.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.adapter.MessageDetailAdapter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraText
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageImage
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.NoticeTextMessageHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.ImageGridViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.OralCalPieHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.OralCalcViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder.TemplateViewHolder
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.MessageStatistics as MessageOralCalculateStatistics
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.MessageTitle as MessageOralCalculateTitle
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.MessageItemBuilder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

class OralCalculateMessageAdapter : MessageDetailAdapter() {
    /**
     * Single builder used by both update paths for the adapter's whole lifetime.
     */
    private val calculationHelper = MessageItemBuilder()

    override fun updateMessages(message: Message) {
        val items = calculationHelper.buildItems(message)
        // An empty build leaves the current rows and does not notify. Example: three built items
        // give a list of four, with the spacer last.
        if (!items.isEmpty()) {
            // we have input here for sure
            getItems().clear()
            getItems().addAll(items)
            // trailing spacer item
            getItems().add(ORAL_CALCULATE_SPACE)
            notifyDataSetChanged()
        }
    }

    /**
     * Same replace-and-notify as updateMessages, but the builder also receives the template; an
     * OralCalculationTemplate among the results renders as the PDF row.
     */
    fun setMessageWithTemplate(message: Message, template: OralCalculationTemplate) {
        val items = calculationHelper.buildItemsWithTemplate(message, template)
        if (!items.isEmpty()) {
            getItems().clear()
            getItems().addAll(items)
            getItems().add(ORAL_CALCULATE_SPACE)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Types are picked by the item's class; a String only counts as the spacer when it equals
        // the marker, and any other String goes to the parent.
        val item = getItems()[position]
        return when (item) {
            is MessageOralCalculateTitle -> ORAL_CALCULATE_TITLE
            is MessageOralCalculateStatistics -> ORAL_CALCULATE_STATISTICS
            is MessageExtraText -> EXTRA_TEXT
            is OralCalculationTemplate -> ORAL_CALCULATE_PDF
            // the trailing spacer marker
            is String -> {
                when (item) {
                    ORAL_CALCULATE_SPACE -> ORAL_CALCULATE_BOTTOM_SPACE
                    else -> super.getItemViewType(position)
                }
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // This class never returns IMAGE from getItemViewType, so that branch serves positions the
        // parent types as 1005, wiring in the parent's image listener.
        return when (viewType) {
            ORAL_CALCULATE_TITLE -> {
                val view = inflater.inflate(R.layout.item_message_detail_oral_calculate_title, parent, false)
                OralCalcViewHolder(view)
            }
            ORAL_CALCULATE_STATISTICS -> {
                val view = inflater.inflate(R.layout.item_message_detail_oral_calculate_statistics, parent, false)
                OralCalPieHolder(view)
            }
            // space in the last
            ORAL_CALCULATE_BOTTOM_SPACE -> {
                val view = inflater.inflate(R.layout.item_message_oral_calculation_bottom_space, parent, false)
                // Bottom space has no case in onBindViewHolder, so binding it falls to the
                // parent's onBindViewHolder.
                EmptyViewHolder(view)
            }
            // extra text
            EXTRA_TEXT -> {
                val view = inflater.inflate(R.layout.item_message_detail_text, parent, false)
                NoticeTextMessageHolder(view)
            }
            // image holder too
            IMAGE -> {
                val view = inflater.inflate(R.layout.item_message_detail_image, parent, false)
                ImageGridViewHolder(view, getImageListener())
            }
            // PDF component
            ORAL_CALCULATE_PDF -> {
                val view = inflater.inflate(R.layout.item_message_detail_oral_calculate_pdf, parent, false)
                TemplateViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position, so each cast below relies on the item list
        // being unchanged since the holder was created.
        val viewType = getItemViewType(position)
        when (viewType) {
            ORAL_CALCULATE_TITLE -> {
                val viewHolder = holder as OralCalcViewHolder
                val item = getItems()[position] as MessageOralCalculateTitle
                viewHolder.bind(item)
            }
            ORAL_CALCULATE_STATISTICS -> {
                val viewHolder = holder as OralCalPieHolder
                val item = getItems()[position] as MessageOralCalculateStatistics
                viewHolder.bind(item)
            }
            // image holder too
            IMAGE -> {
                val viewHolder = holder as ImageGridViewHolder
                // Items typed IMAGE are expected to be MessageImage instances.
                val item = getItems()[position] as MessageImage
                viewHolder.bindMessageImage(item)
            }
            // extra text
            EXTRA_TEXT -> {
                val viewHolder = holder as NoticeTextMessageHolder
                val item = getItems()[position] as MessageExtraText
                viewHolder.bind(item)
            }
            // PDF component
            ORAL_CALCULATE_PDF -> {
                val viewHolder = holder as TemplateViewHolder
                val item = getItems()[position] as OralCalculationTemplate
                viewHolder.bind(item)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    companion object {
        /**
         * Any parent code equal to one of these values would be taken by this class's branches
         * instead of the parent's.
         */
        private const val IMAGE = 1005

        private const val ORAL_CALCULATE_TITLE = 1113

        private const val ORAL_CALCULATE_STATISTICS = 1114

        private const val ORAL_CALCULATE_BOTTOM_SPACE = 1115

        private const val EXTRA_TEXT = 1116

        private const val ORAL_CALCULATE_PDF = 1117

        /**
         * Sentinel string appended after the built items to add bottom space.
         */
        private const val ORAL_CALCULATE_SPACE = "ORAL_CALCULATE_SPACE"
    }
}
