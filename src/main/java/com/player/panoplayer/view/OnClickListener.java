/*
 * Callback interface receiving the View that was clicked.
 */
package com.player.panoplayer.view;

public interface OnClickListener {

    public void onClick(View v);

}
