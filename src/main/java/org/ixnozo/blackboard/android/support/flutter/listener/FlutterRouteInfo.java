/*
 * Exposes a Flutter route's name and whether it is modal.
 */
package org.ixnozo.blackboard.android.support.flutter.listener;

public interface FlutterRouteInfo {

    String getRouteName();

    boolean isModal();

}
