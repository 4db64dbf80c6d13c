package com.ixravel.logic.http.response;

/**
 * One page of the oral calculation messages on the oral calculation home page.
 */
public class OralHomepageResponse extends SpokenHomepageResponse {
}
