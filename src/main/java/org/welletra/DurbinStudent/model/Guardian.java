/*
 * Models a guardian account read from JSON, with contact details, a picture URL and a nested
 * package record parsed by PkgItem. parseGuardianList is the public entry point: it walks a JSON
 * array and calls the private single-item parser for each object. The getters then expose the
 * contact fields.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guardian implements Serializable{
	private int id;
	/**
	 * ppUrl and postalAddress are filled from the JSON keys "image" and "address", not from keys
	 * matching their own names.
	 */
	private String name, email, phone, ppUrl, postalAddress, updatedAt, createdAt;
	private PkgItem assignedPkg;
		
	public Guardian(int id, String name, String email, String phone,
			String ppUrl, String postalAddress, String updatedAt,
			String createdAt, PkgItem assignedPkg) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.ppUrl = ppUrl;
		this.postalAddress = postalAddress;
		this.updatedAt = updatedAt;
		this.createdAt = createdAt;
		this.assignedPkg = assignedPkg;
	}

	/**
	 * Private, so only parseGuardianList calls it. The "package" sub-object is handed whole to
	 * PkgItem.parsePkgItem.
	 */
	private static Guardian parseGuardian(JSONObject jsObj) {
		return new Guardian(
			AppUtils.getIntJ(jsObj, "id"),
			AppUtils.getStringJ(jsObj, "name"),
			AppUtils.getStringJ(jsObj, "email"),
			AppUtils.getStringJ(jsObj, "phone"),
			AppUtils.getStringJ(jsObj, "image"),
			AppUtils.getStringJ(jsObj, "address"),
			AppUtils.getStringJ(jsObj, "updated_at"),
			AppUtils.getStringJ(jsObj, "created_at"),
			PkgItem.parsePkgItem(AppUtils.getJSONObjectJ(jsObj, "package"))
		);
	}
	
	/**
	 * An array entry that is not a JSON object makes getJSONObject throw; the exception is printed
	 * and that entry is skipped. Three entries with one bad one therefore give a two-item list in
	 * the original order.
	 */
	public static ArrayList<Guardian> parseGuardianList(JSONArray jsGuardianList){
		int nGuardians = jsGuardianList.length();
		ArrayList<Guardian> guardianList = new ArrayList<>();
		for(int i=0; i<nGuardians; i++){
			try {
				JSONObject jsItem = jsGuardianList.getJSONObject(i);
				guardianList.add(Guardian.parseGuardian(jsItem));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return guardianList;
	}
	
	public String getEmail() {
		return email;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getPostalAddress() {
		return postalAddress;
	}
	
	public String getPpUrl() {
		return ppUrl;
	}

    @Override
    public String toString() {
        return "Guardian{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", postalAddress='" + postalAddress + '\'' +
                ", ppUrl='" + ppUrl + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", assignedPkg=" + assignedPkg +
                '}';
    }
}
