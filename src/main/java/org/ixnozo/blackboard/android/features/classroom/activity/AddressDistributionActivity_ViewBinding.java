/*
 * Binds the activity's annotated view fields to views in an inflated layout and clears them again
 * on unbind. The constructor looks up each id once and unbind nulls the same fields, so both lists
 * must stay in step with the activity's annotations.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class AddressDistributionActivity_ViewBinding implements Unbinder {
	private AddressDistributionActivity target;

	/**
	 * Each lookup fails at once if the id is missing or the view has another type, so a layout
	 * change surfaces here rather than as a null later.
	 */
	public AddressDistributionActivity_ViewBinding(AddressDistributionActivity target, View source) {
		this.target = target;

		target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
		target.rlResult = Utils.findRequiredViewAsType(source, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
		target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
		target.tvLocationResult = Utils.findRequiredViewAsType(source, R.id.tv_location_result, "field 'tvLocationResult'", TextView.class);
		target.gvDistribution = Utils.findRequiredViewAsType(source, R.id.gv_distribution, "field 'gvDistribution'", GridView.class);
		target.tvFarthestName = Utils.findRequiredViewAsType(source, R.id.tv_farthest_name, "field 'tvFarthestName'", TextView.class);
		target.tvFarthestDistance = Utils.findRequiredViewAsType(source, R.id.tv_farthest_distance, "field 'tvFarthestDistance'", TextView.class);
		target.tvNearestName = Utils.findRequiredViewAsType(source, R.id.tv_nearest_name, "field 'tvNearestName'", TextView.class);
		target.tvNearestDistance = Utils.findRequiredViewAsType(source, R.id.tv_nearest_distance, "field 'tvNearestDistance'", TextView.class);
		target.blankFillView = Utils.findRequiredViewAsType(source, R.id.blank_fill_view, "field 'blankFillView'", BlankFillView.class);
	}

	@Override
	public void unbind() {
		AddressDistributionActivity target = this.target;
		// Clearing target first makes a second unbind call throw instead of nulling the fields
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleView = null;
		target.rlResult = null;
		target.mapView = null;
		target.tvLocationResult = null;
		target.gvDistribution = null;
		target.tvFarthestName = null;
		target.tvFarthestDistance = null;
		target.tvNearestName = null;
		target.tvNearestDistance = null;
		target.blankFillView = null;
	}
}
