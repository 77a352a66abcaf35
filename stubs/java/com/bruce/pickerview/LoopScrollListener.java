package com.bruce.pickerview;

/**
 * Stand-in for the wheel's selection listener of the modified PickView copy the app used (see
 * LoopView).
 */
public interface LoopScrollListener {

    /**
     * Called when the wheel comes to rest on an item.
     *
     * @return whether the pick was taken; the wheel stays where the user scrolled it either way
     */
    boolean onItemSelect(int item);
}
