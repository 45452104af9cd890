package com.sf.sdk;

import java.util.List;

/**
 * Receives the store's product details, with prices in the player's local currency.
 */
public interface SFLocaleCurrencyListener {

    void onLocaleCurrency(List list);
}
