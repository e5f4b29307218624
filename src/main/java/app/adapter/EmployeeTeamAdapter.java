/*
 * Backs a filterable list that shows each EmployeeTeam's name in a row. The full list and the
 * shown list begin as the same object. EmployeeFilter matches names case-insensitively by
 * substring against the full list and swaps the shown list for the result. After publishing, it
 * calls a height-adjust method on the host fragment when that fragment is one of nine known types,
 * so the host can resize the list to the new row count.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import appraisal.EvaluationFragment;
import careerpath.SelectEmployeeDialogFragment;
import app.hrtransaction.ChangeManagerFragment;
import loanrequest.LoanRequestFragment;
import app.timesheet.EmployeeFilterFragment;
import app.timesheet.RosterScheduleFragment;
import app.timesheet.TimeSheetEntryFragment;
import app.vacation.VacationRequestFragment;
import appraisal2.EmployeeSurveyDialog;

public class EmployeeTeamAdapter extends BaseAdapter implements Filterable {
    public LayoutInflater inflater;
    /**
     * Full source list, never changed by filtering, so each new query searches every employee
     * again.
     */
    public ArrayList employees;
    /**
     * Rows currently shown; all positions passed to getItem and getView index into this list.
     */
    public ArrayList filteredEmployees;
    /**
     * One filter instance is created per adapter and returned on every getFilter call.
     */
    public EmployeeFilter filter = new EmployeeFilter();
    public Fragment fragment;

    public EmployeeTeamAdapter(ArrayList employees, Context context, Fragment fragment) {
        this.employees = employees;
        // Both fields alias the same list until the first filter result is published.
        this.filteredEmployees = employees;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null shown list counts as empty.
        return filteredEmployees == null ? 0 : filteredEmployees.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredEmployees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so the same employee's id changes after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmployeeViewHolder holder;
        if (convertView == null) {
            // The row layout is inflated once per new row, and the holder is stored in the tag so
            // recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.leave_action_list_item, null);
            holder = new EmployeeViewHolder();
            holder.nameText = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (EmployeeViewHolder) convertView.getTag();
        }
        // If reading the name fails, the exception is only logged and a recycled row keeps its
        // previous text.
        try {
            String name = ((EmployeeTeam) filteredEmployees.get(position)).getEmployeeName();

            holder.nameText.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class EmployeeViewHolder {
        public CustomTextView nameText;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    public class EmployeeFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Lowercases the query once. An empty query matches every name because contains("") is
            // always true.
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filtering against the full list, not the shown one, lets a shorter query widen the
            // results again. For example, "ann" matches both "Joanna" and "ANNE".
            final List<EmployeeTeam> list = getEmployees(EmployeeTeamAdapter.this);
            final int count = list.size();
            final ArrayList<EmployeeTeam> nlist = new ArrayList<>(count);
            int i = 0;
            for (; i < count; i++) {
                // toLowerCase uses the default locale on both sides, so the comparison follows
                // that locale's case rules.
                if (list.get(i).getEmployeeName().toLowerCase().contains(constraint)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; the full list keeps every employee for the next
            // query.
            filteredEmployees = (ArrayList<EmployeeTeam>) results.values;
            notifyDataSetChanged();
             // The first matching type wins, and a host of any other type gets no resize call.
             if (getFragment(EmployeeTeamAdapter.this) instanceof EmployeeFilterFragment) {
                ((EmployeeFilterFragment) getFragment(EmployeeTeamAdapter.this)).adjustListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof RosterScheduleFragment) {
                ((RosterScheduleFragment) getFragment(EmployeeTeamAdapter.this)).adjustEmployeeListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof EvaluationFragment) {
                ((EvaluationFragment) getFragment(EmployeeTeamAdapter.this)).resizeEmployeeList();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof TimeSheetEntryFragment) {
                ((TimeSheetEntryFragment) getFragment(EmployeeTeamAdapter.this)).updateEmployeeListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof ChangeManagerFragment) {
                ((ChangeManagerFragment) getFragment(EmployeeTeamAdapter.this)).adjustListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof EmployeeSurveyDialog) {
                ((EmployeeSurveyDialog) getFragment(EmployeeTeamAdapter.this)).adjustEmployeeListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof SelectEmployeeDialogFragment) {
                ((SelectEmployeeDialogFragment) getFragment(EmployeeTeamAdapter.this)).updateListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof LoanRequestFragment) {
                ((LoanRequestFragment) getFragment(EmployeeTeamAdapter.this)).adjustEmployeeListHeight();
            } else if (getFragment(EmployeeTeamAdapter.this) instanceof VacationRequestFragment) {
                ((VacationRequestFragment) getFragment(EmployeeTeamAdapter.this)).resizeEmployeeList();
            }
        }
    }

    public static ArrayList getEmployees(EmployeeTeamAdapter adapter) {
        return adapter.employees;
    }

    /**
     * Assigns the shown list and returns the same list; nothing here calls notifyDataSetChanged.
     */
    public static ArrayList setFilteredEmployees(EmployeeTeamAdapter employeeTeamAdapter, ArrayList filteredEmployeeTeam) {
        return employeeTeamAdapter.filteredEmployees = filteredEmployeeTeam;
    }

    public static Fragment getFragment(EmployeeTeamAdapter adapter) {
        return adapter.fragment;
    }
}
