/*
 * Marker type that adds no methods to SmartRefresh's OnMultiPurposeListener.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public interface RefreshHeaderListener extends OnMultiPurposeListener
{
}
