/*
 * Shows the consent screen as a back-stack entry; Accept and Decline share one tap handler. Each
 * accepted tap first pops the popup off the stack. Only Accept with version "2" then pushes the
 * lead form with leadType "multi", so Back from the form returns to the screen that was under the
 * popup. The analytics page view is sent each time the view is created.
 */
package com.galnefen.fboapps;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Consent popup for users in the EU (argument "version"). Version "2" comes from My List's request
 * button: Accept goes on to the lead form. Version "1" (after the terms) and Decline just close it.
 */
public class EUPopup extends Fragment implements View.OnClickListener {

    public EUPopup() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_eu_popup, container, false);
        v.findViewById(R.id.acceptBtn).setOnClickListener(this);
        v.findViewById(R.id.declineBtn).setOnClickListener(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("eVar26", MainActivity.prefix + " EU Consent");
        map.put("eVar27", " EU Consent");
        MainActivity.getActivity().fragmentSiteCat(MainActivity.prefix + " EU Consent", map);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Taps within half a second of the last accepted one are dropped, so a double tap can't
        // pop twice or open two lead forms.
        if (!MainActivity.getActivity().canClick()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        // The version argument is only read on Accept; Decline never looks at it.
        if (v.getId() == R.id.acceptBtn && "2".equals(getArguments().getString("version"))) {
            Bundle bundle = new Bundle();
            bundle.putString("leadType", "multi");
            LeadFormFragment fragment = new LeadFormFragment();
            fragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_left);
            ft.replace(R.id.fragment_container, fragment, "leadForm");
            ft.addToBackStack("leadForm");
            ft.commitAllowingStateLoss();
        }
    }
}
