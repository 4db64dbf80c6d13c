/*
 * Builds the user list loader for a classroom, passing through its lifecycle owner, the user ids
 * and the classroom id.
 */
package com.ixravel.logic.loader.factory;

import com.ixravel.core.lifecircle.LifeCycleOwner;
import com.ixravel.logic.loader.ListLoader;
import com.ixravel.logic.loader.impl.ClassroomUserLoader;
import com.ixravel.logic.model.User;

import java.util.List;

public class UserLoaderFactory {

  public static ListLoader<User> create(LifeCycleOwner lifeCycleOwner,List<String> userIds, String classroomId) {
    // Each call makes a new loader, and its constructor subscribes to user updates at once, so
    // every call adds one more facade subscription until the owner is destroyed.
    return new ClassroomUserLoader(lifeCycleOwner,userIds, classroomId);
  }

}
