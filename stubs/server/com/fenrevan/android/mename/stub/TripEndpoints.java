package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Training, business trips and expenses in the local stand-in of the HR server: the training
 * request form (own and a team member's) and its list, the business trip form (kept under the
 * requests part's kind with transFilter "businessTrips", which getRequestsapi lists), the trip's
 * expenses summary, per diem and countries. Data comes from the seed's "trips".
 */
public final class TripEndpoints implements Endpoints {
    static final String TRAINING = "training";
    static final String TRIPS = "businessTrips";

    @Override
    public void register(Map<String, Handler> table, Store store) {
        Map<String, Handler> forms = new HashMap<>();
        RequestsEndpoints.submit(forms, store, "TrainingRequestAPI", TRAINING, "Training");
        Handler training = forms.get("TrainingRequestAPI");
        table.put("TrainingRequestAPI", r -> trainingReply(training.handle(r)));
        table.put("TrainingRequestMSSAPI", r -> store.login(r) != null && store.inTeam(store.login(r), r.var("Subordinate"))
                ? trainingReply(training.handle(r)) : trainingReply(RequestsEndpoints.reply("0", "Not your team member")));
        table.put("getTrainingRequestsAPI", r -> RequestsEndpoints.list(r, store, TRAINING));
        RequestsEndpoints.submit(table, store, "BusinessTripRequestAPI", TRIPS, "Business Trip");
        table.put("GetExpensesAPI", r -> expenses(r, store));
        table.put("GetPerDiemAPI", r -> perDiem(store));
    }

    static JsonObject part(Store s) {
        return s.seed().getAsJsonObject("trips");
    }

    /** The training screens read STATUS and MSG. */
    static String trainingReply(String reply) {
        JsonObject o = new JsonParser().parse(reply).getAsJsonObject();
        o.addProperty("STATUS", str(o, "status"));
        o.addProperty("MSG", str(o, "status").equals("1") ? "" : str(o, "msg"));
        return o.toString();
    }

    static String perDiem(Store s) {
        JsonObject o = new JsonObject();
        o.addProperty("PerDiem", str(part(s), "perDiem"));
        o.addProperty("exceed_limit", "");
        o.addProperty("hours_limit", str(part(s), "hoursLimit"));
        return o.toString();
    }

    /**
     * For each destination sent (destinations_data, a JSON array of legs with from, to dd/MM/yyyy
     * and accommodationType): its per diem (its days, both dates counted, at the seed's rate) and
     * its accommodation (its nights at the seed's rate of the type, when the type has one); each
     * destination's total (an integer) and the trip's total.
     */
    static String expenses(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return s.message("wrongLogin", r.arabic());
        JsonArray legs;
        try {
            legs = new JsonParser().parse(RequestsEndpoints.decode(r.var("destinations_data"))).getAsJsonArray();
        } catch (RuntimeException e) {
            legs = new JsonArray();
        }
        JsonObject rates = part(s).getAsJsonObject("accommodationRates");
        JsonObject expenses = new JsonObject();
        JsonObject totals = new JsonObject();
        int tripTotal = 0;
        for (int d = 1; d <= legs.size(); d++) {
            JsonObject leg = legs.get(d - 1).getAsJsonObject();
            LocalDate from = FinanceEndpoints.date(str(leg, "from"), null), to = FinanceEndpoints.date(str(leg, "to"), null);
            int days = from == null || to == null || to.isBefore(from) ? 0 : (int) ChronoUnit.DAYS.between(from, to) + 1;
            JsonArray rows = new JsonArray();
            int total = days * Integer.parseInt(str(part(s), "perDiem"));
            rows.add(expense("Per diem", total));
            if (days > 0 && rates.has(str(leg, "accommodationType"))) {
                int accommodation = (days - 1) * rates.get(str(leg, "accommodationType")).getAsInt();
                rows.add(expense("Accommodation", accommodation));
                total += accommodation;
            }
            expenses.add(String.valueOf(d), rows);
            totals.addProperty(String.valueOf(d), total);
            tripTotal += total;
        }
        JsonObject o = new JsonObject();
        o.add("Expenses", expenses);
        o.add("DestinationTotal", totals);
        o.addProperty("trip_total", String.valueOf(tripTotal));
        return o.toString();
    }

    static JsonObject expense(String text, int amount) {
        JsonObject row = new JsonObject();
        row.addProperty("trip_expense_text", text);
        row.addProperty("expense_amount", String.valueOf(amount));
        return row;
    }
}
