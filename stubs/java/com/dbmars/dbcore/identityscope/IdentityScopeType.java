// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): IdentityScopeType.
package com.dbmars.dbcore.identityscope;

public enum IdentityScopeType {
    Session, None
}
