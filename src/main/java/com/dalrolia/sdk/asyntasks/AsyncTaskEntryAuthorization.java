package com.dalrolia.sdk.asyntasks;

/**
 * AsyncTaskEntry for the ads server: every request carries GosuAds_Token (the token the ads init
 * call returns) as its Authorization header.
 */
public class AsyncTaskEntryAuthorization extends AsyncTaskEntry {
    /**
     * Shared by every instance. While it is null or empty, requests go without an Authorization
     * header.
     */
    public static String GosuAds_Token;

    public AsyncTaskEntryAuthorization(AsyncTaskEntryDelegate delegate) {
        super(delegate);
    }

    @Override
    protected String getAuthorization() {
        return GosuAds_Token;
    }
}
