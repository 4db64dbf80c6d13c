/*
 * Replaces the service's restTemplate with a JDK dynamic proxy that records the arguments of each
 * post call and answers with one fixed LoginResponse. One test checks that a login with phone and
 * password is posted once, to API_URL plus account/login with the request itself as body, and
 * returns the proxy's answer. The other test checks that a blank password throws
 * IllegalArgumentException before any post.
 */
package org.ixnozo.blackboard.android.service.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.request.LoginRequest;
import org.ixnozo.blackboard.protocol.response.LoginResponse;
import org.junit.Test;

import welvevio.rest.WelvevioRestTemplate;

/** A login is validated before it is sent, and is posted to account/login. */
public class DefaultAccountServiceTest {

    /**
     * Holds the argument arrays of every post call, in order; JUnit creates a new instance for
     * each test, so the list starts empty.
     */
    private final List<Object[]> posts = new ArrayList<Object[]>();
    private final LoginResponse answer = new LoginResponse();

    private DefaultAccountService service() {
        DefaultAccountService service = new DefaultAccountService();
        // Proxy.newProxyInstance works only for interfaces, so this cast holds only while
        // WelvevioRestTemplate is an interface.
        service.restTemplate = (WelvevioRestTemplate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WelvevioRestTemplate.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Any other template method fails loudly, so a login that used a different
                        // call could not pass quietly.
                        if (!method.getName().equals("post")) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        posts.add(args);
                        return answer;
                    }
                });
        return service;
    }

    @Test
    public void postsAValidLogin() {
        LoginRequest request = new LoginRequest("13800000000", "secret1", null);

        // assertSame proves that the service hands back the exact object the template returned.
        assertSame(answer, service().login(request));

        assertEquals(1, posts.size());
        assertEquals(DefaultAccountService.API_URL + "account/login", posts.get(0)[0]);
        assertSame(request, posts.get(0)[1]);
    }

    @Test
    public void sendsNoLoginWithoutPassword() {
        try {
            // The password here is a single space, and the test expects it to be rejected just
            // like an empty one.
            service().login(new LoginRequest("13800000000", " ", null));
            fail("a login without password was accepted");
        } catch (IllegalArgumentException expected) {
            // With no post recorded, the check must have run before any request was sent.
            assertEquals(0, posts.size());
        }
    }
}
