/*
 * Holds gyroscope Euler angles, additive changes to field of view, yaw and pitch, and a reference
 * to the current GestureData.
 */
package com.player.panoplayer.enitity;

public class PlatformGestureData {
	public float gyroEulerYaw = 0.0f;
	public float gyroEulerPitch = 0.0f;
	public float gyroEulerRoll = 0.0f;

	public float fovAdd = 0.0f;
	public float yawAdd = 0.0f;
	public float pitchAdd = 0.0f;

	public GestureData gestureData;
}
