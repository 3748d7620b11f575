/*
 * Realm record for one date that has suggestions, kept as a string. SuggestionsResponse builds
 * these from plain strings in the list element. suggestionDate is the primary key, so storing the
 * same date twice keeps one row. Unlike the other models, the constructor does not fill driverId;
 * callers must set it with setDriverId.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_SuggestionDateRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.simpleframework.xml.Root;

/**
 * Date of suggestions, represented as an '<item></item>' element
 * of the structure <list><item>Date</item></list>
 */
@RealmClass
@Root(name = "item")
public class SuggestionDate implements RealmModel, com_ut_eld_api_model_SuggestionDateRealmProxyInterface {

    /**
     * Nullable, so Realm accepts a null key, but only one row can hold it.
     */
    @Nullable
    @PrimaryKey
    private String suggestionDate;
    private String driverId;

    public SuggestionDate() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @NonNull
    public String getSuggestionDate() {
        return Validator.getValidString(realmGet$suggestionDate());
    }

    public void setSuggestionDate(@Nullable String suggestionDate) {
        realmSet$suggestionDate(suggestionDate);
    }

    public String getDriverId() {
        return realmGet$driverId();
    }

    public void setDriverId(String driverId) {
        realmSet$driverId(driverId);
    }

    @Override
    public String realmGet$driverId() {
        return driverId;
    }

    @Override
    public String realmGet$suggestionDate() {
        return suggestionDate;
    }

    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    public void realmSet$suggestionDate(String suggestionDate) {
        this.suggestionDate = suggestionDate;
    }
}
