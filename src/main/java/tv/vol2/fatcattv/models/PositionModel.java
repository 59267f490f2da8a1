/*
 * Serializable holder for a name, two long values (duration and time) and an int pro. Its getters
 * and setters store and return the fields as they are, without checks or conversion, and a new
 * instance starts with zeros and a null name.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;

public class PositionModel implements Serializable {
    public long duration;
    public long time;
    public int pro;
    public String name;

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public int getPro() {
        return pro;
    }

    public long getTime() {
        return time;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
