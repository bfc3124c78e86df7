/*
 * Holds one string preference, findMe, which the no-argument constructor sets to "-1" and the
 * getter and setter read and replace directly.
 */
package org.fenvotra.userPreferences;

public class UserPreferences {
	
	private String findMe;

	public UserPreferences() {
		this("-1");
	}
	
	public UserPreferences(String findMe) {
		this.findMe = findMe;
	}

	public String getFindMe() {
		return findMe;
	}

	public void setFindMe(String findMe) {
		this.findMe = findMe;
	}
	
	@Override
	public String toString() {
		return "---- UserPreferences.toString() ----\nfindMe: " + findMe;
	}
}
