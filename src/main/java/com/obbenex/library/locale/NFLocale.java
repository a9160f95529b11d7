/*
 * Reads the language and country codes of the locale in the current configuration of the context
 * from NFContextHolder.getContext, for example "ko" and "KR"; both calls need that context to be
 * non-null.
 */
package com.obbenex.library.locale;

import com.obbenex.library.utils.NFContextHolder;

public class NFLocale {
  // /////////////////////////////////////////////////////////////////////////////
  // 시스템 지역/ 언어 설정
  // /////////////////////////////////////////////////////////////////////////////
  public static String getSystemLanguageCode() {
    return NFContextHolder.getContext().getResources().getConfiguration().locale.getLanguage();
  }

  public static String getSystemRegionCode() {
    return NFContextHolder.getContext().getResources().getConfiguration().locale.getCountry();
  }
}
