/*
 * Performs one HTTP request on a background timer thread and hands the response to a
 * StatusListener. send builds the task and schedules it at once on the shared static Timer. run
 * opens a connection through the location reporter's default provider, sets headers and writes the
 * optional body. It then collects response headers into two parallel vectors and passes the input
 * stream, wrapped in a NetworkRequest, to the handler. The status field advances through numbered
 * stages, and closeStreams in the finally block releases the input, output and connection in that
 * order.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class HttpRequestTask extends TimerTask {
   /**
    * One timer is shared by every task, so requests run one after another on its single background
    * thread rather than in parallel.
    */
   private static Timer timer = new Timer();
   /**
    * Progress stage: 1 opening, 2 setting headers, 3 writing the body, 4 waiting for the response
    * code, 5 reading response headers, 6 reading the body, 8 finished; an exception leaves it at
    * the stage that failed.
    */
   private int status;
   private String url;
   private String[][] headers;
   private byte[] body;
   private boolean secure;
   private int responseCode;
   /**
    * Header names, kept index-aligned with responseValues so that entry i of each forms one
    * header.
    */
   private Vector responseHeaders;
   private Vector responseValues;
   private String dataKey;
   private StatusListener handler;
   private HttpRequest connection;
   private OutputStream output;
   private InputStream input;

   public static HttpRequestTask send(String url, String[][] headers, byte[] body, String dataKey, StatusListener handler) {
      HttpRequestTask task = new HttpRequestTask(url, headers, body, dataKey, handler, true);
      timer.schedule(task, 0L);
      return task;
   }

   /**
    * Each close is guarded on its own, so one failing close does not stop the later ones, and each
    * field is nulled so a second call does nothing.
    */
   private void closeStreams() {
      if (this.input != null) {
         try {
            this.input.close();
         } catch (Throwable error) {
            error.printStackTrace();
         }

         this.input = null;
      }

      if (this.output != null) {
         try {
            this.output.close();
         } catch (Throwable error) {
            error.printStackTrace();
         }

         this.output = null;
      }

      if (this.connection != null) {
         try {
            this.connection.close();
         } catch (Throwable error) {
            error.printStackTrace();
         }

         this.connection = null;
      }

   }

   public final void run() {
      String scheme;
      if (!this.secure) {
         scheme = "http://";
      } else {
         scheme = "https://";
      }

      try {
         this.status = 1;
         HttpRequest provider = LocationReporter.getInstance().getDefaultProvider();
         String address = (new StringBuffer()).append(scheme).append(this.url).toString();
         boolean hasBody;
         if (this.body == null) {
            hasBody = false;
         } else {
            hasBody = true;
         }

         // The second argument tells the provider whether a body will be written.
         this.connection = provider.open(address, hasBody);
         this.url = null;
         this.status = 2;
         if (this.body != null) {
            // The content type depends on the scheme: binary for plain http, form-urlencoded for
            // https; Content-Length is the byte count, so a 12-byte body sends "12".
            if (!this.secure) {
               this.connection.setHeader("Content-Type", "application/binary");
            } else {
               this.connection.setHeader("content-type", "application/x-www-form-urlencoded");
            }

            String length = Integer.toString(this.body.length);
            this.connection.setHeader("Content-Length", length);
         }

         // Caller headers are set after the content headers; each row holds a name at [0] and a
         // value at [1].
         String[][] requestHeaders = this.headers;
         if (requestHeaders != null) {
            for (int i = 0; i < requestHeaders.length; ++i) {
               this.connection.setHeader(requestHeaders[i][0], requestHeaders[i][1]);
            }
         }

         this.status = 3;
         // The output stream is opened even when there is no body, and the response code is only
         // read after it.
         this.output = this.connection.openOutput();
         if (this.body != null) {
            this.output.write(this.body);
            this.body = null;
         }

         this.status = 4;
         this.responseCode = this.connection.getResponseCode();
         int index = 0;
         this.status = 5;

         // Header indices are read from 0 upward until getHeaderKey returns null, which ends the
         // headers and starts reading the body.
         while(true) {
            String key = this.connection.getHeaderKey(index);
            if (key == null) {
               this.status = 6;
               this.input = this.connection.openInput();
               // Without a handler, readAll drains the body so the response is consumed before the
               // streams close.
               if (this.handler != null) {
                  NetworkRequest request = new NetworkRequest(this.input);
                  this.snapshot();

                  // A RuntimeException from the handler is logged and swallowed, so status still
                  // reaches 8 and the task ends normally.
                  try {
                     this.handler.onResult(this.dataKey, request);
                  } catch (RuntimeException handlerError) {
                     Logger.logError("HttpRequest caught exception from data handler", handlerError);
                     handlerError.printStackTrace();
                  }
               } else {
                  MessageWriter.readAll(this.input);
               }

               this.status = 8;
               return;
            }

            this.responseHeaders.addElement(key);
            this.responseValues.addElement(this.connection.getHeaderValue(index));
            ++index;
         }
      } catch (Throwable error) {
         try {
            StatusListener listener = this.handler;
            String key = this.dataKey;
            this.snapshot();
            listener.onError(key);
         } catch (Throwable callbackError) {
            callbackError.printStackTrace();
         }
      } finally {
         this.closeStreams();
      }
   }

   private HttpRequestTask(String url, String[][] headers, byte[] body, String dataKey, StatusListener handler, boolean secure) {
      this.responseHeaders = new Vector();
      this.responseValues = new Vector();
      this.url = url;
      this.headers = headers;
      this.body = body;
      this.dataKey = dataKey;
      this.handler = handler;
      this.secure = secure;
   }

   /**
    * Packs the current status, response code and both header vectors into one array.
    */
   private Object[] snapshot() {
      return new Object[]{new Integer(this.status), new Integer(this.responseCode), this.responseHeaders, this.responseValues};
   }
}
