/*
 * Groups a list of Time entries with location fields, a start timestamp and an information text,
 * and builds such a group from a JSON response. shabbatTimeParseResponse reads the "Groups" array
 * and takes Minutes and TimeZone from the first group's TextInformation. It turns every day of
 * every group into a Time appended to one shared list. Each group replaces the TimeSet being
 * built, so the result carries the last group's location name and start date but the days of all
 * groups. getEarliestTime scans a set's list for the entry with the smallest dateTime.
 */
package org.fenvotra.zmanim;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedList;

import org.fenvotra.tools.Tools;

public class TimeSet implements Serializable {

	private static final long serialVersionUID = -967940935079133663L;

	private int timeSetId = -1;
	private Timestamp startDate = null;
	private String location = null;
	private String locationName = null;
	/**
	 * Held by reference: the constructors and setTimes store the caller's list, and getTimes hands
	 * back that same list, so changes through either side affect this set.
	 */
	private LinkedList<Time> times = null;
	private String informationText = null;

	@Override
	public String toString() {
		return "---- TimeSet.toString() ----" + "\nlocation: " + location
				+ "\n locationName: " + locationName + "\ninformationText: " + informationText
				+ "\n---- TimeSet.toString() ----\n";
	}

	public TimeSet(	int timeSetId, String location, String locationName, LinkedList<Time> times, 
			Timestamp startDate, String informationText) {
		this.timeSetId = timeSetId;
		this.location = location;
		this.locationName = locationName;
		this.times = times;
		this.startDate = startDate;
		this.informationText = informationText;
	}

	/**
	 * Uses empty strings for location, location name and information text, a null start date and a
	 * timeSetId of -1.
	 */
	public TimeSet(LinkedList<Time> times){
		this(-1, "", "", times, null, "");
	}
	
	/**
	 * Starts with a new empty list, so getTimes is non-null until setTimes replaces it.
	 */
	public TimeSet(){
		this(-1, "", "", new LinkedList<Time>(), null, "");
	}
	
	public TimeSet( String location, String locationName, LinkedList<Time> times, Timestamp startDate,
			String informationText) {
		this(-1, location, locationName, times, startDate, informationText);
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public int getTimeSetId() {
		return timeSetId;
	}

	public String getLocation() {
		return location;
	}

	public void setTimeSetId(int timeSetId) {
		this.timeSetId = timeSetId;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public LinkedList<Time> getTimes() {
		return times;
	}

	public void setTimes(LinkedList<Time> times) {
		this.times = times;
	}

	public String getInformationText() {
		return informationText;
	}

	public void setInformationText(String informationText) {
		this.informationText = informationText;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	/**
	 * Returns null for null input, text that fails to parse as a JSON object, or a missing or
	 * JSON-null "Groups". Other required fields are read without checks, so their absence makes
	 * Gson calls throw. An empty Groups array also throws at the first get.
	 */
	public static TimeSet shabbatTimeParseResponse (String data) {
		if (data == null) {
	    	return null;
	    } else {
			TimeSet timeSet = null;
	        boolean tempDst = false;
	        LinkedList<Time> times = new LinkedList<Time>();
	
	        JsonParser parser = new JsonParser();
	        JsonObject obj = null;
	        try {
	        	// Only parsing and the top-level object conversion are guarded; the exception is
	        	// printed and null is returned.
	        	obj = parser.parse(data).getAsJsonObject();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	return null;
	        }
			if (obj.has("Groups") && !obj.get("Groups").isJsonNull()) {
				JsonArray arr = obj.get("Groups").getAsJsonArray();
	        	JsonObject objectGroup = arr.get(0).getAsJsonObject();
	        	JsonObject objectTextInformation = objectGroup.get("TextInformation").getAsJsonObject();
	    		String minutes = objectTextInformation.get("Minutes").getAsString();
	    		String timezone = objectTextInformation.get("TimeZone").getAsString();
	    		// A zone without a minus sign gets a leading plus, so "2" becomes "+2" while "-5"
	    		// is kept.
	    		if (!timezone.contains("-")) {
	    			timezone = "+" + timezone;
	    		}
	    		for (int i=0; i<arr.size(); i++) {
	    			objectGroup = arr.get(i).getAsJsonObject();
	        		JsonArray arrayDays = objectGroup.get("Days").getAsJsonArray();
	                String locationName = "";
	                if (objectGroup.has("LocationName") && !objectGroup.get("LocationName").isJsonNull()) {
	                	locationName = objectGroup.get("LocationName").getAsString();
	                }
	                
	                String startDate = objectGroup.get("GmtStartDate").getAsString();
	                // Drops the first six and last two characters before passing the text to
	                // Tools.mil1970ToTimestamp, so "/Date(1234)/" passes "1234".
	                Timestamp timestampStartDate = Tools.mil1970ToTimestamp(startDate.substring(6, startDate.length()-2));
	                for (int j=0; j<arrayDays.size(); j++) {
	        			JsonObject objectDay = arrayDays.get(j).getAsJsonObject();
	    	            String date = objectDay.get("GmtDate").getAsString();
	    	            Timestamp timestamp = Tools.mil1970ToTimestamp(date.substring(6, date.length()-2));
	    	            String jewishDate = objectDay.get("JewishDate").getAsString();
	    	            String jewishMonthName = objectDay.get("JewishMonthName").getAsString();
	    	            String title = objectDay.get("Title").getAsString();
	    	            String time = objectDay.get("Time").getAsString();
	    	            String note = objectDay.get("Note").getAsString();
	    	            String headerTitle = objectDay.get("HeaderTitle").getAsString();
	    	            // True only when the text equals "True" exactly; "true" or "1" give false.
	    	            boolean dst = objectDay.get("Dst").getAsString().equals("True");
	    	            // A non-numeric HeaderArticleId throws NumberFormatException out of this
	    	            // method.
	    	            int headerArticleId = Integer.parseInt(objectDay.get("HeaderArticleId").getAsString());
	    	            // Each entry gets an empty name, a helpArticleId of -1 and a timeSetId of
	    	            // -1 through the shorter Time constructor.
	    	            Time tempTime = new Time(-1, timestamp, jewishDate,
	    	                    time, jewishMonthName, "", note, title, headerTitle, headerArticleId, -1, dst);
	    	            times.add(tempTime);
	                    // The DST flag shown in the information text comes only from the first day
	                    // of the first group.
	                    if (i==0 && j==0) {
	                        tempDst = dst;
	                	}
    				}
	                // Rebuilt for each group with a null list, so only the last group's location
	                // name and start date survive; the minutes and zone from the first group are
	                // reused in every build.
	                timeSet = new TimeSet("", locationName, null,
	                        timestampStartDate, ("Candle Lighting: " + minutes
	                        + " mins. before sunset \nTime Zone: " + timezone + " | DST: " + (tempDst ? "Yes" : "No")));
	    		}
	            
	            // Because Groups has at least one element here, timeSet is non-null. It receives
	            // the shared list holding the days of all groups in order.
	            timeSet.setTimes(times);
	        } else {
	        	return null;
	        }
	        return timeSet;
	    }
	}

	/**
	 * Returns null when the list is null or empty, and throws if timeSet or any entry's dateTime
	 * is null. The strict comparison keeps the first of equal times, so entries whose dateTimes
	 * order as 30, 10, 10 return the second entry.
	 */
	public static Time getEarliestTime(TimeSet timeSet) {
		Time earliestTime;
		if (timeSet.getTimes() != null && timeSet.getTimes().size() != 0) {
			earliestTime = timeSet.getTimes().getFirst();
			for (Time tempTime : timeSet.getTimes()) {
				if (tempTime.getDateTime().compareTo(earliestTime.getDateTime()) < 0) {
					earliestTime = tempTime;
				}
			}
		} else {
			earliestTime = null;
		}
		return earliestTime;
	}
}
