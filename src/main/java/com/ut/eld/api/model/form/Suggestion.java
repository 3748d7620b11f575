/*
 * XML payload of prefilled values for a form: terminal and company addresses, from/to addresses, a
 * date, notes, and a distance kept as text. It also carries lists of vehicles, trailers, shipping
 * documents and co-drivers. Every element is optional. The string fields are read-only through
 * getters, while the lists are public fields.
 */
package com.ut.eld.api.model.form;

import androidx.annotation.Nullable;

import com.ut.eld.api.model.Trailer;
import com.ut.eld.view.tab.profile.data.model.CoDriver;
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle;
import com.ut.eld.view.tab.profile.data.model.ShippingDocument;

import io.realm.RealmList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Suggestion {

	@Element(name = "HomeTerminalAddress", required = false)
	@Nullable
	private String homeTerminalAddress;
	@Element(name = "CompanyName", required = false)
	@Nullable
	private String companyName;
	@Element(name = "CompanyAddress", required = false)
	@Nullable
	private String companyAddress;
	@Element(name = "Distance", required = false)
	@Nullable
	private String distance;
	@Element(name = "FromAddress", required = false)
	@Nullable
	private String fromAddress;
	@Element(name = "ToAddress", required = false)
	@Nullable
	private String toAddress;
	/**
	 * Bound to the XML element "FormDate", which differs from the field name fromDate, so renaming
	 * one does not rename the other.
	 */
	@Element(name = "FormDate", required = false)
	@Nullable
	private String fromDate;
	@Element(name = "Notes", required = false)
	@Nullable
	private String notes;

	@Nullable
	public String getCompanyAddress() {
		return companyAddress;
	}

	@Nullable
	public String getCompanyName() {
		return companyName;
	}

	@Nullable
	public String getFromAddress() {
		return fromAddress;
	}

	@Nullable
	public String getFromDate() {
		return fromDate;
	}

	@Nullable
	public String getHomeTerminalAddress() {
		return homeTerminalAddress;
	}

	@Nullable
	public String getNotes() {
		return notes;
	}

	@Nullable
	public String getToAddress() {
		return toAddress;
	}

	/**
	 * Each list starts out empty rather than null. A reader gets an empty list unless parsing
	 * assigns a new one. The four lists all use "item" as the entry name under their own wrapper
	 * element.
	 */
	@ElementList(entry = "item", name = "Vehicles", required = false)
	public RealmList<ProfileVehicle> vehicles = new RealmList<>();

	@ElementList(entry = "item", name = "Trailers", required = false)
	public RealmList<Trailer> trailerList = new RealmList<>();

	@ElementList(entry = "item", name = "ShippingDocuments", required = false)
	public RealmList<ShippingDocument> shippingDocumentList = new RealmList<>();

	@ElementList(entry = "item", name = "CoDrivers", required = false)
	public RealmList<CoDriver> coDriverList = new RealmList<>();
}
