/*
 * Holds one odometer reading (start, end, distance, manual flag) that is both a Realm record and
 * an XML "item" element. Only IsManual, Start, End and Distance come from XML. The id, vehicle and
 * type strings are set through the setters. Every public getter and setter goes through a
 * realmGet$/realmSet$ accessor, so a Realm proxy subclass can redirect them to the database.
 * Equality and hashing use only start, end and vehicleID.
 */
package com.ut.eld.api.model.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_form_OdometerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Implements the generated proxy interface, so the realmGet$/realmSet$ pairs below must keep
 * exactly these names and types.
 */
@RealmClass
@Root(name = "item")
public class Odometer implements RealmModel, com_ut_eld_api_model_form_OdometerRealmProxyInterface {
	@Element(name = "IsManual", required = false)
	public boolean isManual;

	@Nullable
	private String id;
	@Element(name = "Start", required = false)
	private double start;
	@Element(name = "End", required = false)
	private double end;
	@Element(name = "Distance", required = false)
	private double distance;
	@Nullable
	private String vehicleID;
	@Nullable
	private String odometerItemType;

	/**
	 * Stored separately from vehicleID. Only vehicleID takes part in equals, hashCode and
	 * getVehicleID.
	 */
	@Nullable
	private String vehicleId;

	/**
	 * When the instance is a Realm proxy subclass, it injects its object context during
	 * construction. A plain instance skips this.
	 */
	public Odometer() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Odometer odometer = (Odometer) o;

		// Compares the raw, unclamped values with Double.compare, so NaN equals NaN but 0.0 and
		// -0.0 differ. The id, distance, isManual, odometerItemType and vehicleId fields are
		// ignored.
		return Double.compare(odometer.realmGet$start(), realmGet$start()) == 0
				&& Double.compare(odometer.realmGet$end(), realmGet$end()) == 0
				&& Objects.equals(realmGet$vehicleID(), odometer.realmGet$vehicleID());
	}

	public double getDistance() {
		// Derived from the clamped start and end, never from the stored distance field. For
		// example, start 100 and end 150 give 50. Start 0 gives 0. End 90 with start 100 gives 0.
		return getEnd() > getStart() && getStart() > 0 ? getEnd() - getStart() : 0;
	}

	public double getEnd() {
		// Negative stored values read back as 0. The stored value itself is left unchanged.
		return realmGet$end() < 0 ? 0 : realmGet$end();
	}

	@NonNull
	public String getId() {
		// Returns the raw id through Validator.getValidString, which backs the @NonNull contract
		// of this getter.
		return Validator.getValidString(realmGet$id());
	}

	@NonNull
	public String getOdometerItemType() {
		return Validator.getValidString(realmGet$odometerItemType());
	}

	public double getStart() {
		return realmGet$start() < 0 ? 0 : realmGet$start();
	}

	@NonNull
	public String getVehicleID() {
		return Validator.getValidString(realmGet$vehicleID());
	}

	@NonNull
	public String getVehicleId() {
		return Validator.getValidString(realmGet$vehicleId());
	}

	@Override
	public int hashCode() {
		// Hashes the same three raw fields that equals compares, which keeps the two consistent.
		return Objects.hash(realmGet$start(), realmGet$end(), realmGet$vehicleID());
	}

	@Override
	public double realmGet$distance() {
		return distance;
	}

	@Override
	public double realmGet$end() {
		return end;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public boolean realmGet$isManual() {
		return isManual;
	}

	@Override
	public String realmGet$odometerItemType() {
		return odometerItemType;
	}

	@Override
	public double realmGet$start() {
		return start;
	}

	@Override
	public String realmGet$vehicleID() {
		return vehicleID;
	}

	@Override
	public String realmGet$vehicleId() {
		return vehicleId;
	}

	@Override
	public void realmSet$distance(double distance) {
		this.distance = distance;
	}

	@Override
	public void realmSet$end(double end) {
		this.end = end;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$isManual(boolean isManual) {
		this.isManual = isManual;
	}

	@Override
	public void realmSet$odometerItemType(String odometerItemType) {
		this.odometerItemType = odometerItemType;
	}

	@Override
	public void realmSet$start(double start) {
		this.start = start;
	}

	@Override
	public void realmSet$vehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	@Override
	public void realmSet$vehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setDistance(double distance) {
		realmSet$distance(distance);
	}

	public void setEnd(double end) {
		realmSet$end(end);
	}

	public void setId(@Nullable String id) {
		realmSet$id(id);
	}

	public void setOdometerItemType(@Nullable String odometerItemType) {
		realmSet$odometerItemType(odometerItemType);
	}

	public void setStart(double start) {
		realmSet$start(start);
	}

	public void setVehicleID(@Nullable String vehicleID) {
		realmSet$vehicleID(vehicleID);
	}

	public void setVehicleId(@Nullable String vehicleId) {
		realmSet$vehicleId(vehicleId);
	}

	/**
	 * Each constant carries its own string, and toString returns that string instead of the
	 * constant name.
	 */
	public enum OdometerType {
		TITLE("ODOMETER_TITLE"), ADD("ODOMETER_ADD"), ITEM("ODOMETER_ITEM");

		private final String name;

		OdometerType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}


	@Override
	public String toString() {
		// Prints the raw stored fields, so start and end may be negative here even though their
		// getters return 0.
		return "Odometer{" +
				"isManual=" + realmGet$isManual() +
				", id='" + realmGet$id() + '\'' +
				", start=" + realmGet$start() +
				", end=" + realmGet$end() +
				", distance=" + realmGet$distance() +
				", vehicleID='" + realmGet$vehicleID() + '\'' +
				", odometerItemType='" + realmGet$odometerItemType() + '\'' +
				", vehicleId='" + realmGet$vehicleId() + '\'' +
				'}';
	}
}
