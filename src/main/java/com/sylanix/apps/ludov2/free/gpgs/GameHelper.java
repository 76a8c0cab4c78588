package com.sylanix.apps.ludov2.free.gpgs;

/**
 * The Play Games helper of the older ApplicationData, which only holds a reference to one.
 */
public class GameHelper {
}
