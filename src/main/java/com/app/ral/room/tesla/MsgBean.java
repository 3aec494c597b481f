package com.app.ral.room.tesla;

import java.io.Serializable;

/**
 * The sign-in page handed to TeslaAuthActivity in its "info" extra: the page's url and the PKCE
 * code_verifier that goes back with the code.
 */
public class MsgBean implements Serializable {
    public String url;
    public String code_verifier;
}
