package com.norlabex.cat.fcd.player.helper;

import com.norlabex.cat.fcd.player.model.PositionModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SharedPreferenceHelperClosure7 extends TypeToken<List<PositionModel>> {

    public SharedPreferenceHelperClosure7() {
    }
}
