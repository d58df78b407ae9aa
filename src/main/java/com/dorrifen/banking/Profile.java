/*
 * Holds one banking profile's identity, last sign-in time, type and three service URIs as plain
 * mutable fields with no validation or derived values. Accessors read and assign the fields
 * directly, so the Calendar and URI objects are shared with whoever passed them in.
 */
package com.dorrifen.banking;

import java.net.URI;
import java.util.Calendar;

public class Profile {
	 private URI fundsTransferURI;
     private URI payAnyoneURI;
     private URI bPayURI;
     private String profileID;
     private String profileName;
     /**
      * The getter and setter pass this same Calendar instance in and out, so a caller that changes
      * it changes this profile's value.
      */
     private Calendar lastSignIn;
     private String  profileType;

    public Profile(){}

    /**
     * Sets only identity and sign-in time; the three URIs and profileType stay null until their
     * setters run.
     */
    public Profile(String profileID, String profileName, Calendar lastSignIn) {
        this.profileID = profileID;
        this.profileName = profileName;
        this.lastSignIn = lastSignIn;
    }

    public URI getFundsTransferURI() {
        return fundsTransferURI;
    }

    public void setFundsTransferUri(URI fundsTransferURI) {
		this.fundsTransferURI = fundsTransferURI;
	}

    public URI getPayAnyoneURI() {
        return payAnyoneURI;
    }

    public void setPayAnyoneURI(URI payAnyoneURI) {
        this.payAnyoneURI = payAnyoneURI;
    }

    public URI getBPayURI() {
        return bPayURI;
    }

    public void setBPayURI(URI bPayURI) {
        this.bPayURI = bPayURI;
    }

	public String getProfileID() {
		return profileID;
	}

	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public Calendar getLastSignIn() {
		return lastSignIn;
	}

	public void setLastSignIn(Calendar lastSignIn) {
		this.lastSignIn = lastSignIn;
	}

	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}
}
