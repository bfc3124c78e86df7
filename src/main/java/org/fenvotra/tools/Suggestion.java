/*
 * Holds one suggestion entry made of a title, a value and an integer item type. parseSuggestions
 * turns a JSON response into a list of these entries.
 */
package org.fenvotra.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedList;

public class Suggestion {
  private String title, value;
  private int itemType;
  
  public Suggestion(String title, String value, int itemType) {
    this.title = title;
    this.value = value;
    this.itemType = itemType;
  }

  @Override
  public String toString() {
    // The text mixes HTML break tags with newlines, so it reads as separate lines whether it is
    // shown as HTML or as plain text.
    return "- - - - Suggestion.toString() - - - -" +
            "<br />\nthis.title: " + this.title +
            "\n<br />this.value: " + this.value +
            "\n<br />this.itemType: " + this.itemType + 
            "\n<br />- - - - - - - -";
  }
  
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getItemType() {
    return itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }
  
  /**
   * Returns null when the data is not a JSON object or has no non-null Suggestions field, and an
   * empty list when that array is empty; synchronized makes concurrent calls run one at a time.
   */
  public static synchronized LinkedList<Suggestion> parseSuggestions(String data) {
    LinkedList<Suggestion> suggestions = new LinkedList<Suggestion>();

    JsonParser parser = new JsonParser();
    JsonObject jsonObject = null;
    try {
      jsonObject = parser.parse(data).getAsJsonObject();
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    Suggestion suggestion;
    String title, value;
    int itemType;
    
    if (jsonObject.has("Suggestions") && !jsonObject.get("Suggestions").isJsonNull()) {
      JsonArray arr = jsonObject.get("Suggestions").getAsJsonArray();
      for (int i = 0; i < arr.size(); i++) {
        // This call and the getAs calls below sit outside the try, so an element that is not an
        // object, or a field of the wrong type, throws to the caller instead of returning null.
        JsonObject tempJsonObject = arr.get(i).getAsJsonObject();
        
        title = "";
        if (tempJsonObject.has("Title") && !tempJsonObject.get("Title").isJsonNull())
          title = tempJsonObject.get("Title").getAsString();
        
        value = "";
        if (tempJsonObject.has("Value") && !tempJsonObject.get("Value").isJsonNull())
          value = tempJsonObject.get("Value").getAsString();
        
        // Missing or null fields fall back to empty strings and to an item type of -1.
        itemType = -1;
        if (tempJsonObject.has("ItemType") && !tempJsonObject.get("ItemType").isJsonNull())
          itemType = tempJsonObject.get("ItemType").getAsInt();
        
        suggestion = new Suggestion(title, value, itemType);
        suggestions.add(suggestion);
        
      }
    }
    else {
      suggestions = null;
    }
   
    return suggestions;
  }
}
