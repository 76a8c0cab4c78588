/*
 * Callbacks marking the start and end of a dice roll, the end carrying its result.
 */
package com.sylanix.snl.main.utils;

public interface IDiceActionListener {

    void diceRollingStarted();
    void diceRollingFinished(int result);
}
