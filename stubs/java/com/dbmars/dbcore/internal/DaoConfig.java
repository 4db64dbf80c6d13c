// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): DaoConfig, a DAO's table name and columns, read from the DAO class's
// TABLENAME and Properties.
package com.dbmars.dbcore.internal;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;
import com.dbmars.dbcore.database.DatabaseDef;
import com.dbmars.dbcore.identityscope.IdentityScopeType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DaoConfig implements Cloneable {
    public final DatabaseDef db;
    public final String tablename;
    public final Property[] properties;
    public final Property pkProperty;

    public DaoConfig(DatabaseDef db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        try {
            this.tablename = (String) daoClass.getField("TABLENAME").get(null);
            List<Property> list = new ArrayList<>();
            for (Field f : Class.forName(daoClass.getName() + "$Properties").getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class) {
                    f.setAccessible(true);
                    list.add((Property) f.get(null));
                }
            }
            // greenDAO places each property at the index of its ordinal and rejects duplicate
            // ordinals; here they are only sorted, so duplicates pass.
            list.sort(Comparator.comparingInt(p -> p.ordinal));
            this.properties = list.toArray(new Property[0]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not init DAOConfig", e);
        }
        Property pk = null;
        for (Property p : properties) {
            if (p.primaryKey) {
                // With several primary-key properties the last one wins here; greenDAO sets
                // pkProperty only when there is exactly one.
                pk = p;
            }
        }
        this.pkProperty = pk;
    }

    @Override
    public DaoConfig clone() {
        try {
            return (DaoConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entities are not cached here: every load reads the row again, whatever the scope. */
    public void initIdentityScope(IdentityScopeType type) {
    }

    public void clearIdentityScope() {
    }
}
