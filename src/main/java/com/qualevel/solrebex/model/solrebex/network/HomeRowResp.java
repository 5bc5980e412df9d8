package com.qualevel.solrebex.model.solrebex.network;

/**
 * Reply of the TV home rows call. Its only caller is the TV home page, which is not in the app, so
 * no field of it is read.
 */
public class HomeRowResp {
}
