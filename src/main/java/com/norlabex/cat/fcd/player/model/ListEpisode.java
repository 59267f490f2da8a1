package com.norlabex.cat.fcd.player.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "episodes" object of get_series_info, keyed by season number. It is passed between screens as
 * a Serializable extra, so it holds the map instead of being one (an extra Map comes back as a plain
 * HashMap).
 */
@JsonAdapter(ListEpisode.Deserializer.class)
public class ListEpisode implements Serializable {

    private LinkedHashMap<String, List<Episode>> episodes = new LinkedHashMap<>();

    public List<Episode> getEpisodesBySaison(int season_number) {
        List<Episode> list = episodes.get(String.valueOf(season_number));
        return list != null ? list : new ArrayList<>();
    }

    /**
     * The seasons that have episodes, in the given order.
     */
    public List<Season> getListSerieDisp(List<Season> seasons) {
        List<Season> shown = new ArrayList<>();
        for (Season season : seasons) {
            if (episodes.containsKey(String.valueOf(season.getSeason_number()))) {
                shown.add(season);
            }
        }
        return shown;
    }

    static class Deserializer implements JsonDeserializer<ListEpisode> {
        @Override
        public ListEpisode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ListEpisode listEpisode = new ListEpisode();
            // A series without episodes comes as an empty array instead of an object.
            if (json.isJsonObject()) {
                Type listType = new TypeToken<List<Episode>>() {
                }.getType();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    listEpisode.episodes.put(entry.getKey(), context.<List<Episode>>deserialize(entry.getValue(), listType));
                }
            }
            return listEpisode;
        }
    }
}
