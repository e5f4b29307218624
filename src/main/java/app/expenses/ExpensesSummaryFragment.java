/*
 * Shows an expenses summary inside a host dialog: a translated header, the trip total and a
 * vertical list of expenses built by ExpenseAdapter. All data comes from the fragment arguments as
 * three serialized lists and a total string, read once in onCreateView. onActivityCreated then
 * resizes the dialog window from the screen size and orientation.
 */
package app.expenses;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

import app.adapter.ExpenseAdapter;

import app.dictionary.LanguageManager;

import app.base.BaseFragment;

public class ExpensesSummaryFragment extends BaseFragment {

    public RecyclerView expensesRecycler;
    public DisabledTextView totalTripView;

    public String total="";
    public ArrayList destinations;
    public ArrayList destinationTotals;
    public ArrayList expenses;
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getHostDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width depends on orientation and height does not. On a 1080×2340 portrait screen the
        // window becomes (int)(1080×0.95)=1026 by (int)(2340×0.8)=1872 px; in landscape the width
        // factor is 0.8 instead. The int casts drop any fraction.
        getHostDialog().getWindow().setLayout(((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? (int) (getResources().getDisplayMetrics().widthPixels * 0.95) : (int) (getResources().getDisplayMetrics().widthPixels * 0.8)), (int) (getResources().getDisplayMetrics().heightPixels * 0.8));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dialog.requestWindowFeature must come before the dialog's content is set, so it is
        // called at the start of view creation.
        getHostDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false: container only supplies layout params, and the fragment attaches
        // the returned view itself.
        rootView = inflater.inflate(com.fenrevan.android.mename.R.layout.expenses_summary, container, false);
        ((DisabledTextView) rootView.findViewById(com.fenrevan.android.mename.R.id.tvHeader2))
                .setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_expenses_summary), getResources().getString(R.string.expenses_summary)));

        totalTripView= (DisabledTextView) rootView.findViewById(com.fenrevan.android.mename.R.id.totalTrip);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If any cast or read throws, the catch replaces all four values, including ones
            // already read, with empty lists and "0". The adapter then gets consistent empty data.
            try {
                expenses = (ArrayList) bundle.getSerializable("expensesList");
                destinations = (ArrayList) bundle.getSerializable("destinationsList");
                destinationTotals = (ArrayList) bundle.getSerializable("destinationTotalList");
                total = bundle.getString("total");
            } catch (Exception ex) {
                expenses = new ArrayList<>();
                destinations = new ArrayList<>();
                destinationTotals = new ArrayList<>();
                total = "0";
                ex.printStackTrace();
            }
        }
        expensesRecycler = (RecyclerView) rootView.findViewById(com.fenrevan.android.mename.R.id.expensesRecycleView);
        // The total string is shown as received, with no number formatting.
        totalTripView.setText(total);
        // The three lists are passed to ExpenseAdapter as separate arguments, in this order.
        ExpenseAdapter adapter = new ExpenseAdapter(expenses, destinations, destinationTotals, getContext());
        expensesRecycler.setAdapter(adapter);
        expensesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }

    @Override
    public int getDialogGravity() {
        return 16;
    }

    @Override
    public float getDialogSizeFactor() {
        return 1.1f;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates. The lists and total are not saved, because on recreation they are read
        // again from the arguments.
        super.onSaveInstanceState(outState);
    }
}
