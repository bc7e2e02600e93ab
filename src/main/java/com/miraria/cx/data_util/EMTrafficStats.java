/*
 * Collects the uids that have per-uid traffic counters under /proc/uid_stat.
 */
package com.miraria.cx.data_util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EMTrafficStats {
  public static Set<Integer> getDataAvailAppUids() {
    // list() returns null when the directory is missing or unreadable, and the result is then an
    // empty set. Each entry name is parsed as a decimal uid.
    String[] applicationArray = new File("/proc/uid_stat/").list();
    Set<Integer> result = new HashSet<>();
    if (applicationArray != null) {
      for (int i = 0; i < applicationArray.length; i++) {
        int uid = Integer.parseInt(applicationArray[i]);
        // Keep system uids (below 2000) and application uids (10000 and up)
        if ((uid >= 0 && uid < 2000) || uid >= 10000) {
          result.add(uid);
        }
      }
    }
    return result;
  }
}
