/*
 * Minimal context for the view classes; postRunnable ignores the runnable.
 */
package com.player.panoplayer.view;

public class Context
{
    public Context()
    {
    }

    public void postRunnable(Runnable r)
    {
        return;
    }

}
