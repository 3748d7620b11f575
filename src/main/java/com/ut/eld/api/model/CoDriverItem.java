/*
 * Maps an XML item element to a co-driver record that is also stored as a Realm model. Its only
 * constructor stamps hostDriverId from Pref, and hostDriverId is never read from XML. The getters
 * pass the nullable fields through Validator.getValidString. toCoDriver converts the record to the
 * profile's CoDriver type.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.tab.profile.data.model.CoDriver;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@RealmClass
@Root(name = "item")
public class CoDriverItem implements RealmModel, Serializable {

    /**
     * This element is required, so XML parsing fails when id is absent. It stays a string until
     * toCoDriver parses it.
     */
    @Element(name = "id")
    @Nullable
    private String id;

    private String hostDriverId;

    @Element(name = "driverid", required = false)
    @Nullable
    public String driverId;

    @Element(name = "firstname", required = false)
    @Nullable
    private String firstName;

    @Element(name = "lastname", required = false)
    @Nullable
    private String lastName;

    public CoDriverItem() {
        // This runs for every instance, including those created by a framework, so hostDriverId
        // reflects the driver id set in Pref at creation time.
        hostDriverId = Pref.getDriverId();
    }

    @NonNull
    public String getDisplayName() {
        // A single space always separates the two validated names.
        return getFirstName() + " " + getLastName();
    }

    @NonNull
    public String getDriverID() {
        return Validator.getValidString(driverId);
    }

    @NonNull
    public String getFirstName() {
        return Validator.getValidString(firstName);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @NonNull
    public String getLastName() {
        return Validator.getValidString(lastName);
    }

    @Override
    public String toString() {
        return "CoDriverItem{" +
                "hostDriverId='" + hostDriverId + '\'' +
                ", driverID='" + driverId + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }

    @NonNull
    public CoDriver toCoDriver() {
        // The raw fields are copied here, not the validated getter values.
        CoDriver coDriver = new CoDriver();
        coDriver.setDisplayId(this.driverId);
        // Long.parseLong throws NumberFormatException when id is null or not a decimal number, for
        // example "12a".
        coDriver.setId(Long.parseLong(this.id));
        coDriver.setFirstName(this.firstName);
        coDriver.setLastName(this.lastName);

        return coDriver;
    }
}
