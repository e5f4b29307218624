/*
 * Binds expense-type entries into RecyclerView rows, each showing the expense label, the amount
 * and, when the entry carries attachments, a button. `bindAmount` splits the comma-separated
 * attachment string and builds an `Attachments` holder. The folder path comes from the first
 * entry, and the names come from all entries. Clicking the button opens a dialog listing those
 * names. Picking one joins the stored "urlSettings" base, that folder and the chosen name into a
 * URL and hands it to `DownloadHelper`. The `fileNames` field is written when the dialog opens and
 * read by that dialog's click listener.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.DetailsFinancialClaim;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.TextCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClaimAmountAdapter extends RecyclerView.Adapter {
    /**
     * Holds `DetailsFinancialClaim.ExpenseTypeAmount` objects. `bindAmount` casts each entry to
     * that type, so any other type throws when its row is bound.
     */
    public List items;
    public Context context;
    /**
     * Filled by each `showAttachmentDialog` call and indexed by that dialog's item position.
     * Opening another dialog replaces it.
     */
    public String [] fileNames;
    public ClaimAmountAdapter(List items,Context context) {
        this.items = items;
        this.context=context;
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {

        public DisabledTextView keyText;
        public DisabledTextView valueText;
        public CustomImageButtonViewBasic attachmentButton;

        public AmountViewHolder(View item) {
            super(item);
            keyText = (DisabledTextView) item.findViewById(R.id.key);
            valueText = (DisabledTextView) item.findViewById(R.id.value);
            attachmentButton=(CustomImageButtonViewBasic)item.findViewById(R.id.attachmentButton);
        }
    }

    /**
     * Fills one row and decides whether the attachment button shows. The button's listener
     * captures the `Attachments` object built here, so each click uses the data of the item bound
     * last to this holder.
     */
    public void bindAmount(AmountViewHolder u,int position){
        DetailsFinancialClaim.ExpenseTypeAmount expenseTypeAmount=(DetailsFinancialClaim.ExpenseTypeAmount)items.get(position);
        u.keyText.setText(expenseTypeAmount.getExpense_type().getValue());
        u.valueText.setText(expenseTypeAmount.getAmount().getValue());
        final String attachments = expenseTypeAmount.getAttachment();
        // An empty attachment string skips the parsing and hides the button.
        if (attachments.length()>0) {
            final Attachments attachments2 = new Attachments();
            try {
                // The regex also drops spaces around commas. For example, "a.pdf , b.pdf" becomes
                // ["a.pdf", "b.pdf"].
                List<String> attachmentList = Arrays.asList(attachments.split("\\s*,\\s*"));
                List<String> fileNameList = new ArrayList<String>();
                for (int i = 0; i < attachmentList.size(); i++){
                    if (i==0) {
                        // This sets the raw list first. If a later step throws, the outer catch
                        // leaves these raw entries in place instead of no names.
                        attachments2.setFilesName(attachmentList);
                        String filePath = "";
                        try {
                            // The first entry is decrypted. An empty result or an
                            // exception falls back to the raw entry.
                            filePath = TextCipher.decrypt(attachmentList.get(0));
                            if (filePath.equals(""))
                                filePath = attachmentList.get(0);
                        } catch (Exception ex) {
                            filePath = attachmentList.get(0);
                        }

                        // For "docs/x/a.pdf" the path is "docs/x" and the name is "a.pdf". With no
                        // slash, the path is empty.
                        int lastIndex = filePath.lastIndexOf("/");

                        // When `lastIndex` is -1, `substring(0)` returns the whole string, so a
                        // bare name stays unchanged.
                        String fileName = filePath.substring(lastIndex + 1);

                        String path = lastIndex >= 0 ? filePath.substring(0, lastIndex) : "";

                        // Only the first entry sets the folder. Later entries are kept as they
                        // are, and the download URL pairs this single path with whichever name is
                        // chosen.
                        attachments2.setPath(path);

                        fileNameList.add(fileName);
                    }
                    else
                    {
                        fileNameList.add(attachmentList.get(i));
                    }
                }
                attachments2.setFilesName(fileNameList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button is made visible again because a recycled holder may have hidden it for an
            // earlier item.
            u.attachmentButton.setVisibility(View.VISIBLE);
            u.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAttachmentDialog(attachments2);
                }
            });
        }
        else
        {
            // `GONE` also hides a button left visible by an earlier item in a recycled row.
            u.attachmentButton.setVisibility(View.GONE);
        }


    }

    @Override
    public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing `false` lets RecyclerView attach the row itself, while the parent still supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_details_amount_expensestype, parent, false);
        AmountViewHolder vh = new AmountViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAmount((AmountViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a list dialog of file names. Choosing a row closes the dialog and starts a download
     * of that file.
     */
    public final void showAttachmentDialog(final Attachments attachments){
        // If the first name still contains a comma, only that name is split, with no trimming. For
        // example, "a.pdf,b.pdf" gives two rows, and any other names are left out. Otherwise the
        // whole list is shown.
        if(attachments.getFilesName().get(0).contains(",")) {
             fileNames=attachments.getFilesName().get(0).split(",");
        }
        else {
            fileNames = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.mis_request_attachments_row,R.id.label,fileNames);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.attachments_listview, null);
        builderSingle.setView(view);
        builderSingle.setTitle(context.getResources().getString(R.string.attachments));
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The dialog is created before the listener is set because the listener needs the
        // `alertDialog` reference to dismiss it.
        final AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                alertDialog.dismiss();
                LocalStore settings = new LocalStore(context);
                // For example, base "B" with path "docs/x" and the name "a.pdf" gives
                // "Bdocs/x/a.pdf". With an empty path the result is "B/a.pdf".
                String url = (String) settings.getSettingsValues().get("urlSettings") + attachments.getPath() + "/" + fileNames[position];
                DownloadHelper downloader=new DownloadHelper(context,url);
                downloader.startDownload();
            }
        });
    }
}
