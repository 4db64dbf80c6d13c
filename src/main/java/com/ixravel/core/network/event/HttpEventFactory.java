/*
 * Creates HttpEventListener instances, each holding its own HttpEvent.
 */
package com.ixravel.core.network.event;

public interface HttpEventFactory {

    HttpEventListener create();

}
