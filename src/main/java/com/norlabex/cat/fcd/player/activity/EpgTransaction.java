package com.norlabex.cat.fcd.player.activity;

import com.norlabex.cat.fcd.player.model.EPGModel;
import com.norlabex.cat.fcd.player.services.EpgDownloadService;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Realm transaction picked by id: 2 replaces the stored EPG rows with the parsed list
 * (EpgDownloadService).
 */
public class EpgTransaction implements Realm.Transaction {

    private final int id;
    private final RealmResults rows;
    private final ArrayList<EPGModel> list;

    public EpgTransaction(int id, RealmResults rows, ArrayList<EPGModel> list) {
        this.id = id;
        this.rows = rows;
        this.list = list;
    }

    @Override
    public void execute(Realm realm) {
        switch (id) {
            case 2:
                EpgDownloadService.replaceEpgEntries(rows, list, realm);
                break;
        }
    }
}
