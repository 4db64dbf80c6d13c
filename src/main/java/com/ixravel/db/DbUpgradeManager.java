/*
 * Runs ordered schema migration steps on the local database, using preference 16 from CacheManager
 * as the stored schema version. upgrade() registers the steps, may reset the stored version, and
 * then calls runUpgrade. runUpgrade starts at the step whose source version matches and runs every
 * step after it. If any step throws, all tables are dropped and recreated, and the stored version
 * is set to DaoMaster.SCHEMA_VERSION in that case as well.
 */
package com.ixravel.db;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.DaoMaster;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbUpgradeManager {
  /**
   * Steps are kept in ascending source-version order, and runUpgrade relies on that order because
   * it runs every step from the matched index to the end.
   */
  private static final List<DbUpgradeStep> upgradeSteps = new ArrayList<>();

  public static void upgrade() {
    upgradeSteps.add(new AddMessageTypeColumnStep());
    upgradeSteps.add(new CacheResetUpgradeStep());

    // When preference 8 holds exactly this string, the stored version is forced to 3, so only the
    // step that starts from version 3 runs below.
    if (StringUtils.equalsNullSafe(CacheManager.getInstance().getPreference8(), "4.9.8.14")) {
      CacheManager.getInstance().setPreference16(3);
    }

    boolean result = runUpgrade(CacheManager.getInstance().getPreference16(),
        DaoMaster.SCHEMA_VERSION);
    if (result) {
      CacheManager.getInstance().setPreference16(DaoMaster.SCHEMA_VERSION);
    }
  }

  /**
   * Returns true only when at least one step ran and none threw. For example, oldVersion 2 starts
   * at index 0 and runs both steps, oldVersion 3 starts at index 1, and oldVersion 1 matches no
   * step, so both steps run.
   */
  private static boolean runUpgrade(int oldVersion, int newVersion) {
    Logger2.logInfo(String.format(Locale.ENGLISH, "onDbUpgrade ,oldVersion:%d, newVersion:%d", oldVersion, newVersion));
    // Nothing is migrated when the database is already current, but the stored version is still
    // overwritten, so a stored value above newVersion is lowered to it.
    if (oldVersion >= newVersion) {
      CacheManager.getInstance().setPreference16(newVersion);
      return false;
    }

    // Start at the step matching the old version, or from the first step if none matches
    int index = 0;
    for (int i = 0; i < upgradeSteps.size(); i++) {
      if (upgradeSteps.get(i).getFromVersion() == oldVersion) {
        index = i;
        break;
      }
    }

    // A failing step does not stop the loop: later steps still run, and this flag decides the
    // outcome afterwards.
    boolean hasException = false;
    for (int i = index; i < upgradeSteps.size(); i++) {
      try {
        upgradeSteps.get(i).migrate();
      }
      catch (Exception ex) {
        Logger2.logStackTrace(new Exception("升级数据 exception"));
        Logger2.logStackTrace(ex);
        hasException = true;
      }
    }
    if (hasException) {
      // Recovery throws away all cached data by rebuilding every table, and does so only when the
      // configured DAO master is this DaoMaster type.
      if (AppConfig.instance.daoMaster() instanceof DaoMaster) {
        ((DaoMaster) AppConfig.instance.daoMaster()).dropAllTables(true);
        ((DaoMaster) AppConfig.instance.daoMaster()).createAllTables(true);
      }
      CacheManager.getInstance().setPreference16(DaoMaster.SCHEMA_VERSION);
    }
    return !hasException;
  }

  interface DbUpgradeStep {
    int migrate() throws Exception;

    int getFromVersion();
  }

  private static class AddMessageTypeColumnStep implements DbUpgradeStep {

    @Override
    public int migrate() {
      Logger2.logInfo(
          String.format(Locale.ENGLISH, "alter table %s add column MESSAGE_TYPE", "TOPIC_REPLY_MESSAGE_CACHE_TABLE1"));
      AppConfig.instance.daoMaster().getDatabase().execSQL(
          "ALTER TABLE TOPIC_REPLY_MESSAGE_CACHE_TABLE1 ADD COLUMN 'MESSAGE_TYPE' TEXT;");
      // This is the version the step brings the schema to, one above getFromVersion.
      return 3;
    }

    @Override
    public int getFromVersion() {
      return 2;
    }
  }

  private static class CacheResetUpgradeStep implements DbUpgradeStep {

    @Override
    public int migrate() throws Exception {
      CacheManager.getInstance().clearTables(new Class[]{MessageCacheTable.class});
      CacheManager.getInstance().createMessageCacheTable();
      CacheManager.getInstance().setPreference5(-2L);
      return 4;
    }

    @Override
    public int getFromVersion() {
      return 3;
    }
  }
}
