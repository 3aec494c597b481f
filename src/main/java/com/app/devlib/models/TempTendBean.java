/*
 * One temperature trend point, a value with its time text, from which getTime cuts a shorter label
 * chosen by mode.
 */
package com.app.devlib.models;

import com.app.devlib.base.BaseBean;

public class TempTendBean extends BaseBean {
    public float value ;
    public String time ;
    /**
     * time needs a '-' before a space, plus a ':' for mode 0, or substring throws. Mode 1 gives
     * the part after the last '-', "07" becoming "7"; mode 2 gives everything after the first '-'
     * with dots, "05-07" becoming "05.07"; mode 0 gives the hour, "08" becoming "8"; other modes
     * give "".
     */
    public String getTime(int mode){
        String showVal="";
        switch (mode){
            case 1:
                showVal= time.substring(time.lastIndexOf("-")+1,time.indexOf(" "));
                if(showVal.startsWith("0"))
                    showVal =showVal.substring(1);
                break;
            case 2:
                showVal=time.substring(time.indexOf("-")+1,time.indexOf(" "))
                        .replace("-",".");
                break;
            case 0:
                showVal=time.substring(time.indexOf(" ")+1,time.indexOf(":"));
                if(showVal.length()>1)
                    if(showVal.startsWith("0"))
                        showVal=  showVal.substring(1);
                break;
        }
        return showVal;
    }
}
