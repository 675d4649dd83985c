/*
 * Declares session state access: user, token and authorisation header, default page, cache age
 * settings, staging switch.
 */
package com.sollera.app.service;

import com.sollera.app.model.Page;
import com.sollera.app.model.Token;
import com.sollera.app.model.User;

public interface SessionDataProvider {
  void logOut();
  User getUser();
  void storeUser(User user);
  String getAuthorisationHeader();
  void storeToken(Token token);
  boolean useStagingApi();
  void storeDefaultPage(Page page);
  Page getDefaultPage();
  int getDefaultPageId();
  String getMaxCacheAge();
  /**
   * CachedApi uses this as the default maximum cache age.
   */
  long getDefaultCacheTime();
  void setDefaultCacheTime(int milliSeconds);
  void toggleStagingMode();

}
