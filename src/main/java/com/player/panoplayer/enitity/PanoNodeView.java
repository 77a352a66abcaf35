/*
 * Holds viewing parameters for a panorama. These cover look-at angles and their limits, fields of
 * view for each display style, screen distance and scale, VR eye settings, and the view mode.
 * Every float parameter starts at PanoConstant.PANO_NODE_VIEW_INVALID_VALUE (-10000), which marks
 * it as not set. That lets a reader tell a supplied value from a default.
 */
package com.player.panoplayer.enitity;

public class PanoNodeView {
    /**
     * Whether point selection is active.
     */
    public boolean isPointSelecting;
    /**
     * Whether gyroscope input drives the view.
     */
    public boolean gyroEnable;
    /**
     * Id of the frame buffer to render into by default.
     */
    public int defaultFrameBufferId;

    // view angle params begin
    public float hLookAt = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float hLookAtMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float hLookAtMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    /**
     * Vertical look-at angle, with its lower and upper limits in the next two fields.
     */
    public float vLookAt = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float vLookAtMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float vLookAtMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    /**
     * Current field of view. The following groups hold the default, sphere, little-planet and
     * fisheye fields of view, each with a minimum and maximum.
     */
    public float curfov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float deffov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float deffovMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float deffovMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float spherefov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float spherefovMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float spherefovMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float littlePlanetfov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float littlePlanetfovMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float littlePlanetfovMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float fisheyefov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float fisheyefovMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float fisheyefovMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    // view angle params end

    // screen distance params begin
    /**
     * 全屏距观看点临界点倒数
     */
    public float scale = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    /**
     * Upper and lower limits for scale, also starting at -10000.
     */
    public float scaleMax = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float scaleMin = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    /**
     * 在的基础上全屏距观看点固定距离
     */
    public float zOffsetScale = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    // screen distance params end

    public float VREyeOffset = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;
    public float vrFov = PanoConstant.PANO_NODE_VIEW_INVALID_VALUE;

    /**
     * Unlike the float fields, this starts at a real mode (DEF, code 1) rather than at the
     * sentinel.
     */
    public PanoViewMode viewMode = PanoViewMode.DEF;

    /**
     * Returns the mode's explicit code (1 to 9) rather than its ordinal; for example, LITTLEPLANET
     * gives 7, not 6.
     */
    public int getViewModeValue(){
        return viewMode.mViewMode;
    }

    /**
     * super.clone already copies every field, including the floats not listed below; the three
     * assignments store the same values again.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        PanoNodeView clonedNodeView = (PanoNodeView)super.clone();
        clonedNodeView.viewMode = viewMode;
        clonedNodeView.hLookAt = hLookAt;
        clonedNodeView.vLookAt = vLookAt;
        return clonedNodeView;
    }
}
