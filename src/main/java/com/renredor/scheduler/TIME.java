/*
 * Holds one sleep schedule as plain fields: a sleep time (end_hour and end_mint), a number of
 * hours of sleep, and one flag for each weekday. The constructor fills these and the getters only
 * read them, so an instance never changes after it is built. Utils turns an instance into JSON
 * with Gson and back.
 */
package com.renredor.scheduler;

/**
 * The stored schedule: the sleep (end) time, the hours of sleep and the days on which the screen
 * is locked. Utils saves and reads it as JSON with Gson.
 */
public class TIME {
    /**
     * The constructor never assigns start_hour or start_mint, so they hold Java's default 0.
     * UtilsTest shows they still read 0 after a save and a read.
     */
    private int start_hour, start_mint, end_hour, end_mint, hours_of_sleep;
    private boolean monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    /**
     * Gson fills the fields by reflection when it reads JSON, so this constructor only matters for
     * callers in code, such as SplashScreen and the tests.
     */
    public TIME(int end_hour, int end_mint, int hours_of_sleep, boolean monday, boolean tuesday,
                boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        this.end_hour = end_hour;
        this.end_mint = end_mint;
        this.hours_of_sleep = hours_of_sleep;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
    }

    public int getStart_hour() {
        return start_hour;
    }

    public int getStart_mint() {
        return start_mint;
    }

    public int getEnd_hour() {
        return end_hour;
    }

    public int getEnd_mint() {
        return end_mint;
    }

    public int getHours_of_sleep() {
        return hours_of_sleep;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }
}
