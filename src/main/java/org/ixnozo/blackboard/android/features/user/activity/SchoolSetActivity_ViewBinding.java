/*
 * Binds the views of the school-setting screen into fields of a SchoolSetActivity and later clears
 * them. The constructor looks up each view by resource id under the given root and stores it in
 * the matching activity field, and unbind must then be called once to drop those references. Both
 * methods write the same set of fields, so a field added to one must be added to the other.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.ixnozo.blackboard.android.R;

public class SchoolSetActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity from construction until unbind sets it to null, which is how a repeated
     * unbind is detected.
     */
    private SchoolSetActivity activity;

    /**
     * Every lookup is required: ButterKnife's findRequiredViewAsType throws if an id is absent
     * under source or the view is not of the stated class, and the quoted field text names the
     * field in that error. The layout under source must therefore contain all of these ids before
     * this constructor runs.
     */
    public SchoolSetActivity_ViewBinding(SchoolSetActivity activity, View source) {
        this.activity = activity;
        activity.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
        activity.etContent = Utils.findRequiredViewAsType(source, R.id.search, "field 'etContent'", EditText.class);
        activity.titleView = Utils.findRequiredViewAsType(source, R.id.secondary_title, "field 'titleView'", RelativeLayout.class);
        activity.flMap = Utils.findRequiredViewAsType(source, R.id.fl_map, "field 'flMap'", FrameLayout.class);
        activity.lvAroundSearchResult = Utils.findRequiredViewAsType(source, R.id.lv_around_search_result, "field 'lvAroundSearchResult'", ListView.class);
        activity.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        activity.lvPoiSearchResult = Utils.findRequiredViewAsType(source, R.id.lv_poi_search_result, "field 'lvPoiSearchResult'", ListView.class);
        activity.llNoResult = Utils.findRequiredViewAsType(source, R.id.ll_no_result, "field 'llNoResult'", LinearLayout.class);
        activity.ivBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'ivBack'", ImageView.class);
        activity.llDistrict = Utils.findRequiredViewAsType(source, R.id.ll_district, "field 'llDistrict'", LinearLayout.class);
        activity.tvDistrict = Utils.findRequiredViewAsType(source, R.id.tv_district, "field 'tvDistrict'", TextView.class);
        activity.tvLeftHold = Utils.findRequiredViewAsType(source, R.id.tv_left_hold, "field 'tvLeftHold'", TextView.class);
        activity.ivDistrict = Utils.findRequiredViewAsType(source, R.id.iv_district, "field 'ivDistrict'", ImageView.class);
        activity.elvDistrict = Utils.findRequiredViewAsType(source, R.id.elv_district, "field 'elvDistrict'", ExpandableListView.class);
        activity.tvManualInput = Utils.findRequiredViewAsType(source, R.id.tv_manual_input, "field 'tvManualInput'", TextView.class);
        // Here the field name does not follow its id (inputBtn is bound to tv_input), so renaming
        // either side must keep this pairing.
        activity.inputBtn = Utils.findRequiredViewAsType(source, R.id.tv_input, "field 'inputBtn'", TextView.class);
        activity.llExpandView = Utils.findRequiredViewAsType(source, R.id.ll_expand_view, "field 'llExpandView'", LinearLayout.class);
        activity.txResetLoc = Utils.findRequiredViewAsType(source, R.id.tx_reset_location, "field 'txResetLoc'", TextView.class);
        activity.txLocDeny = Utils.findRequiredViewAsType(source, R.id.tx_location_deny, "field 'txLocDeny'", TextView.class);
        activity.txLocCity = Utils.findRequiredViewAsType(source, R.id.tx_location_city, "field 'txLocCity'", TextView.class);
        activity.txLocFail = Utils.findRequiredViewAsType(source, R.id.tx_location_fail, "field 'txLocFail'", TextView.class);
        activity.txCancel = Utils.findRequiredViewAsType(source, R.id.tx_cancel, "field 'txCancel'", TextView.class);
        activity.ivClear = Utils.findRequiredViewAsType(source, R.id.clear_img, "field 'ivClear'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be cleared before the activity's view fields are
        // nulled.
        SchoolSetActivity activity = this.activity;
        // A second unbind finds null and fails with an exception instead of running again.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        // Nulling each field means the activity no longer refers to these views after unbind, and
        // any later use of them sees null.
        activity.mapView = null;
        activity.etContent = null;
        activity.titleView = null;
        activity.flMap = null;
        activity.lvAroundSearchResult = null;
        activity.smartRefreshLayout = null;
        activity.lvPoiSearchResult = null;
        activity.llNoResult = null;
        activity.ivBack = null;
        activity.llDistrict = null;
        activity.tvDistrict = null;
        activity.tvLeftHold = null;
        activity.ivDistrict = null;
        activity.elvDistrict = null;
        activity.tvManualInput = null;
        activity.inputBtn = null;
        activity.llExpandView = null;
        activity.txResetLoc = null;
        activity.txLocDeny = null;
        activity.txLocCity = null;
        activity.txLocFail = null;
        activity.txCancel = null;
        activity.ivClear = null;
    }
}
