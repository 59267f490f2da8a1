package tv.vol2.fatcattv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of get_live_categories (or a fixed entry such as "All Channels").
 */
public class CategoryModel implements Serializable {
    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
