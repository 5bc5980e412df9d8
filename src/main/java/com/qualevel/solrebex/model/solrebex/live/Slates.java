/*
 * Holds one slate with start and end date strings, a nature and a message. getTimestamp turns such
 * a date string into epoch milliseconds.
 */
package com.qualevel.solrebex.model.solrebex.live;

import java.text.SimpleDateFormat;

public class Slates {

    String startDate;
    String endDate;
    String nature;
    String msg;

    @Override
    public String toString() {
        return "Slates{" +
                "endDate=" + endDate +
                ", startDate=" + startDate +
                ", nature=" + nature +
                ", msg='" + msg + '\'' +
                '}';
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setMsg(java.lang.String msg) {
        this.msg = msg;
    }

    /**
     * Returns the string " Null", with a leading space, in place of null so callers can always
     * display something.
     */
    public String getMsg() {
        return msg == null ? " Null" : msg;
    }

    /**
     * Throws NullPointerException if nature was never set. Only the exact, case-sensitive string
     * "Watermark" gives true.
     */
    public boolean isWatermark() { return nature.equals("Watermark"); }

    public static long getTimestamp(String timeString){
        try {
            //42Z -> 42+00:00
            timeString = timeString.replace("Z", "+00:00");
            // The pattern needs exactly a seconds field followed by three millisecond digits. A
            // string without them makes parse throw, and the method then returns 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            return formatter.parse(timeString).getTime();
        }catch (Exception e){
            // unparseable or missing dates yield 0
        }
        // Reached on any exception, including a null timeString, so a result of 0 means the string
        // could not be parsed.
        return 0;
    }
}
