package com.ut.eld.adapters.bluelink.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Settings blob of one BlueLink adapter, kept in Realm under the adapter's id
 * (schema as Migration creates it: settingsId primary key, value required bytes).
 */
@RealmClass
public class BlueLinkSettings implements RealmModel {

    @PrimaryKey
    @Nullable
    private String settingsId;

    @NonNull
    private byte[] value = new byte[0];

    public BlueLinkSettings() {
    }

    public BlueLinkSettings(@NonNull String settingsId, @NonNull byte[] value) {
        this.settingsId = settingsId;
        this.value = value;
    }

    @Nullable
    public String getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(@Nullable String settingsId) {
        this.settingsId = settingsId;
    }

    @NonNull
    public byte[] getValue() {
        return value;
    }

    public void setValue(@NonNull byte[] value) {
        this.value = value;
    }
}
