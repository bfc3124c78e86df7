/*
 * A RelativeLayout that carries an optional Time value beside its views; the three standard
 * constructors leave it null, while the Time-taking constructor or setTime assigns it, and getTime
 * returns it unchanged.
 */
package org.fenvotra.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.fenvotra.zmanim.Time;

public class ParshaHeader extends RelativeLayout {
  private Time time = null;
  
  public ParshaHeader(Context context) {
    super(context);
  }

  public ParshaHeader(Context context, AttributeSet attrs) {
    super(context,attrs);
  }

  public ParshaHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
  }
  
  public ParshaHeader(Time time, Context context) {
    super(context);
    this.time = time;
  }

  public Time getTime() {
    return time;
  }

  public void setTime(Time time) {
    this.time = time;
  }
}
