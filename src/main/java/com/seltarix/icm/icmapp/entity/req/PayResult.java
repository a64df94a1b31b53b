package com.seltarix.icm.icmapp.entity.req;

/**
 * Result of a third-party payment; RechargeActivity keeps one but no channel fills it.
 */
public class PayResult {
}
