package com.norlabex.cat.fcd.player.helper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SharedPreferenceHelperClosure4 extends TypeToken<List<String>> {

    public SharedPreferenceHelperClosure4() {
    }
}
