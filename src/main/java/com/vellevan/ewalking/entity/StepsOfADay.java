/*
 * Holds one day's step records, split by source: a date plus two StepDay objects, each with a list
 * of StepPeriod. Only the three-argument constructor makes sure both sources have a StepDay with a
 * list. The no-argument constructor, the setters and StepDay(List) may leave null parts, so
 * readers of a day loaded from JSON or built by setters have to check for them.
 */
package com.vellevan.ewalking.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's step periods: those counted by the phone (stepday) and those read from a band
 * (stepdayByBLE). Kept as JSON in the USER_STEP_NUMBER_DATA_0 file.
 */
public class StepsOfADay {
    /**
     * yyyy-MM-dd
     */
    private String date;
    /**
     * Periods counted by the phone.
     */
    private StepDay stepday;
    /**
     * Periods read from a band.
     */
    private StepDay stepdayByBLE;

    /**
     * Leaves the date and both days null.
     */
    public StepsOfADay() {
    }

    /**
     * A null day is replaced by an empty one, so both days always have a period list.
     */
    public StepsOfADay(String date, StepDay stepday, StepDay stepdayByBLE) {
        this.date = date;
        // Example: new StepsOfADay(date, null, band) gives an empty phone StepDay whose steps list
        // has size 0, not a null one.
        this.stepday = stepday == null ? new StepDay() : stepday;
        this.stepdayByBLE = stepdayByBLE == null ? new StepDay() : stepdayByBLE;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the stepday
     */
    public StepDay getStepday() {
        return stepday;
    }

    /**
     * @param stepday
     *            the stepday to set
     */
    public void setStepday(StepDay stepday) {
        this.stepday = stepday;
    }

    /**
     * @return the stepdayByBLE
     */
    public StepDay getStepdayByBLE() {
        return stepdayByBLE;
    }

    /**
     * @param stepdayByBLE
     *            the stepdayByBLE to set
     */
    public void setStepdayByBLE(StepDay stepdayByBLE) {
        this.stepdayByBLE = stepdayByBLE;
    }

    /**
     * The step periods of one day from one source.
     */
    public static class StepDay {
        private List<StepPeriod> steps;

        /**
         * Starts with an empty period list.
         */
        public StepDay() {
            // New periods can be added to the list at once.
            steps = new ArrayList<StepPeriod>();
        }

        /**
         * Keeps the given list itself, so later changes to it show here; a null list stays null,
         * unlike with the no-argument constructor.
         */
        public StepDay(List<StepPeriod> steps) {
            this.steps = steps;
        }

        /**
         * @return the steps
         */
        public List<StepPeriod> getSteps() {
            return steps;
        }

        /**
         * @param steps
         *            the steps to set
         */
        public void setSteps(List<StepPeriod> steps) {
            this.steps = steps;
        }

    }

    /**
     * A stretch of walking: count steps from start on, lasting duration seconds.
     */
    public static class StepPeriod {
        /**
         * Number of steps in this stretch.
         */
        private int count;
        /**
         * Moment the stretch began; its unit is whatever the writer of the day used.
         */
        private long start;
        private long duration;

        /**
         * @return the count
         */
        public int getCount() {
            return count;
        }

        /**
         * @param count
         *            the count to set
         */
        public void setCount(int count) {
            this.count = count;
        }

        /**
         * @return the start
         */
        public long getStart() {
            return start;
        }

        /**
         * @param start
         *            the start to set
         */
        public void setStart(long start) {
            this.start = start;
        }

        /**
         * @return the duration
         */
        public long getDuration() {
            return duration;
        }

        /**
         * @param duration
         *            the duration to set
         */
        public void setDuration(long duration) {
            this.duration = duration;
        }

    }
}
