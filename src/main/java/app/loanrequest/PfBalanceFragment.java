/*
 * Fetches and lists PF loan balances for the loan date and transaction type passed as arguments.
 * newInstance stores both values in the argument bundle, onCreate copies them into fields,
 * onCreateView builds the hidden list and its adapter over the balances list, and every onResume
 * calls loadBalance. loadBalance encrypts a query built from those fields and inherited
 * credentials and sends it asynchronously. The callback then refills the list and reveals the
 * container, or shows a message dialog on failure or on an unusable body.
 */
package app.loanrequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.PFBalanceAdapter;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.Collection;

public class PfBalanceFragment extends UserSettingsFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public LinearLayout container;
    public ImageView loadingView;
    public RecyclerView recyclerView;
    public PFBalanceAdapter adapter;
    /**
     * Refilled in place rather than replaced, with the adapter notified after each refill.
     */
    public ArrayList balances;
    /**
     * Null until onCreate reads the arguments; a missing argument is concatenated into the query
     * as the text "null".
     */
    public String loanDate = null;
    public String transactionType = null;


    public PfBalanceFragment() {
        // Required empty public constructor
    }

    public static PfBalanceFragment newInstance(String param1,String param2) {
        PfBalanceFragment fragment = new PfBalanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, because loadingView, balances and adapter are set there;
     * onResume, the caller, guarantees that order. companyCode, branchCode, sharedKey,
     * employeeCode, employeePassword and preferenceStore come from UserSettingsFragment.
     */
    public void loadBalance() {


        String request = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&slice_type=3&loanDate="+loanDate+"&transactionInternalType="+transactionType+"&sourceChannel=" + AppConstants.platform + "&return=2";
        // A fresh random key encrypts each query, and the encoded key goes in the first two
        // arguments alongside the ciphertext.
        String key = AppUtils.generateRandomAlphanumeric();
        String dataQryStringEncrypted = AppUtils.encryptAes(request, key);
        // The stored server address both builds the routes and is passed as the last argument.
        String url2 = (String) preferenceStore.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        retrofit2.Call input = ApiClient.createRoutes(getContext(), url2).getPfLoanBalance(ParamEncoder.encode(key), ParamEncoder.encode(key),
                dataQryStringEncrypted, companyCode, url2);




        input.enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable e) {
                // The result can arrive after the fragment is detached; with no activity there is
                // nothing to update, so the callback returns early.
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                e.printStackTrace();
                try {
                    MessageDialog dialog = new MessageDialog(getActivity(),R.string.noVotes,9);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e1) {
                    android.widget.Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), android.widget.Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);

                try {

                    balances.clear();
                    // A null body makes addAll throw, and a body that isn't a Collection fails the
                    // cast; both end in the dialog below with the list left empty, since it was
                    // already cleared.
                    balances.addAll((Collection) response.body());
                    adapter.notifyDataSetChanged();
                    // The container stays hidden from view creation until the first successful
                    // load.
                    container.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    MessageDialog dialog = new MessageDialog(getActivity(),R.string.noVotes,9);
                    dialog.show(getChildFragmentManager(), "pop");
                }
            }
        });



    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loanDate = getArguments().getString(ARG_PARAM1);
            transactionType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_p_f_balance, container, false);


        loadingView = (ImageView) rootView
                .findViewById(R.id.loadingImageView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        // A new list and adapter on every view creation, so rows from an earlier view are gone
        // until loadBalance refills them.
        balances = new ArrayList();
        adapter = new PFBalanceAdapter(getActivity(),balances,true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        this.container.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from another screen.
        loadBalance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
