/*
 * Holds one area's device readings, switch values, temperature settings and modes, and formats
 * temperatures by the unit in tempSet.
 */
package com.app.devlib.models;

import android.text.TextUtils;

import com.app.devlib.base.BaseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDetailBean extends BaseBean {
    public String deviceNo ;
    public String humidity ;
    public TempSetBean tempSet ;
    public int deviceId ;
    public String tempConOffset ;
    public String switchValue ;
    public String switchFalseValue ;
    public String switchTrueValue ;
    public ModeEleBean mode ;
    public String temperature ;
    public String name ;
    public List<ModeEleBean> modeEleList ;
    /**
     * Starts empty and is not filled in this class.
     */
    public Map<String,ModeEleBean> modeEleMap = new HashMap<>();


    /**
     * Returns "" unless tempSet has a non-empty unit. Unit "int" truncates toward zero, so 23.7f
     * gives "23" and -1.5f gives "-1"; any other unit keeps the float text, as in "23.7".
     */
    public  String getTempByUnit( float value) {
        String temp ="";
        if(tempSet !=null&&tempSet.unit!=null&&!TextUtils.isEmpty(tempSet.unit)){
            switch (tempSet.unit) {
                case "int":
                    temp=String.valueOf((int)value);
                    break;
                default:
                    temp=String.valueOf(value);
                    break;
            }
        }
        return temp;
    }
}
