/*
 * Stores the signed-in user's profile, the login flag and per-video playback positions in the
 * default SharedPreferences, with every key read from string resources. Setters write with
 * commit(), so each value is on disk before the call returns. setLoginStatus(false) blanks the
 * profile fields before clearing the flag, and the static getHeaders supplies the headers that
 * RunApi attaches to every request. Playback positions are kept as one JSON object under a single
 * key; setSeekTo rewrites it whole and every getSeekTo parses it again.
 */
package co.lorrefen.study.trend1.players.exo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.lorrefen.study.trend1.BuildConfig;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppManager {

    /**
     * Cached by getInstance, which keeps the context given on the first call for the rest of the
     * process.
     */
    private static AppManager appManager;
    private Context context;
    private SharedPreferences preferences;

    public AppManager(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppManager getInstance(Context context) {
        if (appManager == null) appManager = new AppManager(context);
        return appManager;
    }

    public void setUserId(String userId) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_user_id), userId).commit();
    }

    /**
     * Returns an empty string rather than null when no id has been stored, and also after logout.
     */
    public String getUserId() {
        return preferences.getString(context.getResources().getString(R.string.pref_user_id), "");
    }

    public void setProfileName(String name) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_name), name).commit();
    }

    /**
     * Builds a new map on each call holding the app's package name and version name; RunApi sends
     * these as HTTP headers on every post.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String > keys = new HashMap<>();
        keys.put("ktx", context.getApplicationContext().getPackageName());
        keys.put("ktxx", BuildConfig.VERSION_NAME);
        return keys;
    }

    public String getProfileName() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_name), "");
    }

    public void setProfileEmail(String email) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_email), email).commit();
    }

    public String getProfileEmail() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_email), "");
    }

    public void setProfileMobile(String mobile) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_mobile), mobile).commit();
    }

    public String getProfileMobile() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_mobile), "");
    }

    public void setUserImage(String image) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_image), image).commit();
    }

    public String getProfileImage() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_image), "");
    }

    /**
     * Logging out clears the five profile values first, each with its own commit, and then writes
     * the flag; logging in only sets the flag and leaves the stored profile as it is.
     */
    public void setLoginStatus(boolean status) {
        if (!status) {
            setUserId("");
            setProfileName("");
            setProfileEmail("");
            setProfileMobile("");
            setUserImage("");
        }
        preferences.edit().putBoolean(context.getResources().getString(R.string.pref_login_status), status).commit();
    }

    public boolean isLogin() {
        return preferences.getBoolean(context.getResources().getString(R.string.pref_login_status), false);
    }

    public void setSeekTo(String videoId, long seekTo) {
        String json = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        LinkedHashMap<String, Long> hashMap;
        // When no JSON is stored a fresh map is started; otherwise Gson rebuilds a LinkedHashMap,
        // so the stored key order, oldest first, is kept.
        if (!ObjectUtil.notNull(json)) {
            hashMap = new LinkedHashMap<>();
        } else {
            Type token = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
            Gson gson = new Gson();
            hashMap = gson.fromJson(json, token);
        }
        // Keep only the most recent positions by dropping the oldest entry; an update moves its
        // video to the newest place and drops nothing
        hashMap.remove(videoId);
        // Trace: with 21 stored and a new id, the oldest is removed (20) and the new one is added
        // (21); with 20 stored nothing is removed and the new one makes 21, so the map tops out at
        // 21 entries.
        if (hashMap.size() > 20) {
            // The first entry in a LinkedHashMap's iteration order is the one put longest ago.
            Iterator iterator = hashMap.entrySet().iterator();
            if (iterator.hasNext()) {
                hashMap.remove(((Map.Entry)iterator.next()).getKey());
            }
        }
        hashMap.put(videoId, seekTo);
        preferences.edit().putString(context.getResources().getString(R.string.pref_seek_to), new Gson().toJson(hashMap)).commit();
    }

    /**
     * Returns 0 both when nothing is stored and when this video has no entry, so callers cannot
     * tell either case from a saved position of 0.
     */
    public long getSeekTo(String videoId) {
        String json = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        if (!ObjectUtil.notNull(json)) return 0;

        Type token = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
        Gson gson = new Gson();
        LinkedHashMap<String, Long> hashMap = gson.fromJson(json, token);

        return hashMap.containsKey(videoId) ? hashMap.get(videoId) : 0;
    }
}
