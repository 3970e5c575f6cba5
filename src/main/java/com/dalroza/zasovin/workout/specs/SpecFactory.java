/*
 * Maps a program key string to a new instance of the matching ProgramSpec subclass, creating a
 * fresh instance on each call.
 */
package com.dalroza.zasovin.workout.specs;

public class SpecFactory {

    /**
     * These are the keys getProgramSpec accepts; each one selects one spec class.
     */
    public static final String PUSH_UP_100 = "push_up_100";
    public static final String PULL_UP_25 = "pull_up_25";
    public static final String PULL_UP_50 = "pull_up_50";
    public static final String PRESS_200 = "press_200";
    public static final String SQUATS_200 = "squats_200";

    public static ProgramSpec getProgramSpec(String key) {
        final ProgramSpec spec;
        // An unknown key throws RuntimeException, and a null key makes the String switch throw
        // NullPointerException.
        switch (key) {
            case PUSH_UP_100:
                spec = new PushUp100Spec();
                break;
            case PULL_UP_25:
                spec = new PullUp25Spec();
                break;
            case PULL_UP_50:
                spec = new PullUp50Spec();
                break;
            case PRESS_200:
                spec = new Press200Spec();
                break;
            case SQUATS_200:
                spec = new Squats200Spec();
                break;
            default:
                throw new RuntimeException("key should be one of the 'push_up, 'pull_up...");
        }
        return spec;
    }
}
