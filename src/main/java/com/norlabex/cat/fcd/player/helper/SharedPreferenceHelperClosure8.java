package com.norlabex.cat.fcd.player.helper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SharedPreferenceHelperClosure8 extends TypeToken<List<String>> {

    public SharedPreferenceHelperClosure8() {
    }
}
