/*
 * Starts BlackboardNotifierService when a broadcast arrives while the device has a network
 * connection, as reported by a ConnectivityTemplate taken from the Injections registry. Without a
 * connection the broadcast is only logged at debug level.
 */
package org.ixnozo.blackboard.android.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ixnozo.blackboard.android.util.Logger2;
import org.ixnozo.blackboard.android.ui.service.BlackboardNotifierService;

import welvevio.android.injection.Injections;
import welvevio.android.network.ConnectivityTemplate;
import welvevio.logging.Logger;

public class BlackboardReceiver extends BroadcastReceiver {

  private Logger logger = Logger.create(getClass());

  private ConnectivityTemplate connectivityTemplate;

  @Override
  public void onReceive(Context context, Intent intent) {
    // The template is looked up on the first broadcast this instance handles and reused after
    // that.
    if (connectivityTemplate == null) {
      connectivityTemplate = Injections.getBean(ConnectivityTemplate.class);
    }
    logger.debug("收到广播通知:[{}]", intent);
    boolean has = false;
    has = connectivityTemplate.isNetworkConnected();
    if (has) {
      Logger2.log("info", "当前已成功连接至网络,启动Servie");
    }
    if (has) {
      Intent intentService = new Intent(context, BlackboardNotifierService.class);
      context.startService(intentService);
    }
  }

}
