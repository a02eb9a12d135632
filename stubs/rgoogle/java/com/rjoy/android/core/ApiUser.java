// Stand-in for the rgoogle sign-in SDK's user (a sign-in service that is not rebuilt here): one account of
// the local account store.
package com.rjoy.android.core;

public class ApiUser {
    public final String id;
    public final String token;
    /** JSON array string of {"tp_name":<social platform>} entries. */
    public final String bindList;

    ApiUser(String id, String token, String bindList) {
        this.id = id;
        this.token = token;
        this.bindList = bindList;
    }
}
