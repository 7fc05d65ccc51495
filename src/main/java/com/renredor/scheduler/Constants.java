/*
 * Holds a single shared string constant under the name TIME.
 */
package com.renredor.scheduler;

public class Constants {
    public static final String TIME = "TIME_OBJECT";
}
