/*
 * Fills a list with n default-constructed objects of a prototype's class, adding them after any
 * entries already in the list.
 */
package com.talnovan.hiibotcube.util;

import java.util.List;

/**
 * Fills a list with placeholder rows, shown until the first real data arrives.
 */
public class ListInitController {

    /**
     * Adds n new objects of the prototype's class (made through its no-arg constructor) to list.
     */
    @SuppressWarnings("unchecked")
    public static <T> void initlist(T prototype, List<T> list, int n) throws Exception {
        // getClass gives the runtime class, so a subclass prototype yields rows of that subclass.
        Class<T> type = (Class<T>) prototype.getClass();
        for (int i = 0; i < n; i++) {
            // Fails with an exception if the class has no accessible no-arg constructor; an n of 0
            // or less adds nothing.
            list.add(type.getDeclaredConstructor().newInstance());
        }
    }
}
