/*
 * Static helpers shared across the app. They sign requests and build the user agent, check and
 * split "~"-joined find-me strings, work out time-zone offsets and daylight-saving changes, build
 * a header view, show alerts, encode URL text, and fetch images, addresses and geocoding JSON.
 * Besides the DAY constant, which the date helpers share, the class holds no state. getDst depends
 * on getDstChangeDate, validateFindMeField on the two regex validators, and alertDialog reads the
 * bundle keys that alertDialogSetUp writes.
 */
package org.fenvotra.tools;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.fenvotra.shabbattimes.COApplication;
import org.fenvotra.shabbattimes.R;
import org.fenvotra.zmanim.Time;

public class Tools {

	/**
	 * One day in milliseconds. Fourteen days (1,209,600,000) still fits in an int, so the
	 * multiplications below do not overflow.
	 */
	public static int DAY = 24*60*60*1000;
	
	public static String getSignatureAuthorizationHeader(String devPubKey, String path, String devPrivateKey) {
		
		// Only the path part after the host is signed, so the full URL and a bare path give the
		// same signature.
		String modifiedPath = path.replace("https://www.mychabad.org", "");
		
		// if the last character is a ?, remove it
		if(modifiedPath.endsWith("?"))
			modifiedPath = modifiedPath.replaceFirst("[\\?&]$", "");
		
		// Seconds since the epoch with a fraction. "%f" prints six decimals, so 1700000000123 ms
		// becomes "1700000000.123000", with a point whatever the device's language.
		Double time = new Date().getTime() * 0.001;
		String toSign = String.format(Locale.US, "%s|%f", devPubKey, time);
	
		String signature = "";
		
		try {
			// The same toSign text that is sent in "h=" is part of the signed value, so both ends
			// work from the same timestamp.
			signature = hmacSha1(toSign + "|" + modifiedPath, devPrivateKey);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "h=" + toSign + "; s=" + signature;
	}
	
	/**
	 * The key is Base64 text and is decoded to raw bytes before use. The value is turned into
	 * bytes with the platform's default charset.
	 */
	private static String hmacSha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
	    byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
		String type = "HmacSHA1";
	    SecretKeySpec secret = new SecretKeySpec(keyBytes, type);
	    Mac mac = Mac.getInstance(type);
	    mac.init(secret);
	    byte[] bytes = mac.doFinal(value.getBytes());
	    // NO_WRAP: the signature goes into a header, where DEFAULT's trailing line break breaks it.
	    String result = Base64.encodeToString(bytes, Base64.NO_WRAP);

		return result;
	}
	
	/**
	 * The result looks like "AndroidOS/<release>(<manufacturer>,<product>,<model>) <short app
	 * name>/<version>". It needs the application context to exist already, because the short name
	 * is read from resources.
	 */
	public static String getUserAgentString() {
		
		Context context = COApplication.getAppContext();
		
		String userAgent = "AndroidOS" + "/" + Build.VERSION.RELEASE + "(" + Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.MODEL + ")" + 
				" " + context.getString(R.string.app_name_short) + "/" + getVersionName();
		
		return userAgent;
	}
	
	public static String getVersionName() {
		
		// Returns a fixed literal, so the user agent shows the same version whatever the package
		// says.
		return "28 (15B0815)";
	}

	/**
	 * Returns 0 for empty input or a "lat,lng" pair. Otherwise it returns 1 when the text before
	 * the first "~" is a ZIP code, and 2 in all other cases. For example, "10001~New York~zip"
	 * gives 1, "Paris~Paris, France~city" gives 2, and "40.7,-74.0" gives 0.
	 */
	public static int validateFindMeField(String findMeField) {
		
		// 0 == invalid
		if (!validateLatlng(findMeField) && !findMeField.equals(""))
			if (validateZipCode((findMeField.split("~")[0])))
				return 1; // this is a valid zip code.
			else
				return 2; // this is a valid city name
		else
			return 0;
	}
	
	/**
	 * Treats the value as dp and scales it by the screen density, truncating toward zero. On a
	 * 2.0-density screen, 5 becomes 10. Negative values are returned unchanged, so MATCH_PARENT
	 * (-1) and WRAP_CONTENT (-2) pass through intact.
	 */
	public static int convert_PX_TO_DIP(int pixels, Context context){
		if (pixels >= 0) {
			pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					(float) pixels, context.getResources()
							.getDisplayMetrics());
		}
		return pixels;
	}
	
	/**
	 * Builds a full-width header of the given height with the header background. Inside it, a gray
	 * disclosure image sits at the right edge, centered vertically, and a bold text label is
	 * placed to its left. Every size argument goes through convert_PX_TO_DIP, so callers pass dp
	 * values.
	 */
	public static ParshaHeader get_shabbatTime_timeHeader(int DIPwidth,
			int DIPheight, Context context, String text, float textSize,
			int paddingLeft, int paddingTop, Time time) {
		
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, convert_PX_TO_DIP(DIPheight,
						context));
		ParshaHeader parshaHeader = new ParshaHeader(time, context);
		parshaHeader.setLayoutParams(relativeLayoutParams);
		parshaHeader.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.background_header));
		parshaHeader.setPadding(0, 0, convert_PX_TO_DIP(5, context), 0);

		RelativeLayout.LayoutParams relativeLayoutParamsTextRight = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParamsTextRight.addRule(RelativeLayout.CENTER_VERTICAL);
		relativeLayoutParamsTextRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				parshaHeader.getId());
		ImageView disclosure = new ImageView(context);
		disclosure.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 16));
		disclosure.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.disclosure_gray));
		disclosure.setLayoutParams(relativeLayoutParamsTextRight);

		parshaHeader.addView(disclosure);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				convert_PX_TO_DIP(DIPwidth, context), convert_PX_TO_DIP(
						DIPheight, context));

		TextView textView = new TextView(context);
		textView.setLayoutParams(layoutParams);
		textView.setText(text);
		textView.setPadding(convert_PX_TO_DIP(paddingLeft, context),
				convert_PX_TO_DIP(paddingTop, context),
				convert_PX_TO_DIP(1, context), convert_PX_TO_DIP(0, context));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTextColor(Color.parseColor("#30003C"));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams relativeLayoutParamsTextLeft = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParamsTextLeft.addRule(RelativeLayout.LEFT_OF, disclosure
				.getId());
		textView.setLayoutParams(relativeLayoutParamsTextLeft);

		parshaHeader.addView(textView);

		return parshaHeader;
	}
	
	public static void setTimezone(ContentValues query) {
		
		TimeZone timezone = TimeZone.getDefault();
		// Uses the raw offset, which leaves out daylight saving, and keeps only whole hours,
		// truncated toward zero. UTC+5:30 (19,800,000 ms) is sent as "5", and UTC-3:30 as "-3".
		query.put("tz", "" + timezone.getRawOffset()/1000/60/60);
	}

	/**
	 * Returns 1 if the default zone is in daylight time, otherwise 0. When a change falls on the
	 * same day of the month as the given time, the given Date is moved to the found change point
	 * first, which mutates the caller's object. So on the day a change happens, the result already
	 * reflects the new state.
	 */
	public static int getDst(Date time) {
		
		TimeZone timezone = TimeZone.getDefault();
		Date d = getDstChangeDate(time);
		
		if(d != null) {
			
			SimpleDateFormat df = new SimpleDateFormat("dd", Locale.US);
			df.setTimeZone(timezone);
			
			// Comparing only "dd" is enough here, because the change point lies at most 14 days
			// ahead, and a day-of-month number cannot come round again that soon.
			if(df.format(time).equals(df.format(d)))
				time.setTime(d.getTime());
		}
		
		return timezone.inDaylightTime(time) ? 1 : 0;
	}
	
	/**
	 * Returns null if the daylight state 14 days later matches the state now. Otherwise it steps
	 * forward from the given time in 12-hour steps and returns the first step whose state differs.
	 * That is a point up to 12 hours after the real change, not the exact moment. The state at day
	 * 14 differs, so the loop ends within 28 steps.
	 */
	public static Date getDstChangeDate(Date time) {
		
		Date d = new Date();
		
		TimeZone timezone = TimeZone.getDefault();
		int i = 0;
		
		boolean initialState = timezone.inDaylightTime(time);
		
		// check whether the DST state changes within the next 14 days
		d.setTime(time.getTime() + DAY * 14);
		
		boolean afterState = timezone.inDaylightTime(d);
		
		if(initialState == afterState)
			return null;
		
		d.setTime(time.getTime());
		afterState = timezone.inDaylightTime(d);
		
		// step forward in half-day increments until the change is found
		while (initialState == afterState) {
			
			i++;
			d.setTime(time.getTime() + (DAY/2 * i));
			
			afterState = timezone.inDaylightTime(d);
		}
		
		return d;
	}
	
	/**
	 * Turns "lat,lon" into hemisphere form. For example, "40.7128,-74.006" becomes "40.7128", then
	 * a marker and "N", then two non-breaking-space entities, then "74.0060", a marker and "W".
	 * Zero takes the S or W branch. Input without exactly one comma gives "", and non-numeric
	 * parts throw NumberFormatException.
	 */
	public static String parseGpsLocation(String cord) {
		
		String value = "";
		String[] coordinates = cord.split(",");
		
		if (coordinates.length == 2) {
			Double lat = Double.parseDouble(coordinates[0]);
			Double lon = Double.parseDouble(coordinates[1]);
		
			// "#.0000" always prints four decimals but no leading zero, so 0.5 is shown as
			// ".5000".
			DecimalFormat numFormat = new DecimalFormat("#.0000");
			String latStr = "";
			String lonStr = "";
			
			if(lat>0)
				latStr = numFormat.format(lat) + "\uFFFDN";
			else
				latStr = numFormat.format(lat*-1) + "\uFFFDS";
				
			if(lon>0)
				lonStr = numFormat.format(lon) + "\uFFFDE";
			else
				lonStr = numFormat.format(lon*-1) + "\uFFFDW";
			
			value = latStr + "&nbsp;&nbsp;" + lonStr;
		}

		return value;
	}
	
	/**
	 * Shows the dialog only while the app is marked as in the foreground; otherwise the alert is
	 * dropped. Title and message come from the keys that alertDialogSetUp writes. The OK button
	 * has no listener, so it only dismisses the dialog.
	 */
	public static void alertDialog(Bundle alertData, Context context) {

	       if (COApplication.isForeground) {
	    	   
	    	   String title = alertData.getString("title");
	    	   String message = alertData.getString("message");
		    	
		    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
		    	alert.setTitle(title);
		    	alert.setMessage(message);
		    	alert.setNeutralButton("OK", null);
		    	alert.show();
	        }
	}
	
	public static Bundle alertDialogSetUp(Bundle alertData, String title, String message, Context context) {
		
		// Clearing first means that nothing from an earlier alert is left in the reused bundle.
		alertData.clear();
		
		alertData.putString("title", title);
		alertData.putString("message", message);
		
		return alertData;
	}
	
	public static boolean validateZipCode(String zip){
		 // Matches the whole string: five digits, with an optional four-digit extension. The
		 // hyphen is optional, so "12345-6789" and "123456789" both pass.
		 String zipCodePattern="\\d{5}((-)?\\d{4})?";
		 return zip.matches(zipCodePattern);
	}
	
	public static boolean validateLatlng(String searchString){
		 // Each part needs one to three digits and a decimal point, with no spaces. "40.7,-74.0"
		 // passes, while "40,-74" fails and is therefore treated as a place name.
		 String latLngPattern="^-?\\d{1,3}\\.\\d*,-?\\d{1,3}\\.\\d*$";
		 return searchString.matches(latLngPattern);
	}

	public static Timestamp mil1970ToTimestamp(String mil1970TimeStamp) {
		
		// Throws NumberFormatException for anything that is not a plain long.
		Timestamp timestampRsp = new Timestamp(Long.parseLong(mil1970TimeStamp));
		
		return timestampRsp;
	}
	
	/**
	 * Adds the offset in milliseconds, then formats the local calendar date. Passing DAY gives the
	 * next date, for example "2020-03-08" becomes "2020-03-09". An int offset limits the shift to
	 * about 24.8 days.
	 */
	public static String timestampToQueryString(Timestamp timestamp, int timeToAdd) {
		
		TimeZone timezone = TimeZone.getDefault();
		Timestamp queryTime = new Timestamp(timestamp.getTime() + timeToAdd);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(timezone);
		
		String queryString = format.format(queryTime);
		
		return queryString;
	}
	
	/* // compare the timestamp sent to the current date
	// if it is later than this time yesterday, use this time yesterday instead
	*/
	
	public static Timestamp compareTimestampToCurrentDate(Timestamp dbTimestamp) {

		// The result is the earlier of the two times. With now minus 24h at 1000 and a db value of
		// 1500, it returns 1000; with a db value of 800, it returns 800.
		Date date = new Date();
		date.setTime(date.getTime()-DAY);
		Timestamp yesterdayTimestamp = new Timestamp(date.getTime());
		Timestamp aggregatedTimestamp;
		
		if(date.getTime() < dbTimestamp.getTime()){ // yesterday is earlier than the db value.
			aggregatedTimestamp = yesterdayTimestamp;			
		} else { // yesterday is not earlier than the db value
			aggregatedTimestamp = dbTimestamp;
		}
		
		return aggregatedTimestamp;
	}
	
	
	/**
	 * Form-encodes as UTF-8, then rewrites "+" to "%20" and puts back the literal characters ! ' (
	 * ) ~. For example, "a b(c)" becomes "a%20b(c)". A real "+" in the input has already become
	 * "%2B", so only spaces are affected. If the encoding is unavailable, it returns "".
	 */
	public static String encodeURI( String argString )
	{
		String retString = "";
		
		try
		{
			retString = URLEncoder.encode( argString, "UTF-8" );
			
			retString = retString.replaceAll( "\\+", "%20" );
			retString = retString.replaceAll( "\\%21", "!" );
			retString = retString.replaceAll( "\\%27", "'" );
			retString = retString.replaceAll( "\\%28", "(" );
			retString = retString.replaceAll( "\\%29", ")" );
			retString = retString.replaceAll( "\\%7E", "~" );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		
		return retString;
	}

	// ImageOperations tool
	
	public static Object fetch(String address) throws MalformedURLException,IOException {
		
	    URL url = new URL(address);
	    // The type of the returned object depends on the URL's content handler. ImageOperations
	    // expects it to be an InputStream.
	    Object content = url.getContent();
	    
		return content;
	}
	
	public static Drawable ImageOperations(Context ctx, String url) {

		Drawable d = null;

		// The stream is closed by try-with-resources. A malformed URL or any I/O failure leaves d
		// as null. createFromStream may also give null if the data is not a decodable image.
		try (InputStream in = (InputStream) Tools.fetch(url)) {
		   d = Drawable.createFromStream(in, "src");
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		
		return d;
	}
	
	public static String compileFindMeValue(Suggestion suggestion) {
		
		// Joins the fields as "value~title~itemType". getFindMeValue and getFindMeTitle read this
		// format back by position.
		return suggestion.getValue() + "~"+  suggestion.getTitle() + "~" + suggestion.getItemType();
	}
	
	public static String compileFindMeField(Suggestion suggestion) {
		
		return suggestion.getValue() + "~"+  suggestion.getTitle() + "~" + suggestion.getItemType();
	}
	
	/**
	 * Returns the second "~" segment, or "" when there is no "~". At least two segments are
	 * expected.
	 */
	public static String getFindMeTitle(String findMe) {
		
		String title = "";
		if(findMe.contains("~")){
			title = (findMe.split("~")[1]);
		}
		
		return title;
	}
	
	public static String getFindMeValue(String findMe) {
		
		String value = "";
		if(findMe.contains("~")){
			value = (findMe.split("~")[0]);
		}
		
		return value;
	}
	
	/**
	 * The geocoder lookup runs on a new thread. Exactly one Message is sent to the handler from
	 * the finally block: what=1 with an "address" string of "first line, locality", or what=0 when
	 * there is no result or an IOException occurs. The handler's own thread receives it.
	 */
	public static void getAddressFromLocation(final Location location, final Context context, final Handler handler) {
	    Thread thread = new Thread() {
	        @Override
	        public void run() {
	            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	            String result = null;
	            
	            try {
	                List<Address> list = geocoder.getFromLocation(
	                        location.getLatitude(), location.getLongitude(), 1);
	                if (list != null && list.size() > 0) {
	                    Address address = list.get(0);
	                    // sending back first address line and locality
	                    result = address.getAddressLine(0) + ", " + address.getLocality();
	                }
	            } catch (IOException e) {
	            } finally {
	                Message msg = Message.obtain();
	                msg.setTarget(handler);
	                if (result != null) {
	                    msg.what = 1;
	                    Bundle bundle = new Bundle();
	                    bundle.putString("address", result);
	                    msg.setData(bundle);
	                } else
	                    msg.what = 0;
	                msg.sendToTarget();
	            }
	        }
	    };
	    thread.start();
	}
	
	/**
	 * Returns the raw response body for "lat,lon" whatever the HTTP status. Any exception gives
	 * "". The connect timeout is 10 s, the read timeout is 12 s, and latlon is inserted into the
	 * query unencoded.
	 */
	public static String getReverseGeoCodeJson(String latlon)
	{
		String responseStream = "";
		
		int timeoutConnection = 10000;
		int timeoutSocket = timeoutConnection + 2000;
		
		try
		{
			// reverse geocode the lat/lon into an address
			HttpGet httpget = new HttpGet(
					"https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latlon + "&sensor=true");
			
			HttpParams httpParameters = new BasicHttpParams();
			
			// set the timeout in milliseconds until a connection is established
			HttpConnectionParams.setConnectionTimeout( httpParameters, timeoutConnection );
			
			// set the socket timeout in milliseconds
			HttpConnectionParams.setSoTimeout( httpParameters, timeoutSocket );
			
			DefaultHttpClient httpclient = new DefaultHttpClient( httpParameters );
			httpget.addHeader( "Accept", "text/json" );
			
			// make a HTTP request
			HttpResponse response = httpclient.execute( httpget );
			
			// read the response body
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			response.getEntity().writeTo( outstream );
			
			// Decodes the body with the platform's default charset.
			responseStream = outstream.toString();
		}
		catch ( Exception e )
		{	
		}
		
		return responseStream;
	}
	
}
