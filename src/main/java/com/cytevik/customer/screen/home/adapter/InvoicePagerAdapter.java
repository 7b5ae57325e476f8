/*
 * Builds ViewPager pages by hand from a list of InvoiceDetail items that the caller owns and edits
 * in place. Each page is an inflated view that also serves as its own key, so isViewFromObject
 * compares identity and destroyItem removes that same view. refresh works together with
 * getItemPosition: every page reports POSITION_NONE, so a data change makes the pager drop and
 * rebuild all pages instead of keeping stale ones.
 */
package com.cytevik.customer.screen.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.InvoiceDetail;
import com.cytevik.customer.models.appointment.InvoiceService;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.jonnylevi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-book pager: one page per invoice, showing its services and the date of its first
 * service. Pages are plain views, so the fragment manager is not needed.
 */
public class InvoicePagerAdapter extends PagerAdapter {

    private final List<InvoiceDetail> invoices;

    public InvoicePagerAdapter(FragmentManager fragmentManager, List<InvoiceDetail> invoices) {
        this.invoices = invoices;
    }

    /**
     * Re-reads the list (the caller changes it in place) and rebuilds every page.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_quick_book_invoice, container, false);
        TextView services = page.findViewById(R.id.quick_book_services);
        TextView date = page.findViewById(R.id.quick_book_date);

        List<String> names = new ArrayList<>();
        String startTime = null;
        // Entries without an appointment service are skipped entirely; those with one but no
        // service still count for the date.
        for (InvoiceService invoiceService : invoices.get(position).getInvoiceServices()) {
            AppointmentService service = invoiceService.getAppointmentService();
            if (service == null) {
                continue;
            }
            // The date comes from the first usable entry in list order, not from the earliest
            // time.
            if (startTime == null) {
                startTime = service.getStartTimeInCenter();
            }
            if (service.getService() != null) {
                names.add(service.getService().getName());
            }
        }
        // Example: service A, then an entry with no appointment service, then service B gives "A,
        // B"; an invoice with no usable entries gives an empty line.
        services.setText(TextUtils.join(", ", names));
        // With no usable entry the date is left blank instead of being formatted.
        date.setText(startTime == null ? "" : DateUtils.formatDate(startTime, "yyyy-M-d'T'HH:mm:ss", "EEE, d MMM yyyy"));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
