/*
 * Deprecated NetworkExtras implementation whose only accessor returns its Bundle field, which may
 * be null.
 */
package ads.extras;

import android.os.Bundle;

import androidx.annotation.RecentlyNullable;

import com.google.ads.mediation.NetworkExtras;

@Deprecated
public final class NetworkExtrasBundle implements NetworkExtras {
  private Bundle bundle;

  @RecentlyNullable
  public Bundle getBundle() {
    return bundle;
  }
}
