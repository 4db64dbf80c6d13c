/*
 * Plain bean for one home banner (an id, a redirect URL and a tip URL), filled by
 * HomeBannerResponse.parser.
 */
package com.ixravel.logic.http.response;

public class HomeBanner {

    private String redirectUrl;
    private String tipUrl;
    private String id;

    public void setRedirectUrl(String redirectUrl) {this.redirectUrl = redirectUrl;}

    public void setTipUrl(String tipUrl) {this.tipUrl = tipUrl;}

    public void setId(String id) {this.id = id;}

    public String getRedirectUrl() {return redirectUrl;}

    public String getTipUrl() {return tipUrl;}

    public String getId() {return id;}
}
