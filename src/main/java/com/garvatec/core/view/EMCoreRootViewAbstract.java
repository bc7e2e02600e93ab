/*
 * Base for the root screen. It sets up action-bar tabs labelled from a string array and swaps the
 * content view as tabs are picked: position 0 is home, 1 is rewards and 2 is history. The first
 * doShow builds the tabs; later calls restore tab mode, relabel the tabs and reselect the saved
 * position. The fields hasActionBar and currentTabPos carry that state between calls. The home tab
 * lets the subclass set its layout and then wires the redeem, agent, sync and invite controls. The
 * rewards and history lists open detail views, and their pull-to-refresh gesture starts a sync.
 */
package com.garvatec.core.view;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHistoryAdapter;
import com.garvatec.core.adapter.EMRewardsAdapter;
import com.garvatec.core.dialog.EMInviteInfoDialog;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public abstract class EMCoreRootViewAbstract extends EMView implements ActionBar.TabListener {
    /**
     * Set after the first tab setup attempt. From then on doShow only restores the existing tabs
     * instead of building new ones.
     */
    protected boolean hasActionBar = false;
    /**
     * Position of the last selected tab, which showMainView reselects when the screen is shown
     * again.
     */
    protected int currentTabPos = 0;

    public EMCoreRootViewAbstract(EMCoreActivity anActivity, Bundle bundle) {
        super(anActivity, bundle);
    }

    @Override
    public void doShow() {
        if (!hasActionBar) {
            initActionBar();
        } else {
            showMainView();
        }
    }

    protected abstract void showHomeView();

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        currentTabPos = tab.getPosition();

        // Positions outside 0-2 fall through the switch and leave the current content unchanged.
        switch (currentTabPos) {
            case 0:
                showHomeViewDefault();
                break;
            case 1:
                showRewardsView();
                break;
            case 2:
                showHistoryView();
                break;
        }// end of switch
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    protected void showMainView() {
        try {
            showActionBarTabs();
            refreshActionBar();
            activity.getActionBar().setTitle(R.string.app_name);
            // Reselects the saved position so the tab bar points at the tab last chosen.
            activity.getActionBar().setSelectedNavigationItem(currentTabPos);
        } catch (Exception exc) {
            EMLog.e(exc);
        }
    }

    @Override
    protected boolean hideActionBarTabs() {
        // Returns false, so this view reports that its action-bar tabs stay visible.
        return false;
    }

    protected void showActionBarTabs() {
        try {
            activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } catch (Exception exc) {
            EMLog.e(exc);
        }
    }

    public void initActionBar() {
        if (!hasActionBar) {
            showActionBarTabs();

            final String[] tabLabelArray = activity.getResources().getStringArray(R.array.tab_labels);

            try {
                // Clears any existing tabs before adding one per label, so running setup again
                // does not duplicate them.
                activity.getActionBar().removeAllTabs();
                for (int a = 0; a < tabLabelArray.length; a++) {
                    ActionBar.Tab actionBarTab = activity.getActionBar().newTab();
                    actionBarTab.setText(tabLabelArray[a]);
                    actionBarTab.setTabListener(this);
                    // Per the platform, the first tab added becomes the selected one. That calls
                    // onTabSelected with position 0 and shows the home view.
                    activity.getActionBar().addTab(actionBarTab);
                }
            } catch (Exception e) {
                EMLog.e(e);
                // If tab setup fails, only the subclass's home layout is shown, without the button
                // wiring done by showHomeViewDefault.
                showHomeView();
            }
            // Set even after a failure, so later doShow calls go to showMainView instead of
            // retrying setup.
            hasActionBar = true;
        }
    }

    private void refreshActionBar() {
        if (hasActionBar) {
            final String[] tabLabelArray = activity.getResources().getStringArray(R.array.tab_labels);

            try {
                for (int a = 0; a < tabLabelArray.length; a++) {
                    // Rewrites the text of each existing tab from the current label array without
                    // recreating the tabs.
                    ActionBar.Tab actionBarTab = activity.getActionBar().getTabAt(a);
                    actionBarTab.setText(tabLabelArray[a]);
                }
            } catch (Exception e) {
                EMLog.e(e);
            }
        }
    }

    public void showHomeViewDefault() {
        // The subclass sets the layout first. Each control below is looked up in that layout and
        // skipped when absent.
        showHomeView();

        Button redeemButton = (Button) activity.findViewById(R.id.redeemButton);
        if (redeemButton != null) {
            redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity == null) return;
                    activity.onHandleRedeem();
                }
            });
        }

        // NoSuchFieldError is caught around references to these resource ids, so a build whose R
        // class lacks them skips the block instead of crashing.
        try {
            ImageButton agentButton = (ImageButton) activity.findViewById(R.id.agent_button);
            if (agentButton != null) {
                agentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity == null) return;
                        activity.onHandleAgent();
                    }
                });
            }
            // Sets the agent icon to match the current enabled state when the home view is built.
            setAgentButton();
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            ImageButton refreshButton = (ImageButton) activity.findViewById(R.id.sync_button);
            if (refreshButton != null) {
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity == null) return;
                        activity.onHandleRefresh();
                    }
                });
            }
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            View inviteRow = activity.findViewById(R.id.llInviteRow);
            if (inviteRow != null) {
                boolean showInviteOption = true;
                // The row is hidden only when nobody has been invited and no invite is available.
                // For example, 0 invited with an invite available still shows it.
                if (activity.getUserDevice().getSyncData().getPeopleInvitedInt() <= 0
                        && !activity.getUserDevice().isInviteAvailable()) {
                    showInviteOption = false;
                } else {
                    showInviteOption = true;
                }
                if (showInviteOption) {
                    inviteRow.setVisibility(View.VISIBLE);
                } else {
                    inviteRow.setVisibility(View.GONE);
                }
            }

            // The button is not null-checked. If it is missing, the NullPointerException is
            // absorbed by the catch below.
            Button inviteButton = (Button) activity.findViewById(R.id.invite_button);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity == null) return;
                    EMInviteInfoDialog.showInvitePopup(activity);
                }
            });
        } catch (NoSuchFieldError | NullPointerException iid) {
        }
    }

    protected void setAgentButton() throws NoSuchFieldError {
        ImageButton agentButton = (ImageButton) activity.findViewById(R.id.agent_button);
        if (agentButton != null) {
            // Shows the stop icon while the agent is enabled and the play icon while it is not.
            if (EMMasterUtil.getAgentEnabled(activity)) {
                agentButton.setImageResource(R.drawable.ic_action_stop);
            } else {
                agentButton.setImageResource(R.drawable.ic_action_play);
            }
        }
    }

    public void showRewardsView() {
        activity.setContentView(R.layout.rewards_layout);
        SwipeRefreshLayout rewardsLayout = (SwipeRefreshLayout) activity.findViewById(R.id.rewards_container);
        rewardsLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EMRestMethods.sync(activity);
            }
        });

        ListView messageBoard = (ListView) activity.findViewById(R.id.reward_items);

        final EMRewardsAdapter rewardsAdapter = new EMRewardsAdapter(activity);
        messageBoard.setAdapter(rewardsAdapter);

        messageBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    Bundle bundle = new Bundle();
                                                    // The description view receives only the tapped
                                                    // reward's id, under REWARD_ITEM_ID.
                                                    bundle.putString("REWARD_ITEM_ID", rewardsAdapter.getItem(position).id);
                                                    showRewardDescView(bundle);
                                                }
                                            }
        );
    }

    public void showHistoryView() {
        activity.setContentView(R.layout.history_layout);

        SwipeRefreshLayout historyLayout = (SwipeRefreshLayout) activity.findViewById(R.id.history_container);
        historyLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EMRestMethods.sync(activity);
            }
        });

        ListView messageBoard = (ListView) activity.findViewById(R.id.history_items);

        final EMHistoryAdapter historyAdapter = new EMHistoryAdapter(activity);
        messageBoard.setAdapter(historyAdapter);

        messageBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The tapped position is applied directly to the device's history list. This
                    // assumes the adapter lists the same entries in the same order.
                    List<EMTTransaction> trans = activity.getUserDevice().getHistory();
                    // An empty list, a null entry or an out-of-range position all end in the catch
                    // below, which shows one shared error message.
                    if (trans.size() == 0) {
                        throw new Exception("history is null");
                    }

                    final EMTTransaction transObj = trans.get(position);
                    if (transObj == null)
                        throw new Exception("trans is null");

                    final Bundle b = new Bundle();
                    b.putString("TRANS_ID", transObj.transId);
                    b.putString("TRANS_DATE", transObj.transDate);
                    b.putString("STATUS_TYPE_NAME", transObj.transStatusTypeName);
                    b.putString("AMOUNT_IN_CURRENCY", transObj.amountInCurrency);
                    // The type label and details text are derived from the transaction by the user
                    // device, not copied from its fields.
                    b.putString("TRANS_TYPE_NAME", activity.getUserDevice().getTransTypeString(transObj));
                    b.putString("DETAILS_DISPLAY", activity.getUserDevice().getTransDetailsDisplay(transObj));

                    // The detail screen is built solely from this bundle of strings.
                    final EMHistoryItemView item = new EMHistoryItemView(activity, b);
                    item.show();

                } catch (Exception exc) {
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.unable_to_show_history_item));
                }
            }
        });
    }

    @Override
    protected String getMenuAction() {
        // The root screen reports help as its menu action.
        return "MENU_ACTION_HELP";
    }
}
