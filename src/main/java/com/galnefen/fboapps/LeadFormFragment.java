/*
 * Builds the lead form from the stored last-lead values, then fills the state and investment
 * spinners later, from server replies whose callbacks pick the stored selection. On submit it
 * reads every field once, disables the button and chains two server calls: validateLead, then,
 * when validation reports "success", submitLead with the same values. The submit reply goes to
 * leadResults, which either re-enables the button and shows an alert or replaces the form with a
 * confirmation screen. The spinners must hold State and Investment items, since onClick casts
 * their selections to those types.
 */
package com.galnefen.fboapps;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import priteRex.Adapters.InvestmentSpinAdapter;
import priteRex.Adapters.StateSpinAdapter;
import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.LeadFormClass;
import priteRex.Fragments.ConformationFragmentMuti;
import priteRex.Fragments.ConformationFragmentMuti2;
import priteRex.Fragments.ConformationFragmentMuti3;
import priteRex.Fragments.ConformationFragmentSingle;
import priteRex.Objects.Investment;
import priteRex.Objects.State;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lead form (argument "leadType"): the details submitLead sends, filled in from the last lead.
 * Submit checks them with validateLead, then sends the lead for every franchise in My List and
 * opens the confirmation screen with the reply under "results".
 */
public class LeadFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; the spinner callbacks and onClick read them, so they are only
     * meaningful while the view exists.
     */
    EditText firstName, lastName, email, zipcode, phone, address, country;
    Spinner stateSpinner, investmentSpinner, timeFrameSpinner;
    CheckBox newsLetter;
    Button submitBtn;

    public LeadFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lead_form, container, false);
        firstName = (EditText) v.findViewById(R.id.firstName);
        lastName = (EditText) v.findViewById(R.id.lastName);
        email = (EditText) v.findViewById(R.id.email);
        zipcode = (EditText) v.findViewById(R.id.zipcode);
        phone = (EditText) v.findViewById(R.id.phone);
        address = (EditText) v.findViewById(R.id.address);
        country = (EditText) v.findViewById(R.id.country);
        stateSpinner = (Spinner) v.findViewById(R.id.stateSpinner);
        investmentSpinner = (Spinner) v.findViewById(R.id.investmentSpinner);
        timeFrameSpinner = (Spinner) v.findViewById(R.id.timeFrameSpinner);
        newsLetter = (CheckBox) v.findViewById(R.id.newsLetter);
        submitBtn = (Button) v.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        // The last lead's details fill the form.
        MainActivity main = MainActivity.getActivity();
        LeadFormClass lfc = new LeadFormClass();
        firstName.setText(lfc.getLastLeadFirstName(main));
        lastName.setText(lfc.getLastLeadLastName(main));
        email.setText(LeadFormClass.getLastLeadEmail(main));
        zipcode.setText(lfc.getLastLeadZipcode(main));
        phone.setText(lfc.getLastLeadPhone(main));
        address.setText(lfc.getLastAddress(main));
        // An empty stored country leaves the layout's own text in place instead of blanking it.
        if (lfc.getLastLeadCountry(main).length() > 0) {
            country.setText(lfc.getLastLeadCountry(main));
        }
        // The flag is stored as text; only exactly "true" checks the box.
        newsLetter.setChecked(LeadFormClass.getNewsLetter(main).equals("true"));
        // indexOf gives -1 when the stored time frame is not in lead_timeframes, including when
        // none is stored, and Math.max turns that into the first entry.
        int timeFrame = Arrays.asList(getResources().getStringArray(R.array.lead_timeframes)).indexOf(lfc.getLastLeadTimeFrame(main));
        timeFrameSpinner.setSelection(Math.max(timeFrame, 0));
        String lastState = lfc.getLastLeadState(main);
        // With no stored state, the activity's state code ("CA" unless changed) is preselected;
        // the match itself happens in setStates once the reply arrives.
        setStates(lastState.length() > 0 ? lastState : main.state);
        // The stored id is compared with each level's max_value, the value onClick sends as the
        // investment id.
        setInvestments(lfc.getLastLeadInvestmentId(main));

        HashMap<String, String> map = new HashMap<>();
        map.put("eVar26", MainActivity.prefix + " Lead Form");
        map.put("eVar27", " Lead Form");
        main.fragmentSiteCat(MainActivity.prefix + " Lead Form", map);
        return v;
    }

    /** Fills the state spinner from the states call and selects the state with the given code. */
    public void setStates(final String stateCode) {
        LeadFormClass.getStates(MainActivity.getActivity(), MainActivity.getActivity(), new LeadFormClass.LeadClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject jObj) {
                // The reply can arrive after the view is gone, so a destroyed view's spinners are
                // not touched; a null reply leaves the spinner empty.
                if (jObj == null || getView() == null) {
                    return;
                }
                try {
                    JSONArray results = jObj.getJSONArray("results");
                    State[] states = new State[results.length()];
                    // It stays 0, the first state, when no code matches; if several entries share
                    // a code, the last match wins.
                    int selected = 0;
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);
                        states[i] = new State();
                        states[i].setState(c.getString("state_name"));
                        states[i].setStateId(c.getString("state_id"));
                        states[i].setStateCode(c.getString("state_code"));
                        if (c.getString("state_code").equals(stateCode)) {
                            selected = i;
                        }
                    }
                    StateSpinAdapter adapter = new StateSpinAdapter(MainActivity.getActivity(), R.layout.custom_spinner, states);
                    adapter.setDropDownViewResource(R.layout.custom_spinner_row);
                    stateSpinner.setAdapter(adapter);
                    // The selection is set after the adapter, because a spinner without an adapter
                    // has nothing to select.
                    stateSpinner.setSelection(selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the investment spinner from the lead form's levels. A level is sent as its top value,
     * the most the user can invest; slot 0 asks for a choice and sends "0".
     */
    public void setInvestments(final String investmentId) {
        LeadFormClass.getInvestment(MainActivity.getActivity(), MainActivity.getActivity(), new LeadFormClass.LeadClassCallback() {
            @Override
            public void perform(Boolean success, JSONObject jObj) {
                if (jObj == null || getView() == null) {
                    return;
                }
                try {
                    JSONArray results = jObj.getJSONArray("results");
                    // There is one extra slot: index 0 is the prompt, and server level i sits at i
                    // + 1. For example, 3 levels give 4 entries, and a stored id that equals the
                    // max_value of the second level (i = 1) selects index 2.
                    Investment[] invests = new Investment[results.length() + 1];
                    invests[0] = new Investment();
                    invests[0].setInvestment(MainActivity.getActivity().getString(R.string.lead_investment_choose));
                    invests[0].setMinValue("0");
                    invests[0].setMaxValue("0");
                    int selected = 0;
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);
                        invests[i + 1] = new Investment();
                        invests[i + 1].setInvestment(c.getString("display_value"));
                        invests[i + 1].setMinValue(c.getString("min_value"));
                        invests[i + 1].setMaxValue(c.getString("max_value"));
                        // Matching is on max_value, so an unknown or empty stored id leaves the
                        // prompt at index 0 selected.
                        if (c.getString("max_value").equals(investmentId)) {
                            selected = i + 1;
                        }
                    }
                    InvestmentSpinAdapter adapter = new InvestmentSpinAdapter(MainActivity.getActivity(), R.layout.custom_spinner, invests);
                    adapter.setDropDownViewResource(R.layout.custom_spinner_row);
                    investmentSpinner.setAdapter(adapter);
                    investmentSpinner.setSelection(selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener; the check keeps any other view
        // from sending a lead.
        if (v.getId() != R.id.submitBtn) {
            return;
        }
        final MainActivity main = MainActivity.getActivity();
        // Every value is captured here as a final local, so both nested callbacks send exactly
        // what was on screen at the tap, even if the user edits the form while the calls run.
        final String first = firstName.getText().toString().trim();
        final String last = lastName.getText().toString().trim();
        final String mail = email.getText().toString().trim();
        final String zip = zipcode.getText().toString().trim();
        final String phoneNum = phone.getText().toString().trim();
        final String street = address.getText().toString().trim();
        final String countryName = country.getText().toString().trim();
        State state = (State) stateSpinner.getSelectedItem();
        // A spinner that is still empty because the states reply has not arrived sends an empty
        // code instead of failing.
        final String stateCode = state == null ? "" : state.getStateCode();
        Investment investment = (Investment) investmentSpinner.getSelectedItem();
        // The level's top value is sent as the id; the prompt sends "0", and so does an investment
        // spinner that is still empty.
        final String investmentId = investment == null ? "0" : investment.getMaxValue();
        final String timeFrame = timeFrameSpinner.getSelectedItem().toString();
        final String news = String.valueOf(newsLetter.isChecked());
        // The cart is the comma-separated franchise list that leadResults later splits to count
        // the franchises.
        final String fboList = new CartClass(main).getCart();
        // With no arguments, or no leadType key, the type is "multi".
        final String leadType = getArguments() != null ? getArguments().getString("leadType", "multi") : "multi";

        // Disabled before the first call so that a second tap can't send the lead twice; the
        // failure branches below and in leadResults enable it again.
        submitBtn.setEnabled(false);
        LeadFormClass.validateLead(main, main, first, last, mail, zip, phoneNum, investmentId, news, fboList,
                timeFrame, street, leadType, countryName, stateCode, new LeadFormClass.LeadClassCallback() {
                    @Override
                    public void perform(Boolean success, JSONObject jObj) {
                        // Only a reply whose status is exactly "success" goes on; submitLead
                        // repeats every validated value and adds a trailing "0".
                        if (jObj != null && jObj.optString("status").equals("success")) {
                            try {
                                LeadFormClass.submitLead(main, main, first, last, mail, zip, phoneNum, investmentId, news, fboList,
                                        timeFrame, street, leadType, countryName, stateCode, "0", new LeadFormClass.LeadClassCallback() {
                                            @Override
                                            public void perform(Boolean success, JSONObject result) {
                                                leadResults(result, fboList);
                                            }
                                        });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            submitBtn.setEnabled(true);
                            // No reply means the call failed, and alert 0 is shown. A reply with
                            // another status shows the server's message, but not while the
                            // activity is finishing, because showing a dialog there can fail.
                            if (jObj == null) {
                                new CustomAlerts().setAlert(main, new int[]{0});
                            } else if (!main.isFinishing()) {
                                new AlertDialog.Builder(main)
                                        .setMessage(jObj.optString("message"))
                                        .setPositiveButton("Continue", null)
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * A reply with status "success" opens the single confirmation when one franchise was asked,
     * else the multi confirmation of the user's experiment bucket; anything else shows alert 0.
     */
    public void leadResults(JSONObject result, String fboList) {
        // This uses the same status test as validation; the button comes back so the user can try
        // again.
        if (result == null || !result.optString("status").equals("success")) {
            submitBtn.setEnabled(true);
            new CustomAlerts().setAlert(MainActivity.getActivity(), new int[]{0});
            return;
        }
        Fragment fragment;
        String exp = MainActivity.getActivity().exp;
        // split(",") counts the ids: "123" gives 1 and "123,456" gives 2. An empty cart also gives
        // 1, because splitting "" yields one empty part.
        if (fboList.split(",").length == 1) {
            fragment = new ConformationFragmentSingle();
        } else if ("B".equals(exp)) {
            fragment = new ConformationFragmentMuti2();
        } else if ("C".equals(exp)) {
            fragment = new ConformationFragmentMuti3();
        } else {
            fragment = new ConformationFragmentMuti();
        }
        // The back-stack name equals the tag, so a single and a multi confirmation can be told
        // apart on the stack.
        String tag = fragment instanceof ConformationFragmentSingle ? "conformationSingle" : "conformationMuti";
        Bundle bundle = new Bundle();
        // The whole reply travels as a string argument; updateInquiryHistory in MainActivity reads
        // it back from whatever fragment is in the container.
        bundle.putString("results", result.toString());
        fragment.setArguments(bundle);
        // The confirmation replaces the form and is pushed on the back stack, so Back returns to
        // the form, whose view is then rebuilt with the button enabled.
        FragmentTransaction ft = MainActivity.getActivity().getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }
}
