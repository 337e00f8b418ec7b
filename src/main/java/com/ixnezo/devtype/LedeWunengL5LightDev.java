/*
 * A lamp device type that inherits all LedeLightDev behaviour unchanged; its two constructors only
 * forward category codes and loc_reg.
 */
package com.ixnezo.devtype;

import java.util.ArrayList;

public class LedeWunengL5LightDev extends LedeLightDev {
    public LedeWunengL5LightDev(int[] category_code, ArrayList<String> loc_reg) {
        super(category_code, loc_reg);
    }

    public LedeWunengL5LightDev(int[] category_code, int[][] sub_category_code, ArrayList<String> loc_reg) {
        super(category_code, sub_category_code, loc_reg);
    }
}
