/*
 * Builds and parses text of a fixed prefix followed by a value: PORT plus a port number or ID plus
 * an identifier. For example, buildWithPort(8080) gives PORT8080, which parsePort turns back into
 * 8080; the parsers return -1 or null when the prefix is absent.
 */
package com.app.devlib.util.udp;

public class Ciphertext {


    private static final String PORT_HEADER = "PORT";

    public static String buildWithPort(int port){
        return PORT_HEADER + port;
    }

    public static int parsePort(String data){
        if(data.startsWith(PORT_HEADER)){
            return Integer.parseInt(data.substring(PORT_HEADER.length()));
        }
        return -1;
    }



    private static final String SN_HEADER = "ID";
    public static String buildWithSn(String sn){
        return SN_HEADER + sn;
    }

    public static String parseSn(String data){
        if(data.startsWith(SN_HEADER)){
            return data.substring(SN_HEADER.length());
        }
        return null;
    }

}
