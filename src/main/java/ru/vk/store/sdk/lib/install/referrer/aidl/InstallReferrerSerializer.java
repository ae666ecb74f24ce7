/*
 * Converts an InstallReferrer to and from a flat JSON object under five fixed keys, so fromJson
 * reads back what toJson writes. Both methods turn a JSONException into an unchecked
 * RuntimeException.
 */
package ru.vk.store.sdk.lib.install.referrer.aidl;

import org.json.JSONException;
import org.json.JSONObject;

import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer;

/**
 * Сериализатор/десериализатор реферрера установки.
 */
public final class InstallReferrerSerializer {

    /**
     * Both methods share these keys; renaming one means fromJson no longer finds what toJson
     * wrote.
     */
    private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME_KEY";
    private static final String REFERRER_ID_KEY = "REFERRER_ID_KEY";
    private static final String RECEIVED_TIMESTAMP_KEY = "RECEIVED_TIMESTAMP_KEY";
    private static final String INSTALL_APP_TIMESTAMP_KEY = "INSTALL_APP_TIMESTAMP_KEY";
    private static final String VERSION_CODE_KEY = "VERSION_CODE_KEY";

    /**
     * Создаёт реферрер установки из строки в формате JSON.
     *
     * @param jsonData данные в формате JSON
     *
     * @return реферрер установки из строки в формате JSON
     */
    public InstallReferrer fromJson(final String jsonData) {
        try {
            final var jsonObject = new JSONObject(jsonData);
            // getString and getLong throw when a key is absent, so the first four fields are
            // required; optLong gives 0 for a missing or non-numeric version code, so JSON without
            // VERSION_CODE_KEY yields versionCode 0.
            return new InstallReferrer(
                    jsonObject.getString(PACKAGE_NAME_KEY),
                    jsonObject.getString(REFERRER_ID_KEY),
                    jsonObject.getLong(RECEIVED_TIMESTAMP_KEY),
                    jsonObject.getLong(INSTALL_APP_TIMESTAMP_KEY),
                    jsonObject.optLong(VERSION_CODE_KEY));
        } catch (JSONException e) {
            // Malformed text or a missing required key reaches the caller as a RuntimeException
            // whose cause is the JSONException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Возвращает JSON-представление переданного реферрера.
     *
     * @param referrer реферрер
     *
     * @return JSON-представление переданного реферрера
     */
    public String toJson(final InstallReferrer referrer) {
        try {
            final JSONObject jsonObject = new JSONObject();

            jsonObject.put(PACKAGE_NAME_KEY, referrer.getPackageName());
            jsonObject.put(REFERRER_ID_KEY, referrer.getReferrerId());
            // A Long argument selects put(String, Object), where a null value removes the key, so
            // a null timestamp makes fromJson fail on this output.
            jsonObject.put(RECEIVED_TIMESTAMP_KEY, referrer.getReceivedTimestamp());
            jsonObject.put(INSTALL_APP_TIMESTAMP_KEY, referrer.getInstallAppTimestamp());
            jsonObject.put(VERSION_CODE_KEY, referrer.getVersionCode());

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
