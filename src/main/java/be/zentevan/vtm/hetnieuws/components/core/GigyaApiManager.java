/*
 * getInstance builds a new manager on every call and ignores its context; logJson takes a JSON
 * object and does nothing with it.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.content.Context;

import org.json.JSONObject;

public class GigyaApiManager {

  public static GigyaApiManager getInstance(Context applicationContext) {
    return new GigyaApiManager();
  }

  public void logJson(JSONObject jsonObject) {
  }
}
