/*
 * Keeps one optional sign element as both XML and a Realm object. Reading it never yields null,
 * because the getter falls back to empty text.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The mechanic's signature on a DVIR: a base64 PNG.
 */
@RealmClass
@Root(strict = false)
public class MechanicSignResponse implements RealmModel {

    @Element(name = "sign", required = false)
    @Nullable
    private String sign;

    @NonNull
    public String getSign() {
        // An empty string stands for a signature that was never read or set, so callers need no
        // null check.
        return sign != null ? sign : "";
    }

    public void setSign(@Nullable String sign) {
        // Stores null as given; only getSign hides it.
        this.sign = sign;
    }
}
