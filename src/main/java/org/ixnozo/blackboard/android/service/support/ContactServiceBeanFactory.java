/*
 * getBean fetches the REST template from Injections and returns a ContactService whose methods
 * each issue one GET and turn the returned array into a list. Every call goes to the server;
 * nothing is cached.
 */
package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.ContactService;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.injection.BeanFactory;
import welvevio.android.injection.Injections;
import welvevio.rest.WelvevioRestTemplate;

/**
 * Makes the ContactService bean for MainApplication's registry: the contacts come from the REST API.
 */
public class ContactServiceBeanFactory implements BeanFactory {

    private final Context context;

    public ContactServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        // Looked up once per getBean call and captured by the returned service.
        final WelvevioRestTemplate restTemplate = Injections.getBean(WelvevioRestTemplate.class);
        return type.cast(new ContactService() {
            @Override
            public List<UserView> getContacts() {
                UserView[] contacts = restTemplate.get(DefaultAccountService.API_URL + "contacts", UserView[].class);
                // A null answer becomes an empty immutable list; otherwise Arrays.asList gives a
                // fixed-size list backed by the array.
                return contacts == null ? Collections.<UserView>emptyList() : Arrays.asList(contacts);
            }

            @Override
            public List<User> getContactUsers() {
                return DefaultClassService.list(restTemplate.get(DefaultAccountService.API_URL + "contacts/users", User[].class));
            }

            @Override
            public List<User> getInvitableContacts(String classroomId) {
                // The invitable contacts are read under the class URL base, not API_URL.
                return DefaultClassService.list(restTemplate.get(
                        DefaultClassService.URL + classroomId + "/invitable", User[].class));
            }
        });
    }
}
