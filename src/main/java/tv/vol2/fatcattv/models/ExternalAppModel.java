/*
 * Gson-mapped description of an external app with four fields: name, an active flag, a package
 * name and a url. There are no setters, so values arrive only through deserialization; a missing
 * is_active key leaves the flag false.
 */
package tv.vol2.fatcattv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExternalAppModel implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("is_active")
    private boolean is_active;
    /**
     * The JSON key is package, which cannot be a Java field name because it is a reserved word, so
     * the annotation maps it onto package_name.
     */
    @SerializedName("package")
    private String package_name;
    @SerializedName("url")
    private String url;

    @Override
    public String toString() {
        return "ExternalAppModel{" +
                "name='" + name + '\'' +
                ", is_active=" + is_active +
                ", package_name='" + package_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIs_active() {
        return is_active;
    }
}
