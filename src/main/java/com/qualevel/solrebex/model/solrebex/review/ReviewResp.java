package com.qualevel.solrebex.model.solrebex.review;

import com.qualevel.solrebex.model.solrebex.network.abs.AbsResultResp;

/**
 * Reply to a review: its result only.
 */
public class ReviewResp extends AbsResultResp {
}
