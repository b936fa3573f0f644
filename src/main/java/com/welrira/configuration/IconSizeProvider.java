/*
 * Maps icon identifiers to pixel sizes derived from dimension resources. The sizes are computed
 * once in the constructor and afterwards only read through resolve.
 */
package com.welrira.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.welrira.Orange.R;
import com.welrira.model.storage.SessionConfig;

import java.util.HashMap;
import java.util.Map;

public final class IconSizeProvider implements SessionConfig.IconIdResolver {

  private final Map<String, Integer> iconSizes = new HashMap<>();

  public IconSizeProvider(Context ctx) {
    Resources resources = ctx.getResources();

    // Integer math with the multiply done first, so precision is kept: a 50 px place_icon_size
    // gives 50*34/25 = 68.
    int placeIconBaseSize = (resources.getDimensionPixelSize(R.dimen.place_icon_size) * 34) / 25;
    int placeDetailsIcon = (resources.getDimensionPixelSize(R.dimen.place_details_icon_size));

    iconSizes.put("icons.plc", placeIconBaseSize);
    iconSizes.put("icons.pub", placeIconBaseSize);
    // Scaled from the base with integer division; with a base of 68, mrk and snd are 85 and grp is
    // 51.
    iconSizes.put("icons.mrk", (placeIconBaseSize * 5) / 4);
    iconSizes.put("icons.grp", (placeIconBaseSize * 3) / 4);
    iconSizes.put("icons.lim", resources.getDimensionPixelSize(R.dimen.speed_limit_icon_size_big));
    iconSizes.put("icons.cpn", placeIconBaseSize);
    iconSizes.put("icons.srv", placeIconBaseSize);
    iconSizes.put("icons.snd", (placeIconBaseSize * 5) / 4);
    iconSizes.put("icons.pib", placeIconBaseSize);
    // Dividing by 0.625 enlarges by 1.6 and the cast truncates: a base of 68 gives 108.8, stored
    // as 108.
    iconSizes.put("icons.wrn", (int) ((float) placeIconBaseSize / 0.625f));
    iconSizes.put("icons.not", placeIconBaseSize);
    iconSizes.put("icons.par", placeDetailsIcon);
  }

  @Override
  public final int resolve(String identifier) {
    // Identifiers not in the map, null included, resolve to 0.
    Integer integer = iconSizes.get(identifier);
    return integer != null ? integer : 0;
  }
}
