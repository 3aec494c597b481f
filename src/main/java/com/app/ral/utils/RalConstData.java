package com.app.ral.utils;

import com.app.ral.R;

import java.util.Arrays;
import java.util.List;

/**
 * The system modes and fan speeds the app shows and sends. MODE_TITLES, MODE_VALUES and MODE_ICONS
 * share positions; so do WIND_SPEED_TEXT and WIND_SPEED_VALUE.
 */
public class RalConstData {
    public static final List<String> MODE_TITLES = Arrays.asList("制冷", "制热", "除湿", "通风", "地暖", "自动");
    public static final List<String> MODE_VALUES = Arrays.asList("cool", "heat", "dehumidify", "ventilate", "floorHeat", "auto");
    public static final int[] MODE_ICONS = new int[]{
            R.mipmap.icon_mode_cool,
            R.mipmap.icon_mode_heat,
            R.mipmap.icon_mode_dehumidify,
            R.mipmap.icon_mode_ventilate,
            R.mipmap.icon_mode_floorheat,
            R.mipmap.icon_mode_auto};

    public static final List<String> WIND_SPEED_TEXT = Arrays.asList("低速", "中速", "高速");
    public static final List<String> WIND_SPEED_VALUE = Arrays.asList("lowWind", "mediWind", "highWind");
}
