/* Stand-in for the Facebook SDK's AccessToken: the user id and token of a login answer
   (it also carries the answer's email and token_for_business, which GraphRequest.newMeRequest answers). */
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;
    final String email;
    final String tokenForBusiness;

    AccessToken(String token, String userId, String email, String tokenForBusiness) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.tokenForBusiness = tokenForBusiness;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
