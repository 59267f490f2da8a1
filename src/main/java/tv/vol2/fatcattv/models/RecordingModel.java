/*
 * Describes a recording of a channel's program. The start is kept as separate text fields for
 * year, month, day, hour and minute, and the end as an hour and a minute only. Each derived value
 * joins these strings into "yyyy/MM/dd HH:mm" and parses it: the start and end Date, the length in
 * minutes, the day, the 12-hour time range and a name. The end always uses the start's day and is
 * moved one day forward when it falls before the start. Parse failures in getStartDate or
 * getEndDate fall back to the current time instead of throwing. Every instance shares the two
 * static formatters.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingModel implements Serializable {

    private int request_id;
    private int stream_id;
    private String channel_name;
    private String channel_image;
    private String program;
    private String description;
    private String start_hourOfDay;
    private String start_minute;
    private String end_hourOfDay;
    private String end_minute;
    private String start_dayOfMonth;
    private String start_Month;
    private String start_Year;
    private String cmd;
    private String url;
    private String file_url;
    /**
     * Matches the strings built from the fields. Numeric fields accept fewer digits, so hour "21"
     * and minute "7" parse as 21:07.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Uses the start's year, month and day with the end's hour and minute. For example, with a
     * start of 23:30 and an end of 00:45, the end first parses to 00:45 on the same day, which is
     * before the start, so 86,400,000 ms (one day) is added and the length becomes 75 minutes.
     */
    private Date getEndDate() {
        try {
            Date end = dateTimeFormat.parse(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + end_hourOfDay + ":" + end_minute);
            // An end before the start is past midnight, on the next day.
            return end.before(getStartDate()) ? new Date(end.getTime() + 24 * 60 * 60 * 1000L) : end;
        } catch (Exception e) {
            // Any failure, including missing fields that join as "null", yields the current time.
            return new Date();
        }
    }

    /**
     * Turns "yyyy/MM/dd HH:mm" text into a 12-hour clock with an AM/PM marker, so "… 21:07" gives
     * "09:07 PM". On a ParseException it prints the stack trace and returns null.
     */
    private String parseDateToTime(String time) {

        final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        final SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
        String date = null;
        try {
            date = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats only the start's day. getStartDate already catches its own failures, so the fallback
     * to today's date applies only if formatting itself throws.
     */
    public String getDate() {

        try {
            return dateFormat.format(getStartDate());
        } catch (Exception e) {
        }

        return dateFormat.format(new Date());
    }

    /**
     * Difference in milliseconds divided by 60,000. For example, 20:00 to 21:30 is 5,400,000 ms,
     * which gives 90. The next-day shift in getEndDate keeps a valid end from producing a negative
     * length.
     */
    public int getDuration() {

        return (int) ((getEndDate().getTime() - getStartDate().getTime()) / (1000 * 60));
    }

    /**
     * Joins channel_name, program and the start Date's toString text, then removes every "/".
     * Date.toString has no slashes, so only slashes in the channel or program text are removed,
     * and a null field appears as "null".
     */
    public String getName() {
        return (channel_name + program + getStartDate()).replaceAll("/", "");
    }

    public Date getStartDate() {
        try {
            return dateTimeFormat.parse(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + start_hourOfDay + ":" + start_minute);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Both ends use the start's day, but only the clock time is shown, so the next-day shift does
     * not matter here. If either part fails to parse, that side prints as "null".
     */
    public String getTime() {
        String start = parseDateToTime(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + start_hourOfDay + ":" + start_minute);
        String end = parseDateToTime(start_Year + "/" + start_Month + "/" + start_dayOfMonth + " " + end_hourOfDay + ":" + end_minute);
        return start + " - " + end;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_hourOfDay() {
        return end_hourOfDay;
    }

    public String getEnd_minute() {
        return end_minute;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getProgram() {
        return program;
    }

    public int getRequest_id() {
        return request_id;
    }

    public String getStart_Month() {
        return start_Month;
    }

    public String getStart_Year() {
        return start_Year;
    }

    public String getStart_dayOfMonth() {
        return start_dayOfMonth;
    }

    public String getStart_hourOfDay() {
        return start_hourOfDay;
    }

    public String getStart_minute() {
        return start_minute;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getUrl() {
        return url;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_hourOfDay(String end_hourOfDay) {
        this.end_hourOfDay = end_hourOfDay;
    }

    public void setEnd_minute(String end_minute) {
        this.end_minute = end_minute;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public void setStart_Month(String start_Month) {
        this.start_Month = start_Month;
    }

    public void setStart_Year(String start_Year) {
        this.start_Year = start_Year;
    }

    public void setStart_dayOfMonth(String start_dayOfMonth) {
        this.start_dayOfMonth = start_dayOfMonth;
    }

    public void setStart_hourOfDay(String start_hourOfDay) {
        this.start_hourOfDay = start_hourOfDay;
    }

    public void setStart_minute(String start_minute) {
        this.start_minute = start_minute;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
