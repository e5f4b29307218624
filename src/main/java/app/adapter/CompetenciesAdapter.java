/*
 * Parses a JSON array of competencies into a list in the constructor and shows each entry's title
 * and required level in a RecyclerView row. Binding also sets both text views to left-to-right or
 * right-to-left direction, depending on the language AppUtils reports.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Competencie;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompetenciesAdapter extends RecyclerView.Adapter<CompetenciesAdapter.CompetencyViewHolder> {

    public List competencies;
    /**
     * Kept as passed in; changing it later does not re-parse competencies.
     */
    public String json;

    /**
     * Gson parses json into a List of Competencie through the TypeToken type, replacing the empty
     * list created first.
     */
    public CompetenciesAdapter(String json) {

        this.json = json;

        competencies = new ArrayList<>();
        Type type = new TypeToken<List<Competencie>>() {
        }.getType();
        Gson gson = new Gson();
        competencies = gson.fromJson(json, type);


    }

    /**
     * Caches the title and level views of one inflated competencies_item row.
     */
    public class CompetencyViewHolder extends RecyclerView.ViewHolder {
        public DisabledTextView titleText, levelText;

        public CompetencyViewHolder(View view) {
            super(view);
            titleText = (DisabledTextView) view.findViewById(R.id.item_name);
            levelText = (DisabledTextView) view.findViewById(R.id.level);
        }
    }

    @Override
    public CompetencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.competencies_item, parent, false);

        return new CompetencyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CompetencyViewHolder holder, int position) {
        bindCompetency(holder, position);

    }

    public void bindCompetency(CompetencyViewHolder holder, int position) {

        holder.titleText.setText(((Competencie) competencies.get(position)).getTitle());
        holder.levelText.setText(((Competencie) competencies.get(position)).getRequiredLevel());

        if (AppUtils.isEnglishLanguage()) {

            // The directions are reset on every bind because holders are recycled.
            holder.titleText.setTextDirection(View.TEXT_DIRECTION_LTR);
            holder.levelText.setTextDirection(View.TEXT_DIRECTION_LTR);

        } else {

            holder.titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
            holder.levelText.setTextDirection(View.TEXT_DIRECTION_RTL);

        }

    }

    @Override
    public int getItemCount() {
        // The parsed list is used as is, so json must hold a JSON array for the count to be read.
        return competencies.size();
    }
}
