// Stand-in for the app's in-app billing result class (Google Play billing helper), which is not
// rebuilt here. A response code (0 = OK) and a message.
package com.pelrarel.statusforwhatsapp.aidl;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
