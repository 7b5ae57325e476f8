/*
 * Builds one text view of add-on names by walking the globally held selected services, one name
 * per line. Nothing is chosen on this screen; continue only returns RESULT_OK.
 */
package com.cytevik.customer.screen.addon;

import android.os.Bundle;
import android.widget.TextView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.models.appointment.AddOn;
import com.cytevik.customer.models.appointment.ServiceBookedModel;
import com.cytevik.customer.models.appointment.ServiceCatDetails;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.jonnylevi.R;

/**
 * Add-on selection screen: shows the add-ons offered with the selected services
 * (AppGlobals.getSelectedServices()); continue gives RESULT_OK.
 */
public class AddonSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon_selection);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_addon_selection);
        StringBuilder names = new StringBuilder();
        for (ServiceBookedModel model : AppGlobals.getInstance().getSelectedServices()) {
            // The variant's details are used when present, otherwise the base service's. A service
            // with neither, or with no add-ons, adds nothing.
            ServiceCatDetails details = model.getServiceVariantCatDetails() != null ? model.getServiceVariantCatDetails() : model.getServiceCatDetails();
            if (details != null && details.getAddOns() != null) {
                for (AddOn addOn : details.getAddOns()) {
                    // A newline goes before every name except the first. For example, add-ons "A"
                    // and "B" give "A\nB" with no trailing break, and an add-on offered by two
                    // services appears twice.
                    names.append(names.length() > 0 ? "\n" : "").append(addOn.getName());
                }
            }
        }
        ((TextView) findViewById(R.id.addon_names)).setText(names);
        // Only this button sets RESULT_OK. Leaving with back gives the activity's default canceled
        // result.
        findViewById(R.id.addon_continue).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
