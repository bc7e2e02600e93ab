/*
 * Builds the home tab of the root screen. It picks a layout by reward mode, shows the balance and
 * earn rate, and fills two linked spinners used to pick a reward. The retailer spinner lists the
 * catalog behind a prompt entry. Each retailer selection stores that retailer on the activity and
 * rebuilds the product spinner from its products. Because of the prompt at position 0, spinner
 * positions are always one ahead of list indices. The chosen retailer and product live on the
 * activity as shared state. updateOperatorProductsSpinner fills the product spinner from the first
 * catalog entry alone.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMCoreRootView extends EMCoreRootViewAbstract {

    public EMCoreRootView(EMCoreActivity aActivity, Bundle bundle) {
        super(aActivity, bundle);
    }

    @Override
    public void showHomeView() {
        // The layout must be set first, because every findViewById below searches the layout
        // chosen here.
        setStatusLayoutDefault();
        setAgentStatusText();
        TextView tv = (TextView) activity.findViewById(R.id.balance_in_currency);
        tv.setText(activity.getUserDevice().getBalanceInCurrency());
        tv = (TextView) activity.findViewById(R.id.earn_rate);
        // For example, a rate of "50" shows as "50 " followed by the points-per-day string.
        tv.setText(activity.getUserDevice().getCurrencyPerDay() + " " + activity.getResources().getString(R.string.meter_points_per_day));
        setRedemptionSpinnersDefault();
    }

    protected void setStatusLayoutDefault() {
        // Reward mode 2 gets its own layout with no pull-to-refresh hookup. Every other mode uses
        // the standard layout, where a swipe starts a sync.
        if (activity.getUserDevice().getRewardModeInt() == 2) {
            activity.setContentView(R.layout.status_layout_at_multi);
        } else {
            activity.setContentView(R.layout.status_layout);
            SwipeRefreshLayout homeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.home_container);
            homeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    EMRestMethods.sync(activity);
                }
            });
        }
    }

    protected void setRedemptionSpinnersDefault() {
        try {
            // A NullPointerException while rebuilding, such as a spinner id absent from the
            // current layout, is swallowed and the method simply returns.
            resetSpinners();
        } catch (NullPointerException npe) {
            return;
        }
    }

    protected void resetSpinners() {
        // Cleared first so the activity's retailer matches the spinner, which starts on the prompt
        // entry.
        activity.setCurrentRetailer(null);

        Spinner retailerSpinner = (Spinner) activity.findViewById(R.id.retailer_spinner);
        final ArrayAdapter<String> retailerSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        retailerSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        retailerSpinner.setAdapter(retailerSpinnerAdapter);

        List<EMTRetailer> retailerList = activity.getUserDevice().getCatalog();

        // Because position 0 holds this prompt, catalog entry i appears at spinner position i + 1.
        retailerSpinnerAdapter.add(activity.getRewardTypeByCountry("CHOOSE_REDEEM_TYPE"));

        if (retailerList != null && retailerList.size() > 0) {
            for (int a = 0; a < retailerList.size(); a++) {
                retailerSpinnerAdapter.add(retailerList.get(a).retailerName);
            }
        }
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    activity.setCurrentRetailer(null);
                } else {
                    // The catalog is read again at selection time. For example, spinner position 3
                    // maps to catalog index 2.
                    List<EMTRetailer> retailerList = activity.getUserDevice().getCatalog();
                    activity.setCurrentRetailer(retailerList.get(position - 1));
                }
                // Any retailer change, including a return to the prompt, rebuilds the product list
                // and clears the chosen product.
                updateRetailerProductSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Called once here so that, before any retailer is chosen, the product spinner shows only
        // its prompt.
        updateRetailerProductSpinner();
    }

    protected void updateRetailerProductSpinner() {
        // Clears the chosen product because the list below is rebuilt, and old positions no longer
        // match.
        activity.setCurrentRetailerProduct(null);

        Spinner productSpinner = (Spinner) activity.findViewById(R.id.product_spinner);
        final ArrayAdapter<String> productSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        productSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        productSpinner.setAdapter(productSpinnerAdapter);

        productSpinnerAdapter.add(activity.getResources().getString(R.string.choose_amount));

        if (activity.getCurrentRetailer() != null) {
            List<EMTRetailerProduct> retailerProductList = activity.getCurrentRetailer().retailerProducts;

            if (retailerProductList != null && retailerProductList.size() > 0) {
                for (int a = 0; a < retailerProductList.size(); a++) {
                    EMTRetailerProduct product = retailerProductList.get(a);
                    // dollars to points, rounded to the nearest point
                    String amountInPoints = "" + (int) Math.round(Double.parseDouble(product.priceInDollars) * 100.0);

                    String display = product.denominationInDollars + " (" + amountInPoints + " Meter Points)";
                    // Outside airtime mode the country's currency symbol is prefixed. With "$",
                    // denomination "10" and price "10.00", the label becomes "$10 (1000 Meter
                    // Points)".
                    if (!activity.getUserDevice().isAirtimeMode()) {
                        display = EMMasterUtil.getCurrencySymbolByCountry(activity.getUserDevice().getCountryCode()) + display;
                    }
                    productSpinnerAdapter.add(display);
                }
            }
        }
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    activity.setCurrentRetailerProduct(null);
                } else {
                    // Position n maps to product n - 1 of the retailer currently stored on the
                    // activity.
                    activity.setCurrentRetailerProduct(activity.getCurrentRetailer().retailerProducts.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Lists the products of the first catalog entry only, with no currency symbol. Unlike
     * updateRetailerProductSpinner, it neither clears the current product nor uses the activity's
     * current retailer.
     */
    public void updateOperatorProductsSpinner() {
        Spinner productSpinner = (Spinner) activity.findViewById(R.id.product_spinner);
        final ArrayAdapter<String> productSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        productSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        productSpinner.setAdapter(productSpinnerAdapter);

        productSpinnerAdapter.add(activity.getResources().getString(R.string.choose_amount));

        List<EMTRetailer> retailerList = activity.getUserDevice().getCatalog();
        if (retailerList != null && retailerList.size() > 0) {
            EMTRetailer retailer = retailerList.get(0);
            if (retailer != null) {
                List<EMTRetailerProduct> retailerProductList = retailer.retailerProducts;
                if (retailerProductList != null && retailerProductList.size() > 0) {
                    for (int a = 0; a < retailerProductList.size(); a++) {
                        EMTRetailerProduct product = retailerProductList.get(a);
                        String amountInPoints = "" + (int) Math.round(Double.parseDouble(product.priceInDollars) * 100.0);
                        productSpinnerAdapter.add(product.denominationInDollars + " (" + amountInPoints + " Meter Points)");
                    }
                }
            }
        }
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    activity.setCurrentRetailerProduct(null);
                } else {
                    // The first catalog entry is looked up again at tap time. Position n maps to
                    // its product n - 1.
                    activity.setCurrentRetailerProduct(activity.getUserDevice().getCatalog().get(0)
                            .retailerProducts.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    protected void setAgentStatusText() {
        final TextView tvStatus = (TextView) activity.findViewById(R.id.active_status);
        // Some layouts have no status view, so the text is set only when one is found.
        if (tvStatus != null) {
            if (EMMasterUtil.getAgentEnabled(activity)) {
                tvStatus.setText("RUNNING");
            } else {
                tvStatus.setText("STOPPED");
            }
        }
    }
}
