/*
 * Same shape as Invoice, one list of InvoiceService read from "invoice_services", and used as the
 * entry type of QuickbookAppointmentResponse. The list is null when absent.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An invoice offered for quick booking.
 */
public class InvoiceDetail {
    @SerializedName("invoice_services")
    @Expose
    private List<InvoiceService> invoiceServices;

    public List<InvoiceService> getInvoiceServices() {
        return invoiceServices;
    }
}
