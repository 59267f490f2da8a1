package com.norlabex.cat.fcd.player.helper;

import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SharedPreferenceHelperClosure9 extends TypeToken<List<UserInfoModel>> {

    public SharedPreferenceHelperClosure9() {
    }
}
