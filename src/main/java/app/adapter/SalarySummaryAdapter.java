/*
 * Builds a payslip-style ListView: a header row, one row per listed SalaryItem, an income-total
 * row, and a final row with the deductions total, net salary and optional tax and social amounts.
 * The constructor sums item values into totalIncome and totalDeduction and drops items whose
 * status is "0". getCount and getItemViewType then map positions onto these four row types, and
 * getView inflates and fills the matching layout. Labels come from string resources passed through
 * LanguageManager, and several display switches and amounts are read from the "MyPrefs"
 * SharedPreferences.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.SalaryItem;
import com.fenrevan.android.mename.custom.CustomTextView;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.DateFormatter;

import java.util.ArrayList;

public class SalarySummaryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private ArrayList<SalaryItem> salaryItems;
    /**
     * Running sums built in the constructor. Positive values add to totalIncome; zero and negative
     * values add to totalDeduction, which therefore stays at or below 0.
     */
    private Double totalDeduction = 0.0, totalIncome = 0.0;

    /**
     * Number of decimals, spliced into a format pattern, so "2" gives "%.2f".
     */
    private String decimalFormat;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * netSalaryText, when non-empty, replaces the computed net salary on the last row. The other
     * texts are read from preferences, with "0" as the default.
     */
    private String netSalaryText,currency,totalIncomeText,totalDeductionText,socialSalaryText,taxSalaryText;
    private String currentStatus;

    /**
     * Preference texts. "0" (also the default) or null hides the matching label and amount on the
     * last row; any other value is parsed as the amount to show.
     */
    private String showTaxSalary,showSocialSalary;
    public SalarySummaryAdapter(ArrayList<SalaryItem> salaryItems, Context context, String decimalFormat,String netSalary,String currency) {
        this.inflater = LayoutInflater.from(context);
        this.salaryItems = salaryItems;
        this.context = context;
        this.decimalFormat = decimalFormat;
        this.prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        this.netSalaryText=netSalary;
        this.currency=currency;
        totalIncomeText=prefs.getString("TotalIncom","0");
        totalDeductionText=prefs.getString("TotalDeduction","0");
        socialSalaryText=prefs.getString("SocialSalary","0");
        taxSalaryText=prefs.getString("TaxSalary","0");

        showTaxSalary = prefs.getString("show_tax_salary","0");
        showSocialSalary = prefs.getString("show_social_salary","0");


        // Items with status "0" still count toward the totals but are not listed
        for (int i = 0; i < salaryItems.size(); i++) {

            // Each value must be numeric text; otherwise parseDouble throws NumberFormatException
            // and the adapter is never built.
            Double value = Double.parseDouble(salaryItems.get(i).getValue());

            if(value > 0){
                totalIncome += value;
            }
            else {
                totalDeduction += value;
            }

            // Removing from the list passed in shifts later items down one index, so i steps back
            // to check the item that moved into slot i. For example, values "100", "-20" and "50",
            // with the second item's status "0", give totalIncome 150, totalDeduction -20 and a
            // two-item list of "100" and "50".
            if (salaryItems.get(i).getStatus().equals("0")) {
                salaryItems.remove(i);
                i--;

            }

        }
    }

    // Header row, the item rows, then the income total and deductions/net salary rows
    @Override
    public int getCount() {
        return (salaryItems.size() + 3);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four values getItemViewType returns, so ListView hands back only a recycled
        // view of the same row type, and the holder cast from its tag fits that layout.
        return 4;
    }

    /**
     * With two listed items, position 0 maps to type 0, positions 1 and 2 to type 1, position 3 to
     * type 2 and position 4 to type 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else if (position == (salaryItems.size() + 1))
            return 2;
        else if (position == (salaryItems.size() + 2))
            return 3;
        else
            return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable or clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SalaryViewHolder holder;
        int rowType = getItemViewType(position);
        // Fetched on each call; used for the net amount's background and the income total's text
        // color.
        int themeColor = AppUtils.getThemeColor(context,true);

        if (convertView == null) {
            // Only the type-3 layout fills the net, social and tax label fields. The itemTxt,
            // amountTxt, amount and divider lookups below run for every row type.
            holder = new SalaryViewHolder();

            switch (rowType) {
                case 0:
                    convertView = inflater.inflate(R.layout.salary_header_list_item,
                            parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.salary_list_item,
                            parent, false);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.salary_total_list_item,
                            parent, false);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.salary_deductions_list_item,
                            parent, false);

                    holder.netSalaryAmount = convertView.findViewById(R.id.netSalaryAmountTxt);
                    holder.netSalaryAmount.setBackgroundColor(themeColor);
                    holder.netSalaryLabel = convertView.findViewById(R.id.netSalaryTxt);
                    holder.socialSalaryLabel = convertView.findViewById(R.id.socialSalaryTxt);
                    holder.taxSalaryLabel = convertView.findViewById(R.id.taxSalaryTxt);
                    holder.socialSalaryAmount = convertView.findViewById(R.id.socialSalaryAmountTxt);
                    holder.taxSalaryAmount = convertView.findViewById(R.id.taxSalaryAmountTxt);

                    break;
                default:
                    break;

            }

            holder.itemText = convertView.findViewById(R.id.itemTxt);
            holder.amountText = convertView.findViewById(R.id.amountTxt);
            holder.socialSalaryAmount = convertView.findViewById(R.id.socialSalaryAmountTxt);
            holder.taxSalaryAmount = convertView.findViewById(R.id.taxSalaryAmountTxt);
            holder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);


            convertView.setTag(holder);


        } else holder = (SalaryViewHolder) convertView.getTag();


        switch (rowType) {

            case 0:


                // Any exception while loading or translating the labels is caught and ignored,
                // leaving the header texts as they were.
                try {

                    String itemTxt = this.context.getResources().getString(R.string.itemHeader);
                    String amountTxt = this.context.getResources().getString(R.string.amountHeader);

                    String translatedItemTxt = LanguageManager.getInstance().translate("itemHeader",itemTxt);
                    String translatedAmountTxt = LanguageManager.getInstance().translate("amountHeader",amountTxt);

                    // Html.fromHtml turns the <b> tags into bold text for both header labels.
                    holder.itemText.setText(Html.fromHtml("<b>"+translatedItemTxt+"</b>"));
                    holder.amountText.setText(Html.fromHtml("<b>"+translatedAmountTxt+"</b>"));
                }
                catch (Exception e){}

                break;


            case 1:

                // Skips the header row, so position 1 becomes item index 0.
                position = position - 1;
                String statuss = salaryItems.get(position).getStatus();
                currentStatus = statuss;
                Double salaryValue;

                SharedPreferences sharedPreferences = context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
                // Color of the plus sign, read from the "Colors" preferences; "#00AEEF" is used
                // when it is unset.
                String _color = sharedPreferences.getString("BasicColor", "#00AEEF");

                holder.itemText.setText(salaryItems.get(position).getDescription());

                // Only values above zero get the "+". A zero value falls into the else branch and
                // shows as a red "-" before 0. For example, "250" with decimalFormat "2" shows "+"
                // followed by "250.00", passed through DateFormatter.format.
                if ((salaryValue = Double.parseDouble(salaryItems.get(position).getValue())) > 0)
                    holder.amountText.setText(Html.fromHtml( "<font color="+_color+">+</font>"+"<font color=\"#656668\">"+ DateFormatter.format(String.format("%." + decimalFormat + "f", Double.parseDouble(salaryItems.get(position).getValue()))) +"</font>"));

                else {
                    // The sign is shown separately, so the amount is shown without it: "-12.5"
                    // shows as "12.5".
                    String remoSign = salaryItems.get(position).getValue().substring(1);
                    // Math.abs drops the sign from the parsed value before formatting, so with
                    // decimalFormat "2" the amount text is "12.50" after the red minus.
                    holder.amountText.setText(Html.fromHtml( "<font color=\"#ff0000\">-</font>"+"<font color=\"#656668\">"+ DateFormatter.format(String.format("%." + decimalFormat + "f", Math.abs(salaryValue))) +"</font>"));
                }
                break;


            case 2:

                    // Income total
                    String totalSalaryTxt = this.context.getResources().getString(R.string.incomeTotal);
                    String translatedTotalSalaryTxt = LanguageManager.getInstance().translate("incomeTotal",totalSalaryTxt);

                    // The preference text decides whether the row is shown, but the amount shown
                    // is totalIncome summed from the items, not the preference value.
                    if(totalIncomeText.equals("0")){
                        holder.itemText.setText(" ");
                        holder.amountText.setText(" ");
                        holder.divider.setVisibility(View.GONE);
                        holder.amountText.setVisibility(View.GONE);
                        holder.itemText.setVisibility(View.GONE);
                    }
                    else {
                        holder.itemText.setText(Html.fromHtml( "<b>"+translatedTotalSalaryTxt+"</b>"));
                        holder.amountText.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", totalIncome)));
                        holder.amountText.setTextColor(themeColor);
                    }

                break;


            case 3:

                // Deductions total and net salary

                String deductionsTxt = this.context.getResources().getString(R.string.deducationsTotal);
                String translatedDedTxt = LanguageManager.getInstance().translate("deducationsTotal",deductionsTxt);

                String netTxt = this.context.getResources().getString(R.string.netSalary);
                String translatedNetTxt = LanguageManager.getInstance().translate("netSalary",netTxt);

                // Visibility follows the "TotalDeduction" preference text, while the amount is the
                // summed totalDeduction, which is at or below 0 and so is formatted with its minus
                // sign, for example "-20.00".
                if(totalDeductionText.equals("0")){
                    holder.itemText.setText(" ");
                    holder.amountText.setText(" ");
                    holder.divider.setVisibility(View.GONE);
                    holder.amountText.setVisibility(View.GONE);
                    holder.itemText.setVisibility(View.GONE);

                }
                else {
                    holder.itemText.setText( Html.fromHtml( "<b>"+translatedDedTxt+"</b>"));
                    holder.amountText.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", totalDeduction)));
                }

                holder.netSalaryLabel.setText( Html.fromHtml( "<b>"+translatedNetTxt+"</b>"));

                // Deductions are summed as negative values, so adding them gives the net: 150 +
                // (-20) = 130. A net below zero is shown as 0, so 50 + (-80) becomes 0.
                Double netSalary = totalIncome + totalDeduction;

                if(netSalary < 0.0){
                    netSalary = 0.0;
                }

                // A non-empty netSalaryText from the constructor takes the place of the computed
                // net. That text and both show_ preference texts must parse as numbers, or
                // Double.valueOf throws NumberFormatException.
                if(!netSalaryText.equals(""))
                {
                    Double taxSalary = Double.valueOf(showTaxSalary);
                    Double socialSalary = Double.valueOf(showSocialSalary);


                    holder.taxSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", taxSalary)));
                    holder.socialSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", socialSalary)));

                    Double newSalary = Double.valueOf(netSalaryText);

                    holder.netSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", newSalary))+" "+currency);

                }
                else
                {
                    holder.netSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", netSalary))+" "+currency);
                    // Without a given net salary, the "SocialSalary" text and the tax preference
                    // text are shown unformatted; the checks below may reformat or hide them.
                    holder.socialSalaryAmount.setText(socialSalaryText);
                    holder.taxSalaryAmount.setText(showTaxSalary);
                }

                // Runs after both branches above, so null or "0" hides the social label and amount
                // whatever was written to them; any other value is parsed and formatted again.
                if(showSocialSalary==null || showSocialSalary.equals("0")){

                    holder.socialSalaryLabel.setVisibility(View.GONE);
                    holder.socialSalaryAmount.setVisibility(View.GONE);
                }else {

                    Double socialSalary = Double.valueOf(showSocialSalary);
                    holder.socialSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", socialSalary)));
                }
                // The tax label and amount follow the same rule, driven by "show_tax_salary".
                if(showTaxSalary==null || showTaxSalary.equals("0"))
                {
                    holder.taxSalaryLabel.setVisibility(View.GONE);
                    holder.taxSalaryAmount.setVisibility(View.GONE);
                }
                else {

                    Double taxSalary = Double.valueOf(showTaxSalary);

                    holder.taxSalaryAmount.setText(DateFormatter.format(String.format("%." + decimalFormat + "f", taxSalary)));

                }


            default:


                break;

        }

        return convertView;
    }

    /**
     * Views of one inflated row; which fields are set depends on the row type of the layout that
     * was inflated.
     */
    static class SalaryViewHolder {

        CustomTextView itemText, amountText, netSalaryAmount,netSalaryLabel,socialSalaryLabel,taxSalaryLabel,socialSalaryAmount,taxSalaryAmount;
        View divider;

    }
}
