/*
 * Draws a ring chart of how many receivers have submitted a message against how many have not.
 * bind stores the message, then initChart sets up the chart view. It fills one data set from the
 * message's receipt, gives colours to the slices in order and sets the data. Because the holder is
 * reused across rows, each bind clears any highlight left on the chart and posts a new grow
 * animation half a second later. Every step looks the chart up again by id in itemView rather than
 * keeping a reference to it.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.graphics.Color
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.MessageStatistics

class OralCalPieHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    companion object

    /**
     * Set by bind and read by initChart; it stays null until the first bind.
     */
    private var message: Message? = null

    // 值选择监听事件

    internal class ValueSelectedListener : OnChartValueSelectedListener {

        override fun onValueSelected(e: Entry, h: Highlight) {

        }

        override fun onNothingSelected() {

        }
    }

    /**
     * The message has to be stored before initChart runs, since the slices come from its receipt.
     */
    fun bind(bean: MessageStatistics) {

        message = bean.message

        initChart()
    }

    /**
     * 饼状图展示
     */
    private fun initChart() {

        // 描述信息
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setUsePercentValues(false)
        // Empty text leaves no description label on the chart.
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setDescription("")
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setExtraOffsets(0f, 0f, 0f, 0f)
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).dragDecelerationFrictionCoef = 0.5f

        // 设置中间圆文本
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setDrawCenterText(true)
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setCenterTextColor(SkinResources.getProvider().getColor2(R.color.com_title_color))
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setCenterTextSize(26F)

        // 是否画圆孔
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).isDrawHoleEnabled = true
        // 设置圆孔的颜色
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setHoleColor(SkinResources.getProvider().getColor2(R.color.home_card_bg_color))
        // The hole and transparent-circle radii are percentages of the pie radius, so 80 leaves a
        // ring one fifth of the radius thick.
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).holeRadius = 80f

        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setTransparentCircleColor(Color.BLACK)
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setTransparentCircleAlpha(25)
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).transparentCircleRadius = 47f

        // 设置是否可以转动饼图
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).isRotationEnabled = true
        // −90° is the same angle as 270°, which starts the first slice, the submitted count, at
        // the top of the ring.
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).rotationAngle = -90F

        val l = itemView.findViewById<PieChart>(R.id.oralCalPieChart).getLegend()
        l.setEnabled(false)   // 不显示图例

        // 设置值选择监听
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setOnChartValueSelectedListener(ValueSelectedListener())

        // 第一组数据，添加到环形图中
        val entries = ArrayList<PieEntry>()
        // The message's receipt gives the slices, as its card counts them: submitted first, then
        // the receivers who have not submitted; with no receipt the data set has no slices.
        message?.receipt?.let {
            entries.add(PieEntry(it.feedbacked.toFloat(), ""))
            // For example, a total of 30 with 18 submitted gives slices of 18 and 12, so the first
            // colour covers 60% of the ring.
            entries.add(PieEntry((it.total - it.feedbacked).toFloat(), ""))
        }

        val dataSet = PieDataSet(entries, "")

        var colors : MutableList<Int>? = ArrayList<Int>()
        // Colours go to slices by index: the main colour to the submitted slice, the search
        // background colour to the rest.
        colors!!.add(SkinResources.getProvider().getColor2(R.color.vi_main_color))
        colors!!.add(SkinResources.getProvider().getColor2(R.color.com_search_bg_color))
        dataSet.colors = colors

        dataSet.sliceSpace = 0f
        // No gap is drawn between slices, and a selected slice moves outward by 5 dp.
        dataSet.selectionShift = 5f

        val data = PieData()
        data.setDataSet(dataSet)
        // Slice numbers aren't drawn; the counts show only as arc lengths.
        data.setDrawValues(false)
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).setData(data)

        // undo all highlights
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).highlightValues(null)
        // A reused holder may still show a slice selected from its last bind, so highlights are
        // cleared before the chart redraws with the new data.
        itemView.findViewById<PieChart>(R.id.oralCalPieChart).invalidate()

        // Starts the grow animation 500 ms after bind; it then runs for 1000 ms on an ease-in
        // quadratic curve.
        itemView.postDelayed(object : Runnable {

            override fun run() {

                // The lookup is checked for null before animating, because the runnable runs later
                // against whatever itemView then holds.
                itemView.findViewById<PieChart>(R.id.oralCalPieChart)?.let {

                    itemView.findViewById<PieChart>(R.id.oralCalPieChart).animateY(1000, Easing.EasingOption.EaseInQuad) //设置Y轴动画
                }
            }

        }, 500)


    }
}
