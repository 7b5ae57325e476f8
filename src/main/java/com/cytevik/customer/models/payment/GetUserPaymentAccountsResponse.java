/*
 * Gson wrapper for saved PaymentAccount entries under "payment_accounts". getPaymentAccounts
 * returns null rather than an empty list when the key is missing.
 */
package com.cytevik.customer.models.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The guest's saved payment accounts.
 */
public class GetUserPaymentAccountsResponse {
    @SerializedName("payment_accounts")
    @Expose
    private List<PaymentAccount> paymentAccounts;

    public List<PaymentAccount> getPaymentAccounts() {
        return paymentAccounts;
    }
}
