package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.scwang.smartrefresh.layout.b.c;

/**
 * Marker type over the refresh library's header callback interface; it adds no methods of its own.
 */
public interface RefreshHeaderListener extends c
{
}
