/*
 * Adds nothing to AbsResultResp; it only gives this response its own type.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.network.abs.AbsResultResp;

public class UpdateLiveReminderResp extends AbsResultResp {
}
