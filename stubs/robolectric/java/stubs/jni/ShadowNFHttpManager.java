// Stand-in for the native nf_http_jni library behind NFHttpManager: real HTTP through the JDK's
// HttpURLConnection, sending the Accept-Language values and extra headers set beforehand.
// The other natives are left unshadowed; Robolectric turns them into no-ops (no cookies are kept).
package stubs.jni;

import com.obbenex.library.http.NFHttpManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NFHttpManager.class)
public class ShadowNFHttpManager {

  private static final List<String> acceptLanguages = new ArrayList<>();
  private static final Map<String, String> extraHeaders = new LinkedHashMap<>();

  /** What one request produced: code -1 and an error message when no response came. */
  private static final class Result {
    final int code;
    final String body;
    final String error;

    Result(int code, String body, String error) {
      this.code = code;
      this.body = body;
      this.error = error;
    }
  }

  @Implementation
  protected static void nativeInit() {}

  @Implementation
  protected static synchronized void nativeAddAcceptLanguage(String acceptLanguage) {
    acceptLanguages.add(acceptLanguage);
  }

  @Implementation
  protected static synchronized void nativeClearAcceptLanguage() {
    acceptLanguages.clear();
  }

  @Implementation
  protected static synchronized void nativeAddExtraHeader(String key, String value) {
    extraHeaders.put(key, value);
  }

  @Implementation
  protected static int nativeGetSync(String url, StringBuffer response) {
    Result result = request(url, null);
    response.append(result.body);
    return result.code;
  }

  @Implementation
  protected static int nativePostSync(
      String url, Map<String, String> params, StringBuffer response) {
    Result result = request(url, formBody(params));
    response.append(result.body);
    return result.code;
  }

  @Implementation
  protected static void nativeGetAsync(
      String url, int tag, NFHttpManager.NFHttpListener callback) {
    async(url, null, callback);
  }

  @Implementation
  protected static void nativePostAsync(
      String url, Map<String, String> params, int tag, NFHttpManager.NFHttpListener callback) {
    async(url, formBody(params), callback);
  }

  private static void async(
      final String url, final String postBody, final NFHttpManager.NFHttpListener callback) {
    new Thread(
            () -> {
              Result result = request(url, postBody);
              callback.onNotify(result.body, result.code, result.error);
            })
        .start();
  }

  private static String formBody(Map<String, String> params) {
    StringBuilder body = new StringBuilder();
    if (params != null) {
      for (Map.Entry<String, String> e : params.entrySet()) {
        if (body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
            .append('=')
            .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
      }
    }
    return body.toString();
  }

  /** GET when postBody is null, otherwise a form-encoded POST. */
  private static Result request(String url, String postBody) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      synchronized (ShadowNFHttpManager.class) {
        if (!acceptLanguages.isEmpty()) {
          connection.setRequestProperty("Accept-Language", String.join(", ", acceptLanguages));
        }
        for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
          connection.setRequestProperty(e.getKey(), e.getValue());
        }
      }
      if (postBody != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty(
            "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(postBody.getBytes(StandardCharsets.UTF_8));
        }
      }
      int code = connection.getResponseCode();
      InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
      return new Result(code, read(in), null);
    } catch (IOException e) {
      return new Result(-1, "", e.getMessage() != null ? e.getMessage() : e.toString());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    try (InputStream stream = in) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      stream.transferTo(bytes);
      return bytes.toString(StandardCharsets.UTF_8);
    }
  }
}
