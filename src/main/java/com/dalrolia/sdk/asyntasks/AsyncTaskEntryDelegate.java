package com.dalrolia.sdk.asyntasks;

/**
 * Hears one request of AsyncTaskEntry, on the UI thread: onStart first, then onSuccess with the
 * body or onFailure.
 */
public interface AsyncTaskEntryDelegate {

    /**
     * id is the value given to executePost or executeGet, returned unchanged.
     */
    void onStart(int id);

    void onSuccess(int id, String response);

    void onFailure(int id, String message);
}
