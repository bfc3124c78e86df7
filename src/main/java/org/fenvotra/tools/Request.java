/*
 * Sends one HTTP request over an HttpsURLConnection and reports the whole response body, or a
 * failure, to registered listeners. ExecuteThreadedRequest builds a Request on a new thread,
 * attaches one listener and runs executeRequest there, so callbacks arrive on that background
 * thread rather than on the caller's. executeRequest sets the headers, writes the body for POST,
 * reads a 2xx or 3xx response into a string and calls newOutputStream on each listener; any
 * exception along the way ends in requestFailed instead. The listener list is emptied after each
 * call, so listeners must be added again before an instance is reused.
 */
package org.fenvotra.tools;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.fenvotra.shabbattimes.COApplication;

public class Request {
  public Object target = null;

  public interface RequestResponseListener {
    public void newOutputStream(String stringStream, Object target);
    public void requestFailed(Exception ex, Object target);
  }

  private List<RequestResponseListener> listeners = new ArrayList<RequestResponseListener>();
  private String method, postMessage, authorizationKey, contentType, headerAccept, cacheControl;

  public static void ExecuteThreadedRequest(final String _authorizationKey, final String _headerAccept, final String _url, RequestResponseListener _listener, final Object _target) {
    ExecuteThreadedRequest(_authorizationKey, _headerAccept, _url, _listener, _target, "GET");
  }
  
  public static void ExecuteThreadedRequest(final String _authorizationKey, final String _headerAccept, final String _url, RequestResponseListener _listener, final Object _target, final String method) {
    ExecuteThreadedRequest(_authorizationKey, _headerAccept, _url, _listener, _target, method, null);
  }
  
  public static void ExecuteThreadedRequest(final String _authorizationKey, final String _headerAccept, final String _url, RequestResponseListener _listener, final Object _target, final String method, final String cacheControl) {
    // A null listener is swapped for a no-op one so the worker thread can register and notify it
    // without null checks.
    final RequestResponseListener __listener = _listener == null ?
        new RequestResponseListener() {
          @Override
          public void newOutputStream(String outputStream, Object target) {}
          @Override
          public void requestFailed(Exception exception, Object target) {}
        }
      : _listener;

    Thread t = new Thread() {
      public void run() {
        Request x = new Request(_authorizationKey, _headerAccept, method, cacheControl);
        if (_target != null)
          x.target = _target;

        x.addListener(__listener);
        try
        {
          x.executeRequest(_url);
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    };

    // Priority 10 equals Thread.MAX_PRIORITY.
    t.setPriority(10);
    t.start();
  }

  public Request(String authorizationKey, String headerAccept, String method, String cacheControl) {
    this.authorizationKey = authorizationKey;
    this.headerAccept = headerAccept;
    this.method = method;
    this.cacheControl = cacheControl;
  }

  public Request(String authorizationKey, String headerAccept) {
    this(authorizationKey, headerAccept, "GET");
  }

  public Request(String authorizationKey, String headerAccept, String method) {
    this(authorizationKey, headerAccept, method, null);
  }
  
  /**
   * contentType and postMessage stay in fields, so a later call to the one-argument overload on
   * the same instance sends them again.
   */
  public void executeRequest(String queryString, String postMessage, String contentType)
    throws IOException
  {
    this.contentType = contentType;
    this.postMessage = postMessage;
    executeRequest(queryString);
  }
  
  public void executeRequest(String queryString)
      throws IOException
    {
    try {
      URL url = new URL(queryString);
      String userAgent = System.getProperty("http.agent");
      // The cast requires an https URL; an http URL makes it throw ClassCastException, which the
      // outer catch reports as requestFailed.
      HttpURLConnection urlConn = (HttpsURLConnection)url.openConnection();
      try {
        urlConn.setRequestMethod(this.method);
        urlConn.setRequestProperty("Authorization", this.authorizationKey);
        urlConn.setRequestProperty("Accept", this.headerAccept);

        urlConn.setRequestProperty("android", ""+Build.VERSION.RELEASE);
             
        if (this.cacheControl != null) {
          urlConn.setRequestProperty("Cache-Control", this.cacheControl);
        }

        // userAgent comes from the http.agent system property; if that is unset, string
        // concatenation puts the text null at the start of the header.
        urlConn.setRequestProperty("User-Agent", userAgent + ", " + COApplication.PackageName + "/" + COApplication.VersionName);

        if (this.method.equals("POST")) {
          urlConn.setRequestProperty("Content-Type", this.contentType);
          urlConn.setDoOutput(true);

          // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
          // length need not be known up front.
          urlConn.setChunkedStreamingMode(0);
          OutputStream out = new BufferedOutputStream(urlConn.getOutputStream());

          // postMessage must be non-null for POST; the one-argument executeRequest leaves it null
          // unless it was set earlier, and the resulting NullPointerException becomes
          // requestFailed.
          out.write(this.postMessage.getBytes(Charset.forName("UTF-8")));
          
          out.flush();
          out.close();
        }

        int statusCode = urlConn.getResponseCode();
        // Accept any 2xx or 3xx status
        if ((statusCode >= 200) && (statusCode < 400)) {
          InputStream in = new BufferedInputStream(urlConn.getInputStream());

          BufferedReader r = new BufferedReader(new InputStreamReader(in));
          StringBuilder total = new StringBuilder();
          String line;
          while ((line = r.readLine()) != null) {
            // readLine strips line terminators, so a multi-line body is joined into one string
            // with no breaks between its lines.
            total.append(line);
          }
          String responseStream = total.toString();
          
          // A 204 is treated as failure even though it falls inside the accepted range; the throw
          // lands in the catch below.
          if (statusCode == 204)
            throw new Exception(new Throwable("No Results Found: " + statusCode + "; " + responseStream + ", url:" + queryString));

          Iterator<RequestResponseListener> iterator = this.listeners.iterator();
          while (iterator.hasNext()) {
            RequestResponseListener tempListenerObject = iterator.next();
            // An exception thrown by a listener here is caught below as well, so listeners may get
            // requestFailed after newOutputStream.
            tempListenerObject.newOutputStream(responseStream, this.target);
          }
        }
        else {
          throw new Exception(new Throwable("No Results Found: " + statusCode + ", url:" + queryString));
        }
      } 
      finally {
        urlConn.disconnect();
      }
    }
    catch (Exception e) {
      // Every failure, whatever its cause, reaches listeners as the same generic exception; the
      // original is only printed.
      e.printStackTrace();
      Iterator<RequestResponseListener> iterator = this.listeners.iterator();
      while (iterator.hasNext()) {
        RequestResponseListener tempListenerObject = iterator.next();
        tempListenerObject.requestFailed(new Exception(new Throwable("No Results Found")), this.target);
      }
    }

    this.listeners = new ArrayList<RequestResponseListener>();
  }

  public void addListener(RequestResponseListener toAdd)
  {
    this.listeners.add(toAdd);
  }
}
