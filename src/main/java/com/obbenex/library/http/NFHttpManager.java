package com.obbenex.library.http;

import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static facade over the nf_http_jni native library; every call forwards to a native method and
 * keeps no request state on the Java side.
 */
public class NFHttpManager {
  private static final String LOG_TAG = "NFHttpManager";
  private static boolean initialized = false;

  // /////////////////////////////////////////////////////////////////////////////
  /**
   * HTTP 통신을 이용한 응답을 받기 위한 리스너
   */
  public interface NFHttpListener {
    /**
     * Receives the outcome of an async request: the response body, the result code, and the error
     * message (null when the request got a response).
     */
    void onNotify(String response, int errorCode, String errorMessage);
  }

  // /////////////////////////////////////////////////////////////////////////////
  // 네이티브 라이브러리 로드 및 초기화
  // /////////////////////////////////////////////////////////////////////////////
  static {
    // The library must load before nativeInit, and nativeInit must run before init sends any
    // header state to native code.
    try {
      System.loadLibrary("nf_http_jni");
      nativeInit();
      init();
      // Only set after every step succeeds; any UnsatisfiedLinkError leaves it false, so the
      // synchronous get and post methods return -1.
      initialized = true;
    } catch (UnsatisfiedLinkError e) {
      Log.e(LOG_TAG, "NFHttpLibrary load Error", e);
    }
  }

  /**
   * 초기화
   */
  public static void init() {
    // Builds a language-country tag such as "ko-KR"; a locale with no country gives a trailing
    // dash, e.g. "en-".
    String acceptLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    // Clearing first lets init be called again without stacking a second Accept-Language value.
    clearCookie();
    clearAcceptLanguage();
    addAcceptLanguage(acceptLanguage);
    // Header value is a zone ID such as "Asia/Seoul".
    addExtraHeader("TimeZone", TimeZone.getDefault().getID());
  }

  public static void clearCookie() {
    nativeClearCookie();
  }

  public static void addAcceptLanguage(String acceptLanguage) {
    nativeAddAcceptLanguage(acceptLanguage);
  }

  public static void clearAcceptLanguage() {
    nativeClearAcceptLanguage();
  }

  /**
   * 웹 서버로 전송할 헤더 값을 추가한다.
   */
  public static void addExtraHeader(String key, String value) {
    nativeAddExtraHeader(key, value);
  }

  public static void removeExtraHeader(String key) {
    nativeRemoveExtraHeader(key);
  }

  public static void clearExtraHeader() {
    nativeClearExtraHeader();
  }

  /**
   * 주어진 url 을 사용하여 GET 방식으로 HTTP Request 를 동기 방식으로 진행한다.
   * 
   * @param url
   *          요청을 보낼 URL 주소
   * @param response
   *          서버로부터 받아온 응답 데이터
   * @return 요청 결과, 라이브러리가 초기화되지 않았으면 -1
   */
  public static int get(String url, StringBuffer response) {
    // -1 only marks a failed library load; other results come unchanged from native code.
    if (initialized) {
      return nativeGetSync(url, response);
    } else {
      Log.e(LOG_TAG, "NFHttpLibrary is not initialized");
      return -1;
    }
  }

  public static int get(String url, StringBuffer response, Map<String, String> params) {
    if (initialized) {
      return nativeGetSync2(url, response, params);
    } else {
      Log.e(LOG_TAG, "NFHttpLibrary is not initialized");
      return -1;
    }
  }

  /**
   * 주어진 url 을 사용하여 GET 방식으로 HTTP Request 를 비동기 방식으로 진행한다.
   * 
   * @param url
   *          요청을 보낼 URL 주소
   * @param tag
   *          이 요청에 부여할 태그
   */

  public static void getAsync(String url, int tag, NFHttpListener callback) {
    // Unlike get and post, the async calls do not check initialized and go straight to native
    // code. The result arrives through callback together with tag.
    nativeGetAsync(url, tag, callback);
  }

  public static void getAsync(String url, int tag, Map<String, String> params, NFHttpListener callback) {
    nativeGetAsync2(url, tag, params, callback);
  }

  /**
   * 주어진 url 을 사용하여 POST 방식으로 HTTP Request 를 동기 방식으로 진행한다.
   * 
   * @param url
   *          요청을 보낼 URL 주소
   * @param params
   *          이 요청에 함께 보내질 Parameter 객체
   * @param response
   *          서버로부터 받아온 응답 데이터
   * @return 요청 결과, 라이브러리가 초기화되지 않았으면 -1
   */
  public static int post(String url, Map<String, String> params, StringBuffer response) {
    if (initialized) {
      return nativePostSync(url, params, response);
    } else {
      Log.e(LOG_TAG, "NFHttpLibrary is not initialized");
      return -1;
    }
  }

  /**
   * multi_part_form_data_params is sent alongside params; both maps go to native code as given.
   */
  public static int post(String url, Map<String, String> params, StringBuffer response, Map<String, String> multi_part_form_data_params) {
    if (initialized) {
      return nativePostSync2(url, params, response, multi_part_form_data_params);
    } else {
      Log.e(LOG_TAG, "NFHttpLibrary is not initialized");
      return -1;
    }
  }

  /**
   * 주어진 url 을 사용하여 POST 방식으로 HTTP Request 를 비동기 방식으로 진행한다.
   * 
   * @param url
   *          요청을 보낼 URL 주소
   * @param param
   *          이 요청에 함께 보내질 Parameter 객체
   */
  public static void postAsync(String url, Map<String, String> param, int tag, NFHttpListener callback) {
    nativePostAsync(url, param, tag, callback);
  }

  public static void postAsync(String url, Map<String, String> param, int tag, Map<String, String> multi_part_form_data_params, NFHttpListener callback) {
    nativePostAsync2(url, param, tag, multi_part_form_data_params, callback);
  }

  // /////////////////////////////////////////////////////////////////////////////
  // native methods
  // /////////////////////////////////////////////////////////////////////////////
  @SuppressWarnings("unused")
  private final native void nativeFinalize();

  private static final native void nativeInit();

  private static final native void nativeClearCookie();

  private static final native void nativeAddAcceptLanguage(String acceptLanguage);

  private static final native void nativeClearAcceptLanguage();

  private static final native void nativeAddExtraHeader(String key, String value);

  private static final native void nativeRemoveExtraHeader(String key);

  private static final native void nativeClearExtraHeader();

  private static final native int nativeGetSync(String url, StringBuffer response);

  private static final native int nativeGetSync2(String url, StringBuffer response, Map<String, String> params);

  private static final native void nativeGetAsync(String url, int tag, NFHttpListener callback);

  private static final native void nativeGetAsync2(String url, int tag, Map<String, String> params, NFHttpListener callback);

  private static final native int nativePostSync(String url, Map<String, String> params, StringBuffer response);

  private static final native int nativePostSync2(String url, Map<String, String> params, StringBuffer response, Map<String, String> multi_part_form_data_params);

  private static final native void nativePostAsync(String url, Map<String, String> params, int tag, NFHttpListener callback);

  private static final native void nativePostAsync2(String url, Map<String, String> params, int tag, Map<String, String> multi_part_form_data_params,
      NFHttpListener callback);
}
