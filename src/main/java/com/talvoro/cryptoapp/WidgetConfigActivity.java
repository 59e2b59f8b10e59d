/*
 * Lets the user filter a downloaded coin list and pick one coin for a single widget. onCreate
 * reads the widget id, wires the search box and the list, then starts loadCoins. Its asynchronous
 * reply fills allCoins, and showCoins filters that into shownCoins and the adapter rows in the
 * same order. A tap maps its row back through shownCoins, and chooseCoin saves the coin,
 * broadcasts it and finishes with the result the host expects.
 */
package com.talvoro.cryptoapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Lets the user pick the coin a TalvoroWidgetProvider widget shows. The pick is saved as
 * "coin_id_<widgetId>" in TalvoroWidgetPrefs and broadcast as the "coin_id" extra, so the
 * widgets refresh with it.
 */
public class WidgetConfigActivity extends Activity {
    private static final String TAG = "WidgetConfigActivity";

    private int appWidgetId;
    private List<TopCoinsWidgetProvider.TopCoinsResponse.Coin> allCoins = new ArrayList<>();
    /**
     * Kept parallel to the adapter's rows: index i is the coin in row i, and the click listener
     * depends on that.
     */
    private final List<TopCoinsWidgetProvider.TopCoinsResponse.Coin> shownCoins = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        searchView = findViewById(R.id.searchView);
        ListView coinListView = findViewById(R.id.coinListView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        coinListView.setAdapter(adapter);
        coinListView.setOnItemClickListener((parent, view, position, id) -> chooseCoin(shownCoins.get(position)));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to SearchView's default handling, since the list
                // is already filtered on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                showCoins(newText);
                return true;
            }
        });

        loadCoins();
    }

    private void loadCoins() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TopCoinsWidgetProvider.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Asks for the first 100 tickers (start 0, limit 100) under TopCoinsWidgetProvider's base
        // URL, and Gson parses the reply into TopCoinsResponse.
        CoinListService service = retrofit.create(CoinListService.class);
        // enqueue keeps the request off the main thread; the list is filled back on it.
        service.getCoins(0, 100).enqueue(new Callback<TopCoinsWidgetProvider.TopCoinsResponse>() {
            @Override
            public void onResponse(Call<TopCoinsWidgetProvider.TopCoinsResponse> call,
                                   Response<TopCoinsWidgetProvider.TopCoinsResponse> response) {
                // A failed status, a missing body or missing data leaves the list unchanged, so it
                // stays empty on the first load.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    List<TopCoinsWidgetProvider.TopCoinsResponse.Coin> coins = response.body().getData();
                    runOnUiThread(() -> {
                        allCoins = coins;
                        // Reapplies any query typed before the coins arrived, so the first list
                        // shown already matches it.
                        showCoins(searchView.getQuery().toString());
                    });
                }
            }

            @Override
            public void onFailure(Call<TopCoinsWidgetProvider.TopCoinsResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t);
            }
        });
    }

    /** Shows the coins whose name or symbol holds the query, ignoring case. */
    private void showCoins(String query) {
        // Locale.ROOT keeps case folding independent of the device language. An empty query is
        // contained in every string, so it shows all coins. "ETH" becomes "eth" and matches both
        // Ethereum and Tether by name.
        String needle = query.toLowerCase(Locale.ROOT);
        shownCoins.clear();
        List<String> rows = new ArrayList<>();
        for (TopCoinsWidgetProvider.TopCoinsResponse.Coin coin : allCoins) {
            if (coin.getName().toLowerCase(Locale.ROOT).contains(needle)
                    || coin.getSymbol().toLowerCase(Locale.ROOT).contains(needle)) {
                shownCoins.add(coin);
                rows.add(coin.getName() + " (" + coin.getSymbol() + ")");
            }
        }
        adapter.clear();
        adapter.addAll(rows);
    }

    private void chooseCoin(TopCoinsWidgetProvider.TopCoinsResponse.Coin coin) {
        // Uses the same file and key pattern the widget side reads, for example coin_id_3 for
        // widget 3. apply updates the in-memory values at once, so the broadcast below already
        // sees the new id.
        SharedPreferences.Editor editor = getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("coin_id_" + appWidgetId, Integer.parseInt(coin.getId()));
        editor.apply();

        Intent update = new Intent(this, TalvoroWidgetProvider.class);
        update.putExtra("coin_id", coin.getId());
        sendBroadcast(update);

        // A widget configuration activity must return RESULT_OK with the widget id for the host to
        // keep the widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    // Retrofit service interface
    interface CoinListService {
        @GET("tickers/")
        Call<TopCoinsWidgetProvider.TopCoinsResponse> getCoins(@Query("start") int start, @Query("limit") int limit);
    }
}
