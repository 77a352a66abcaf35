/*
 * Declares an empty class with no fields or methods.
 */
package com.player.panoplayer.enitity;

public class PluginFrame {
}
