/*
 * Constant ids from 0 to 3 that binding code uses to name layout variables; each value must stay
 * distinct.
 */
package com.torvenor.digioupi;

/**
 * Ids of the variables of the UPI module's data-binding layouts.
 */
public class BR {
    public static final int _all = 0;
    public static final int upiData = 1;
    public static final int upiresponse = 2;
    public static final int viewModel = 3;
}
