/*
 * Declares UpgradeSender with no fields or methods, so it holds no state.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

public class UpgradeSender {
}
