/*
 * Serializable pairing of a name with a list of RecordingModel entries. The setter stores the list
 * it is given, and both fields stay null until set.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;
import java.util.List;

public class AllRecordingModel implements Serializable {
    public String name;


    public List<RecordingModel> recordingModels;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecordingModel> getRecordingModels() {
        return recordingModels;
    }

    public void setRecordingModels(List<RecordingModel> recordingModels) {
        this.recordingModels = recordingModels;
    }
}
