/*
 * Wraps the "invoice_details" array. Each entry leads through its service lines to an
 * AppointmentService, and the list is null when the key is absent.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Invoices offered for quick booking.
 */
public class QuickbookAppointmentResponse {
    @SerializedName("invoice_details")
    @Expose
    private List<InvoiceDetail> invoiceDetails;

    public List<InvoiceDetail> getInvoiceDetails() {
        return invoiceDetails;
    }
}
