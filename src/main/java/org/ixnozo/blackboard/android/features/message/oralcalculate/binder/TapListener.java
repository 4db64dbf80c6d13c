/*
 * Receives a tap's coordinates with the current scale, view translation and container center.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

public interface TapListener {
    void onTap(float tappedX, float tappedY, float scale, float offsetX, float offsetY, float containerCenterX, float containerCenterY);
}
