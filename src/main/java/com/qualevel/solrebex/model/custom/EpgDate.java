/*
 * Plain holder for a dated entry with a count, date text, description, list position, and start
 * and end times as longs. toString prints every field and wraps startTime and endTime in quotes
 * although they are numbers.
 */
package com.qualevel.solrebex.model.custom;

public class EpgDate {

    @Override
    public String toString() {
        return "EpgDate{" +
                "count=" + count +
                ", date='" + date + '\'' +
                ", description='" + description + '\'' +
                ", position=" + position +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    public int count;
    public String date;
    public String description;
    public int position;
    public long startTime;
    public long endTime;
}
