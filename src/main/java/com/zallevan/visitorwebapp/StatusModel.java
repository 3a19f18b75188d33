/*
 * Keeps the session token, the server address and the remembered log-in fields in a private
 * SharedPreferences file named status, behind one shared instance. init must run before any other
 * method, because preferences stays null until then; VisitorApp.onCreate makes that call. The
 * three page addresses are the saved server string with a path appended, and they are read anew on
 * each call.
 */
package com.zallevan.visitorwebapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and settings, kept in the app's SharedPreferences.
 */
public class StatusModel {

    public static final StatusModel instance = new StatusModel();

    private static final String DEFAULT_SERVER = "http://localhost:8080";

    private SharedPreferences preferences;

    public static StatusModel getInstance() {
        return instance;
    }

    void init(Context context) {
        preferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    private void save(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after a save already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getServer() {
        return preferences.getString("server", DEFAULT_SERVER);
    }

    public void saveServerUrl(String server) {
        save("server", server);
    }

    public String getVisitorWebSite() {
        return getServer() + "/app/index";
    }

    public String getVisitorPasswdWebSite() {
        return getServer() + "/app/user/findPassword";
    }

    public String getRedirectUrl() {
        return getServer() + "/app/home";
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void saveToken(String token) {
        save("token", token);
    }

    public String getTokenType() {
        return preferences.getString("tokenType", "");
    }

    public void saveTokenType(String tokenType) {
        save("tokenType", tokenType);
    }

    public boolean hasLogin() {
        // The token defaults to an empty string, so hasLogin is false until saveToken stores a
        // non-empty value.
        return !getToken().isEmpty();
    }

    public boolean isRememberMe() {
        return preferences.getBoolean("rememberMe", false);
    }

    public void saveRememberMe(boolean rememberMe) {
        preferences.edit().putBoolean("rememberMe", rememberMe).apply();
    }

    public String getLastAccount() {
        return preferences.getString("lastAccount", "");
    }

    public void saveLastAccount(String account) {
        save("lastAccount", account);
    }

    public String getLastPasswd() {
        return preferences.getString("lastPasswd", "");
    }

    public void saveLastPasswd(String passwd) {
        save("lastPasswd", passwd);
    }
}
