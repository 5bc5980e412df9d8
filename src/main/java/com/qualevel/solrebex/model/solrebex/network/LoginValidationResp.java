package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.user.LoginParms;
import com.qualevel.solrebex.model.solrebex.user.LoginResult;

/**
 * Reply to polling a TV login code: the TV id asked about, the pairing result and, once paired,
 * the tokens.
 */
public class LoginValidationResp {
    public LoginParms params;
    public LoginResult result;
    public String access_token;
    public String refresh_token;
}
