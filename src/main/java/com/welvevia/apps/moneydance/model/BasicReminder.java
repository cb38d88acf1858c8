/*
 * A Reminder subtype identified by reminder type 1 that adds a memo, which marks the reminder
 * dirty when it changes.
 */
package com.welvevia.apps.moneydance.model;

public class BasicReminder extends Reminder {
    private String memo;

    public int getReminderType() {
        return 1;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        // The new memo must be non-null, because equals is called on it; an unchanged memo does
        // not call setDirty.
        if (!memo.equals(this.memo)) setDirty();
        this.memo = memo;
    }

    public BasicReminder(long id, String description, long startDate, long endDate, long lastTime, int[] period, int periodPeriodType, int[] leadTime, int leadTimePeriodType, boolean enabled, String memo) {
        super(id, description, startDate, endDate, lastTime, period, periodPeriodType, leadTime, leadTimePeriodType, enabled);
        this.memo = memo;
    }
}
