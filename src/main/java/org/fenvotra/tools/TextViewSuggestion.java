/*
 * A TextView that can carry a Suggestion object alongside its text; the standard constructors
 * leave it null, and the Suggestion-taking constructor or setSuggestion assigns it. This class
 * does not set the displayed text from it.
 */
package org.fenvotra.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSuggestion extends TextView {
  private Suggestion suggestion = null;
  
  public TextViewSuggestion(Context context) {
    super(context);
  }

  public TextViewSuggestion(Context context, AttributeSet attrs) {
    super(context,attrs);
  }

  public TextViewSuggestion(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
  }
  
  public TextViewSuggestion(Suggestion suggestion, Context context) {
    super(context);
    this.suggestion = suggestion;
  }

  public Suggestion getSuggestion() {
    return suggestion;
  }

  public void setSuggestion(Suggestion suggestion) {
    this.suggestion = suggestion;
  }

}
